/*
 * Shows the breakfast entitlement of a room record and lets the user use or rebate breakfasts,
 * with BF1 in the adult views and BF2 in the child views, through server requests. Lookups by room
 * number, Mifare id or rvNo each send an action name and a JSON params string through
 * RequestController. Their response handlers fill the same views, build an alert list and show
 * dialogs. The rvNo view is the shared state: lookups write it, clearData empties it, and the four
 * buttons and getBfByRvNo read it. A successful use or rebate reloads through getBfByRvNo, while
 * the Mifare and rvNo-and-use lookups call useBf themselves unless a cross-outlet alert comes
 * back.
 */
package com.evsania.hfbm.app.fragment;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.RoomBreakfastActivity;
import com.evsania.hfbm.app.Util;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library Fragment that every request method ties to RoomBreakfastActivity: each one
 * casts getActivity() to that type to read the outlet code. Hosting it in any other activity
 * therefore fails with a ClassCastException at the first request, and that exception is not caught
 * by the JSONException handlers around the casts.
 */
public class BreakfastFragment extends Fragment {
    /**
     * Passed as the tag of every request given to RequestController, and used as the log tag when
     * a Volley error is logged, so all traffic from this screen shares one tag.
     */
    private static final String REQUEST_TAG = BreakfastFragment.class.getSimpleName();
    /**
     * Both display and state: it holds the rvNo of the record on screen. The four buttons and
     * getBfByRvNo read their rvNo from here, so after clearData empties it those actions do
     * nothing. Every successful lookup overwrites it with the rvNo1 value from the response.
     */
    private TextView mTextViewRvNo1;
    private TextView mTextViewRoomNo;
    private TextView mTextViewRoomStatus;
    private TextView mTextViewMasterRoomNo;
    private TextView mTextViewGroupName;
    /**
     * Despite its name, this view shows the comma-joined list of every raised alert flag (VIP,
     * HWC, Muslim, VG), not only VIP. It turns red with white text when any flag is set, and shows
     * a single space on light gray otherwise.
     */
    private TextView mTextViewVip;
    /**
     * Each of the three guest views shows a local name and an English name concatenated with no
     * separator between them; guest 1 is required in lookup responses, while guests 2 and 3 may be
     * absent.
     */
    private TextView mTextViewGuest1;
    private TextView mTextViewGuest2;
    private TextView mTextViewGuest3;
    /**
     * The three adult views take totalQty, usedQty and availableQty from the BF1 entry of addList.
     * They are set to "0" when a loaded record has no BF1 entry, and to "" by clearData.
     */
    private TextView mTextViewAdultTotal;
    private TextView mTextViewAdultUsed;
    private TextView mTextViewAdultAvailable;
    /**
     * The three child views mirror the adult ones, but are filled from the BF2 entry of addList.
     */
    private TextView mTextViewChildTotal;
    private TextView mTextViewChildUsed;
    private TextView mTextViewChildAvailable;
    /**
     * The four buttons call useBf or rebateBf with BF1 or BF2 for the rvNo on screen; they are
     * made visible only when the use permission check in onCreateView passes.
     */
    private Button mButtonAdultUse;
    private Button mButtonAdultRebate;
    private Button mButtonChildUse;
    private Button mButtonChildRebate;
    /**
     * Switched to visible together with the buttons when the use permission is granted; otherwise
     * it keeps the visibility set in the layout.
     */
    private ScrollView mScrollViewBf;
    /**
     * Root view inflated in onCreateView and returned to the framework; every view field is looked
     * up from it.
     */
    private View mView;

    /**
     * Tone played for 150 ms on the music stream at maximum volume after a successful use or
     * rebate. A Mifare or rvNo-and-use lookup that goes on to a successful use therefore beeps
     * through useBf.
     */
    private final int BEEP_SUCCESSFULLY = ToneGenerator.TONE_PROP_BEEP;
    /**
     * Tone played on failures of use, rebate, and the Mifare and rvNo-and-use lookups.
     * getBfByRoomNo and getBfByRvNo never play any tone, so their failures are signalled only by
     * dialogs.
     */
    private final int BEEP_FAILED = ToneGenerator.TONE_CDMA_ABBR_ALERT;

    /**
     * Factory that takes no arguments and sets no arguments bundle; all record data arrives later
     * through the public lookup methods.
     */
    public static BreakfastFragment newInstance() {
        return new BreakfastFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds every view field and wires the four buttons. Every other method
     * dereferences these fields, so none of them may run before this has completed.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_breakfast, container, false);

