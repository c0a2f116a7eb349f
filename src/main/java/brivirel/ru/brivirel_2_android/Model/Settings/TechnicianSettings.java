/*
 * Holds a minimum and a maximum technician radius as boxed Integers, with plain accessors.
 */
package brivirel.ru.brivirel_2_android.Model.Settings;

public class TechnicianSettings {
    /**
     * Boxed Integer, so each bound stays null until set, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer  minTechnicianRadius;
    private Integer  maxTechnicianRadius;

    public Integer getMinTechnicianRadius() {
        return minTechnicianRadius;
    }

    public void setMinTechnicianRadius(Integer minTechnicianRadius) {
        this.minTechnicianRadius = minTechnicianRadius;
    }

    public Integer getMaxTechnicianRadius() {
        return maxTechnicianRadius;
    }

    public void setMaxTechnicianRadius(Integer maxTechnicianRadius) {
        this.maxTechnicianRadius = maxTechnicianRadius;
    }
}
