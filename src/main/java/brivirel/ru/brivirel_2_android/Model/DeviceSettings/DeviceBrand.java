/*
 * Realm-persisted, Serializable model of a device brand that holds an integer id, an image string
 * and a name.
 */
package brivirel.ru.brivirel_2_android.Model.DeviceSettings;

import io.realm.RealmObject;

import java.io.Serializable;

public class DeviceBrand extends RealmObject implements Serializable {

    private int brandId;
    private String image;
    private String name;

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBrandId() {
        return this.brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns the name, so converting the object to text shows the brand name, or null when no
     * name has been set.
     */
    @Override
    public String toString(){
        return name;
    }
}