        // Any touch on the line_breakfast view hides the soft keyboard. Returning false leaves the
        // event unconsumed, so the normal touch handling of that view still proceeds.
        mView.findViewById(R.id.line_breakfast).setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(v);
                return false;
            }
        });

        mTextViewRvNo1 = (TextView) mView.findViewById(R.id.txt_rv_no_1);
        mTextViewRoomNo = (TextView) mView.findViewById(R.id.txt_room_no);
        mTextViewRoomStatus = (TextView) mView.findViewById(R.id.txt_room_status);
        mTextViewMasterRoomNo = (TextView) mView.findViewById(R.id.txt_master_room_no);
        mTextViewGroupName = (TextView) mView.findViewById(R.id.txt_group_name);
        mTextViewVip = (TextView) mView.findViewById(R.id.txt_vip);
        mTextViewGuest1 = (TextView) mView.findViewById(R.id.txt_guest_1);
        mTextViewGuest2 = (TextView) mView.findViewById(R.id.txt_guest_2);
        mTextViewGuest3 = (TextView) mView.findViewById(R.id.txt_guest_3);
        mTextViewAdultTotal = (TextView) mView.findViewById(R.id.txt_adult_total);
        mTextViewAdultUsed = (TextView) mView.findViewById(R.id.txt_adult_used);
        mTextViewAdultAvailable = (TextView) mView.findViewById(R.id.txt_adult_available);
        mTextViewChildTotal = (TextView) mView.findViewById(R.id.txt_child_total);
        mTextViewChildUsed = (TextView) mView.findViewById(R.id.txt_child_used);
        mTextViewChildAvailable = (TextView) mView.findViewById(R.id.txt_child_available);
        mScrollViewBf = (ScrollView) mView.findViewById(R.id.scroll_view_bf);
        mButtonAdultUse = (Button) mView.findViewById(R.id.btn_adult_use);
        mButtonAdultUse.setOnClickListener(btnAdultUseOnClick);
        mButtonAdultRebate = (Button) mView.findViewById(R.id.btn_adult_rebate);
        mButtonAdultRebate.setOnClickListener(btnAdultRebateOnClick);
        mButtonChildUse = (Button) mView.findViewById(R.id.btn_child_use);
        mButtonChildUse.setOnClickListener(btnChildUseOnClick);
        mButtonChildRebate = (Button) mView.findViewById(R.id.btn_child_rebate);
        mButtonChildRebate.setOnClickListener(btnChildRebateOnClick);

        // The scroll view and all four buttons are switched to visible only when the application
        // reports the HFBMD020_UseBf action as authorized. The rebate buttons are gated by this
        // same action name, and the code sets no visibility when the check fails.
        if (ControllerApplication.getInstance().checkAuthorizedAction("HFBMD020_UseBf")) {
            mScrollViewBf.setVisibility(View.VISIBLE);
            mButtonAdultUse.setVisibility(View.VISIBLE);
            mButtonAdultRebate.setVisibility(View.VISIBLE);
            mButtonChildUse.setVisibility(View.VISIBLE);
            mButtonChildRebate.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    /**
     * Clears every view as soon as the view exists, so the screen starts blank with the neutral
     * room-status drawable and alert colours. This relies on onCreateView having bound the fields
     * just before.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

        this.clearData();
    }

    /**
     * Adult use: sends item code BF1 for the rvNo currently on screen.
     */
    private View.OnClickListener btnAdultUseOnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {

            // Compares the rvNo view's text with null and the empty string. After clearData that
            // text is empty, so the click is ignored rather than sending an empty rvNo to the
            // server. The same guard appears in all four listeners.
            if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText())) {
                BreakfastFragment.this.useBf("BF1", mTextViewRvNo1.getText().toString());
            }
        }
    };

    /**
     * Adult rebate: sends item code BF1 to rebateBf for the rvNo currently on screen.
     */
    private View.OnClickListener btnAdultRebateOnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {

            if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText())) {
                BreakfastFragment.this.rebateBf("BF1", mTextViewRvNo1.getText().toString());
            }
        }
    };

    /**
     * Child use: sends item code BF2 to useBf, reading the rvNo from the same view as the adult
     * buttons.
     */
    private View.OnClickListener btnChildUseOnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {

            if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText())) {
                BreakfastFragment.this.useBf("BF2", mTextViewRvNo1.getText().toString());
            }
        }
    };

    /**
     * Child rebate: sends item code BF2 to rebateBf for the rvNo on screen.
     */
    private View.OnClickListener btnChildRebateOnClick = new View.OnClickListener() {
        @Override public void onClick(View v) {

            if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText())) {
                BreakfastFragment.this.rebateBf("BF2", mTextViewRvNo1.getText().toString());
            }
        }
    };

    /**
     * Sends a use request for itemCode against rvNo. In this class the buttons pass BF1 or BF2,
     * and the Mifare and rvNo-and-use lookups pass "*". On success it shows a toast, beeps and
     * reloads through getBfByRvNo. That reload reads the rvNo view rather than the rvNo argument,
     * so it shows whatever record is on screen at that moment. Failures show a dialog and the
     * failure tone, but leave the screen as it was.
     */
    public void useBf(final String itemCode, String rvNo) {

        // Two entries go to makeStringRequest: "action" names the server operation and "params"
        // carries the JSON body as a string.
        Map<String, String> mParams = new HashMap<String, String>();

        // item code "*" selects the by-Mifare use action
        if (!"*".equals(itemCode)) {
            mParams.put("action", "HFBMD020_UseBf");
        } else {
            mParams.put("action", "HFBMD020_UseBfByMifare");
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // Outlet code comes from the hosting activity through a cast. It is read anew for each
            // request, so a change in the activity applies to the next call.
            jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
            // itemCode is sent unchanged, so a by-Mifare use still carries "*" as its item code.
            jsonObject.put("itemCode", itemCode);
            jsonObject.put("rvNo", rvNo);
            // The JSON object is serialized to one string and placed under "params"; the server
            // receives the nested structure inside that single entry.
            mParams.put("params", jsonObject.toString());

            // The request is asynchronous: both listeners run after useBf has returned. They call
            // getActivity() for toasts, dialogs and resources, so they depend on the fragment
            // still being attached when the response arrives.
            RequestController.getmInstance()
                .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                    @Override public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // getBoolean throws when "success" is missing or not a boolean value,
                            // which sends control to the JSON-error handler below instead of
                            // either branch.
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                Toast.makeText(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_use_room_breakfast_successfully),
                                    Toast.LENGTH_SHORT).show();

                                // A new ToneGenerator is created for each beep, and any exception
                                // from creating or starting it is swallowed. Sound problems
                                // therefore never prevent the reload that follows.
                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_SUCCESSFULLY, 150);
                                } catch (Exception ex) {
                                }

                                // Reloads the record so the used and available counts show the
                                // effect of this use.
                                BreakfastFragment.this.getBfByRvNo();
                            } else {
                                // The server's reason is appended after a space to the localized
                                // failure text. If "msg" is missing, getString throws before any
                                // dialog appears, and only the JSON-error dialog is shown.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_use_room_breakfast),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_use_room_breakfast_failed) + " " + msg);

                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_FAILED, 150);
                                } catch (Exception ex) {
                                }
                            }
                        } catch (JSONException ex) {
                            // Reached when the response is not valid JSON or lacks a required key.
                            // A generic JSON-error dialog and the failure tone follow, and unlike
                            // the lookups, useBf does not clear the screen here.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_use_room_breakfast),
                                BreakfastFragment.this.getActivity()
                                    .getResources()
                                    .getString(R.string.msg_json_exception));

                            try {
                                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                tg.startTone(BEEP_FAILED, 150);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        // Network or server failure: the error is logged with its stack trace. The
                        // dialog then appends error.getMessage() directly after the response-error
                        // text with no separator, and a null message is concatenated as "null".
                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                            BreakfastFragment.this.getActivity().getResources().getString(R.string.title_use_room_breakfast),
                            BreakfastFragment.this.getActivity()
                                .getResources()
                                .getString(R.string.msg_response_error) + error.getMessage());

                        try {
                            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            tg.startTone(BEEP_FAILED, 150);
                        } catch (Exception e1) {

                        }
                    }
                }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Only reached if building the request JSON fails, in which case nothing was sent; the
            // stack trace and the failure tone are the only signals.
            e.printStackTrace();

            try {
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tg.startTone(BEEP_FAILED, 150);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Mirrors useBf for rebating a breakfast. The action name is HFBMD020_RebateBf whatever
     * itemCode is, with no "*" branch. In this class only the two rebate buttons call it, with BF1
     * or BF2. On success it toasts, beeps and reloads through getBfByRvNo; on failure it shows a
     * dialog and plays the failure tone without clearing the screen.
     */
    public void rebateBf(String itemCode, String rvNo) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD020_RebateBf");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // Same RoomBreakfastActivity cast as in useBf; a host of any other type fails here
            // before any request is built.
            jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
            jsonObject.put("itemCode", itemCode);
            jsonObject.put("rvNo", rvNo);
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance()
                .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                    @Override public void onResponse(String response) {

                        try {
                            // The response is parsed the same way as in useBf: a boolean "success"
                            // decides the branch, and a string "msg" explains a refusal.
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                Toast.makeText(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_rebate_room_breakfast_successfully),
                                    Toast.LENGTH_SHORT).show();

                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_SUCCESSFULLY, 150);
                                } catch (Exception ex) {
                                }

                                // Reloads through getBfByRvNo so the counts reflect the rebate;
                                // the refresh uses the rvNo view, not the rvNo argument of this
                                // call.
                                BreakfastFragment.this.getBfByRvNo();
                            } else {
                                // Refusal reason from the server, shown after the localized rebate
                                // failure text; a missing "msg" key leads to the JSON-error dialog
                                // instead.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_rebate_room_breakfast),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_rebate_room_breakfast_failed) + " " + msg);

                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_FAILED, 150);
                                } catch (Exception ex) {
                                }
                            }
                        } catch (JSONException ex) {
                            // A malformed response gets the JSON-error dialog under the rebate
                            // title plus the failure tone; the displayed record stays as it was.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_rebate_room_breakfast),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_json_exception));

                            try {
                                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                tg.startTone(BEEP_FAILED, 150);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        // Error dialog under the rebate title. As in useBf, the Volley message is
                        // appended with no separator.
                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                            BreakfastFragment.this.getActivity().getResources().getString(R.string.title_rebate_room_breakfast),
                            BreakfastFragment.this.getActivity()
                                .getResources()
                                .getString(R.string.msg_response_error) + error.getMessage());

                        try {
                            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            tg.startTone(BEEP_FAILED, 150);
                        } catch (Exception e1) {

                        }
                    }
                }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Failure to build the request JSON: nothing is sent, and only a stack trace and the
            // failure tone follow.
            e.printStackTrace();

            try {
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tg.startTone(BEEP_FAILED, 150);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Looks up the breakfast record by room number and fills the screen without using anything.
     * Unlike the Mifare and rvNo-and-use lookups, it never plays tones and never calls useBf, even
     * when no cross-outlet alert is raised. Every failure path (server refusal, bad JSON, network
     * error or request-building error) ends in clearData, so a failed lookup never leaves the
     * previous record on screen.
     */
    public void getBfByRoomNo(String roomNo) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD020_GetBfByRoomNo");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // roomNo is sent exactly as given, with no trimming and no empty check on the client
            // side.
            jsonObject.put("roomNo", roomNo);
            jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance()
                .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                    @Override public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                // strAlert collects alert tags in a fixed order (VIP, HWC, Muslim,
                                // VG) joined by commas. Example: vipMk2 "Y" and muslimGroup "Y"
                                // with nothing else set gives "VIP,Muslim". optString returns ""
                                // for missing keys, so an absent flag counts as not set, and only
                                // an exact "Y" raises a flag.
                                boolean isAlert = false;
                                String strAlert = "";

                                // VIP is checked only on the three per-guest flags; unlike the
                                // other three tags, no group-level flag takes part.
                                if ("Y".equals(jsonObject.optString("vipMk1"))
                                    || "Y".equals(jsonObject.optString("vipMk2"))
                                    || "Y".equals(jsonObject.optString("vipMk3"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VIP";
                                    } else {
                                        strAlert += ",VIP";
                                    }
                                }

                                // HWC is raised if any guest flag or the group flag is "Y". Being
                                // the second check, it is prefixed with a comma whenever VIP was
                                // already added.
                                if ("Y".equals(jsonObject.optString("hwc1"))
                                    || "Y".equals(jsonObject.optString("hwc2"))
                                    || "Y".equals(jsonObject.optString("hwc3"))
                                    || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "HWC";
                                    } else {
                                        strAlert += ",HWC";
                                    }
                                }

                                // Muslim is raised by any of the three guest flags or the group
                                // flag; it is appended after VIP and HWC when those are present.
                                if ("Y".equals(jsonObject.optString("muslim1"))
                                    || "Y".equals(jsonObject.optString("muslim2"))
                                    || "Y".equals(jsonObject.optString("muslim3"))
                                    || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "Muslim";
                                    } else {
                                        strAlert += ",Muslim";
                                    }
                                }

                                // VG is raised the same way and always comes last. Example: hwc1
                                // "Y" and vg3 "Y" gives "HWC,VG".
                                if ("Y".equals(jsonObject.optString("vg1"))
                                    || "Y".equals(jsonObject.optString("vg2"))
                                    || "Y".equals(jsonObject.optString("vg3"))
                                    || "Y".equals(jsonObject.optString("vgGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VG";
                                    } else {
                                        strAlert += ",VG";
                                    }
                                }

                                // With any flag, the list shows in white on red. With none, the
                                // view gets a single space on light gray, the same state clearData
                                // leaves, so the neutral look is identical after a lookup and
                                // after a reset.
                                if (isAlert) {
                                    mTextViewVip.setText(strAlert);
                                    mTextViewVip.setBackgroundColor(Color.RED);
                                    mTextViewVip.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewVip.setText(" ");
                                    mTextViewVip.setBackgroundColor(Color.LTGRAY);
                                    mTextViewVip.setTextColor(Color.BLACK);
                                }

                                // The rvNo1 written here becomes the state that the buttons and
                                // getBfByRvNo read. If the key is missing, optString yields "" and
                                // the buttons stay inert.
                                mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                // statusName1 is only the label; the colouring below depends on
                                // actStatus1, a separate key.
                                mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                // Only actStatus1 exactly "5" gets the plain read-only background
                                // with black text. Any other value, including a missing key (""),
                                // gets the alert drawable with white text; for example "3" is
                                // shown as an alert.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only_alert));

                                    mTextViewRoomStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only));

                                    mTextViewRoomStatus.setTextColor(Color.BLACK);
                                }

                                // These four keys are read with getString, so a response missing
                                // masterRoomNo, groupName, localName1 or englishName1 throws into
                                // the JSON-error handler. That handler then clears the views
                                // already filled above.
                                mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                mTextViewGroupName.setText(jsonObject.getString("groupName"));
                                // Local and English names are joined with nothing between them;
                                // for example "X" and "Y" display as "XY".
                                mTextViewGuest1.setText(
                                    jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                                // Guests 2 and 3 use optString, so missing names produce empty
                                // lines rather than an error.
                                mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                mTextViewGuest3.setText(
                                    jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                // addList is expected to hold one object per item code, each
                                // carrying totalQty, usedQty and availableQty, which are shown as
                                // the strings received.
                                JSONArray jsonArray = jsonObject.optJSONArray("addList");

                                boolean hasBf1 = false;
                                boolean hasBf2 = false;

                                // A non-empty list fills the counts from matching entries. An
                                // empty list sets every count to "0" and shows the no-breakfast
                                // dialog in the else branch.
                                if (jsonArray.length() > 0) {
                                    // Every entry is tested against both codes, and other item
                                    // codes are ignored. If a code appears twice, the later entry
                                    // overwrites the earlier one. Example: a list holding only BF2
                                    // fills the child views, and the adult views get zeros through
                                    // hasBf1.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectAdd = jsonArray.getJSONObject(i);

                                        if ("BF1".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewAdultTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewAdultUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewAdultAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf1 = true;
                                        }

                                        if ("BF2".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewChildTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewChildUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewChildAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf2 = true;
                                        }
                                    }

                                    // Zeros replace counts left from a previously shown record
                                    // whenever this response has no entry for that code.
                                    if (!hasBf1) {
                                        mTextViewAdultTotal.setText("0");
                                        mTextViewAdultUsed.setText("0");
                                        mTextViewAdultAvailable.setText("0");
                                    }

                                    if (!hasBf2) {
                                        mTextViewChildTotal.setText("0");
                                        mTextViewChildUsed.setText("0");
                                        mTextViewChildAvailable.setText("0");
                                    }

                                    // Both keys are read with getString only when addList is
                                    // non-empty, so their absence leads to the JSON-error path.
                                    // For a room lookup, the cross-outlet dialog only informs: no
                                    // use request follows in either case.
                                    String crossOutletAlert = jsonObject.getString("crossOutletAlert");
                                    String crossOutlet = jsonObject.getString("crossOutlet");

                                    if ("Y".equals(crossOutletAlert)) {
                                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.title_get_room_breakfast),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.msg_cross_outlet_use) + " "
                                                + crossOutlet);
                                    }
                                } else {
                                    // An empty list gets "0" in every count rather than "", which
                                    // keeps "record found with no breakfast" visibly distinct from
                                    // a cleared screen.
                                    mTextViewAdultTotal.setText("0");
                                    mTextViewAdultUsed.setText("0");
                                    mTextViewAdultAvailable.setText("0");
                                    mTextViewChildTotal.setText("0");
                                    mTextViewChildUsed.setText("0");
                                    mTextViewChildAvailable.setText("0");
                                    new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.title_no_breakfast),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.msg_no_breakfast));
                                }
                            } else {
                                // Server refusal: the reason is shown and the screen is cleared,
                                // so the buttons stop acting on the old rvNo.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_get_room_breakfast_failed) + " " + msg);
                                BreakfastFragment.this.clearData();
                            }
                        } catch (JSONException ex) {
                            // Any JSON problem above, including the required keys read with
                            // getString, lands here; clearData undoes whatever part of the record
                            // was already written.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_json_exception));
                            BreakfastFragment.this.clearData();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        // Logged with its stack trace, then a dialog with the Volley message
                        // appended directly, then a full reset of the screen.
                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                            BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                            BreakfastFragment.this.getActivity()
                                .getResources()
                                .getString(R.string.msg_response_error) + error.getMessage());
                        BreakfastFragment.this.clearData();
                    }
                }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // The request could not be built, so nothing was sent; clearing keeps the screen
            // consistent with the failed lookup.
            e.printStackTrace();
            BreakfastFragment.this.clearData();
        }
    }

    /**
     * Looks up the record by Mifare id and fills the screen the same way as getBfByRoomNo. Then,
     * when addList is non-empty and no cross-outlet alert is raised, it immediately consumes a
     * breakfast through useBf with item code "*" for the rvNo1 just returned. A single card read
     * can therefore both display and use. Its failures clear the screen and also play the failure
     * tone.
     */
    public void getBfByMifareId(String mifareId) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD020_GetBfByMifareId");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // The Mifare id is sent as given; the outlet code goes along so the server can judge
            // cross-outlet use.
            jsonObject.put("mifareId", mifareId);
            jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance()
                .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                    @Override public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                boolean isAlert = false;
                                String strAlert = "";

                                // Same alert-list rules as the room lookup: fixed order VIP, HWC,
                                // Muslim, VG, and only an exact "Y" counts.
                                if ("Y".equals(jsonObject.optString("vipMk1"))
                                    || "Y".equals(jsonObject.optString("vipMk2"))
                                    || "Y".equals(jsonObject.optString("vipMk3"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VIP";
                                    } else {
                                        strAlert += ",VIP";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("hwc1"))
                                    || "Y".equals(jsonObject.optString("hwc2"))
                                    || "Y".equals(jsonObject.optString("hwc3"))
                                    || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "HWC";
                                    } else {
                                        strAlert += ",HWC";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("muslim1"))
                                    || "Y".equals(jsonObject.optString("muslim2"))
                                    || "Y".equals(jsonObject.optString("muslim3"))
                                    || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "Muslim";
                                    } else {
                                        strAlert += ",Muslim";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("vg1"))
                                    || "Y".equals(jsonObject.optString("vg2"))
                                    || "Y".equals(jsonObject.optString("vg3"))
                                    || "Y".equals(jsonObject.optString("vgGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VG";
                                    } else {
                                        strAlert += ",VG";
                                    }
                                }

                                if (isAlert) {
                                    mTextViewVip.setText(strAlert);
                                    mTextViewVip.setBackgroundColor(Color.RED);
                                    mTextViewVip.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewVip.setText(" ");
                                    mTextViewVip.setBackgroundColor(Color.LTGRAY);
                                    mTextViewVip.setTextColor(Color.BLACK);
                                }

                                // The view is written before the automatic use below. The reload
                                // that useBf runs after success therefore reads this same rvNo and
                                // refreshes the counts for this card's record.
                                mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                // Same status colouring as the other lookups: only "5" is shown
                                // plainly.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only_alert));

                                    mTextViewRoomStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only));

                                    mTextViewRoomStatus.setTextColor(Color.BLACK);
                                }

                                // Required keys read with getString; a missing one aborts before
                                // any use request is sent and clears the screen through the
                                // JSON-error handler.
                                mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                mTextViewGroupName.setText(jsonObject.getString("groupName"));
                                mTextViewGuest1.setText(
                                    jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                                mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                mTextViewGuest3.setText(
                                    jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                JSONArray jsonArray = jsonObject.optJSONArray("addList");

                                boolean hasBf1 = false;
                                boolean hasBf2 = false;

                                // Count handling matches getBfByRoomNo, including zeros for a
                                // missing BF1 or BF2 entry and last-entry-wins for duplicates.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectAdd = jsonArray.getJSONObject(i);

                                        if ("BF1".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewAdultTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewAdultUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewAdultAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf1 = true;
                                        }

                                        if ("BF2".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewChildTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewChildUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewChildAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf2 = true;
                                        }
                                    }

                                    if (!hasBf1) {
                                        mTextViewAdultTotal.setText("0");
                                        mTextViewAdultUsed.setText("0");
                                        mTextViewAdultAvailable.setText("0");
                                    }

                                    if (!hasBf2) {
                                        mTextViewChildTotal.setText("0");
                                        mTextViewChildUsed.setText("0");
                                        mTextViewChildAvailable.setText("0");
                                    }

                                    // Unlike getBfByRvNo, this lookup reads both cross-outlet
                                    // keys, so a response lacking either one fails as a JSON
                                    // error.
                                    String crossOutletAlert = jsonObject.getString("crossOutletAlert");
                                    String crossOutlet = jsonObject.getString("crossOutlet");

                                    // With crossOutletAlert "Y", only the dialog naming the other
                                    // outlet appears, and nothing is consumed.
                                    if ("Y".equals(crossOutletAlert)) {
                                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.title_get_room_breakfast),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.msg_cross_outlet_use) + " "
                                                + crossOutlet);
                                    } else {
                                        // The automatic use sends "*", which useBf maps to the
                                        // by-Mifare action, together with rvNo1 from this response
                                        // rather than the view's text. Its own success or failure
                                        // tone follows from useBf.
                                        BreakfastFragment.this.useBf("*", jsonObject.optString("rvNo1"));
                                    }
                                } else {
                                    // With an empty addList there is no automatic use and no tone:
                                    // only zeros and the no-breakfast dialog.
                                    mTextViewAdultTotal.setText("0");
                                    mTextViewAdultUsed.setText("0");
                                    mTextViewAdultAvailable.setText("0");
                                    mTextViewChildTotal.setText("0");
                                    mTextViewChildUsed.setText("0");
                                    mTextViewChildAvailable.setText("0");
                                    new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.title_no_breakfast),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.msg_no_breakfast));
                                }
                            } else {
                                // A server refusal clears the screen and beeps. The failure tone
                                // is what distinguishes this path from the silent room lookup.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_get_room_breakfast_failed) + " " + msg);
                                BreakfastFragment.this.clearData();

                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_FAILED, 150);
                                } catch (Exception ex) {
                                }
                            }
                        } catch (JSONException ex) {
                            // JSON problems clear the screen and play the failure tone; because
                            // this handler is reached before useBf, no use is attempted.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_json_exception));
                            BreakfastFragment.this.clearData();

                            try {
                                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                tg.startTone(BEEP_FAILED, 150);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        // Network error: dialog with the Volley message, screen cleared, failure
                        // tone.
                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                            BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                            BreakfastFragment.this.getActivity()
                                .getResources()
                                .getString(R.string.msg_response_error) + error.getMessage());
                        BreakfastFragment.this.clearData();

                        try {
                            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            tg.startTone(BEEP_FAILED, 150);
                        } catch (Exception e1) {

                        }
                    }
                }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Building the request failed, so nothing was sent; the screen is cleared and the
            // failure tone is played.
            e.printStackTrace();
            BreakfastFragment.this.clearData();

            try {
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tg.startTone(BEEP_FAILED, 150);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Uses the same server action as getBfByRvNo, but takes the rvNo as an argument instead of
     * reading the view. Like the Mifare lookup, it automatically calls useBf("*") when addList is
     * non-empty and no cross-outlet alert is raised, and it plays the failure tone on every
     * failure path. Lookup failures clear the screen.
     */
    public void getBfByRvNoAndUsed(String rvNo) {

        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD020_GetBfByRvNo");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // rvNo comes from the caller, so this works even when the screen is blank, unlike
            // getBfByRvNo.
            jsonObject.put("rvNo", rvNo);
            jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance()
                .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                    @Override public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                boolean isAlert = false;
                                String strAlert = "";

                                // Alert flags are combined exactly as in the other lookups; the
                                // order of the four checks fixes the order of the tags.
                                if ("Y".equals(jsonObject.optString("vipMk1"))
                                    || "Y".equals(jsonObject.optString("vipMk2"))
                                    || "Y".equals(jsonObject.optString("vipMk3"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VIP";
                                    } else {
                                        strAlert += ",VIP";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("hwc1"))
                                    || "Y".equals(jsonObject.optString("hwc2"))
                                    || "Y".equals(jsonObject.optString("hwc3"))
                                    || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "HWC";
                                    } else {
                                        strAlert += ",HWC";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("muslim1"))
                                    || "Y".equals(jsonObject.optString("muslim2"))
                                    || "Y".equals(jsonObject.optString("muslim3"))
                                    || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "Muslim";
                                    } else {
                                        strAlert += ",Muslim";
                                    }
                                }

                                if ("Y".equals(jsonObject.optString("vg1"))
                                    || "Y".equals(jsonObject.optString("vg2"))
                                    || "Y".equals(jsonObject.optString("vg3"))
                                    || "Y".equals(jsonObject.optString("vgGroup"))) {
                                    isAlert = true;

                                    if ("".equals(strAlert)) {
                                        strAlert = "VG";
                                    } else {
                                        strAlert += ",VG";
                                    }
                                }

                                if (isAlert) {
                                    mTextViewVip.setText(strAlert);
                                    mTextViewVip.setBackgroundColor(Color.RED);
                                    mTextViewVip.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewVip.setText(" ");
                                    mTextViewVip.setBackgroundColor(Color.LTGRAY);
                                    mTextViewVip.setTextColor(Color.BLACK);
                                }

                                // The view takes rvNo1 from the response, which may differ from
                                // the rvNo argument. The reload after the automatic use reads this
                                // view.
                                mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                // Status colouring: only actStatus1 "5" keeps the plain drawable.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only_alert));

                                    mTextViewRoomStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewRoomStatus.setBackground(
                                        ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                            R.drawable.edt_background_read_only));

                                    mTextViewRoomStatus.setTextColor(Color.BLACK);
                                }

                                // A missing required key here prevents the automatic use, because
                                // control jumps to the JSON-error handler.
                                mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                mTextViewGroupName.setText(jsonObject.getString("groupName"));
                                mTextViewGuest1.setText(
                                    jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                                mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                mTextViewGuest3.setText(
                                    jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                JSONArray jsonArray = jsonObject.optJSONArray("addList");

                                boolean hasBf1 = false;
                                boolean hasBf2 = false;

                                // The same count rules as the other lookups; missing codes are
                                // zeroed so no stale counts survive.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectAdd = jsonArray.getJSONObject(i);

                                        if ("BF1".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewAdultTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewAdultUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewAdultAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf1 = true;
                                        }

                                        if ("BF2".equals(jsonObjectAdd.optString("itemCode"))) {
                                            mTextViewChildTotal.setText(jsonObjectAdd.optString("totalQty"));
                                            mTextViewChildUsed.setText(jsonObjectAdd.optString("usedQty"));
                                            mTextViewChildAvailable.setText(jsonObjectAdd.optString("availableQty"));
                                            hasBf2 = true;
                                        }
                                    }

                                    if (!hasBf1) {
                                        mTextViewAdultTotal.setText("0");
                                        mTextViewAdultUsed.setText("0");
                                        mTextViewAdultAvailable.setText("0");
                                    }

                                    if (!hasBf2) {
                                        mTextViewChildTotal.setText("0");
                                        mTextViewChildUsed.setText("0");
                                        mTextViewChildAvailable.setText("0");
                                    }

                                    // Both cross-outlet keys are required whenever addList is
                                    // non-empty.
                                    String crossOutletAlert = jsonObject.getString("crossOutletAlert");
                                    String crossOutlet = jsonObject.getString("crossOutlet");

                                    if ("Y".equals(crossOutletAlert)) {
                                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.title_get_room_breakfast),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.msg_cross_outlet_use) + " "
                                                + crossOutlet);
                                    } else {
                                        // The automatic use sends "*" and rvNo1 from the response.
                                        // The same item code is used whichever of BF1 or BF2 the
                                        // record holds; the server-side by-Mifare action decides
                                        // what is consumed.
                                        BreakfastFragment.this.useBf("*", jsonObject.optString("rvNo1"));
                                    }
                                } else {
                                    // An empty addList gives zeros and the no-breakfast dialog,
                                    // with no use and no tone.
                                    mTextViewAdultTotal.setText("0");
                                    mTextViewAdultUsed.setText("0");
                                    mTextViewAdultAvailable.setText("0");
                                    mTextViewChildTotal.setText("0");
                                    mTextViewChildUsed.setText("0");
                                    mTextViewChildAvailable.setText("0");
                                    new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.title_no_breakfast),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.msg_no_breakfast));
                                }
                            } else {
                                // Refusal: dialog with the server reason, reset of the screen,
                                // then the failure tone.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                    BreakfastFragment.this.getActivity()
                                        .getResources()
                                        .getString(R.string.msg_get_room_breakfast_failed) + " " + msg);
                                BreakfastFragment.this.clearData();

                                try {
                                    ToneGenerator tg =
                                        new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                    tg.startTone(BEEP_FAILED, 150);
                                } catch (Exception ex) {
                                }
                            }
                        } catch (JSONException ex) {
                            // Malformed response: JSON-error dialog, reset and failure tone; no
                            // use request is sent.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_json_exception));
                            BreakfastFragment.this.clearData();

                            try {
                                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                tg.startTone(BEEP_FAILED, 150);
                            } catch (Exception e1) {
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        Log.e(REQUEST_TAG, error.getMessage(), error);

                        // Network failure handled as in the Mifare lookup: dialog, reset, failure
                        // tone.
                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                            BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                            BreakfastFragment.this.getActivity()
                                .getResources()
                                .getString(R.string.msg_response_error) + error.getMessage());
                        BreakfastFragment.this.clearData();

                        try {
                            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            tg.startTone(BEEP_FAILED, 150);
                        } catch (Exception e1) {

                        }
                    }
                }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Request JSON could not be built: reset and failure tone, with nothing sent.
            e.printStackTrace();
            BreakfastFragment.this.clearData();

            try {
                ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tg.startTone(BEEP_FAILED, 150);
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Reloads the record whose rvNo is on screen; useBf and rebateBf call it after success. It
     * does nothing when the view is empty, so after clearData a refresh is skipped. It fills the
     * views like the other lookups but reads no cross-outlet keys, never calls useBf and never
     * beeps. Its failures clear the screen.
     */
    public void getBfByRvNo() {

        // The guard is the only validation: any text currently in the view is sent as the rvNo.
        if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText())) {
            // The rvNo is read once here. The request carries this value even if the view changes
            // before the response arrives.
            String rvNo = mTextViewRvNo1.getText().toString();

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("action", "HFBMD020_GetBfByRvNo");

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("rvNo", rvNo);
                jsonObject.put("addOutletCode", ((RoomBreakfastActivity) getActivity()).getmAddOutletCode());
                mParams.put("params", jsonObject.toString());

                RequestController.getmInstance()
                    .makeStringRequest(this.getActivity(), new Response.Listener<String>() {
                        @Override public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                boolean success = jsonObject.getBoolean("success");

                                if (success) {
                                    boolean isAlert = false;
                                    String strAlert = "";

                                    // Alert tags are built with the same fixed order and exact "Y"
                                    // rule as the other lookups.
                                    if ("Y".equals(jsonObject.optString("vipMk1"))
                                        || "Y".equals(jsonObject.optString("vipMk2"))
                                        || "Y".equals(jsonObject.optString("vipMk3"))) {
                                        isAlert = true;

                                        if ("".equals(strAlert)) {
                                            strAlert = "VIP";
                                        } else {
                                            strAlert += ",VIP";
                                        }
                                    }

                                    if ("Y".equals(jsonObject.optString("hwc1"))
                                        || "Y".equals(jsonObject.optString("hwc2"))
                                        || "Y".equals(jsonObject.optString("hwc3"))
                                        || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                        isAlert = true;

                                        if ("".equals(strAlert)) {
                                            strAlert = "HWC";
                                        } else {
                                            strAlert += ",HWC";
                                        }
                                    }

                                    if ("Y".equals(jsonObject.optString("muslim1"))
                                        || "Y".equals(jsonObject.optString("muslim2"))
                                        || "Y".equals(jsonObject.optString("muslim3"))
                                        || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                        isAlert = true;

                                        if ("".equals(strAlert)) {
                                            strAlert = "Muslim";
                                        } else {
                                            strAlert += ",Muslim";
                                        }
                                    }

                                    if ("Y".equals(jsonObject.optString("vg1"))
                                        || "Y".equals(jsonObject.optString("vg2"))
                                        || "Y".equals(jsonObject.optString("vg3"))
                                        || "Y".equals(jsonObject.optString("vgGroup"))) {
                                        isAlert = true;

                                        if ("".equals(strAlert)) {
                                            strAlert = "VG";
                                        } else {
                                            strAlert += ",VG";
                                        }
                                    }

                                    if (isAlert) {
                                        mTextViewVip.setText(strAlert);
                                        mTextViewVip.setBackgroundColor(Color.RED);
                                        mTextViewVip.setTextColor(Color.WHITE);
                                    } else {
                                        mTextViewVip.setText(" ");
                                        mTextViewVip.setBackgroundColor(Color.LTGRAY);
                                        mTextViewVip.setTextColor(Color.BLACK);
                                    }

                                    // The response's rvNo1 replaces the view's text. If the server
                                    // returns a different or empty value, later button presses act
                                    // on that value.
                                    mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                    mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                    mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                    // Only "5" is shown plainly; any other status, including a
                                    // missing one, gets the alert drawable and white text.
                                    if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                        mTextViewRoomStatus.setBackground(
                                            ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                                R.drawable.edt_background_read_only_alert));

                                        mTextViewRoomStatus.setTextColor(Color.WHITE);
                                    } else {
                                        mTextViewRoomStatus.setBackground(
                                            ContextCompat.getDrawable(BreakfastFragment.this.getActivity(),
                                                R.drawable.edt_background_read_only));

                                        mTextViewRoomStatus.setTextColor(Color.BLACK);
                                    }

                                    // Missing required keys throw into the JSON-error handler,
                                    // which clears the screen; after a use, a malformed refresh
                                    // therefore blanks the record.
                                    mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                    mTextViewGroupName.setText(jsonObject.getString("groupName"));
                                    mTextViewGuest1.setText(
                                        jsonObject.getString("localName1")
                                            + jsonObject.getString("englishName1"));
                                    mTextViewGuest2.setText(
                                        jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                    mTextViewGuest3.setText(
                                        jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                    JSONArray jsonArray = jsonObject.optJSONArray("addList");

                                    boolean hasBf1 = false;
                                    boolean hasBf2 = false;

                                    // Counts follow the same rules, but with no cross-outlet check
                                    // afterwards, so a response without those keys is accepted
                                    // here.
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObjectAdd = jsonArray.getJSONObject(i);

                                            if ("BF1".equals(jsonObjectAdd.optString("itemCode"))) {
                                                mTextViewAdultTotal.setText(
                                                    jsonObjectAdd.optString("totalQty"));
                                                mTextViewAdultUsed.setText(
                                                    jsonObjectAdd.optString("usedQty"));
                                                mTextViewAdultAvailable.setText(
                                                    jsonObjectAdd.optString("availableQty"));
                                                hasBf1 = true;
                                            }

                                            if ("BF2".equals(jsonObjectAdd.optString("itemCode"))) {
                                                mTextViewChildTotal.setText(
                                                    jsonObjectAdd.optString("totalQty"));
                                                mTextViewChildUsed.setText(
                                                    jsonObjectAdd.optString("usedQty"));
                                                mTextViewChildAvailable.setText(
                                                    jsonObjectAdd.optString("availableQty"));
                                                hasBf2 = true;
                                            }
                                        }

                                        if (!hasBf1) {
                                            mTextViewAdultTotal.setText("0");
                                            mTextViewAdultUsed.setText("0");
                                            mTextViewAdultAvailable.setText("0");
                                        }

                                        if (!hasBf2) {
                                            mTextViewChildTotal.setText("0");
                                            mTextViewChildUsed.setText("0");
                                            mTextViewChildAvailable.setText("0");
                                        }
                                    } else {
                                        // After a use or rebate, an empty addList still resets the
                                        // counts to "0" and shows the no-breakfast dialog.
                                        mTextViewAdultTotal.setText("0");
                                        mTextViewAdultUsed.setText("0");
                                        mTextViewAdultAvailable.setText("0");
                                        mTextViewChildTotal.setText("0");
                                        mTextViewChildUsed.setText("0");
                                        mTextViewChildAvailable.setText("0");
                                        new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.title_no_breakfast),
                                            BreakfastFragment.this.getActivity()
                                                .getResources()
                                                .getString(R.string.msg_no_breakfast));
                                    }
                                } else {
                                    // Refusal: the reason is shown and the screen is cleared with
                                    // no tone; the beep from the preceding use or rebate has
                                    // already played.
                                    String msg = jsonObject.getString("msg");
                                    new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                        BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                        BreakfastFragment.this.getActivity()
                                            .getResources()
                                            .getString(R.string.msg_get_room_breakfast_failed) + " " + msg);
                                    BreakfastFragment.this.clearData();
                                }
                            } catch (JSONException ex) {
                                // A JSON problem clears the screen, leaving the buttons inert
                                // until the next lookup.
                                new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                    BreakfastFragment.this.getActivity().getResources().getString(R.string.msg_json_exception));
                                BreakfastFragment.this.clearData();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override public void onErrorResponse(VolleyError error) {

                            Log.e(REQUEST_TAG, error.getMessage(), error);

                            // Network failure during the refresh: dialog and reset, with no tone.
                            new GenericAlertDialog().showAlert(BreakfastFragment.this.getActivity(),
                                BreakfastFragment.this.getActivity().getResources().getString(R.string.title_get_room_breakfast),
                                BreakfastFragment.this.getActivity()
                                    .getResources()
                                    .getString(R.string.msg_response_error) + error.getMessage());
                            BreakfastFragment.this.clearData();
                        }
                    }, mParams, REQUEST_TAG);
            } catch (JSONException ex) {
                // The request could not be built: the stack trace is printed and the screen is
                // cleared.
                ex.printStackTrace();
                BreakfastFragment.this.clearData();
            }
        }
    }

    /**
     * Resets every view to its blank state: texts to "", room status back to the plain drawable
     * with black text, and the alert view to a single space on light gray. The empty rvNo view
     * disables the four buttons and getBfByRvNo through their guards. Counts become "" rather than
     * "0", so a cleared screen differs from a record with zero breakfast.
     */
    public void clearData() {
        mTextViewRvNo1.setText("");
        mTextViewRoomNo.setText("");
        mTextViewRoomStatus.setText("");
        // Loading the drawable needs the activity as context, so this reset can only run while the
        // fragment is attached.
        mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(this.getActivity(), R.drawable.edt_background_read_only));
        mTextViewRoomStatus.setTextColor(Color.BLACK);
        // The single space and light gray match the no-alert state the lookups set, so the alert
        // view looks the same when cleared and when no flag is raised.
        mTextViewVip.setText(" ");
        mTextViewVip.setTextColor(Color.BLACK);
        mTextViewVip.setBackgroundColor(Color.LTGRAY);
        mTextViewMasterRoomNo.setText("");
        mTextViewGroupName.setText("");
        mTextViewGuest1.setText("");
        mTextViewGuest2.setText("");
        mTextViewGuest3.setText("");
        mTextViewAdultTotal.setText("");
        mTextViewAdultUsed.setText("");
        mTextViewAdultAvailable.setText("");
        mTextViewChildTotal.setText("");
        mTextViewChildUsed.setText("");
        mTextViewChildAvailable.setText("");
        mTextViewAdultTotal.setText("");
        mTextViewAdultUsed.setText("");
        mTextViewAdultAvailable.setText("");
        mTextViewChildTotal.setText("");
        mTextViewChildUsed.setText("");
        mTextViewChildAvailable.setText("");
    }
}
