package brivirel.ru.brivirel_2_android.Model.Utils;

public class Config {

    public static String getApiUrl() {
        return "http://" + getServerDomain() + "/api/";
    }

    public static String getServerDomain(){
        return "service-host.example";
    }
}
