/*
 * Shows the package giveaways for one guest. One of three lookups (by MIFARE card id, reservation
 * number or QR code) sends an action name and a JSON parameter string through RequestController.
 * The answer fills header views (reservation, QR, room, status, guest names, alert flags) and a
 * RecyclerView of GiveawayTO items, each carrying its GiveawayFbTO lines. A true success flag
 * fills the screen; a false flag, a JSON parse failure or a network error shows an alert dialog
 * and calls clearData to blank every view, and the MIFARE lookup also beeps. onCreateView must
 * bind the views before onViewCreated, clearData or any lookup runs, and the MIFARE and
 * reservation lookups need a PackageGiveawayActivity host.
 */
package com.evsania.hfbm.app.fragment;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.PackageGiveawayActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.Util;
import com.evsania.hfbm.app.adapter.PackageGiveawayRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.GiveawayFbTO;
import com.evsania.hfbm.app.to.GiveawayTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every successful lookup installs a new adapter over a new list, so no item carries over from one
 * guest to the next. A failure blanks the views through clearData but leaves mGiveawayTOList as it
 * was.
 */
public class PackageGiveawayFragment extends Fragment {

    private final int BEEP_SUCCESSFULLY;
    /**
     * Played at full volume on the music stream for 150 ms, but only by the MIFARE lookup and only
     * on its failure paths.
     */
    private final int BEEP_FAILED;

    /**
     * The class's simple name, used both as the log tag and as the tag attached to each request
     * handed to RequestController.
     */
    private static final String REQUEST_TAG = PackageGiveawayFragment.class.getSimpleName();

    /**
     * The last instance built by newInstance. Every adapter built below receives this instance
     * rather than `this`, so after a later newInstance call, new adapters point at the newer
     * fragment.
     */
    private static PackageGiveawayFragment mFragment;
    /**
     * Static, so every instance and the getters below see the codes from the most recent
     * newInstance call. Both are null until that call.
     */
    private static String mFnbOutletCode;
    /**
     * Only read back through getmFnbShiftCode; no request in this class sends it.
     */
    private static String mFnbShiftCode;

    /**
     * Root view inflated in onCreateView; every other view field is looked up inside it.
     */
    private View mView;
    private TextView mTextViewQrCode;
    private TextView mTextViewRoomNo;
    private TextView mTextViewRoomStatus;
    private TextView mTextViewVip;
    private TextView mTextViewMasterRoomNo;
    private TextView mTextViewGroupName;
    private TextView mTextViewGuest1;
    private TextView mTextViewGuest2;
    private TextView mTextViewGuest3;
    private TextView mTextViewRvNo1;
    private ScrollView mScrollViewPackageGiveaway;
    private RecyclerView mRecyclerViewPackageGiveaway;
    /**
     * Rebuilt on each lookup that returns at least one item. A lookup with no items, or clearData,
     * detaches it from the RecyclerView but leaves this field set.
     */
    private PackageGiveawayRecycleViewAdapter mPackageGiveawayRecycleViewAdapter;

    /**
     * Items from the latest answer that had any. A later successful lookup replaces the list
     * rather than clearing it, and clearData leaves it untouched.
     */
    private List<GiveawayTO> mGiveawayTOList;

    /**
     * The framework can re-create the fragment through this public no-argument constructor. It
     * sets only the two tone constants and leaves the static codes as they are.
     */
    public PackageGiveawayFragment() {
        // Tone types passed to ToneGenerator.startTone
        BEEP_SUCCESSFULLY = ToneGenerator.TONE_PROP_BEEP;
        BEEP_FAILED = ToneGenerator.TONE_CDMA_ABBR_ALERT;
    }

    /**
     * Stores both codes and the new instance in statics before returning it, so a second call
     * overwrites all three for existing instances too. Example: newInstance("A", "S1") then
     * newInstance("B", "S2") makes getmFnbOutletCode return "B" on both fragments.
     */
    public static PackageGiveawayFragment newInstance(String fnbOutletCode, String fnbShiftCode) {
        mFnbOutletCode = fnbOutletCode;
        mFnbShiftCode = fnbShiftCode;
        mFragment = new PackageGiveawayFragment();
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container and binds every view field. clearData and the
     * lookups touch these views with no null checks, so they must not run before this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_package_giveaway, container, false);

