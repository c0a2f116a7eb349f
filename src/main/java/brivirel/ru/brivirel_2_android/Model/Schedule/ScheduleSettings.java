/*
 * Groups the schedule and schedule type lists and reports whether both are empty.
 */
package brivirel.ru.brivirel_2_android.Model.Schedule;

import java.util.ArrayList;

public class ScheduleSettings {
    /**
     * Both lists start empty, but the setters accept null, which areListsEmpty treats as empty.
     */
    private ArrayList<Schedule> schedules = new ArrayList<Schedule>();
    private ArrayList<ScheduleTypes> schedulesTypes = new ArrayList<>();

    /**
     * Returns false once either list is non-null and non-empty; two null or empty lists give true.
     */
    public boolean areListsEmpty(){
        if ((schedules != null) && ((!schedules.isEmpty()))){
            return false;
        }

        if ((schedulesTypes != null) && ((!schedulesTypes.isEmpty()))){
            return false;
        }

        return true;
    }

    public ScheduleSettings(){
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<ScheduleTypes> getSchedulesTypes() {
        return schedulesTypes;
    }

    public void setSchedulesTypes(ArrayList<ScheduleTypes> schedulesTypes) {
        this.schedulesTypes = schedulesTypes;
    }
}
