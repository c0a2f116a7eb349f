/*
 * Gathers the settings sections (schedule, time, device and technician settings, failure reasons,
 * client levels) plus the terms of service text and two support email strings into one object.
 * Each field starts null and is filled only through its setter; nothing here fetches or checks the
 * values.
 */
package brivirel.ru.brivirel_2_android.Model.Settings;

import java.util.ArrayList;
import java.util.List;

import brivirel.ru.brivirel_2_android.Model.AccountClient.AccountClientLevel;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DevicesSettings;
import brivirel.ru.brivirel_2_android.Model.Schedule.ScheduleSettings;
import brivirel.ru.brivirel_2_android.Model.TimeSettings.TimeSettings;

public class Settings {
    /**
     * Null until setSchedulesSettings runs, so getSchedulesSettings may return null and callers
     * must check it before calling areListsEmpty.
     */
    private ScheduleSettings schedulesSettings;
    private TimeSettings timeSettings;
    private DevicesSettings deviceSettings;
    /**
     * Typed as List, yet setFailureReasons accepts only an ArrayList, whereas
     * setAccountClientLevels takes any List.
     */
    private List<FailureReasons> failureReasons;
    private List<AccountClientLevel> accountClientLevels;

    /**
     * Null until setTechnicianSettings runs, and its radius bounds may be null as well.
     */
    private TechnicianSettings technicianSettings;
    private String termsOfServiceText;
    private String clientSupportEmail;
    private String technicanSupportEmail;

    public TechnicianSettings getTechnicianSettings() {
        return technicianSettings;
    }

    public void setTechnicianSettings(TechnicianSettings technicianSettings) {
        this.technicianSettings = technicianSettings;
    }

    public String getTermsOfServiceText() {
        return termsOfServiceText;
    }

    public void setTermsOfServiceText(String termsOfServiceText) {
        this.termsOfServiceText = termsOfServiceText;
    }

    public String getClientSupportEmail() {
        return clientSupportEmail;
    }

    public void setClientSupportEmail(String clientSupportEmail) {
        this.clientSupportEmail = clientSupportEmail;
    }

    public String getTechnicanSupportEmail() {
        return technicanSupportEmail;
    }

    public void setTechnicanSupportEmail(String technicanSupportEmail) {
        this.technicanSupportEmail = technicanSupportEmail;
    }

    public ScheduleSettings getSchedulesSettings() {
        return schedulesSettings;
    }

    public void setSchedulesSettings(ScheduleSettings schedulesSettings) {
        this.schedulesSettings = schedulesSettings;
    }

    public TimeSettings getTimeSettings() {
        return timeSettings;
    }

    public void setTimeSettings(TimeSettings timeSettings) {
        this.timeSettings = timeSettings;
    }

    public DevicesSettings getDeviceSettings() {
        return deviceSettings;
    }

    public void setDeviceSettings(DevicesSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    public List<FailureReasons> getFailureReasons() {
        return failureReasons;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show up through
     * getFailureReasons.
     */
    public void setFailureReasons(ArrayList<FailureReasons> failureReasons) {
        this.failureReasons = failureReasons;
    }

    public List<AccountClientLevel> getAccountClientLevels() {
        return accountClientLevels;
    }

    public void setAccountClientLevels(List<AccountClientLevel> accountClientLevels) {
        this.accountClientLevels = accountClientLevels;
    }
}
