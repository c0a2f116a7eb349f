/*
 * Holds one schedule record as a Realm-persisted object that can also be serialized; it is plain
 * state with getters and setters and no logic of its own.
 */
package brivirel.ru.brivirel_2_android.Model.Schedule;

import io.realm.RealmObject;

import java.io.Serializable;

public class Schedule extends RealmObject implements Serializable
{
    private int scheduleId;
    private int typeId;
    private String description;

    /**
     * Realm needs a public no-argument constructor to create instances, so this one stays even
     * though it sets nothing.
     */
    public Schedule() {
    }

    public Schedule(int scheduleId, int typeId, String description) {
        this.scheduleId = scheduleId;
        this.typeId = typeId;
        this.description = description;
    }

    public Schedule(int scheduleId){
        this.scheduleId = scheduleId;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
