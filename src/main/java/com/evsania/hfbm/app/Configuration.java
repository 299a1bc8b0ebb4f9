/*
 * Holds the app's shared constants: fragment tags with matching menu indices, and program ids with
 * parallel title and image resource arrays. It also holds SharedPreferences key names and the key
 * arrays that ControllerApplication loops over to load, save and clear settings. The rest are the
 * web service address built from BuildConfig, date patterns and permission request codes. The
 * program arrays are read by the same index in step with each other, so their order must stay
 * aligned.
 */
package com.evsania.hfbm.app;

public class Configuration {

  public static final String TAG_FRAGMENT_MAIN = "main";

  public static final String TAG_FRAGMENT_LOGIN = "login";

  public static final String TAG_FRAGMENT_CHG_ENV = "chgEnv";

  public static final String TAG_FRAGMENT_SETTINGS = "settings";

  /**
   * Menu positions line up with the TAG_FRAGMENT_* tags above: main is 0, login 1, chgEnv 2,
   * settings 3.
   */
  public static final int INDEX_MENU_ITEM_MAIN = 0;

  public static final int INDEX_MENU_ITEM_LOGIN = 1;

  public static final int INDEX_MENU_ITEM_CHG_ENV = 2;

  public static final int INDEX_MENU_ITEM_SETTINGS = 3;

  /** プログラムID　RoomBreakfast */
  public static final String PGM_ID_ROOM_BREAKFAST = "HFBMD020";

  /** プログラムID　PackageGiveaway */
  public static final String PGM_ID_PACKAGE_GIVEAWAY = "HFBMD030";

  /** 権限 RoomBreakfast使用 */
  public static final String ACTION_HFBMD020_USEBF = "HFBMD020_UseBf";

  /** プログラムID一覧 */
  public static final String[] ARRAY_PGM_ID = {
      PGM_ID_ROOM_BREAKFAST, PGM_ID_PACKAGE_GIVEAWAY
  };

  /** プログラム一覧　表示Titleを設定 */
  public static final int[] ARRAY_ID_TITLE_PGM = {
      R.string.title_pgm_room_breakfast, R.string.title_pgm_package_giveaway
  };

  /** プログラム一覧　表示Imageを設定 */
  public static final int[] ARRAY_ID_IMAGE_PGM = {
      R.drawable.img_room_breakfast, R.drawable.img_package_giveaway
  };

  /** タイトルID　ルームブレークファースト */
  public static final int ID_TITLE_PGM_ROOM_BREAKFAST = R.string.title_pgm_room_breakfast;

  /** タイトルID　パッケージギアウェイ */
  public static final int ID_TITLE_PGM_PACKAGE_GIVEAWAY = R.string.title_pgm_package_giveaway;

  /** イメージID　ルームブレークファースト */
  public static final int ID_IMAGE_PGM_ROOM_BREAKFAST = R.drawable.img_room_breakfast;

  /** イメージID　パッケージギアウェイ */
  public static final int ID_IMAGE_PGM_PACKAGE_GIVEAWAY = R.drawable.img_package_giveaway;

  /** 権限プログラム設定日時のKEY */
  public static final String KEY_SHARE_PREFERENCES_AUTHORIZED_PGM_TIME = "authorizedPgmTime";

  /** パッケージ名 */
  public static final String PACKAGE_NAME = BuildConfig.APPLICATION_ID;

  /** システムID */
  public static final String SYSTEM_ID = "HFBM";

  /** アプリケーション版本 */
  public static final String VERSION_NAME = BuildConfig.VERSION_NAME;

  /** アプリケーション版本值 */
  public static final int VERSION_CODE = BuildConfig.VERSION_CODE;

  /** APK保存ファイル名 */
  public static final String APK_SAVE_FILE_NAME = BuildConfig.APK_SAVE_FILE_NAME;

  /** APKのMIMEタイプ */
  public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

  /** WEBホスト */
  public static final String WEB_HOST = BuildConfig.WEB_HOST;

