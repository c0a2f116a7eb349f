/*
 * Gives one place to reach every endpoint group. The constructor builds one instance of each
 * group, and each getter returns that same instance for the life of this object, so callers share
 * them rather than creating their own.
 */
package brivirel.ru.brivirel_2_android.Model.Api;

public class Api {
    private BaseAuthApi baseAuthApi;
    private HelpApi helpApi;
    private NewsApi newsApi;
    private HistoryApi historyApi;
    private OrganizationApi organizationApi;
    private TariffApi tariffApi;
    private SettingsApi settingsApi;
    private RatingApi ratingApi;
    private PushApi pushApi;
    private RequestApi requestApi;
    private ProfileApi profileApi;
    private AccountClientApi accountClientApi;

    /**
     * BaseApi keeps no instance fields and builds a new AsyncHttpClient for each request, so
     * sharing these instances adds no per-request state at that level.
     */
    public Api() {
        baseAuthApi = new BaseAuthApi();
        helpApi = new HelpApi();
        newsApi = new NewsApi();
        historyApi = new HistoryApi();
        organizationApi = new OrganizationApi();
        tariffApi = new TariffApi();
        settingsApi = new SettingsApi();
        ratingApi = new RatingApi();
        pushApi = new PushApi();
        requestApi = new RequestApi();
        profileApi = new ProfileApi();
        accountClientApi = new AccountClientApi();
    }

    public ProfileApi getProfileApi() {
        return profileApi;
    }

    public RequestApi getRequestApi() {
        return requestApi;
    }

    public PushApi getPushApi() {
        return pushApi;
    }

    public RatingApi getRatingApi() {
        return ratingApi;
    }

    public SettingsApi getSettingsApi() {
        return settingsApi;
    }

    public TariffApi getTariffApi() {
        return tariffApi;
    }

    public BaseAuthApi getBaseAuthApi() {
        return baseAuthApi;
    }

    public HelpApi getHelpApi() {
        return helpApi;
    }

    public NewsApi getNewsApi() {
        return newsApi;
    }

    public HistoryApi getHistoryApi() {
        return historyApi;
    }

    public OrganizationApi getOrganizationApi() {
        return organizationApi;
    }

    public AccountClientApi getAccountClientApi() { return accountClientApi; }
}
