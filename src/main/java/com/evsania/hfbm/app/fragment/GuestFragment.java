/*
 * A fragment that shows one guest's details in read-only text views and fills them from server
 * lookups. Each of four public lookup methods takes a key (room number, card id, reservation
 * number passed in, or reservation number already shown). It builds a two-entry parameter map
 * holding an action name and a JSON payload with the company code and that key, then sends it
 * through the shared RequestController as an asynchronous string request. On a reply whose
 * "success" flag is true, the fields ending in "1" are copied into the views and the status view
 * is colored. Any other outcome shows an alert and calls clearData, which also runs once the view
 * exists. The lookups and clearData use views bound in onCreateView, so they must not run before
 * the view is created.
 */
package com.evsania.hfbm.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.Util;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no guest data of its own: whatever the views show is the result of the most recent
 * completed lookup, or blank after clearData.
 */
public class GuestFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so the text views can be looked up from it in
     * onCreateView.
     */
    private View mView;
    /**
     * Passed with every request and used as the log tag; its value is the class's simple name.
     */
    private static final String REQUEST_TAG = GuestFragment.class.getSimpleName();

    /**
     * These nine views stay null until onCreateView binds them, and every lookup callback and
     * clearData writes to them.
     */
    private TextView mTextViewRvNo;
    private TextView mTextViewRoomNo;
    private TextView mTextViewGuestStatus;
    private TextView mTextViewGuestNameEnglish;
    private TextView mTextViewGuestNameNative;
    private TextView mTextViewArrival;
    private TextView mTextViewDepature;
    private TextView mTextViewGuestComment;
    private TextView mTextViewGuestPreference;

    public GuestFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments Bundle, so the fragment carries no lookup key across recreation; callers
     * must invoke a lookup method again.
     */
    public static GuestFragment newInstance() {
        return new GuestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_guest, container, false);

        // Touching the guest area hides the soft keyboard; returning false leaves the touch
        // unconsumed, so it still reaches the views' other handlers.
        mView.findViewById(R.id.line_guest).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(v);
                return false;
            }
        });

        // Binding happens before the view is returned, so by the time onViewCreated calls
        // clearData every field is non-null.
        mTextViewRvNo = (TextView) mView.findViewById(R.id.txt_rv_no);
        mTextViewRoomNo = (TextView) mView.findViewById(R.id.txt_room_no);
        mTextViewGuestStatus = (TextView) mView.findViewById(R.id.txt_guest_status);
        mTextViewGuestNameEnglish = (TextView) mView.findViewById(R.id.txt_guest_name_english);
        mTextViewGuestNameNative = (TextView) mView.findViewById(R.id.txt_guest_name_native);

        mTextViewArrival = (TextView) mView.findViewById(R.id.txt_arrival);
        mTextViewDepature = (TextView) mView.findViewById(R.id.txt_depature);
        mTextViewGuestComment = (TextView) mView.findViewById(R.id.txt_guest_comment);
        mTextViewGuestPreference = (TextView) mView.findViewById(R.id.txt_guest_preference);

        return mView;
    }

    /**
     * Called after onCreateView() method is finished.
     * Clears all guest fields in the layout.
     *
     * @param view               The View returned by onCreateView().
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Besides blanking the text, this puts the status view in its normal state (plain
        // background, black text), whatever the layout declares.
        clearData();
    }

    /**
     * To get guest information by guest room no
     *
     * @param roomNo The room number.
     */
    public void getGuestByRoomNo(String roomNo) {

        // The server reads "action" to pick the operation and "params" as a JSON string of its
        // arguments; these two entries are the whole request body built here.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("action", "HFBMD020_GetGuestByRoomNo");

        // JSONObject.put is declared to throw the checked JSONException, which is why the payload
        // and the send sit inside this try; its catch only prints the trace and clears the views,
        // without an alert.
        JSONObject jsonObject = new JSONObject();
        try {
            // The company code from the application singleton goes with every lookup, so results
            // are scoped to that company.
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("roomNo", roomNo);

            mParams.put("params", jsonObject.toString());

            // The request is asynchronous: this method returns right away, and one of the two
            // listeners below later updates the views.
            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A body that is not a JSON object throws here and lands in the catch
                        // below, which shows the generic JSON-error alert and clears the views.
                        JSONObject jsonObject = new JSONObject(response);

                        // getBoolean throws when "success" is missing or not a boolean (or the
                        // strings "true"/"false"), which also goes to the JSON-error alert.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // Fields are read with optString, so a missing key yields an empty
                            // string and leaves that view blank instead of failing the whole
                            // update.
                            mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));

                            // Only actStatus1 equal to "5" gets the normal look (plain background,
                            // black text); any other value, including a missing one that optString
                            // turns into "", gets the alert background with white text. For
                            // example "3" gives alert styling and "5" gives normal styling.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }

                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));

                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));

                        } else {
                            // "success" is false
                            String msg = jsonObject.getString("msg");

                            // getString throws if "msg" is absent, so a failure reply without a
                            // message shows the JSON-error alert instead of this one; otherwise
                            // the text is the failure string, a space, then the server's message.
                            GenericAlertDialog alertDialog = new GenericAlertDialog();
                            alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);

                            // Clearing stops the previous guest from staying on screen after a
                            // failed lookup, and also resets any alert styling on the status view.
                            clearData();

                        }


                    } catch (JSONException e) {
                        // Same handling for a reply that cannot be parsed or lacks required keys:
                        // a generic alert, then blank views.
                        GenericAlertDialog alertDialog = new GenericAlertDialog();
                        alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));

                        clearData();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Network and HTTP failures arrive here rather than in onResponse; the error
                    // is logged with its stack trace before the user is told.
                    Log.e(REQUEST_TAG, error.getMessage(), error);

                    GenericAlertDialog alertDialog = new GenericAlertDialog();
                    // The error message is appended directly after the resource string with no
                    // separator, unlike the failure alert above.
                    alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());

                    clearData();

                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            // Reached only if building the payload throws; the request has not been sent, so no
            // listener will run.
            e.printStackTrace();

            clearData();

        }
    }

    /**
     * To get guest information by Mifare card id
     *
     * @param mifareId The Mifare card id.
     */
    public void getGuestByMifareId(String mifareId) {

        Map<String, String> mParams = new HashMap<>();
        // Same flow as the room lookup, but the action name selects a card-id lookup and the
        // payload key is "mifareId".
        mParams.put("action", "HFBMD020_GetGuestByMifareId");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("mifareId", mifareId);

            mParams.put("params", jsonObject.toString());

            // The reply is handled exactly like the room lookup: the same field names, status
            // coloring and alert titles, so both lookups fill the view identically.
            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));

                            // Same rule: only actStatus1 "5" shows normal styling; all other
                            // values, including a missing one, show alert styling.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }

                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));

                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));

                        } else {
                            // "success" is false
                            String msg = jsonObject.getString("msg");

                            // Shows the failure string, a space, and the server's "msg"; a missing
                            // "msg" drops into the JSON-error catch instead.
                            GenericAlertDialog alertDialog = new GenericAlertDialog();
                            alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);

                            clearData();

                        }


                    } catch (JSONException e) {
                        GenericAlertDialog alertDialog = new GenericAlertDialog();
                        alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));

                        clearData();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Transport or HTTP failure: logged, reported with the error message appended,
                    // and the views cleared.
                    Log.e(REQUEST_TAG, error.getMessage(), error);

                    GenericAlertDialog alertDialog = new GenericAlertDialog();
                    alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());

                    clearData();

                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            // Payload building failed, so nothing was sent; only the trace is printed and the
            // views are cleared.
            e.printStackTrace();

            clearData();

        }
    }


    /**
     * To get guest information by the given rv no
     *
     * @param rvNo The reservation number.
     */
    public void getGuestByRvNoAndUsed(String rvNo) {

        Map<String, String> mParams = new HashMap<>();
        // Uses the same action as getGuestByRvNo; the only difference is that the reservation
        // number comes from the argument rather than from the view.
        mParams.put("action", "HFBMD020_GetGuestByRvNo");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("rvNo", rvNo);

            mParams.put("params", jsonObject.toString());

            // The reply handling below is the same as the other lookups, so callers see identical
            // results for the same guest whichever key they used.
            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // Every view, including the reservation number itself, is overwritten
                            // from the reply, so what the user sees is the server's values, not
                            // the argument.
                            mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));

                            // Status coloring follows the same rule as the other lookups: "5"
                            // gives normal styling, anything else gives alert styling.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                        getActivity(),
                                        R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }

                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));

                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));

                        } else {
                            // "success" is false
                            String msg = jsonObject.getString("msg");

                            // A failed lookup shows the server's "msg" after the failure string
                            // and then blanks the form.
                            GenericAlertDialog alertDialog = new GenericAlertDialog();
                            alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);

                            clearData();

                        }


                    } catch (JSONException e) {
                        GenericAlertDialog alertDialog = new GenericAlertDialog();
                        alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));

                        clearData();

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Errors are logged under the shared tag and shown with the error message
                    // appended.
                    Log.e(REQUEST_TAG, error.getMessage(), error);

                    GenericAlertDialog alertDialog = new GenericAlertDialog();
                    alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());

                    clearData();

                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            // Only the trace is printed and the views are cleared; no alert is shown for this
            // path.
            e.printStackTrace();

            clearData();

        }
    }


    /**
     * To get guest information by the rv no currently shown
     */
    public void getGuestByRvNo() {

        // Sends a request only when the view's text is non-null and not the empty string;
        // otherwise the method returns without a request, alert or clearing, leaving the views as
        // they are.
        if (mTextViewRvNo.getText() != null && !"".equals(mTextViewRvNo.getText())) {

            // The number is read once, before sending, so a later change to the view does not
            // alter this request; the reply may then replace it with rvNo1.
            String rvNo = mTextViewRvNo.getText().toString();

            Map<String, String> mParams = new HashMap<>();
            // Same action and payload as getGuestByRvNoAndUsed, so a call here acts as a refresh
            // of the guest already shown.
            mParams.put("action", "HFBMD020_GetGuestByRvNo");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("rvNo", rvNo);

                mParams.put("params", jsonObject.toString());

                RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Unparseable replies and missing keys throw here and are handled by
                            // the catch below.
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // A successful refresh rewrites all views from the reply, so
                                // fields edited or changed on the server since the last lookup are
                                // brought up to date.
                                mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));

                                // Same status rule: only "5" gets normal styling; the refresh can
                                // therefore switch the view into or out of alert styling.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                            getActivity(),
                                            R.drawable.edt_background_read_only_alert));
                                    mTextViewGuestStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                                            getActivity(),
                                            R.drawable.edt_background_read_only));
                                    mTextViewGuestStatus.setTextColor(Color.BLACK);
                                }

                                mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                                mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));

                                mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                                mTextViewDepature.setText(jsonObject.optString("depDate1"));
                                mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                                mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));

                            } else {
                                // "success" is false
                                String msg = jsonObject.getString("msg");

                                // On a server-side failure the shown guest is dropped: after the
                                // alert, clearData blanks the reservation number too, so a further
                                // call here does nothing until another lookup fills it.
                                GenericAlertDialog alertDialog = new GenericAlertDialog();
                                alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                        getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);

                                clearData();

                            }


                        } catch (JSONException e) {
                            GenericAlertDialog alertDialog = new GenericAlertDialog();
                            alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_json_exception));

                            clearData();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Logged and reported like the other lookups; the views are cleared
                        // afterwards.
                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        GenericAlertDialog alertDialog = new GenericAlertDialog();
                        alertDialog.showAlert(getActivity(), getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());

                        clearData();

                    }
                }, mParams, REQUEST_TAG);

            } catch (JSONException e) {
                // Payload building failed before sending; the views are cleared without an alert.
                e.printStackTrace();

                clearData();

            }
        }
    }

    /**
     * Resets all nine views to empty text and restores the status view to the plain background
     * with black text, undoing any alert styling from an earlier reply. It runs from onViewCreated
     * and from every failure path of each lookup, and because it writes to the bound views it must
     * not be called before onCreateView.
     */
    public void clearData() {

        mTextViewRvNo.setText("");
        mTextViewRoomNo.setText("");
        mTextViewGuestStatus.setText("");
        mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(
                getActivity(),
                R.drawable.edt_background_read_only));
        mTextViewGuestStatus.setTextColor(Color.BLACK);

        mTextViewGuestNameEnglish.setText("");
        mTextViewGuestNameNative.setText("");

        mTextViewArrival.setText("");
        mTextViewDepature.setText("");
        mTextViewGuestComment.setText("");
        mTextViewGuestPreference.setText("");

    }



}
