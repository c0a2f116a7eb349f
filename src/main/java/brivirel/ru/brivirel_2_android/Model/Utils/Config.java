package brivirel.ru.brivirel_2_android.Model.Utils;

public class Config {

    public static String getApiUrl() {
        return "http://" + getServerDomain() + "/api/";
    }

    public static String getServerDomain(){
        return System.getProperty("server.domain", "service-host.example");
    }
}
