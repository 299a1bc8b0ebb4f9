/*
 * Keeps app-wide session state in one Application instance. onCreate installs a process-wide
 * cookie manager and loads user info and environment values from the default SharedPreferences
 * into maps, one entry per key in Configuration's key arrays. It also reads the Wi-Fi MAC address.
 * The setters write through to both the preferences and the maps, and clearUserInfo resets them to
 * the "?" placeholder. Authorized program and action lists are held only in memory.
 */
package com.evsania.hfbm.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evsania.hfbm.app.util.MacAddressUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControllerApplication extends Application {

  /** グローバル変数 */
  private static ControllerApplication mInstance;

  /** SharedPreferences */
  private SharedPreferences mPreferences;

  /** ユーザー情報 */
  private Map<String, String> mUserInfoMap;

  /** 環境設定データ */
  private Map<String, String> mEnvironmentMap;

  /** Mac Address */
  private String mMacAddress;

  /** AuthorizedPgm */
  private List<Map<String, String>> mAuthorizedPgmList;

  /** AuthorizedAction */
  private List<Map<String, String>> mAuthorizedActionList;

  @Override
  public void onCreate() {
    super.onCreate();

    // Set first so getInstance can serve callers once onCreate starts; before that it returns
    // null.
    mInstance = this;

    // Cookieを保存する。これを設定しないと、サーバー側からCookieにセッションIDを設定しても、Client側に保存されない。
    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    // With a null store CookieManager uses its default in-memory store, and as the JVM default it
    // lets URL connections that consult CookieHandler send the session cookie back.
    CookieHandler.setDefault(cookieManager);

    // プリファレンスオブジェクトの取得
    mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    // ユーザー情報の取得
    mUserInfoMap = new HashMap<String, String>();
    for (int i = 0; i < Configuration.ARRAY_KEY_USER_INFO.length; i++) {
      String key = Configuration.ARRAY_KEY_USER_INFO[i];
      // Missing keys become "?", the same placeholder clearUserInfo writes, so an unset value and
      // a cleared one look alike.
      String value = mPreferences.getString(key, "?");
      mUserInfoMap.put(key, value);
    }

    // 環境設定データの取得
    mEnvironmentMap = new HashMap<String, String>();
    for (int i = 0; i < Configuration.ARRAY_KEY_ENVIRONMENT.length; i++) {
      String key = Configuration.ARRAY_KEY_ENVIRONMENT[i];
      String value = mPreferences.getString(key, "?");
      mEnvironmentMap.put(key, value);
    }

    // MacAddressの取得
    WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    // The fallback text means getMacAddress never returns null.
    mMacAddress = MacAddressUtils.recupAdresseMAC(wifiMan);
    if (mMacAddress == null) {
      mMacAddress = "No MAC address.";
    }

    // AuthorizedPgm
    this.mAuthorizedPgmList = new ArrayList<>();
    // Both lists start empty and live only in memory, so permissions must be set again after each
    // process start.
    this.mAuthorizedActionList = new ArrayList<>();
  }

  public synchronized static ControllerApplication getInstance() {
    return mInstance;
  }

  /** ユーザー情報の設定 */
  public void setUserInfo(Map<String, String> userInfoMap) {
    SharedPreferences.Editor editor = mPreferences.edit();
    for (int i = 0; i < Configuration.ARRAY_KEY_USER_INFO.length; i++) {
      String key = Configuration.ARRAY_KEY_USER_INFO[i];
      // A key absent from userInfoMap gives null, and SharedPreferences treats putString with null
      // as remove, so the next onCreate reads "?" while the map now holds null. Keys outside
      // ARRAY_KEY_USER_INFO are ignored.
      editor.putString(key, userInfoMap.get(key));
      mUserInfoMap.put(key, userInfoMap.get(key));
    }
    editor.commit();
  }

  /** ユーザー情報のクリア */
  public void clearUserInfo() {
    SharedPreferences.Editor editor = mPreferences.edit();
    for (int i = 0; i < Configuration.ARRAY_KEY_USER_INFO.length; i++) {
      String key = Configuration.ARRAY_KEY_USER_INFO[i];
      editor.putString(key, "?");
      mUserInfoMap.put(key, "?");
    }
    for (int i = 0; i < Configuration.ARRAY_KEY_ENVIRONMENT.length; i++) {
      String key = Configuration.ARRAY_KEY_ENVIRONMENT[i];
      editor.putString(key, "?");
      mEnvironmentMap.put(key, "?");
    }

    // セッションクリアのため、Cookie情報を消す。
    String key = Configuration.COOKIE_KEY;
    editor.putString(key, "");

    editor.commit();

    // Fresh lists replace the old ones, so a list a caller got earlier from getAuthorizedPgm keeps
    // its old entries.
    this.mAuthorizedPgmList = new ArrayList<>();
    this.mAuthorizedActionList = new ArrayList<>();
  }

  /** 環境設定データの設定 */
  public void setEnvironment(Map<String, String> environmentMap) {
    SharedPreferences.Editor editor = mPreferences.edit();
    for (int i = 0; i < Configuration.ARRAY_KEY_ENVIRONMENT.length; i++) {
      String key = Configuration.ARRAY_KEY_ENVIRONMENT[i];
      editor.putString(key, environmentMap.get(key));
      mEnvironmentMap.put(key, environmentMap.get(key));
    }
    editor.commit();
  }

  /** ユーザー情報の取得 */
  public Map<String, String> getUserInfo() {
    // Returns the live map, not a copy, so changes made by a caller alter the app-wide state.
    return mUserInfoMap;
  }

  /** 環境設定データの取得 */
  public Map<String, String> getEnvironment() {
    return mEnvironmentMap;
  }

  /** コンプコードを取得 */
  public String getCompCode() {
    return mEnvironmentMap.get(Configuration.KEY_SHARE_PREFERENCES_COMP_CODE);
  }

  /** ログインIDを取得 */
  public String getLoginId() {
    return mUserInfoMap.get(Configuration.KEY_SHARE_PREFERENCES_LOGIN_ID);
  }

  /** MacAddressを取得 */
  public String getMacAddress() {
    return mMacAddress;
  }

  /** 権限情報セットアップ */
  public void setAuthorizedAction(List<Map<String, String>> actionList) {
    // Entries are copied into a new list, so later changes to actionList itself don't reach here,
    // though the maps are shared.
    this.mAuthorizedActionList = new ArrayList<>();
    for (Map<String, String> actionMap : actionList) {
      this.mAuthorizedActionList.add(actionMap);
    }
  }

  /** 権限の識別 */
  public boolean checkAuthorizedAction(String actionName) {
    boolean flag = false;
    // Scans every entry without stopping at a match. It returns true if any map's actName equals
    // actionName and false for an empty list, and a null actionName throws.
    for (Map<String, String> map : mAuthorizedActionList) {
      if (actionName.equals(map.get("actName"))) {
        flag = true;
      }
    }
    return flag;
  }

  /** 権限情報セットアップ */
  public void setAuthorizedPgm(List<Map<String, String>> mPermissionPgmList) {
    // Only entries whose pgmId appears in ARRAY_PGM_ID survive, rebuilt with the title at the same
    // index: pgmId HFBMD030 matches index 1 and gets the package giveaway title. Unknown ids are
    // dropped, input order is kept, and a repeated id yields two entries.
    this.mAuthorizedPgmList = new ArrayList<>();
    // ループ
    for (Map<String, String> map : mPermissionPgmList) {
      for (int i = 0; i < Configuration.ARRAY_PGM_ID.length; i++) {
        if (Configuration.ARRAY_PGM_ID[i].equals(map.get("pgmId"))) {
          Map<String, String> tempMap = new HashMap<String, String>();
          tempMap.put("pgmId", map.get("pgmId"));
          tempMap.put("pgmName", this.getResources().getString(Configuration.ARRAY_ID_TITLE_PGM[i]));
          this.mAuthorizedPgmList.add(tempMap);
        }
      }
    }
    // Only the time of this call is persisted, via Util.getTodayDateTime; the list itself stays in
    // memory.
    SharedPreferences.Editor editor = mPreferences.edit();
    String key = Configuration.KEY_SHARE_PREFERENCES_AUTHORIZED_PGM_TIME;
    editor.putString(key, Util.getTodayDateTime());
    editor.commit();
    Log.d("ControllerApplication", "size : " + this.mAuthorizedPgmList.size());

  }

  /** 権限プログラムの取得 */
  public List<Map<String, String>> getAuthorizedPgm() {
    return this.mAuthorizedPgmList;
  }

}
