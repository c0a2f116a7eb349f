package brivirel.ru.brivirel_2_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ru.brivirel_srv.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "user";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.1";
  public static final String BASE_URL = "http://service.example/api/";
  public static final String SERVER_DOMAIN = "service.example";
  public static final String WSURI = "ws://service.example:8204/";
}
