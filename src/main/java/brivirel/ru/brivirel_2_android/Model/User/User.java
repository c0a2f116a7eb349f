/*
 * A serializable profile of a user: a bean with a getter and setter for each field, plus a
 * formatted birth date. Being Serializable, it can be passed as an intent extra, which is how
 * LevelsListActivity receives it.
 */
package brivirel.ru.brivirel_2_android.Model.User;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brivirel.ru.brivirel_2_android.Model.AccountClient.AccountClient;

public class User implements Serializable {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String image;
    private Date birthDate;
    /**
     * Serializing a User also serializes this object, so AccountClient must be Serializable as
     * well, or writing a User that holds one throws NotSerializableException.
     */
    private AccountClient accountClient;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public AccountClient getAccountClient() {
        return accountClient;
    }

    public void setAccountClient(AccountClient accountClient) {
        this.accountClient = accountClient;
    }

    /**
     * The birth date as dd.MM.yyyy, or an empty string while it is not set.
     */
    public String getFormattedBirthDate() {
        if (birthDate == null) return "";
        // Day and month are zero-padded, so day 5 of month 3 gives 05.03 followed by the
        // four-digit year. The formatter uses the default time zone, which decides the day that is
        // shown.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(birthDate);
    }
}
