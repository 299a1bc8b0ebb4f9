/*
 * Shows one guest's reservation details in a read-only form and fills it from a server lookup by
 * room number, Mifare id, reservation number or QR code. Each public lookup builds a parameter map
 * holding an action name and a JSON string with the company code plus one search key, passes it to
 * the shared RequestController, and returns at once. The Volley listeners later copy fields of the
 * reply into the bound TextViews. A server refusal, an unparsable reply or a transport error each
 * show an alert and call clearData, so no earlier guest stays on screen. Views are bound in
 * onCreateView, so lookups and clearData need that to have run first.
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
 * The four lookups send different action names and search keys but share identical reply handling,
 * so a change to how a reply is displayed must be made in all four listeners.
 */
public class PackageGuestFragment extends Fragment {
    /**
     * Serves both as the log tag for transport errors and as the tag handed to RequestController
     * with every request this fragment sends.
     */
    private static final String REQUEST_TAG = PackageGuestFragment.class.getSimpleName();
    /**
     * Root of the inflated layout, kept so the TextViews below can be looked up from it.
     */
    private View mView;

    /**
     * Each of these fields is null until onCreateView binds it, and every write from a lookup
     * callback or clearData goes through them.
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

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay empty and public.
     */
    public PackageGuestFragment() {
    }

