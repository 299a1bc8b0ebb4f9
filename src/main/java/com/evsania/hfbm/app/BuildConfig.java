package com.evsania.hfbm.app;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.evsania.hfbm.app";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "pa";

  public static final int VERSION_CODE = 9;

  public static final String VERSION_NAME = "1.0.9";

  /** APK保存ファイル名 */
  public static final String APK_SAVE_FILE_NAME = "foodbeverage_pa.apk";

  /** WEBホスト: the system property hfbm.web.host points it elsewhere, such as a stand-in server */
  public static final String WEB_HOST = System.getProperty("hfbm.web.host", "https://app.hotel.example");

  public static final boolean IS_PRODUCTION = true;
}
