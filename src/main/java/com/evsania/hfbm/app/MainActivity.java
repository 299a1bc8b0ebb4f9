/*
 * Hosts a navigation drawer and shows one content fragment at a time in frame_layout_main, chosen
 * by a menu index and tag kept in two static fields. On creation it reads the stored user map: a
 * login id of "?" opens the login screen, while any other id opens the main screen and resends the
 * stored id and password through login. A successful login stores user and environment maps in
 * ControllerApplication and then asks RequestController for the MAC address, authorized programs
 * and actions. A failed or unreadable answer shows an alert and puts a LoginFragment in the frame.
 * The preference listener updates the drawer header on the userName and compCode keys and reloads
 * the current fragment on authorizedPgmTime. An UpdateManager checks for updates on creation and
 * on each resume.
 */
package com.evsania.hfbm.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.fragment.BlankFragment;
import com.evsania.hfbm.app.fragment.ChgEnvFragment;
import com.evsania.hfbm.app.fragment.LoginFragment;
import com.evsania.hfbm.app.fragment.MainFragment;
import com.evsania.hfbm.app.request.RequestController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Static, so these values outlive any single activity instance; loadFragment, selectNavMenu
     * and the drawer handler all write them, and onCreate resets them before use.
     */
    public static int mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_MAIN;
    public static String mCurrFragmentTag = "main";

    /**
     * Indexed by navigation item index, so the array needs an entry for every index passed to
     * loadFragment or setToolbarTitle, or an ArrayIndexOutOfBoundsException follows.
     */
    private String[] mActivityTitles;
    /**
     * Built in onCreate on the main thread, so runnables posted to it run on the main thread after
     * the current message finishes.
     */
    private Handler mHandler;
    private NavigationView mNavigationView;
    private SharedPreferences mPreferences;
    private TextView mTxtCurrUserName,mTxtCurrEnv,mTxtAppTitle;
    private ArrayAdapter mArrayAdapterPgm;
    private UpdateManager mUpdateManager;
    /**
     * Holds the password from the latest login call until its response arrives; the success branch
     * stores this field, not the request's own value, under "permission".
     */
    private String mTempPassword;

    /**
     * Serves both as the log tag and as the tag passed with every request made here.
     */
    private static final String REQUEST_TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here so that the header texts and the current fragment follow later
        // preference writes; see onSharedPreferenceChanged.
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mTxtAppTitle = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.txt_app_title);
        // Appends the version to the layout's title text, so a title T becomes "T (V)" where V is
        // Configuration.VERSION_NAME.
        mTxtAppTitle.setText(mTxtAppTitle.getText().toString() + " (" + Configuration.VERSION_NAME + ")");

        mTxtCurrUserName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.txt_curr_user_name);
        mTxtCurrEnv = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.txt_curr_env);

        // The static fields may still hold a previous instance's screen, so they are reset before
        // the stored user decides between login and main.
        mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_MAIN;
        mCurrFragmentTag = "main";

        Map<String, String> userInfoMap = ControllerApplication.getInstance().getUserInfo();
        String loginId = userInfoMap.get("login");
        String password = userInfoMap.get("permission");
        // A login id of "?" marks that no user is stored, so the login screen is shown and no
        // request is sent.
        if ("?".equals(loginId)) {
            mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_LOGIN;
            mCurrFragmentTag = "login";
        } else {
            mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_MAIN;
            mCurrFragmentTag = "main";
            mTxtCurrUserName.setText(userInfoMap.get("userName"));

            Map<String, String> environmentMap = ControllerApplication.getInstance().getEnvironment();
            // Builds the header text as country-location-carrier, for example country "A",
            // location "B" and carrier "C" give "A-B-C".
            mTxtCurrEnv.setText(environmentMap.get("country") + "-" + environmentMap.get("location") + "-" + environmentMap.get("carrier"));
        }

        mHandler = new Handler(); 	//初始化

        // Must come before initToolbar and loadFragment, which both index into this array.
        mActivityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        Toolbar toolbar = initToolbar(R.id.toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toggle's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        // Marks the menu item and sets the title now, but only posts the fragment swap to
        // mHandler, so the swap runs after onCreate returns.
        loadFragment(mCurrNavItemIndex,mCurrFragmentTag);

        // After loadFragment has posted the program list, so that a failed login's Login screen
        // comes after it, however fast the answer.
        if (!"?".equals(loginId)) {
            login(loginId, password);
        }

        mUpdateManager = new UpdateManager(this);
        mUpdateManager.checkUpdateInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onCreate, so a fresh start runs checkUpdateInfo from both; the field
        // keeps the newest manager, which is the one that receives permission results.
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.checkUpdateInfo();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The update's download asks for storage from this activity, so the answer comes here.
        mUpdateManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends xctl=checkpwd with the id, password and device MAC address through RequestController;
     * the listeners below run when the answer or error arrives.
     */
    public void login(String id,String pwd){
        mTempPassword = pwd;

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("xctl", "checkpwd");
        mParams.put("id", id);
        mParams.put("pwd", pwd);
        mParams.put("macAddress", ControllerApplication.getInstance().getMacAddress());

        RequestController.getmInstance().makeStringRequest(
                MainActivity.this,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean throws JSONException if "success" is missing or not a
                            // boolean, which leads to the catch branch and the login screen.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // Every getString throws when its key is missing, and all of them
                                // run before anything is stored, so a missing field stores nothing
                                // and goes to the catch branch.
                                String loginId = jsonObject.getString("loginId");
                                String userName = jsonObject.getString("userName");
                                String company = jsonObject.getString("company");
                                String department = jsonObject.getString("department");
                                String division = jsonObject.getString("division");
                                String section1 = jsonObject.getString("section1");
                                String section2 = jsonObject.getString("section2");
                                String country = jsonObject.getString("country");
                                String location = jsonObject.getString("location");
                                String carrier = jsonObject.getString("carrier");
                                String compCode = jsonObject.getString("compCode");

                                Map<String, String> userInfoMap = new HashMap<String, String>();
                                userInfoMap.put("login", loginId);
                                // Saved under "permission" because onCreate reads the password
                                // back from that key on the next start.
                                userInfoMap.put("permission", mTempPassword);
                                userInfoMap.put("userName", userName);
                                userInfoMap.put("company", company);
                                userInfoMap.put("department", department);
                                userInfoMap.put("division", division);
                                userInfoMap.put("section1", section1);
                                userInfoMap.put("section2", section2);
                                ControllerApplication.getInstance().setUserInfo(userInfoMap);

                                Map<String, String> environmentMap = new HashMap<String, String>();
                                environmentMap.put("country", country);
                                environmentMap.put("location", location);
                                environmentMap.put("carrier", carrier);
                                environmentMap.put("compCode", compCode);
                                ControllerApplication.getInstance().setEnvironment(environmentMap);

                                // Runs only after both maps are stored, so these follow-up calls
                                // can read the new user and environment.
                                RequestController.getmInstance().setMacAddress(getApplicationContext());
                                RequestController.getmInstance().getAuthorizedPgm(getApplicationContext());
                                RequestController.getmInstance().getAuthorizedAction(getApplicationContext());

                            } else {

                                // The server's reason is appended after a space to the localized
                                // failure message.
                                String msg = jsonObject.getString("msg");

                                GenericAlertDialog alert = new GenericAlertDialog();
                                alert.showAlert(MainActivity.this,
                                        getResources().getString(R.string.title_fragment_login),
                                        getResources().getString(R.string.msg_login_failed) + " " + msg);

                                // Only the fragment is swapped here; the static index and tag are
                                // left as they were.
                                Fragment fragment = new LoginFragment();

                                FragmentTransaction fragmentTransaction =
                                        getSupportFragmentManager().beginTransaction();

                                // Enable custom animations (optional)
                                fragmentTransaction.setCustomAnimations(
                                        android.R.anim.fade_in, android.R.anim.fade_out);

                                // Add fragment and give it a tag (optional)
                                fragmentTransaction.replace( R.id.frame_layout_main, fragment, "main");

                                // The response can arrive after the activity has saved its state,
                                // where a plain commit would throw IllegalStateException.
                                fragmentTransaction.commitAllowingStateLoss();

                                // Keeps the drawer's checked item in step with the login screen
                                // just shown.
                                mNavigationView.getMenu().getItem(Configuration.INDEX_MENU_ITEM_LOGIN).setChecked(true);

                            }

                        } catch (JSONException e) {
                            // Reached when the response is not valid JSON or lacks any required
                            // key, and handled like a refused login.
                            GenericAlertDialog alert = new GenericAlertDialog();
                            alert.showAlert(MainActivity.this,
                                    getResources().getString(R.string.title_fragment_login),
                                    getResources().getString(R.string.msg_json_exception));

                            Fragment fragment = new LoginFragment();

                            FragmentTransaction fragmentTransaction =
                                    getSupportFragmentManager().beginTransaction();

                            // Enable custom animations (optional)
                            fragmentTransaction.setCustomAnimations(
                                    android.R.anim.fade_in, android.R.anim.fade_out);

                            // Add fragment and give it a tag (optional)
                            fragmentTransaction.replace( R.id.frame_layout_main, fragment, "main");

                            fragmentTransaction.commitAllowingStateLoss();

                            mNavigationView.getMenu().getItem(Configuration.INDEX_MENU_ITEM_LOGIN).setChecked(true);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        GenericAlertDialog alert = new GenericAlertDialog();
                        alert.showAlert(MainActivity.this,
                                getResources().getString(R.string.title_fragment_login),
                                getResources().getString(R.string.msg_response_error) + error.getMessage());

                        Fragment fragment = new LoginFragment();

                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();

                        // Enable custom animations (optional)
                        fragmentTransaction.setCustomAnimations(
                                android.R.anim.fade_in, android.R.anim.fade_out);

                        // Add fragment and give it a tag (optional)
                        fragmentTransaction.replace( R.id.frame_layout_main, fragment, "main");

                        fragmentTransaction.commitAllowingStateLoss();

                        mNavigationView.getMenu().getItem(Configuration.INDEX_MENU_ITEM_LOGIN).setChecked(true);

                    }
                },
                mParams,
                REQUEST_TAG
        );

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if(key.equals("userName")){
            // Falls back to "xxxxxx" when the key has been removed.
            mTxtCurrUserName.setText(sharedPreferences.getString(key,"xxxxxx"));
        }

        if(key.equals("authorizedPgmTime")){
            // Rebuilds the current screen from the saved index and tag, so a fresh fragment is
            // created after the authorized program time changes.
            loadFragment(mCurrNavItemIndex,mCurrFragmentTag);
        }

        // Only a change to compCode refreshes the header, and it then reads the country, location
        // and carrier keys, each falling back to "xxxxxx".
        if(key.equals("compCode")){
            mTxtCurrEnv.setText(sharedPreferences.getString("country", "xxxxxx") + "-" +
                    sharedPreferences.getString("location", "xxxxxx") + "-" +
                    sharedPreferences.getString("carrier", "xxxxxx"));
        }
    }

    /**
     * Updates the static fields, the checked menu item and the toolbar title at once, then defers
     * the fragment replacement through mHandler and refreshes the options menu.
     */
    public void loadFragment(int navItemIndex, String fragmentTag){
        mCurrNavItemIndex = navItemIndex;
        mCurrFragmentTag = fragmentTag;

        selectNavMenu(navItemIndex);

        setToolbarTitle(R.id.toolbar,navItemIndex);

        // Copies the index and tag into the runnable, so a later loadFragment call cannot change
        // what an earlier posted swap will show.
        class PendingRunnable implements Runnable {
            private int navItemIndex ;
            private String fragmentTag ;

            public PendingRunnable(int navItemIndex, String fragmentTag) {
                this.navItemIndex = navItemIndex;
                this.fragmentTag = fragmentTag ;
            }

            @Override
            public void run() {
                // The post may run after the activity is destroyed, and a transaction on a
                // destroyed activity would fail, so the swap is skipped then.
                if (!isDestroyed()) {
                    // Creates a new fragment on every run, so reloading the same index replaces
                    // the old fragment with a fresh one.
                    Fragment currFragment = getFragment(this.navItemIndex);

                    FragmentTransaction fragmentTransaction =
                            getSupportFragmentManager().beginTransaction();

                    // Enable custom animations (optional)
                    fragmentTransaction.setCustomAnimations(
                            android.R.anim.fade_in, android.R.anim.fade_out);

                    // Add fragment and give it a tag (optional)
                    fragmentTransaction.replace( R.id.frame_layout_main, currFragment, this.fragmentTag);

                    // Allows state loss because the posted swap can run after onSaveInstanceState.
                    fragmentTransaction.commitAllowingStateLoss();

                }
            }
        };

        PendingRunnable pendingRunnable = new PendingRunnable(navItemIndex,fragmentTag);



        mHandler.post(pendingRunnable);

        //Refresh toolbar menu
        invalidateOptionsMenu();

    }

    /**
     * Maps an index to a new fragment: main, login and change environment each get their own, and
     * any other index gets a BlankFragment.
     */
    private Fragment getFragment(int navItemIndex){
        Fragment fragment = null;
        switch (navItemIndex) {
            case Configuration.INDEX_MENU_ITEM_MAIN:
                //Main Fragment
                fragment = new MainFragment();
                break;
            case Configuration.INDEX_MENU_ITEM_LOGIN:
                // login fragment
                fragment = LoginFragment.newInstance();
                break;
            case Configuration.INDEX_MENU_ITEM_CHG_ENV:
                // chgEnv fragment
                fragment = ChgEnvFragment.newInstance();
                break;
            default:
                fragment = BlankFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no option items.
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch sets both the index and the tag; an unmatched id keeps the previous values,
        // and that screen is then reloaded.
        if (id == R.id.nav_main) {
            mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_MAIN;
            mCurrFragmentTag = "main";
        } else if (id == R.id.nav_login) {
            // The logout request is only sent here and is not awaited, so the local user info is
            // cleared right away whatever the server answers.
            logout();

            ControllerApplication.getInstance().clearUserInfo();

            mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_LOGIN;
            mCurrFragmentTag = "login";
        } else if (id == R.id.nav_chg_env) {
            mCurrNavItemIndex = Configuration.INDEX_MENU_ITEM_CHG_ENV;
            mCurrFragmentTag = "chgEnv";
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // loadFragment also checks the item by index through selectNavMenu, so both calls end on
        // the same item when the id matched.
        item.setChecked(true);

        loadFragment(mCurrNavItemIndex,mCurrFragmentTag);

        return true;
    }


    private void selectNavMenu(int navItemIndex) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // getItem takes a position in the menu, so the index must be a valid position or getItem
        // throws.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
        mCurrNavItemIndex = navItemIndex;
    }

    public void setToolbarTitle(int tbrId,int navItemIndex) {
        TextView textView = (TextView) findViewById(R.id.txt_title);
        // Looks up the title view by a fixed id and picks the title for the given index.
        textView.setText(mActivityTitles[navItemIndex]);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Sets the main screen's title first; loadFragment in onCreate later sets the title for the
     * screen actually shown.
     */
    public Toolbar initToolbar(int tbrId) {
        // Get toolbar object.
        Toolbar toolbar = (Toolbar) findViewById(tbrId);
        TextView textView = (TextView) findViewById(R.id.txt_title);
        // Assumes mActivityTitles is already loaded, which is why onCreate loads it before calling
        // this.
        textView.setText(mActivityTitles[Configuration.INDEX_MENU_ITEM_MAIN]);

        // Set action bar.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        return toolbar;
    }

    /**
     * Sends xctl=logout with type=json; a successful answer is ignored, and only a transport error
     * shows an alert.
     */
    public void logout() {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("xctl", "logout");
        mParams.put("type", "json");

        RequestController.getmInstance().makeStringRequest(
                MainActivity.this,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        GenericAlertDialog alert = new GenericAlertDialog();
                        alert.showAlert(MainActivity.this,
                                getResources().getString(R.string.title_fragment_logout),
                                getResources().getString(R.string.msg_response_error) + error.getMessage());

                    }
                },
                mParams,
                REQUEST_TAG
        );
    }

}
