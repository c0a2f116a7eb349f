/*
 * Realm-persisted, serializable record of one service request keyed by requestId, holding client,
 * device, schedule, technician, address, tariff, cost, rating and bonus data. Status is an Integer
 * code from the STATUS_ constants. getStatusColor works a display colour out of that code on each
 * call. assignStatusColor and both setStatusColor overloads write a separate statusColor field
 * that no getter here reads. Several getters swap null for a fallback (0, empty text, a
 * placeholder phone text or the current time); the other object and wrapper getters can return
 * null.
 */
package brivirel.ru.brivirel_2_android.Model.Request;

import android.graphics.Color;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.Date;

import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.Model.Schedule.Schedule;
import brivirel.ru.brivirel_2_android.Model.Tariff.Tariff;
import brivirel.ru.brivirel_2_android.Model.Technician.Technician;
import brivirel.ru.brivirel_2_android.Model.Technician.TechnicianLocation;

public class Request extends RealmObject implements Serializable {

    /**
     * Boxed so that a request can exist without an id; as the Realm primary key it must be unique
     * among stored requests.
     */
    @PrimaryKey
    private Integer requestId;
    private String organizationPriceListUrl;
    private String clientName;
    private String clientPhone;
    private String message;
    /**
     * Holds one of the STATUS_ codes; null and codes not among the constants both make
     * getStatusColor return black.
     */
    private Integer status;
    private String statusString;
    private boolean isAlreadyApplied;
    private double cost;
    private double avgRating;
    private String review;
    private Date createDate;
    private Date scheduleDate;
    private Date applyingDate;
    private String holdOverReason;
    private String failureReason;
    private String deviceModel;
    private Schedule schedule;
    private DeviceBrand deviceBrand;
    private DeviceType deviceType;
    private Technician technician;
    private AddressInfo addressInfo;
    private TechnicianLocation technicianLocation;
    /**
     * Written only by setStatusColor and assignStatusColor; getStatusColor works from status
     * instead of this field.
     */
    private Integer statusColor;
    private Tariff tariff;
    private boolean isBonusesUsed;
    private Integer usedBonuses;

    /**
     * Codes 0 to 11 run in sequence, while 99 and 111 stand outside that run; any other integer
     * gets only the default colour.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_NOT_ACCEPTED = 2;
    public static final int STATUS_CONFIRMED = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_TECHNICIAN_ON_THE_WAY = 5;
    public static final int STATUS_WORK_IN_PROGRESS = 6;
    public static final int STATUS_COMPLETED = 7;
    public static final int STATUS_NOT_COMPLETED = 8;
    public static final int STATUS_ON_HOLD = 9;
    public static final int STATUS_COMPLETION_CONFIRMED = 10;
    public static final int STATUS_IS_PAID = 11;
    public static final int STATUS_ACCEPTED_ORDER_RESCHEDULING_BY_CLIENT = 99;
    public static final int STATUS_ACCEPTED_FROM_OPERATOR = 111;

    /** 0 while no id is set. */
    public int getRequestId() {
        return requestId == null ? 0 : requestId;
    }

    /**
     * The two overloads take a primitive or an Integer; only the Integer form can store null,
     * after which getRequestId returns 0.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public void setOrganizationPriceListUrl(String organizationPriceListUrl) {
        this.organizationPriceListUrl = organizationPriceListUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public DeviceBrand getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(DeviceBrand deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Date getApplyingDate() {
        return applyingDate;
    }

    public void setApplyingDate(Date applyingDate) {
        this.applyingDate = applyingDate;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public Technician getTechnician() {
        return technician;
    }

    public void setTechnician(Technician technician) {
        this.technician = technician;
    }

    /**
     * Like setRequestId, the Integer overload can store null here.
     */
    public void setStatusColor(int color) {
        this.statusColor = color;
    }

    public void setStatusColor(Integer color) {
        this.statusColor = color;
    }

