/*
 * Realm-persisted, Serializable model of a device type that holds an integer id, an image string
 * and a name.
 */
package brivirel.ru.brivirel_2_android.Model.DeviceSettings;

import io.realm.RealmObject;

import java.io.Serializable;

public class DeviceType extends RealmObject implements Serializable {

    private String image;
    private String name;
    private int typeId;

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns the name, so converting the object to text shows the type name, or null when no name
     * has been set.
     */
    @Override
    public String toString(){
        return name;
    }
}