        // Any touch on this view hides the soft keyboard. Returning false leaves the event
        // unconsumed, so child views and scrolling still receive it.
        mView.findViewById(R.id.line_package_giveaway).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.hideSoftKeyboard(v);
                return false;
            }
        });

        // The lookups, clearData and the two text getters all rely on these bindings. An id
        // missing from the layout leaves its field null, and those methods then throw.
        mTextViewRvNo1 = (TextView) mView.findViewById(R.id.txt_rv_no_1);
        mTextViewQrCode = (TextView) mView.findViewById(R.id.txt_qr_code);
        mTextViewRoomNo = (TextView) mView.findViewById(R.id.txt_room_no);
        mTextViewRoomStatus = (TextView) mView.findViewById(R.id.txt_room_status);
        mTextViewMasterRoomNo = (TextView) mView.findViewById(R.id.txt_master_room_no);
        mTextViewGroupName = (TextView) mView.findViewById(R.id.txt_group_name);
        mTextViewVip = (TextView) mView.findViewById(R.id.txt_vip);
        mTextViewGuest1 = (TextView) mView.findViewById(R.id.txt_guest_1);
        mTextViewGuest2 = (TextView) mView.findViewById(R.id.txt_guest_2);
        mTextViewGuest3 = (TextView) mView.findViewById(R.id.txt_guest_3);
        mScrollViewPackageGiveaway = (ScrollView) mView.findViewById(R.id.scroll_view_package_giveaway);
        mRecyclerViewPackageGiveaway = (RecyclerView) mView.findViewById(R.id.recycle_view_package_giveaway);

        return mView;
    }

    /**
     * Starts the screen blank. clearData loads a drawable through getActivity, so this assumes the
     * fragment is attached, which holds during view creation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        clearData();
    }

    /**
     * Looks up the guest by MIFARE card id and sends the company code, the id and the host's
     * outlet code. Unlike the other two lookups, it uses the id as given, with no fallback to the
     * screen. It also plays BEEP_FAILED on every failure path: a false success flag, a JSON error,
     * a network error, or a failure while building the parameters.
     */
    public void getGiveawayByMifareId(String mifareId) {
        Map<String, String> mParams = new HashMap<String, String>();
        // Server action name. The JSON built below travels as one string under the params key.
        mParams.put("action", "HFBMD030_GetGiveawayByMifareId");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("mifareId", mifareId);
            // Casts the host to PackageGiveawayActivity. Any other host throws ClassCastException
            // here, which the JSONException catch does not handle.
            jsonObject.put("fnbOutletCode", ((PackageGiveawayActivity)getActivity()).getmFnbOutletCode());
            mParams.put("params", jsonObject.toString());
            // The request is asynchronous. Both listeners run later and use getActivity and the
            // bound views, so they assume the fragment is still attached when the answer arrives.
            RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws if success is absent or can't be read as a boolean.
                        // The catch below then shows the JSON error, blanks the screen and beeps.
                        boolean success = jsonObject.getBoolean("success");

                        if (success) {
                            // Builds a comma-joined label from four flag groups in the fixed order
                            // VIP, HWC, Muslim, VG. A group counts when any of its keys equals
                            // exactly "Y". optString gives "" for an absent key, so missing flags
                            // never raise. Example: vipMk2 "Y" plus muslimGroup "Y" gives
                            // "VIP,Muslim", while hwc1 "y" alone counts as unset because the match
                            // is case-sensitive.
                            boolean isAlert = false;
                            String strAlert = "";

                            // The VIP group checks three per-guest keys. Each of the other groups
                            // also checks a group-level key.
                            if ("Y".equals(jsonObject.optString("vipMk1")) || "Y".equals(jsonObject.optString("vipMk2")) || "Y".equals(jsonObject.optString("vipMk3"))) {
                                isAlert = true;
                                // strAlert is still empty here because VIP is tested first, so
                                // whenever VIP appears it leads the label.
                                if("".equals(strAlert)) {
                                    strAlert = "VIP";
                                } else {
                                    strAlert = strAlert + ",VIP";
                                }
                            }
                            if ("Y".equals(jsonObject.optString("hwc1")) || "Y".equals(jsonObject.optString("hwc2")) || "Y".equals(jsonObject.optString("hwc3")) || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                isAlert = true;
                                if("".equals(strAlert)) {
                                    strAlert = "HWC";
                                } else {
                                    strAlert = strAlert + ",HWC";
                                }
                            }
                            if ("Y".equals(jsonObject.optString("muslim1")) || "Y".equals(jsonObject.optString("muslim2")) || "Y".equals(jsonObject.optString("muslim3")) || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                isAlert = true;
                                if("".equals(strAlert)) {
                                    strAlert = "Muslim";
                                } else {
                                    strAlert = strAlert + ",Muslim";
                                }
                            }
                            if ("Y".equals(jsonObject.optString("vg1")) || "Y".equals(jsonObject.optString("vg2")) || "Y".equals(jsonObject.optString("vg3")) || "Y".equals(jsonObject.optString("vgGroup"))) {
                                isAlert = true;
                                if("".equals(strAlert)) {
                                    strAlert = "VG";
                                } else {
                                    strAlert = strAlert + ",VG";
                                }
                            }
                            // Any flag gives white text on red. No flag gives a single space on
                            // light grey, the same look clearData sets.
                            if (isAlert) {
                                mTextViewVip.setText(strAlert);
                                mTextViewVip.setBackgroundColor(Color.RED);
                                mTextViewVip.setTextColor(Color.WHITE);
                            } else {
                                mTextViewVip.setText(" ");
                                mTextViewVip.setBackgroundColor(Color.LTGRAY);
                                mTextViewVip.setTextColor(Color.BLACK);
                            }

                            // These four views use optString, so an absent key shows as "" instead
                            // of failing the whole answer.
                            mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                            mTextViewQrCode.setText(jsonObject.optString("qrCode"));
                            mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                            mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                            // Only the exact string "5" gets the plain read-only look with black
                            // text. Anything else, including an absent key, gets the alert
                            // background with white text. A JSON number 5 also reads as "5"
                            // through optString. Example: "3" gives the alert look, "5" gives the
                            // plain look.
                            if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                mTextViewRoomStatus.setTextColor(Color.WHITE);
                            } else {
                                mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                mTextViewRoomStatus.setTextColor(Color.BLACK);
                            }

                            // Unlike the fields above, getString makes these keys required. If
                            // masterRoomNo or groupName is absent, the code throws, and the catch
                            // blanks the views already filled in this pass.
                            mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                            mTextViewGroupName.setText(jsonObject.getString("groupName"));

                            // Guest 1 needs both name keys and throws without them, while guests 2
                            // and 3 fall back to "". Local and English names are joined with no
                            // separator.
                            mTextViewGuest1.setText(jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                            mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                            mTextViewGuest3.setText(jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                            // getJSONArray throws when giveawayList is absent or not an array, so
                            // that case ends in the JSON error path rather than the no-giveaway
                            // branch. Only an empty array reaches the else branch.
                            JSONArray jsonArray = jsonObject.getJSONArray("giveawayList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // A new list for each answer, so the adapter from the previous
                                // guest keeps its own list untouched.
                                mGiveawayTOList = new ArrayList<>();
                                for (int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObjectGiveaway = jsonArray.getJSONObject(i);

                                    GiveawayTO giveawayTO = new GiveawayTO();
                                    // Each key read here with getString or getInt is required. One
                                    // absent or non-numeric value aborts the whole answer, not
                                    // just this item, and the catch blanks the screen.
                                    giveawayTO.setmRvNo(jsonObjectGiveaway.getString("rvNo"));
                                    giveawayTO.setmRvaddDate(jsonObjectGiveaway.getString("rvaddDate"));
                                    giveawayTO.setmRvaddDateStr(jsonObjectGiveaway.getString("rvaddDateStr"));
                                    giveawayTO.setmRvaddSeq(jsonObjectGiveaway.getString("rvaddSeq"));
                                    giveawayTO.setmAdditCode(jsonObjectGiveaway.getString("additCode"));
                                    giveawayTO.setmAddName(jsonObjectGiveaway.getString("addName"));
                                    giveawayTO.setmTotalQty(jsonObjectGiveaway.getInt("totalQty"));
                                    giveawayTO.setmUsedQty(jsonObjectGiveaway.getInt("usedQty"));
                                    giveawayTO.setmAvailableQty(jsonObjectGiveaway.getInt("availableQty"));

                                    // getJSONArray throws if fbList is absent, so every item must
                                    // carry an fbList array. An empty array gives the item an
                                    // empty list.
                                    if (jsonObjectGiveaway.getJSONArray("fbList") != null) {
                                        JSONArray jsonArrayGiveawayFb = jsonObjectGiveaway.getJSONArray("fbList");
                                        List<GiveawayFbTO> mGiveawayFbTOList = new ArrayList<>();
                                        for (int j = 0; j < jsonArrayGiveawayFb.length(); j++) {
                                            JSONObject jsonObjectGiveawayFb = jsonArrayGiveawayFb.getJSONObject(j);

                                            GiveawayFbTO giveawayFbTO= new GiveawayFbTO();
                                            giveawayFbTO.setmSeq(jsonObjectGiveawayFb.getString("adtlSeq"));
                                            giveawayFbTO.setmItemCode(jsonObjectGiveawayFb.getString("adtlItemCode"));
                                            giveawayFbTO.setmMesureKind(jsonObjectGiveawayFb.getString("adtlMesureKind"));
                                            giveawayFbTO.setmItemName(jsonObjectGiveawayFb.getString("itemName"));
                                            // getDouble accepts a number or a numeric string and
                                            // throws on anything else or on an absent key.
                                            giveawayFbTO.setmExpenseItemAmt(jsonObjectGiveawayFb.getDouble("expenseItemAmt"));
                                            giveawayFbTO.setmTaxAmt(jsonObjectGiveawayFb.getDouble("taxAmt"));
                                            giveawayFbTO.setmTaxIncludedAmt(jsonObjectGiveawayFb.getDouble("taxIncludedAmt"));

                                            mGiveawayFbTOList.add(giveawayFbTO);
                                        }

                                        giveawayTO.setmGiveawayFbList(mGiveawayFbTOList);
                                    }

                                    mGiveawayTOList.add(giveawayTO);
                                }

                                // Installs a fresh layout manager and adapter on every successful
                                // answer, so the list shows only the new guest's items.
                                mRecyclerViewPackageGiveaway.setLayoutManager(new LinearLayoutManager(getContext()));
                                mPackageGiveawayRecycleViewAdapter = new PackageGiveawayRecycleViewAdapter(mFragment, getContext(), mGiveawayTOList);
                                mRecyclerViewPackageGiveaway.setAdapter(mPackageGiveawayRecycleViewAdapter);
                            } else {
                                // An empty item list shows an alert but keeps the header fields
                                // filled above. Only the list on screen is emptied.
                                new GenericAlertDialog().showAlert(getActivity(),
                                        getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                        getActivity().getResources().getString(R.string.msg_no_fb_package_giveaway_with_this_guest));

                                mRecyclerViewPackageGiveaway.setAdapter(null);
                            }
                        } else {
                            // A false success flag also needs a msg key. Without it, getString
                            // throws and the catch shows the generic JSON message instead of the
                            // server's text.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                    getActivity().getResources().getString(R.string.msg_get_package_giveaway_failed) + " " + msg);
                            // Blanks the previous guest's data under the dialog, so a failed scan
                            // doesn't leave stale values on screen.
                            clearData();
                            // ToneGenerator's constructor throws a RuntimeException when it cannot
                            // be initialised. The empty catch keeps a missing beep from
                            // interrupting the failure handling.
                            try {
                                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                                toneGenerator.startTone(BEEP_FAILED, 150);
                            } catch (Exception e) {
                            }
                        }
                    } catch (JSONException e) {
                        // Any JSONException in the handler lands here, even after some views were
                        // already filled. clearData then wipes those partial values.
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                getActivity().getResources().getString(R.string.msg_json_exception));
                        clearData();
                        try {
                            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            toneGenerator.startTone(BEEP_FAILED, 150);
                        } catch (Exception ex) {
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs the error with its stack trace. The same message is appended, with no
                    // separator, to the response-error text in the dialog.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(getActivity(),
                            getActivity().getResources().getString(R.string.title_get_package_giveaway),
                            getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                    clearData();
                    try {
                        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                        toneGenerator.startTone(BEEP_FAILED, 150);
                    } catch (Exception e) {
                    }
                }
            }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Reached only if building the parameters throws, so no request goes out. The screen
            // is blanked and the failure tone sounds, as for a failed answer.
            e.printStackTrace();
            clearData();
            try {
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(BEEP_FAILED, 150);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Looks up by reservation number. A null or empty argument falls back to the number shown on
     * screen, so a call with no number refreshes the current guest. If the screen shows nothing
     * either, no request is made and nothing changes. Example: null with "R100" shown sends
     * "R100"; null with an empty view returns without a request.
     */
    public void getGiveawayByRvNo(String rvNo) {
        if (rvNo == null || "".equals(rvNo)) {
            if (mTextViewRvNo1.getText() != null && !"".equals(mTextViewRvNo1.getText().toString())) {
                rvNo = mTextViewRvNo1.getText().toString();
            } else {
                rvNo = "";
            }
        }
        // From here the flow matches the MIFARE lookup. The one difference is that no failure path
        // here sounds a tone.
        if (rvNo != null && !"".equals(rvNo)) {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("action", "HFBMD030_GetGiveawayByRvNo");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("rvNo", rvNo);
                // Same host cast as the MIFARE lookup. A host that is not a
                // PackageGiveawayActivity throws ClassCastException outside the catch.
                jsonObject.put("fnbOutletCode", ((PackageGiveawayActivity) getActivity()).getmFnbOutletCode());
                mParams.put("params", jsonObject.toString());
                // Asynchronous, like the MIFARE request. The listeners assume the fragment is
                // still attached when they run.
                RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An absent or unreadable success key throws and is handled by the
                            // catch below: generic JSON alert and a blank screen.
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                boolean isAlert = false;
                                String strAlert = "";

                                // Same four-group label as the MIFARE lookup: VIP, HWC, Muslim, VG
                                // in that order, each set by an exact "Y" on any of its keys.
                                if ("Y".equals(jsonObject.optString("vipMk1")) || "Y".equals(jsonObject.optString("vipMk2")) || "Y".equals(jsonObject.optString("vipMk3"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "VIP";
                                    } else {
                                        strAlert = strAlert + ",VIP";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("hwc1")) || "Y".equals(jsonObject.optString("hwc2")) || "Y".equals(jsonObject.optString("hwc3")) || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "HWC";
                                    } else {
                                        strAlert = strAlert + ",HWC";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("muslim1")) || "Y".equals(jsonObject.optString("muslim2")) || "Y".equals(jsonObject.optString("muslim3")) || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "Muslim";
                                    } else {
                                        strAlert = strAlert + ",Muslim";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("vg1")) || "Y".equals(jsonObject.optString("vg2")) || "Y".equals(jsonObject.optString("vg3")) || "Y".equals(jsonObject.optString("vgGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "VG";
                                    } else {
                                        strAlert = strAlert + ",VG";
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

                                // The rvNo1 from the answer overwrites whatever was on screen, so
                                // a later refresh with no argument sends the number the server
                                // returned.
                                mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                mTextViewQrCode.setText(jsonObject.optString("qrCode"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                // Exact "5" gives the plain look; any other value or an absent key
                                // gives the alert look.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                    mTextViewRoomStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                    mTextViewRoomStatus.setTextColor(Color.BLACK);
                                }

                                // Required keys. If either is absent, the answer falls to the JSON
                                // catch and every view is blanked.
                                mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                mTextViewGroupName.setText(jsonObject.getString("groupName"));

                                // Guest 1's names are required; guests 2 and 3 show "" when
                                // absent.
                                mTextViewGuest1.setText(jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                                mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                mTextViewGuest3.setText(jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                // An absent giveawayList throws into the JSON catch, while an
                                // empty one reaches the no-giveaway alert.
                                JSONArray jsonArray = jsonObject.getJSONArray("giveawayList");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    mGiveawayTOList = new ArrayList<>();
                                    for (int i=0;i<jsonArray.length();i++) {
                                        JSONObject jsonObjectGiveaway = jsonArray.getJSONObject(i);

                                        GiveawayTO giveawayTO = new GiveawayTO();
                                        giveawayTO.setmRvNo(jsonObjectGiveaway.getString("rvNo"));
                                        giveawayTO.setmRvaddDate(jsonObjectGiveaway.getString("rvaddDate"));
                                        giveawayTO.setmRvaddDateStr(jsonObjectGiveaway.getString("rvaddDateStr"));
                                        giveawayTO.setmRvaddSeq(jsonObjectGiveaway.getString("rvaddSeq"));
                                        giveawayTO.setmAdditCode(jsonObjectGiveaway.getString("additCode"));
                                        giveawayTO.setmAddName(jsonObjectGiveaway.getString("addName"));
                                        giveawayTO.setmTotalQty(jsonObjectGiveaway.getInt("totalQty"));
                                        giveawayTO.setmUsedQty(jsonObjectGiveaway.getInt("usedQty"));
                                        giveawayTO.setmAvailableQty(jsonObjectGiveaway.getInt("availableQty"));

                                        // fbList must be present on every item, or the whole
                                        // answer fails.
                                        if (jsonObjectGiveaway.getJSONArray("fbList") != null) {
                                            JSONArray jsonArrayGiveawayFb = jsonObjectGiveaway.getJSONArray("fbList");
                                            List<GiveawayFbTO> mGiveawayFbTOList = new ArrayList<>();
                                            for (int j = 0; j < jsonArrayGiveawayFb.length(); j++) {
                                                JSONObject jsonObjectGiveawayFb = jsonArrayGiveawayFb.getJSONObject(j);

                                                GiveawayFbTO giveawayFbTO= new GiveawayFbTO();
                                                giveawayFbTO.setmSeq(jsonObjectGiveawayFb.getString("adtlSeq"));
                                                giveawayFbTO.setmItemCode(jsonObjectGiveawayFb.getString("adtlItemCode"));
                                                giveawayFbTO.setmMesureKind(jsonObjectGiveawayFb.getString("adtlMesureKind"));
                                                giveawayFbTO.setmItemName(jsonObjectGiveawayFb.getString("itemName"));
                                                giveawayFbTO.setmExpenseItemAmt(jsonObjectGiveawayFb.getDouble("expenseItemAmt"));
                                                giveawayFbTO.setmTaxAmt(jsonObjectGiveawayFb.getDouble("taxAmt"));
                                                giveawayFbTO.setmTaxIncludedAmt(jsonObjectGiveawayFb.getDouble("taxIncludedAmt"));

                                                mGiveawayFbTOList.add(giveawayFbTO);
                                            }

                                            giveawayTO.setmGiveawayFbList(mGiveawayFbTOList);
                                        }

                                        mGiveawayTOList.add(giveawayTO);
                                    }

                                    // A new manager and adapter replace the previous guest's list
                                    // entirely.
                                    mRecyclerViewPackageGiveaway.setLayoutManager(new LinearLayoutManager(getContext()));
                                    mPackageGiveawayRecycleViewAdapter = new PackageGiveawayRecycleViewAdapter(mFragment, getContext(), mGiveawayTOList);
                                    mRecyclerViewPackageGiveaway.setAdapter(mPackageGiveawayRecycleViewAdapter);
                                } else {
                                    // Header fields stay as just filled; only the list is emptied.
                                    new GenericAlertDialog().showAlert(getActivity(),
                                            getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                            getActivity().getResources().getString(R.string.msg_no_fb_package_giveaway_with_this_guest));

                                    mRecyclerViewPackageGiveaway.setAdapter(null);
                                }
                            } else {
                                // A false success flag needs msg, or the JSON catch takes over. No
                                // tone on this path or the two failure paths below.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(getActivity(),
                                        getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                        getActivity().getResources().getString(R.string.msg_get_package_giveaway_failed) + " " + msg);
                                clearData();
                            }
                        } catch (JSONException e) {
                            // Catches JSON failures anywhere in the handler, including after some
                            // views were set. clearData wipes those partial values.
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                    getActivity().getResources().getString(R.string.msg_json_exception));
                            clearData();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs and shows the error message appended to the response-error text,
                        // then blanks the screen.
                        Log.e(REQUEST_TAG, error.getMessage(), error);
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                        clearData();
                    }
                }, mParams, REQUEST_TAG);
            } catch (JSONException e) {
                // Only a failure while building the parameters gets here; nothing is sent.
                e.printStackTrace();
                clearData();
            }
        }
    }

    /**
     * Looks up by QR code and sends only the company code and the code. No outlet code is sent and
     * no host cast happens. A null or empty argument reuses the code shown on screen, and nothing
     * is sent if that is empty too. Example: null with a code displayed resends that code; null
     * with an empty view does nothing.
     */
    public void getGiveawayByQrCode(String qrCode) {
        if (qrCode == null || "".equals(qrCode)) {
            if (mTextViewQrCode.getText() != null && !"".equals(mTextViewQrCode.getText().toString())) {
                qrCode = mTextViewQrCode.getText().toString();
            } else {
                qrCode = "";
            }
        }
        // After the fallback, an empty code skips the request entirely, with no alert and no
        // clearing.
        if (qrCode != null && !"".equals(qrCode)) {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("action", "HFBMD030_GetGiveawayByQrCode");
            JSONObject jsonObject = new JSONObject();
            try {
                // Unlike the other two lookups, the outlet code is not part of these parameters.
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("qrCode", qrCode);
                mParams.put("params", jsonObject.toString());
                RequestController.getmInstance().makeStringRequest(getActivity(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same success handling as the other lookups, with three differences
                            // in the item loop below: adecNo, a toast per item, and the voucher
                            // prefix.
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");

                            if (success) {
                                boolean isAlert = false;
                                String strAlert = "";

                                // Same flag label as the other lookups: VIP, HWC, Muslim, VG in
                                // that order, joined by commas.
                                if ("Y".equals(jsonObject.optString("vipMk1")) || "Y".equals(jsonObject.optString("vipMk2")) || "Y".equals(jsonObject.optString("vipMk3"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "VIP";
                                    } else {
                                        strAlert = strAlert + ",VIP";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("hwc1")) || "Y".equals(jsonObject.optString("hwc2")) || "Y".equals(jsonObject.optString("hwc3")) || "Y".equals(jsonObject.optString("hwcGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "HWC";
                                    } else {
                                        strAlert = strAlert + ",HWC";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("muslim1")) || "Y".equals(jsonObject.optString("muslim2")) || "Y".equals(jsonObject.optString("muslim3")) || "Y".equals(jsonObject.optString("muslimGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "Muslim";
                                    } else {
                                        strAlert = strAlert + ",Muslim";
                                    }
                                }
                                if ("Y".equals(jsonObject.optString("vg1")) || "Y".equals(jsonObject.optString("vg2")) || "Y".equals(jsonObject.optString("vg3")) || "Y".equals(jsonObject.optString("vgGroup"))) {
                                    isAlert = true;
                                    if ("".equals(strAlert)) {
                                        strAlert = "VG";
                                    } else {
                                        strAlert = strAlert + ",VG";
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

                                mTextViewRvNo1.setText(jsonObject.optString("rvNo1"));
                                // Only this lookup's answer carries a qrCode. The other two
                                // lookups write the QR view too, which empties it, so that a
                                // refresh afterwards goes by their reservation number.
                                mTextViewQrCode.setText(jsonObject.optString("qrCode"));
                                mTextViewRoomNo.setText(jsonObject.optString("roomNo1"));
                                mTextViewRoomStatus.setText(jsonObject.optString("statusName1"));

                                // Exact "5" gives the plain read-only look; anything else,
                                // including absent, gives the alert look with white text.
                                if (!"5".equals(jsonObject.optString("actStatus1"))) {
                                    mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only_alert));
                                    mTextViewRoomStatus.setTextColor(Color.WHITE);
                                } else {
                                    mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
                                    mTextViewRoomStatus.setTextColor(Color.BLACK);
                                }

                                // Required keys. If either is absent, the answer falls into the
                                // JSON catch.
                                mTextViewMasterRoomNo.setText(jsonObject.getString("masterRoomNo"));
                                mTextViewGroupName.setText(jsonObject.getString("groupName"));

                                // Guest 1 needs both names; the other two guests tolerate absent
                                // keys.
                                mTextViewGuest1.setText(jsonObject.getString("localName1") + jsonObject.getString("englishName1"));
                                mTextViewGuest2.setText(jsonObject.optString("localName2") + jsonObject.optString("englishName2"));
                                mTextViewGuest3.setText(jsonObject.optString("localName3") + jsonObject.optString("englishName3"));

                                // getJSONArray throws on an absent list, while an empty list
                                // reaches the no-giveaway alert below.
                                JSONArray jsonArray = jsonObject.getJSONArray("giveawayList");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    mGiveawayTOList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectGiveaway = jsonArray.getJSONObject(i);

                                        GiveawayTO giveawayTO = new GiveawayTO();
                                        giveawayTO.setmRvNo(jsonObjectGiveaway.getString("rvNo"));
                                        giveawayTO.setmRvaddDate(jsonObjectGiveaway.getString("rvaddDate"));
                                        giveawayTO.setmRvaddDateStr(jsonObjectGiveaway.getString("rvaddDateStr"));
                                        giveawayTO.setmRvaddSeq(jsonObjectGiveaway.getString("rvaddSeq"));
                                        // adecNo is optional: optString stores "" when it is
                                        // absent, unlike the required keys around it.
                                        giveawayTO.setmAdecNo(jsonObjectGiveaway.optString("adecNo"));
                                        // Shows a short toast for every item, so an answer with
                                        // three items queues three toasts one after another.
                                        Toast.makeText(getContext(), "Adec No : " + jsonObjectGiveaway.optString("adecNo"), Toast.LENGTH_SHORT).show();
                                        giveawayTO.setmAdditCode(jsonObjectGiveaway.getString("additCode"));
                                        // Prefixes each name with the voucher text in brackets and
                                        // no space before the name. Example: voucher text L and
                                        // addName Dinner give "(L)Dinner". Only this lookup marks
                                        // items this way.
                                        giveawayTO.setmAddName("(" + getActivity().getResources().getString(R.string.msg_voucher) + ")" + jsonObjectGiveaway.getString("addName"));
                                        giveawayTO.setmTotalQty(jsonObjectGiveaway.getInt("totalQty"));
                                        giveawayTO.setmUsedQty(jsonObjectGiveaway.getInt("usedQty"));
                                        giveawayTO.setmAvailableQty(jsonObjectGiveaway.getInt("availableQty"));

                                        // fbList is required on each item, as in the other
                                        // lookups.
                                        if (jsonObjectGiveaway.getJSONArray("fbList") != null) {
                                            JSONArray jsonArrayGiveawayFb = jsonObjectGiveaway.getJSONArray("fbList");
                                            List<GiveawayFbTO> mGiveawayFbTOList = new ArrayList<>();
                                            for (int j = 0; j < jsonArrayGiveawayFb.length(); j++) {
                                                JSONObject jsonObjectGiveawayFb = jsonArrayGiveawayFb.getJSONObject(j);

                                                GiveawayFbTO giveawayFbTO= new GiveawayFbTO();
                                                giveawayFbTO.setmSeq(jsonObjectGiveawayFb.getString("adtlSeq"));
                                                giveawayFbTO.setmItemCode(jsonObjectGiveawayFb.getString("adtlItemCode"));
                                                giveawayFbTO.setmMesureKind(jsonObjectGiveawayFb.getString("adtlMesureKind"));
                                                giveawayFbTO.setmItemName(jsonObjectGiveawayFb.getString("itemName"));
                                                giveawayFbTO.setmExpenseItemAmt(jsonObjectGiveawayFb.getDouble("expenseItemAmt"));
                                                giveawayFbTO.setmTaxAmt(jsonObjectGiveawayFb.getDouble("taxAmt"));
                                                giveawayFbTO.setmTaxIncludedAmt(jsonObjectGiveawayFb.getDouble("taxIncludedAmt"));

                                                mGiveawayFbTOList.add(giveawayFbTO);
                                            }

                                            giveawayTO.setmGiveawayFbList(mGiveawayFbTOList);
                                        }

                                        mGiveawayTOList.add(giveawayTO);
                                    }

                                    // Replaces the manager and adapter, so only this answer's
                                    // items are listed.
                                    mRecyclerViewPackageGiveaway.setLayoutManager(new LinearLayoutManager(getContext()));
                                    mPackageGiveawayRecycleViewAdapter = new PackageGiveawayRecycleViewAdapter(mFragment, getContext(), mGiveawayTOList);
                                    mRecyclerViewPackageGiveaway.setAdapter(mPackageGiveawayRecycleViewAdapter);
                                } else {
                                    // Header fields stay filled; only the list is emptied.
                                    new GenericAlertDialog().showAlert(getActivity(),
                                            getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                            getActivity().getResources().getString(R.string.msg_no_fb_package_giveaway_with_this_guest));

                                    mRecyclerViewPackageGiveaway.setAdapter(null);
                                }
                            } else {
                                // msg is required on a false success flag. No tone on this or the
                                // other failure paths of this lookup.
                                String msg = jsonObject.getString("msg");
                                new GenericAlertDialog().showAlert(getActivity(),
                                        getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                        getActivity().getResources().getString(R.string.msg_get_package_giveaway_failed) + " " + msg);
                                clearData();
                            }
                        } catch (JSONException e) {
                            // Any JSON failure, even after partial filling, ends with a blank
                            // screen.
                            new GenericAlertDialog().showAlert(getActivity(),
                                    getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                    getActivity().getResources().getString(R.string.msg_json_exception));
                            clearData();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs the error and appends its message, with no separator, to the
                        // response-error text.
                        Log.e(REQUEST_TAG, error.getMessage(), error);
                        new GenericAlertDialog().showAlert(getActivity(),
                                getActivity().getResources().getString(R.string.title_get_package_giveaway),
                                getActivity().getResources().getString(R.string.msg_response_error) + error.getMessage());
                        clearData();
                    }
                }, mParams, REQUEST_TAG);
            } catch (JSONException e) {
                // Reached only if building the parameters throws; no request is sent.
                e.printStackTrace();
                clearData();
            }
        }
    }

    /**
     * Returns every view to its blank look: empty texts, the plain read-only status background
     * with black text, a single space on light grey in the flag view, and no list adapter. It
     * needs bound views and an attached activity for the drawable. It leaves the static codes,
     * mGiveawayTOList and the adapter field as they are.
     */
    public void clearData() {
        mTextViewRvNo1.setText("");
        mTextViewQrCode.setText("");
        mTextViewRoomNo.setText("");
        mTextViewRoomStatus.setText("");
        mTextViewRoomStatus.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.edt_background_read_only));
        mTextViewRoomStatus.setTextColor(Color.BLACK);
        // A single space rather than "", matching the no-flag case in the lookups.
        mTextViewVip.setText(" ");
        mTextViewVip.setTextColor(Color.BLACK);
        mTextViewVip.setBackgroundColor(Color.LTGRAY);
        mTextViewMasterRoomNo.setText("");
        mTextViewGroupName.setText("");
        mTextViewGuest1.setText("");
        mTextViewGuest2.setText("");
        mTextViewGuest3.setText("");
        // Detaching the adapter empties the list on screen but keeps the old adapter object in
        // mPackageGiveawayRecycleViewAdapter.
        mRecyclerViewPackageGiveaway.setAdapter(null);
    }

    /**
     * Returns the static outlet code set by newInstance. The lookups send the host activity's
     * outlet code, not this value.
     */
    public String getmFnbOutletCode() {
        return mFnbOutletCode;
    }

    /**
     * Returns the static shift code from the latest newInstance call, shared by every instance.
     */
    public String getmFnbShiftCode() {
        return mFnbShiftCode;
    }

    /**
     * The QR text on screen. It is "" after clearData or any failed lookup, the same value
     * getGiveawayByQrCode treats as nothing to refresh.
     */
    public String getmTextViewQrCodeText() {
        return mTextViewQrCode.getText().toString();
    }

    /**
     * The reservation number on screen. It is "" after clearData or a failed lookup, in which case
     * getGiveawayByRvNo with no argument sends nothing.
     */
    public String getmTextViewRvNo1() {
        return mTextViewRvNo1.getText().toString();
    }
}
