/*
 * Describes one schedule type by id, name and a custom time value, with plain accessors and no
 * logic.
 */
package brivirel.ru.brivirel_2_android.Model.Schedule;

public class ScheduleTypes {
    private int scheduleTypeId;

    public int getScheduleTypeId() {
        return scheduleTypeId;
    }

    private int customTime;

    /**
     * It is 0 until setCustomTime runs.
     */
    public int getCustomTime() {
        return customTime;
    }

    public void setCustomTime(int customTime) {
        this.customTime = customTime;
    }

    public void setScheduleTypeId(int scheduleTypeId) {
        this.scheduleTypeId = scheduleTypeId;
    }

    /**
     * Stays null until setName is called, since the no-argument constructor sets nothing.
     */
    private String name;

    public ScheduleTypes(){
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
