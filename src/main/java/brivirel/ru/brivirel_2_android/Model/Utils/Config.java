package brivirel.ru.brivirel_2_android.Model.Utils;

public class Config {

    /** HTTPS; a stand-in server on this machine may be named plain with -Dserver.scheme=http. */
    public static String getApiUrl() {
        return System.getProperty("server.scheme", "https") + "://" + getServerDomain() + "/api/";
    }

    public static String getServerDomain(){
        return System.getProperty("server.domain", "service-host.example");
    }
}