  /** WEBサービスURL */
  public static final String WEB_SERVICE_URL = WEB_HOST + "/plus/ActionDispatcher";

  /** リクエストメソッド */
  public static final int REQUEST_METHOD = 1;

  /** Headerキー — Cookie */
  public static final String COOKIE_KEY = "Cookie";

  /** レスポンス・ヘッダ — Set-Cookieキー */
  public static final String SET_COOKIE_KEY = "Set-Cookie";

  /** セッションID */
  public static final String COOKIE_JSESSIONID = "JSESSIONID";

  /** SharedPreferences環境設定データKEY */
  public static final String[] ARRAY_KEY_ENVIRONMENT = {
      "country", "location", "carrier", "compCode"
  };

  /**
   * These four names repeat the entries of ARRAY_KEY_ENVIRONMENT, and
   * ControllerApplication.getCompCode reads the environment map with the compCode key.
   */
  public static final String KEY_SHARE_PREFERENCES_COUNTRY = "country";

  public static final String KEY_SHARE_PREFERENCES_LOCATION = "location";

  public static final String KEY_SHARE_PREFERENCES_CARRIER = "carrier";

  public static final String KEY_SHARE_PREFERENCES_COMP_CODE = "compCode";

  /**
   * ControllerApplication loads, saves and clears user info only under these eight keys, so a key
   * left out, such as company or workFloor below, is never stored by those loops. compCode appears
   * here and in ARRAY_KEY_ENVIRONMENT, so setUserInfo and setEnvironment write the same preference
   * entry, and whichever runs later decides what onCreate reads back into both maps.
   */
  public static final String[] ARRAY_KEY_USER_INFO = {
      "login", "permission", "userName", "compCode", "department", "division", "section1", "section2"
  };

  /** SharedPreferencesユーザー情報データKEY */
  public static final String KEY_SHARE_PREFERENCES_PERMISSION = "permission";

  /**
   * Login id key, read by ControllerApplication.getLoginId.
   */
  public static final String KEY_SHARE_PREFERENCES_LOGIN_ID = "login";

  public static final String KEY_SHARE_PREFERENCES_USER_NAME = "userName";

  public static final String KEY_SHARE_PREFERENCES_COMPANY = "company";

  public static final String KEY_SHARE_PREFERENCES_DEPARTMENT = "department";

  public static final String KEY_SHARE_PREFERENCES_DIVISION = "division";

  public static final String KEY_SHARE_PREFERENCES_SECTION1 = "section1";

  public static final String KEY_SHARE_PREFERENCES_SECTION2 = "section2";

  public static final String KEY_SHARE_PREFERENCES_WORK_FLOOR = "workFloor";

  /** 会社コード */
  public static final String CODE_COMP_CODE_TPE = "ELHS1";

  public static final String CODE_COMP_CODE_SHG = "ELHH1";

  public static final String CODE_COMP_CODE_PEN = "ELHP1";

  public static final String CODE_COMP_CODE_TCG = "ELHT1";

  public static final String CODE_COMP_CODE_KLG = "ELHK1";

  public static final String CODE_COMP_CODE_BKK = "ELHB1";

  /** 日時書式の表示形式 */
  public static final String DATE_FORMAT_STANDARD = "yyyy-MM-dd";

  /**
   * Compact pattern of eight digits with no separators, unlike the dashed DATE_FORMAT_STANDARD.
   */
  public static final String DATE_FORMAT_JSON = "yyyyMMdd";

  /**
   * HH gives hours 0 to 23 with no AM/PM marker.
   */
  public static final String DATETIME_FORMAT_STANDARD = "yyyy-MM-dd HH:mm:ss";

  /**
   * Values 0 to 3 are distinct so a permission result can be matched to the request that raised
   * it.
   */
  public static final int REQUEST_CODE_PERMISSION_ALL = 0;

  public static final int REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE = 1;

  public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;

  public static final int REQUEST_CODE_PERMISSION_CAMERA = 3;

}
