/*
 * Holds three optional timing settings as boxed Integers, so a value never set stays null. Only
 * the technician search time getter turns null into 0; the other two getters return null
 * unchanged. The setters take primitive ints, so once a field is set it can no longer become null.
 */
package brivirel.ru.brivirel_2_android.Model.TimeSettings;

public class TimeSettings {

    private Integer technicianSearchTime;
    private Integer timeForCancellingRequest;
    private Integer minTimeBeforeFutureRequest;

    /** 0 when the settings carry no search time. */
    public int getTechnicianSearchTime() {
        return technicianSearchTime == null ? 0 : technicianSearchTime;
    }

    public void setTechnicianSearchTime(int technicianSearchTime) {
        this.technicianSearchTime = technicianSearchTime;
    }

    /**
     * Returns null when the value was never set, and unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getTimeForCancellingRequest() {
        return timeForCancellingRequest;
    }

    public void setTimeForCancellingRequest(int timeForCancellingRequest) {
        this.timeForCancellingRequest = timeForCancellingRequest;
    }

    public Integer getMinTimeBeforeFutureRequest() {
        return minTimeBeforeFutureRequest;
    }

    public void setMinTimeBeforeFutureRequest(int minTimeBeforeFutureRequest) {
        this.minTimeBeforeFutureRequest = minTimeBeforeFutureRequest;
    }
}
