package brivirel.ru.brivirel_2_android.Model.Utils;

public class Config {

    /** HTTPS by default; -Dserver.scheme=http reaches a server that serves plain HTTP. */
    public static String getApiUrl() {
        return System.getProperty("server.scheme", "https") + "://" + getServerDomain() + "/api/";
    }

    public static String getServerDomain(){
        return System.getProperty("server.domain", "service-host.example");
    }
}
