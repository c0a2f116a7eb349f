/*
 * Declares a getter and setter pair for each stored field: id, blocked flag, name, rating, and two
 * lists of device brands and types. The two RealmList types are raw, with no element type.
 */
package io.realm;

/**
 * The accessors through which Organization reads and writes its fields.
 */
public interface restoker_ru_restoker_2_android_Model_Organization_OrganizationRealmProxyInterface {
    int realmGet$organizationId();

    void realmSet$organizationId(int organizationId);

    boolean realmGet$isBlocked();

    void realmSet$isBlocked(boolean isBlocked);

    String realmGet$name();

    void realmSet$name(String name);

    float realmGet$rating();

    void realmSet$rating(float rating);

    RealmList realmGet$deviceBrands();

    void realmSet$deviceBrands(RealmList deviceBrands);

    RealmList realmGet$deviceTypes();

    void realmSet$deviceTypes(RealmList deviceTypes);
}
