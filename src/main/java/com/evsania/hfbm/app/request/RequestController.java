/*
 * Sends server calls one at a time through a FIFO queue, so a reply can be routed to the request
 * that asked for it and a lost session can be recovered before continuing. makeStringRequest
 * appends to the queue, and transceive sends the head as a copy whose listeners are this
 * controller. onResponse and onErrorResponse pass the outcome to the head's own listeners, show an
 * alert, or put a login request in front, then drop the head and send the next one. The static
 * listener fields are shared with transceive and always describe the current head. When the queue
 * drains, an optional Handler.Callback receives a message.
 */
package com.evsania.hfbm.app.request;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.Configuration;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.Util;
import com.evsania.hfbm.app.alert.GenericAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because every request actually sent has this object as both listeners, the controller sees each
 * outcome before the caller and decides whether the caller hears it.
 */
public class RequestController implements Response.ErrorListener,
        Response.Listener<String> {

    private static final String REQUEST_TAG = RequestController.class.getSimpleName();

    private static RequestController mInstance;

    /**
     * Copied from the head by transceive, so this field and mListener are valid only while that
     * head is in flight.
     */
    private static Response.ErrorListener mErrorListener;
    private static Response.Listener<String> mListener;
    /**
     * The head is the request in flight, or the one waiting behind an inserted login. The list is
     * created in getmInstance, so the queue methods assume that call came first.
     */
    private static LinkedList<GenericStringRequest> mSyncRequests;

    private static Handler.Callback mCallback;

    /**
     * Synchronized so that two threads can't each create an instance and replace the other's
     * queue.
     */
    public static synchronized RequestController getmInstance() {
        if (mInstance == null) {
            mInstance = new RequestController();

            mSyncRequests = new LinkedList<GenericStringRequest>();
        }

        return mInstance;
    }

    public void makeStringRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                  Map<String, String> params, String requestTag) {

        GenericStringRequest stringRequest = new GenericStringRequest(context, listener, errorListener, params, requestTag);

        // Requests are sent one at a time; start only if the queue was empty
        mSyncRequests.add(stringRequest);
        // For example, queue [A] plus B gives size 2, so B is not sent now. When A completes, it
        // is removed and continueIfPossible sends B.
        if (mSyncRequests.size() == 1) {
            transceive();
        }

    }


    /**
     * Reports this device and app version to the server under the current login. A success reply
     * is silent, and only a refusal or an unreadable reply shows an alert.
     */
    public void setMacAddress(Context context) throws JSONException {
        Map<String, String> paramsMacAddress;
        paramsMacAddress = new HashMap<String, String>();
        paramsMacAddress.put("action", "HUIMD010_SetMacAddress");

        JSONObject jsonObjectMacAddress = new JSONObject();

        jsonObjectMacAddress.put("compCode", ControllerApplication.getInstance().getCompCode());
        jsonObjectMacAddress.put("appCode", "com.evsania.hfbm.app");
        jsonObjectMacAddress.put("macAddress", ControllerApplication.getInstance().getMacAddress());
        jsonObjectMacAddress.put("loginId", ControllerApplication.getInstance().getLoginId());
        jsonObjectMacAddress.put("versionCode", Configuration.VERSION_CODE);
        jsonObjectMacAddress.put("versionName", Configuration.VERSION_NAME);
        jsonObjectMacAddress.put("ipAddress", Util.getIpAddress(true));

        // The server receives the JSON object as text in the single form field "params", beside
        // "action".
        paramsMacAddress.put("params", jsonObjectMacAddress.toString());

        RequestController.getmInstance().makeStringRequest(context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    // A reply without "success" or "msg" throws JSONException and ends up in the
                    // catch below.
                    if (!success) {
                        String msg = jsonObject.getString("msg");
                        new GenericAlertDialog().showAlert(context, context.getString(R.string.title_set_mac_address),
                                context.getResources().getString(R.string.msg_set_mac_address_failed) + " " + msg);
                    }
                } catch (JSONException ex) {
                    new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_set_mac_address),
                            context.getResources().getString(R.string.msg_json_exception));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(REQUEST_TAG, error.getMessage(), error);
                new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_set_mac_address),
                        context.getResources().getString(R.string.msg_response_error) + error.getMessage());
            }
        }, paramsMacAddress, REQUEST_TAG);
    }

    /**
     * Fetches the actions this user may run in system HFBM and stores them on the application
     * object as a list of maps.
     */
    public void getAuthorizedAction(Context context) throws JSONException {
        Map<String, String> paramsAuthorizedAction;
        paramsAuthorizedAction = new HashMap<String, String>();
        paramsAuthorizedAction.put("action", "HUIMD010_GetAuthorizedAction");

        JSONObject jsonObjectAuthorizedAction = new JSONObject();

        jsonObjectAuthorizedAction.put("sysId", "HFBM");
        paramsAuthorizedAction.put("params", jsonObjectAuthorizedAction.toString());

        RequestController.getmInstance().makeStringRequest(context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        List<Map<String, String>> actionList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectAction = jsonArray.getJSONObject(i);
                            Map<String, String> actionMap = new HashMap<String, String>();
                            actionMap.put("actPgmId", jsonObjectAction.getString("actPgmId"));
                            actionMap.put("actName", jsonObjectAction.getString("actName"));
                            actionList.add(actionMap);
                        }
                        // The list is stored only after every row has parsed. One row missing
                        // actPgmId or actName throws, and nothing is stored. Empty rows store an
                        // empty list.
                        ControllerApplication.getInstance().setAuthorizedAction(actionList);
                    } else {
                        String msg = jsonObject.getString("msg");
                        new GenericAlertDialog().showAlert(context, context.getString(R.string.title_get_authorized_action),
                                context.getResources().getString(R.string.msg_get_authorized_action_failed) + " " + msg);
                    }
                } catch (JSONException ex) {
                    new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_authorized_action),
                            context.getResources().getString(R.string.msg_json_exception));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(REQUEST_TAG, error.getMessage(), error);
                new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_authorized_action),
                        context.getResources().getString(R.string.msg_response_error) + error.getMessage());
            }
        }, paramsAuthorizedAction, REQUEST_TAG);
    }

    /**
     * Fetches the programs this user may open in system HFBM, in the same way as
     * getAuthorizedAction.
     */
    public void getAuthorizedPgm(Context context) throws JSONException {
        Map<String, String> paramsAuthorizedPgm;
        paramsAuthorizedPgm = new HashMap<String, String>();
        paramsAuthorizedPgm.put("action", "HUIMD010_GetAuthorizedPgm");

        JSONObject jsonObjectAuthorizedPgm = new JSONObject();

        jsonObjectAuthorizedPgm.put("sysId", "HFBM");
        paramsAuthorizedPgm.put("params", jsonObjectAuthorizedPgm.toString());

        RequestController.getmInstance().makeStringRequest(context, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        List<Map<String, String>> pgmList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectPgm = jsonArray.getJSONObject(i);
                            Map<String, String> pgmMap = new HashMap<String, String>();
                            // The server's menuContent and menuDescription become pgmId and
                            // pgmName in the stored maps.
                            pgmMap.put("pgmId", jsonObjectPgm.getString("menuContent"));
                            pgmMap.put("pgmName", jsonObjectPgm.getString("menuDescription"));
                            pgmList.add(pgmMap);
                        }
                        ControllerApplication.getInstance().setAuthorizedPgm(pgmList);
                    } else {
                        String msg = jsonObject.getString("msg");
                        new GenericAlertDialog().showAlert(context, context.getString(R.string.title_get_authorized_pgm),
                                context.getResources().getString(R.string.msg_get_authorized_pgm_failed) + " " + msg);
                    }
                } catch (JSONException ex) {
                    new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_authorized_pgm),
                            context.getResources().getString(R.string.msg_json_exception));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(REQUEST_TAG, error.getMessage(), error);
                new GenericAlertDialog().showAlert(context, context.getResources().getString(R.string.title_get_authorized_pgm),
                        context.getResources().getString(R.string.msg_response_error) + error.getMessage());
            }
        }, paramsAuthorizedPgm, REQUEST_TAG);
    }

    @Override
    public synchronized void onResponse(String response) {
        // The caller's listener runs before the head is removed. A request it enqueues therefore
        // finds a non-empty queue and is only appended, and continueIfPossible then sends it.
        // A screen that has been closed meanwhile gets no reply, as its views are gone.
        if (!isClosed(mSyncRequests.getFirst())) {
            mListener.onResponse(response);
        }

        // This runs whether or not the listener was called, so a closed screen never stalls the
        // queue.
        removeCompletedRequest();
        continueIfPossible();
    }

    /**
     * Every branch except 440 drops the head and moves on. 440 keeps the head so it can be retried
     * after logging in again, if a login is stored.
     */
    @Override
    public synchronized void onErrorResponse(VolleyError error) {

        // The head is always the request this reply belongs to, because only the head is ever in
        // flight.
        if (isClosed(mSyncRequests.getFirst())) {
            // The screen that asked has been closed: nothing is shown, and the queue moves on.
            removeCompletedRequest();
            continueIfPossible();
        } else if ((error.networkResponse) == null) {
            new GenericAlertDialog().showAlert(mSyncRequests.getFirst().getContext(), mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_no_internet_connection),
                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_no_internet_connection));
            removeCompletedRequest();
            continueIfPossible();
        } else if ((error.networkResponse != null) && (error.networkResponse.statusCode == 440)) {
            // 440 is Session Time Out
            Map<String, String> userInfoMap;
            userInfoMap = ControllerApplication.getInstance().getUserInfo();
            // The last login is read back from the stored user info. Its "permission" entry is the
            // password sent again below.
            final String loginId = userInfoMap.get("login");
            final String pwd = userInfoMap.get("permission");

            // With "?" there is no login to send again: the failed request is dropped, and the
            // user is asked to log in.
            if ("?".equals(loginId)) {
                new GenericAlertDialog().showAlert(mSyncRequests.getFirst().getContext(),
                        mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_fragment_login),
                        mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_must_login_first));
                removeCompletedRequest();
                continueIfPossible();
            } else {
                // Log in again first, then retry the failed request
                Map<String, String> params;
                params = new HashMap<String, String>();
                // The login call names its handler with the field "xctl", not "action" like the
                // other calls.
                params.put("xctl", "checkpwd");
                params.put("id", loginId);
                params.put("pwd", pwd);
                params.put("macAddress", ControllerApplication.getInstance().getMacAddress());

                // The login uses the failed request's context. Inside its listeners, getFirst is
                // the login itself, because it stays at the head while its reply is handled.
                GenericStringRequest loginRequest = new GenericStringRequest(mSyncRequests.getFirst().getContext(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success;
                            success = jsonObject.getBoolean("success");
                            if (success) {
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

                                Map<String, String> userInfoMap;
                                userInfoMap = new HashMap<String, String>();
                                userInfoMap.put("login", loginId);
                                // The reply carries no password, so the one just sent is kept for
                                // the next session timeout.
                                userInfoMap.put("permission", pwd);
                                userInfoMap.put("userName", userName);
                                userInfoMap.put("company", company);
                                userInfoMap.put("department", department);
                                userInfoMap.put("division", division);
                                userInfoMap.put("section1", section1);
                                userInfoMap.put("section2", section2);
                                // On success nothing is removed here. The controller then drops
                                // the login head, and the failed request goes out again with the
                                // new JSESSIONID cookie stored from the login reply.
                                ControllerApplication.getInstance().setUserInfo(userInfoMap);

                                Map<String, String> environmentMap;
                                environmentMap = new HashMap<String, String>();
                                environmentMap.put("country", country);
                                environmentMap.put("location", location);
                                environmentMap.put("carrier", carrier);
                                environmentMap.put("compCode", compCode);
                                ControllerApplication.getInstance().setEnvironment(environmentMap);

                            } else {
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(
                                        mSyncRequests.getFirst().getContext(),
                                        mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_fragment_login),
                                        mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_login_failed)
                                                + " " + msg);
                                // The stored login is refused: the failed request, next behind
                                // this login, is dropped rather than resent into another 440.
                                mSyncRequests.remove(1);
                            }
                        } catch (JSONException ex) {
                            // An unreadable login reply removes nothing here, so the failed
                            // request is still sent again once the login leaves the head.
                            new GenericAlertDialog().showAlert(
                                    mSyncRequests.getFirst().getContext(),
                                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_fragment_login),
                                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_json_exception));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The controller calls this only from its final branch, for login replies
                        // other than 440, 403 and 404. The failed request is then sent again after
                        // the login is dropped.
                        Log.e(REQUEST_TAG, error.getMessage(), error);
                        new GenericAlertDialog().showAlert(
                                mSyncRequests.getFirst().getContext(),
                                mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_fragment_login),
                                mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_response_error)
                                        + error.getMessage());
                    }
                }, params, REQUEST_TAG);
                // Putting the login first makes it the next request sent. The failed request waits
                // behind it and is resent once the login request leaves the head, unless the login
                // is refused.
                mSyncRequests.addFirst(loginRequest);
                // The queue is not empty, so this sends the login at once.
                continueIfPossible();
            }
        } else if ((error.networkResponse != null) && (error.networkResponse.statusCode == 403)) {
            // 403 is http status code Forbidden
            new GenericAlertDialog().showAlert(
                    mSyncRequests.getFirst().getContext(),
                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_forbidden),
                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_no_authorization));
            removeCompletedRequest();
            continueIfPossible();
        } else if ((error.networkResponse != null) && (error.networkResponse.statusCode == 404)) {
            // 404 is http status code Page Not Found
            new GenericAlertDialog().showAlert(
                    mSyncRequests.getFirst().getContext(),
                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.title_page_not_found),
                    mSyncRequests.getFirst().getContext().getResources().getString(R.string.msg_page_not_found));
            removeCompletedRequest();
            continueIfPossible();
        } else {
            // Any other status, such as 500, goes to the head caller's own error listener.
            mErrorListener.onErrorResponse(error);
            removeCompletedRequest();
            continueIfPossible();
        }
    }

    private synchronized void transceive() {
        GenericStringRequest request;
        // The head stays in the queue until its outcome is handled, and is removed only by
        // removeCompletedRequest or the login path.
        request = mSyncRequests.getFirst();
        // These are saved before sending, because the copy sent below reports to this controller,
        // not to the caller.
        mListener = request.getListener();
        mErrorListener = request.getErrorListener();

        // Route the response through this controller so the queue can advance
        GenericStringRequest newRequest = new GenericStringRequest(request.getContext(),
                this, this, request.getParams(), request.getRequestTag());
        // The copy is still a GenericStringRequest, so it stores and sends the session cookie.
        SingletonRequestQueue.getInstance(request.getContext()).addToRequestQueue(newRequest);
    }

    /** True when the request came from an activity that has been destroyed since. */
    private boolean isClosed(GenericStringRequest request) {
        // Only Activity contexts can count as closed. An application or service context always
        // gets its reply.
        return request.getContext() instanceof Activity && ((Activity) request.getContext()).isDestroyed();
    }

    private synchronized void removeCompletedRequest() {
        // removeFirst throws NoSuchElementException on an empty list. Every caller runs while a
        // head is still queued.
        mSyncRequests.removeFirst();
    }

    private synchronized void continueIfPossible() {
        // Sending stops only when the queue is empty. Any request still queued is sent at once.
        if (mSyncRequests.size() > 0) {
            transceive();

        } else if (isOnCallback()) {
            // The callback gets a Message with what set to 1 and no target Handler, once each time
            // the queue drains.
            mCallback.handleMessage(Message.obtain(null, 1));
        }
    }

    private boolean isOnCallback() {
        return mCallback != null;
    }

    public void setCallback(Handler.Callback callback) {
        // One static callback serves the whole controller. A new call replaces the previous one,
        // and it stays set until replaced.
        mCallback = callback;
    }

}
