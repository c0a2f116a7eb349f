/*
 * Holds a technician's profile: image, individual and blocked flags, linked User, radius, device
 * brand and type lists, rating, reviews, balance and three SIP-related states. Besides plain
 * accessors, it formats the device lists as display strings and turns the three nullable Integer
 * SIP fields into booleans.
 */
package brivirel.ru.brivirel_2_android.Model.Profile;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceBrand;
import brivirel.ru.brivirel_2_android.Model.DeviceSettings.DeviceType;
import brivirel.ru.brivirel_2_android.Model.Review.Review;
import brivirel.ru.brivirel_2_android.Model.User.User;

public class TechnicianProfile {

    private String image;
    private boolean isIndividual;
    private boolean isBlocked;
    private User user;
    private double radius;

    private ArrayList<DeviceBrand> deviceBrands;
    private ArrayList<DeviceType> deviceTypes;

    private double rating;
    private ArrayList<Review> reviews;

    private double balance;

    /**
     * Nullable ints read as flags: only the value 1 means true, while null or any other number
     * means false.
     */
    private Integer sipWorkState;
    private Integer hasOperators;
    private Integer isFullSipAccount;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isIndividual() {
        return isIndividual;
    }

    public void setIndividual(boolean individual) {
        isIndividual = individual;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public ArrayList<DeviceBrand> getDeviceBrands() {
        return deviceBrands;
    }

    public void setDeviceBrands(ArrayList<DeviceBrand> deviceBrands) {
        this.deviceBrands = deviceBrands;
    }

    public ArrayList<DeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(ArrayList<DeviceType> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    /**
     * Builds "A, B." from the types using String.valueOf; an empty list gives "" and a null list
     * throws NullPointerException.
     */
    public String getDeviceTypesString() {
        String s = "";
        for (int i = 0; i < deviceTypes.size(); i++) {

            s += String.valueOf(deviceTypes.get(i));
            if (i == deviceTypes.size() - 1)
                s += ".";
            else
                s += ", ";
        }
        return s;
    }

    /**
     * Same format as getDeviceTypesString, built from the brands list.
     */
    public String getDeviceBrandsString() {
        String s = "";
        for (int i = 0; i < deviceBrands.size(); i++) {
            s += String.valueOf(deviceBrands.get(i));
            if (i == deviceBrands.size() - 1)
                s += ".";
            else
                s += ", ";
        }
        return s;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * The null check comes first, so a missing value returns false instead of failing when
     * unboxed.
     */
    public boolean isSipWorkState(){
        return sipWorkState != null && sipWorkState == 1;
    }

    /**
     * Reads isFullSipAccount under the same rule, where only 1 counts as true.
     */
    public boolean isSipProfileExists(){
        return isFullSipAccount != null && isFullSipAccount == 1;
    }

    public boolean hasOperators(){
        return hasOperators != null && hasOperators == 1;
    }
}
