/*
 * Plain holder that pairs the device brand list with the device type list. Both lists stay null
 * until their setters run.
 */
package brivirel.ru.brivirel_2_android.Model.DeviceSettings;

import java.util.ArrayList;

public class DevicesSettings {
    private ArrayList<DeviceBrand> deviceBrands;
    private ArrayList<DeviceType> deviceTypes;

    /**
     * Getters return the exact list passed to the setter, not a copy, so edits through either
     * reference are shared.
     */
    public ArrayList<DeviceBrand> getDeviceBrands() {
        return this.deviceBrands;
    }

    public void setDeviceBrands(ArrayList<DeviceBrand> deviceBrands) {
        this.deviceBrands = deviceBrands;
    }

    public ArrayList<DeviceType> getDeviceTypes() {
        return this.deviceTypes;
    }

    public void setDeviceTypes(ArrayList<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }
}