    /**
     * The colour is recomputed from status on each call: status 5 gives rgb(0, 15, 255), status 9
     * gives rgb(245, 202, 0), and null, STATUS_NEW or an unlisted code such as 42 give
     * Color.BLACK.
     */
    public int getStatusColor() {
        // This check has to come first because a switch on a null Integer throws
        // NullPointerException when it unboxes.
        if (status != null) {
            switch (status) {
                // IS_PAID, CONFIRMED and COMPLETION_CONFIRMED share rgb(69, 205, 98), and
                // ACCEPTED, NOT_COMPLETED and ACCEPTED_FROM_OPERATOR share rgb(18, 159, 228).
                case Request.STATUS_IS_PAID:
                    return Color.rgb(69, 205, 98);
                case Request.STATUS_CONFIRMED:
                    return Color.rgb(69, 205, 98);
                case Request.STATUS_ACCEPTED:
                    return Color.rgb(18, 159, 228);// Синий
                case Request.STATUS_ACCEPTED_ORDER_RESCHEDULING_BY_CLIENT:
                    return Color.rgb(245, 202, 0);//Желтый
                case Request.STATUS_COMPLETED:
                    return Color.rgb(96, 0, 163);//Фиолетовый
                case Request.STATUS_WORK_IN_PROGRESS:
                    return Color.rgb(0, 15, 255);
                case Request.STATUS_NOT_ACCEPTED:
                    return Color.rgb(228, 18, 18);//красный
                case Request.STATUS_TECHNICIAN_ON_THE_WAY:
                    return Color.rgb(0, 15, 255);
                case Request.STATUS_ON_HOLD:
                    return Color.rgb(245, 202, 0);//Желтый
                case Request.STATUS_NOT_COMPLETED:
                    return Color.rgb(18, 159, 228);//Синий
                case Request.STATUS_COMPLETION_CONFIRMED:
                    return Color.rgb(69, 205, 98);//Зеленый
                case Request.STATUS_CANCELLED:
                    return Color.rgb(250, 114, 114);//Красный
                case Request.STATUS_ACCEPTED_FROM_OPERATOR:
                    return Color.rgb(18, 159, 228);//Синий

                case Request.STATUS_NEW:
                    return Color.BLACK;
                default:
                    return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Returns empty text in place of null, so the result can be shown or joined to other text
     * directly.
     */
    public String getHoldOverReason() {
        if (holdOverReason == null) {
            return "";
        } else {
            return holdOverReason;
        }
    }

    public void setHoldOverReason(String holdOverReason) {
        this.holdOverReason = holdOverReason;
    }

    /**
     * Follows the same null-to-empty rule as getHoldOverReason.
     */
    public String getFailureReason() {
        if (failureReason == null) {
            return "";
        } else {
            return failureReason;
        }
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * A missing phone comes back as the literal text "no number", so an absent phone looks the
     * same as one stored with that text.
     */
    public String getClientPhone() {
        if (clientPhone == null) {
            return "no number";
        } else {
            return clientPhone;
        }
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public boolean isAlreadyApplied() {
        return isAlreadyApplied;
    }

    public void setAlreadyApplied(boolean alreadyApplied) {
        isAlreadyApplied = alreadyApplied;
    }

    /**
     * Also turns a null review into empty text.
     */
    public String getReview() {
        if (review == null) {
            return "";
        } else {
            return review;
        }
    }

    public void setReview(String review) {
        this.review = review;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public Date getCreateDate() {
        // A missing date gives a new Date for the current moment on each call without storing it,
        // so two calls can return different times.
        if (createDate == null) {
            return new Date();
        }
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    public Tariff getTariff() {
        return tariff;
    }

    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    public String getOrganizationPriceListUrl() {
        return organizationPriceListUrl;
    }

    public TechnicianLocation getTechnicianLocation() {
        return technicianLocation;
    }

    public void setTechnicianLocation(TechnicianLocation technicianLocation) {
        this.technicianLocation = technicianLocation;
    }

    public boolean isBonusesUsed() {
        return isBonusesUsed;
    }

    public void setBonusesUsed(boolean bonusesUsed) {
        isBonusesUsed = bonusesUsed;
    }

    /**
     * Boxed and set apart from isBonusesUsed, so it can be null whatever that flag holds.
     */
    public Integer getUsedBonuses() {
        return usedBonuses;
    }

    public void setUsedBonuses(Integer usedBonuses) {
        this.usedBonuses = usedBonuses;
    }

    /**
     * Uses the status passed in, not the status field, so the stored colour can differ from the
     * current status. It has no default branch: for an unlisted code such as 42 statusColor keeps
     * its previous value, while STATUS_NEW sets black.
     */
    public void assignStatusColor(int status) {
        switch (status) {
            case Request.STATUS_IS_PAID:
                this.statusColor = Color.rgb(69, 205, 98);
                break;
            case Request.STATUS_CONFIRMED:
                this.statusColor = Color.rgb(69, 205, 98);
                break;
            case Request.STATUS_ACCEPTED:
                this.statusColor = Color.rgb(18, 159, 228);// Синий
                break;
            case Request.STATUS_ACCEPTED_FROM_OPERATOR:
                this.statusColor = Color.rgb(18, 159, 228);// Синий
                break;
            case Request.STATUS_ACCEPTED_ORDER_RESCHEDULING_BY_CLIENT:
                this.statusColor = Color.rgb(245, 202, 0);//Желтый
                break;
            case Request.STATUS_COMPLETED:
                this.statusColor = Color.rgb(96, 0, 163);//Фиолетовый
                break;
            case Request.STATUS_WORK_IN_PROGRESS:
                this.statusColor = Color.rgb(0, 15, 255);
                break;
            case Request.STATUS_NOT_ACCEPTED:
                this.statusColor = Color.rgb(228, 18, 18);//красный
                break;
            case Request.STATUS_TECHNICIAN_ON_THE_WAY:
                this.statusColor = Color.rgb(0, 15, 255);
                break;
            case Request.STATUS_ON_HOLD:
                this.statusColor = Color.rgb(245, 202, 0);//Желтый
                break;
            case Request.STATUS_NOT_COMPLETED:
                this.statusColor = Color.rgb(18, 159, 228);//Синий
                break;
            case Request.STATUS_COMPLETION_CONFIRMED:
                this.statusColor = Color.rgb(69, 205, 98);//Зеленый
                break;
            case Request.STATUS_CANCELLED:
                this.statusColor = Color.rgb(250, 114, 114);//Красный
                break;

            case Request.STATUS_NEW:
                this.statusColor = Color.BLACK;
                break;
        }
    }
}