    /**
     * Takes no arguments because nothing is stored in the fragment before a lookup; all state
     * comes from later server replies.
     */
    public static PackageGuestFragment newInstance() {
        return new PackageGuestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the guest layout without attaching it, since the framework attaches the returned
     * view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_guest, container, false);
        // Touching the guest area hides the soft keyboard, letting a user dismiss it by tapping
        // outside an input.
        mView.findViewById(R.id.line_guest).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(v);
                // Returning false leaves the touch unconsumed, so child views and scrolling still
                // receive it after the keyboard is hidden.
                return false;
            }
        });

        // Binding all nine views here is what makes the lookup methods and clearData usable;
        // calling them earlier would dereference null fields.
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
     * Runs right after onCreateView, so the form always starts empty with the status field in its
     * neutral colours.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        clearData();
    }

    //get guest info by room no
    public void getGuestByRoomNo(String roomNo) {
        // Looks up the guest in a given room; the request is asynchronous and the display changes
        // only when a reply or error arrives.
        Map<String, String> mParams = new HashMap<String, String>();
        // The server picks its operation from this action value, while the search data travel
        // separately as a JSON string under params.
        mParams.put("action", "HFBMD030_GetGuestByRoomNo");

        JSONObject jsonObject = new JSONObject();
        try {
            // The company code comes from the application singleton, so every lookup is scoped to
            // the company currently set there.
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("roomNo", roomNo);

            mParams.put("params", jsonObject.toString());

            // Because every callback writes the same views, if several lookups overlap, whichever
            // reply is handled last decides what stays on screen.
            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply that is not valid JSON throws here and ends in the
                        // JSON-exception alert below.
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws when success is missing or not a boolean, which also
                        // routes the reply to the JSON-exception alert rather than treating it as
                        // a failure.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // optString yields an empty string for an absent key, so a partial
                            // reply blanks the missing fields instead of failing.
                            mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));
                            // Any actStatus1 other than the string 5, including a missing value
                            // that reads as empty, gets the alert background with white text; only
                            // 5 gets the plain background with black text.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }
                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));
                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));
                        } else {
                            // getString throws if msg is absent, so a failure reply without a
                            // message shows the JSON-exception alert instead of the server's text.
                            String msg = jsonObject.getString("msg");
                            // The alert text is the failure string, a space, then the server
                            // message.
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);
                            // Clearing after the alert removes whatever the previous successful
                            // lookup showed.
                            clearData();
                        }
                    } catch (JSONException e) {
                        // Covers both unparsable replies and missing success or msg keys; the
                        // server text is not shown in this case.
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));
                        clearData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The alert appends error.getMessage() straight after the response-error
                    // string with no space, and a null message is concatenated as the text null.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(getActivity(),
                            getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                    clearData();
                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            // A failure while building the request JSON only logs and clears; no request is sent
            // and no alert appears.
            e.printStackTrace();
            clearData();
        }
    }

    //get guest info by mifare id
    public void getGuestByMifareId(String mifareId) {
        // Same flow as the room lookup, keyed by the Mifare id read from a card.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD030_GetGuestByMifareId");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // The id is sent exactly as given; null or empty values are not checked here.
            jsonObject.put("mifareId", mifareId);

            mParams.put("params", jsonObject.toString());

            // Reply handling below is a copy of the room lookup: same field keys, same status
            // colouring and same alerts.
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
                            // Same status rule as the room lookup: only the string 5 keeps the
                            // neutral look.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }
                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));
                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));
                        } else {
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);
                            clearData();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));
                        clearData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(getActivity(),
                            getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                    clearData();
                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            e.printStackTrace();
            clearData();
        }
    }

    //get guest info by reservation no
    public void getGuestByRvNo(String rvNo) {
        // A null or empty reservation number falls back to the one currently displayed, so calling
        // this with no argument refreshes the guest already on screen.
        if (rvNo == null || "".equals(rvNo)) {
            // When nothing is displayed either, the request is still sent with an empty rvNo and
            // the server decides the outcome.
            if (mTextViewRvNo.getText() != null && !"".equals(mTextViewRvNo.getText().toString())) {
                rvNo = mTextViewRvNo.getText().toString();
            }else{
                rvNo = "";
            }
        }

        // Built after the fallback above so the parameters carry the resolved reservation number.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD030_GetGuestByRvNo");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // With the refresh fallback, rvNo here is the text that the last successful reply
            // placed in the reservation field.
            jsonObject.put("rvNo", rvNo);

            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // A successful reply overwrites the reservation field, which then
                            // becomes the fallback key for the next call without an argument.
                            mTextViewRvNo.setText(jsonObject.optString("rvNo1"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewGuestStatus.setText(jsonObject.optString("statusName1"));
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }
                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));
                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));
                        } else {
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);
                            clearData();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));
                        clearData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(getActivity(),
                            getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                    clearData();
                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            e.printStackTrace();
            clearData();
        }
    }

    //get guest info by qr code
    public void getGuestByQrCode(String qrCode) {
        // Same flow as the room lookup, keyed by the scanned QR code text.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD030_GetGuestByQrCode");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // The QR code is passed through unchanged inside the JSON parameters.
            jsonObject.put("qrCode", qrCode);

            mParams.put("params", jsonObject.toString());

            // Reply handling again matches the other three lookups, including clearing on every
            // failure path.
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
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                mTextViewGuestStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                mTextViewGuestStatus.setTextColor(Color.BLACK);
                            }
                            mTextViewGuestNameEnglish.setText(jsonObject.optString("englishName1"));
                            mTextViewGuestNameNative.setText(jsonObject.optString("localName1"));
                            mTextViewArrival.setText(jsonObject.optString("arrDate1"));
                            mTextViewDepature.setText(jsonObject.optString("depDate1"));
                            mTextViewGuestComment.setText(jsonObject.optString("guestComment1"));
                            mTextViewGuestPreference.setText(jsonObject.optString("prefPreference1"));
                        } else {
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_room_guest),
                                    getActivity().getResources().getString(R.string.msg_get_room_guest_failed) + " " + msg);
                            clearData();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_room_guest),
                                getActivity().getResources().getString(R.string.msg_json_exception));
                        clearData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(getActivity(),
                            getActivity().getResources().getString(R.string.title_get_room_guest),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                    clearData();
                }
            }, mParams, REQUEST_TAG);

        } catch (JSONException e) {
            e.printStackTrace();
            clearData();
        }
    }

    /**
     * Empties every field and restores the neutral status look; it needs the views bound and an
     * attached activity for the drawable lookup.
     */
    public void clearData() {
        mTextViewRvNo.setText("");
        mTextViewRoomNo.setText("");
        mTextViewGuestStatus.setText("");
        // The background and text colour are reset along with the text, otherwise an
        // alert-coloured status from an earlier guest would remain on an empty field.
        mTextViewGuestStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
        mTextViewGuestStatus.setTextColor(Color.BLACK);
        mTextViewGuestNameEnglish.setText("");
        mTextViewGuestNameNative.setText("");
        mTextViewArrival.setText("");
        mTextViewDepature.setText("");
        mTextViewGuestComment.setText("");
        mTextViewGuestPreference.setText("");
    }
}
