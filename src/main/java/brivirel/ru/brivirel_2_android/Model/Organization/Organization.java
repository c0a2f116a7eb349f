/*
 * Stores an organization in Realm: its id, blocked flag, name, rating and lists of device brands
 * and types. Public getters and setters go through the realmGet$/realmSet$ methods of the proxy
 * interface rather than touching fields directly, so a RealmObjectProxy subclass sees every
 * access. Two helpers join the device lists into display text.
 */
package brivirel.ru.brivirel_2_android.Model.Organization;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.restoker_ru_restoker_2_android_Model_Organization_OrganizationRealmProxyInterface;

import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;

public class Organization extends RealmObject
        implements restoker_ru_restoker_2_android_Model_Organization_OrganizationRealmProxyInterface {
    private int organizationId;
    private boolean isBlocked;
    private String name;
    private float rating;
    private RealmList<DeviceBrand> deviceBrands;
    private RealmList<DeviceType> deviceTypes;

    /**
     * Name starts as "" rather than null; when the instance is a RealmObjectProxy, its object
     * context is injected before any field is set.
     */
    public Organization() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$name("");
    }

    /**
     * Rating stays 0 and both device lists stay null here; set the lists before calling the string
     * helpers, which call size() on them.
     */
    public Organization(int id, boolean isBlocked, String name) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$organizationId(id);
        realmSet$isBlocked(isBlocked);
        realmSet$name(name);
    }

    /**
     * Joins the types with ", " and ends with "."; each element goes in through its toString, so
     * types A and B give "A, B." and an empty list gives "".
     */
    public String getDeviceTypesString() {
        String s = "";
        for (int i = 0; i < getDeviceTypes().size(); i++) {

            s += getDeviceTypes().get(i);
            if (i == getDeviceTypes().size() - 1)
                s += ".";
            else
                s += ", ";
        }
        return s;
    }

    /**
     * Same format as getDeviceTypesString, built from the brands list.
     */
    public String getDeviceBrandsString() {
        String s = "";
        for (int i = 0; i < getDeviceBrands().size(); i++) {
            s += getDeviceBrands().get(i);
            if (i == getDeviceBrands().size() - 1)
                s += ".";
            else
                s += ", ";
        }
        return s;
    }

    public float getRating() {
        return realmGet$rating();
    }

    public void setRating(float rating) {
        realmSet$rating(rating);
    }

    public RealmList<DeviceBrand> getDeviceBrands() {
        return realmGet$deviceBrands();
    }

    public void setDeviceBrands(RealmList<DeviceBrand> deviceBrands) {
        realmSet$deviceBrands(deviceBrands);
    }

    public RealmList<DeviceType> getDeviceTypes() {
        return realmGet$deviceTypes();
    }

    public void setDeviceTypes(RealmList<DeviceType> deviceTypes) {
        realmSet$deviceTypes(deviceTypes);
    }

    /**
     * These accessor pairs only read and write the plain fields; every public getter and setter in
     * the class calls them.
     */
    @Override
    public int realmGet$organizationId() {
        return organizationId;
    }

    @Override
    public void realmSet$organizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    public boolean realmGet$isBlocked() {
        return isBlocked;
    }

    @Override
    public void realmSet$isBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public float realmGet$rating() {
        return rating;
    }

    @Override
    public void realmSet$rating(float rating) {
        this.rating = rating;
    }

    @Override
    public RealmList realmGet$deviceBrands() {
        return deviceBrands;
    }

    @Override
    public void realmSet$deviceBrands(RealmList deviceBrands) {
        this.deviceBrands = deviceBrands;
    }

    @Override
    public RealmList realmGet$deviceTypes() {
        return deviceTypes;
    }

    @Override
    public void realmSet$deviceTypes(RealmList deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public int getOrganizationId() {
        return realmGet$organizationId();
    }

    public void setOrganizationId(int organizationId) {
        realmSet$organizationId(organizationId);
    }

    public boolean isBlocked() {
        return realmGet$isBlocked();
    }

    public void setBlocked(boolean blocked) {
        realmSet$isBlocked(blocked);
    }

    /**
     * A null name is replaced by "" and stored, so this getter never returns null and may write to
     * the object.
     */
    public String getName() {
        if (realmGet$name() == null){
            this.realmSet$name("");
        }
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }
}
