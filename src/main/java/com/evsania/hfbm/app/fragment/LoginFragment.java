/*
 * Runs the login screen. A login click posts the typed user name and password, a fixed "xctl"
 * value and the device MAC address through RequestController. On success it parses the user and
 * environment fields from the JSON reply, stores them in ControllerApplication, fires follow-up
 * authorization requests and asks MainActivity to show the main screen; on failure it shows an
 * alert. As a shared-preference listener it also refreshes the user name and environment labels in
 * the navigation drawer header.
 */
package com.evsania.hfbm.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.Configuration;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.MainActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.Util;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    private EditText mEdtUserName;
    private EditText mEdtPassword;
    private Button mBtnLogin;
    private Button mBtnCancel;
    /**
     * Serves both as the log tag and as the tag passed with the login request to
     * RequestController.
     */
    private static final String REQUEST_TAG= LoginFragment.class.getSimpleName();

    private NavigationView mNavigationView;
    private TextView mTxtCurrUserName;
    private TextView mTxtCurrEnv;
    private SharedPreferences mPreferences;

    /**
     * Copied at click time, so the success callback stores the password that was actually sent,
     * even if the field is edited before the reply arrives.
     */
    private String mTempPassword;

    /**
     * Backs newInstance; onDestroy resets it to null, so the next call builds a new fragment.
     */
    public static  LoginFragment mInstance;

    /**
     * Returns one shared instance. It is created on the first call, and every later call returns
     * the same object until it is destroyed.
     */
    public static LoginFragment newInstance(){
        if (mInstance==null)
            mInstance =new LoginFragment();
        return(mInstance);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets go of the fragment, its views and through them its activity.
        mInstance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens on every view creation, so the header labels are kept current while
        // this listener is registered.
        mPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        View view= inflater.inflate(R.layout.fragment_login,container,false);
        // The drawer is looked up in the hosting activity, not in this fragment's layout, so the
        // activity must already hold a NavigationView with this id; the labels live in its first
        // header view.
        mNavigationView =(NavigationView)getActivity().findViewById(R.id.nav_view);
        mTxtCurrUserName=(TextView)mNavigationView.getHeaderView(0).findViewById(R.id.txt_curr_user_name);
        mTxtCurrEnv=(TextView)mNavigationView.getHeaderView(0).findViewById(R.id.txt_curr_env);

        findViewsById(view);
        View lineLogin=view.findViewById(R.id.line_login);

        lineLogin.setOnTouchListener(new View.OnTouchListener() {    //hide the soft keyboard if user click the screen
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(v);
                // Returning false leaves the touch unconsumed, so hiding the keyboard does not
                // block other handling of the event.
                return false;
            }
        });

        return view;
    }

    /**
     * Must run before any click, since both click listeners read the EditText fields bound here.
     */
    private void findViewsById(View view){
        this.mEdtUserName=(EditText)view.findViewById(R.id.edt_user_name);
        this.mEdtPassword=(EditText)view.findViewById(R.id.edt_password);
        this.mBtnLogin=(Button)view.findViewById(R.id.btn_login);
        this.mBtnLogin.setOnClickListener(btnLoginOnClick);
        this.mBtnCancel=(Button)view.findViewById(R.id.btn_cancel);
        this.mBtnCancel.setOnClickListener(btnCancelOnClick);
    }

    private View.OnClickListener btnLoginOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.hideSoftKeyboard(v);
            final String userName = mEdtUserName.getText().toString();
            final String password=mEdtPassword.getText().toString();
            mTempPassword = password;
            // For user "abc" with password "p", the body carries xctl=checkpwd, id=abc, pwd=p and
            // the device MAC address.
            Map<String,String> mParams=new HashMap<>();
            mParams.put("xctl","checkpwd");
            mParams.put("id",userName);
            mParams.put("pwd",password);
            mParams.put("macAddress", ControllerApplication.getInstance().getMacAddress());
            RequestController.getmInstance().makeStringRequest(LoginFragment.this.getContext(),
                    new Response.Listener<String>() {  //login request success response
                        @Override
                        public void onResponse(String response) {
                            // Once the user has left this screen, its context is gone.
                            if (!isAdded()) return;
                            try {
                                // A reply that is not JSON, or has no boolean "success", throws
                                // JSONException and ends in the generic JSON alert below.
                                JSONObject jsonObject = new JSONObject(response);
                                boolean success = jsonObject.getBoolean("success");
                                if (success) {
                                    // Every field is read with getString before anything is
                                    // stored, so a single missing key jumps to the catch and
                                    // leaves both maps unset.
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
                                    Log.d(REQUEST_TAG, "Post success....");

                                    // Holds the login id, the typed password under "permission",
                                    // and the user's organization fields.
                                    Map<String, String> userInfoMap = new HashMap<String, String>();
                                    userInfoMap.put("login", loginId);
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

                                    // Clearing the form means a later return to this screen starts
                                    // blank.
                                    mEdtUserName.setText("");
                                    mEdtPassword.setText("");


                                    // These three requests are fired without waiting for their
                                    // replies, so the main screen is loaded before they finish.
                                    RequestController.getmInstance().setMacAddress(LoginFragment.this.getContext());
                                    RequestController.getmInstance().getAuthorizedPgm(LoginFragment.this.getContext());
                                    RequestController.getmInstance().getAuthorizedAction(LoginFragment.this.getContext());
                                    ((MainActivity) LoginFragment.this.getContext()).loadFragment(Configuration.INDEX_MENU_ITEM_MAIN, "main"); //login success, goto main screen

                                } else {
                                    // The server's "msg" is appended after a space to the
                                    // localized failure text.
                                    String msg = jsonObject.getString("msg");
                                    new GenericAlertDialog().showAlert(LoginFragment.this.getContext(),
                                            LoginFragment.this.getResources().getString(R.string.title_fragment_login),
                                            LoginFragment.this.getResources().getString(R.string.msg_login_failed) + " " + msg);
                                }
                            }catch (JSONException jsonEx){
                                new GenericAlertDialog().showAlert(LoginFragment.this.getContext(),
                                        LoginFragment.this.getResources().getString(R.string.title_fragment_login),
                                        LoginFragment.this.getResources().getString(R.string.msg_json_exception));
                            }
                        }
                    }
                    ,
                    new Response.ErrorListener() {  //login request error response
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Logging comes before the isAdded check, so errors are recorded even
                            // after the user has left the screen.
                            Log.e(REQUEST_TAG, error.getMessage(), error);
                            if (!isAdded()) return;
                            // The error message is appended directly, with no separator.
                            new GenericAlertDialog().showAlert(LoginFragment.this.getContext(),
                                    LoginFragment.this.getResources().getString(R.string.title_fragment_login),
                                    LoginFragment.this.getResources().getString(R.string.msg_response_error) + error.getMessage());
                        }
                    }
                    ,mParams,REQUEST_TAG);
        }
    };

    private View.OnClickListener btnCancelOnClick=new View.OnClickListener() {  //cancel button click.
        @Override
        public void onClick(View v) {
            // Cancel always clears both fields, whichever branch follows.
            mEdtUserName.setText("");
            mEdtPassword.setText("");
            // A login id of "?" is treated as nobody logged in: the user is told to log in first
            // instead of returning to the main screen.
            if(!"?".equals(ControllerApplication.getInstance().getLoginId()))
                ((MainActivity)LoginFragment.this.getContext()).loadFragment(Configuration.INDEX_MENU_ITEM_MAIN,"main");
            else{
                new GenericAlertDialog().showAlert(LoginFragment.this.getContext(),
                        LoginFragment.this.getResources().getString(R.string.title_fragment_login),
                        LoginFragment.this.getResources().getString(R.string.msg_must_login_first));
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // If the key has been removed, the label shows "xxxxxx".
        if (key.equals("userName")){
            mTxtCurrUserName.setText(sharedPreferences.getString(key,"xxxxxx"));
        }
        // Only a change to "compCode" rebuilds the environment label; changes to country, location
        // or carrier alone do not. With values A, B and C the label reads "A-B-C".
        if(key.equals("compCode")){
            mTxtCurrEnv.setText(sharedPreferences.getString("country","xxxxxx")+"-"
                    +sharedPreferences.getString("location","xxxxxx")+"-"
                    +sharedPreferences.getString("carrier","xxxxxx"));
        }

    }
}
