/*
 * Process-wide holder that gives callers one shared Api client, the current AppUser, and mutable
 * Request, TechnicianProfile, Review and Organization objects. createInstance builds everything
 * from a Context and must run before getInstance, which otherwise returns null. Both methods lock
 * on App.class.
 */
package brivirel.ru.brivirel_2_android.Model.App;

import android.content.Context;

import brivirel.ru.brivirel_2_android.Model.Api.Api;
import brivirel.ru.brivirel_2_android.Model.AppUser.AppUser;
import brivirel.ru.brivirel_2_android.Model.Organization.Organization;
import brivirel.ru.brivirel_2_android.Model.Profile.TechnicianProfile;
import brivirel.ru.brivirel_2_android.Model.Request.Request;
import brivirel.ru.brivirel_2_android.Model.Review.Review;

public class App {

    private static App instance;
    public Api api;
    public Request request = new Request();
    public AppUser appUser;
    public TechnicianProfile technicianProfile;
    public Review review;
    public Organization organization;
    private App(Context context) {
        this.appUser = new AppUser(context);
        this.api = new Api();
        technicianProfile = new TechnicianProfile();
        review = new Review();
        organization = new Organization();
    }

    public static App getInstance() {
        synchronized (App.class) {
            return instance;
        }
    }

    /**
     * Each call builds a fresh App, so a second call discards every shared object, including any
     * Request filled in so far.
     */
    public static void createInstance(Context context) {
        synchronized (App.class) {
            instance = new App(context);
        }
    }

    public Organization getOrganization() {
        return organization;
    }

    public Review getReview() {
        return review;
    }

    public TechnicianProfile getTechnicianProfile() {
        return technicianProfile;
    }

    public AppUser getAppUser() {
        return appUser;
    }

    public Request getRequest() {
        return request;
    }
}
