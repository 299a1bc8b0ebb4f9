/*
 * Shows a cancelable dialog that lists usage figures for one outlet code, fetched from the server.
 * show() builds the dialog with an empty list and adapter, starts the request through
 * RequestController, then displays the dialog, so rows appear only once the response is handled. A
 * successful response is parsed into a list of string maps and handed to a new
 * UsedStatisticsRecycleViewAdapter. A server failure, an unparseable reply or a network error
 * instead shows a GenericAlertDialog and dismisses this dialog. The Dialog field is created in
 * show() and read by the close button, the cancel listener and the request callbacks, so show()
 * must run before any of them.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.UsedStatisticsRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own dialog's cancel listener, so a back press and an outside touch both
 * go through onCancel.
 */
public class UsedStatisticsDialog implements DialogInterface.OnCancelListener {
    private final Context mContext;
    /**
     * Null until show() runs; every listener and callback below dismisses through it.
     */
    private Dialog mDialog;
    private String mAddOutletCode;
    private Button mButtonClose;
    /**
     * Used both as the log tag and as the tag passed to makeStringRequest.
     */
    private static final String REQUEST_TAG = UsedStatisticsDialog.class.getSimpleName();
    /**
     * Starts empty in show() and is replaced, not appended to, when rows arrive.
     */
    private List<Map<String, String>> mUsedStatisticsList;
    private UsedStatisticsRecycleViewAdapter mUsedStatisticsRecycleViewAdapter;
    private RecyclerView mRecyclerViewUsedStatistics;

    /**
     * Only stores its arguments; nothing is built or requested until show().
     */
    public UsedStatisticsDialog(Context mContext, String addOutletCode) {
        this.mContext = mContext;
        this.mAddOutletCode = addOutletCode;
    }

    /**
     * Returns this so a caller can construct and show the dialog in one expression.
     */
    public UsedStatisticsDialog show() {
        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_used_statistics);
        mDialog.setTitle(R.string.title_get_used_statistics);
        mDialog.setCancelable(true);
        // Together with setCancelable, a back press or a touch outside the dialog cancels it and
        // reaches onCancel below.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(this);

        mRecyclerViewUsedStatistics = (RecyclerView) mDialog.findViewById(R.id.recycle_view_used_statistics);
        mRecyclerViewUsedStatistics.setLayoutManager(new LinearLayoutManager(mContext));
        mUsedStatisticsList = new ArrayList<Map<String, String>>();
        // The adapter is attached with an empty list first so the RecyclerView has an adapter
        // while the request is pending.
        mUsedStatisticsRecycleViewAdapter = new UsedStatisticsRecycleViewAdapter(mDialog, mContext, mUsedStatisticsList);
        mRecyclerViewUsedStatistics.setAdapter(mUsedStatisticsRecycleViewAdapter);

        mButtonClose = (Button)mDialog.findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(btnCloseOnClick);

        // Started after mDialog is assigned, so every callback can dismiss it.
        loadUsedStatistics(mDialog, mAddOutletCode);

        mDialog.show();
        return this;
    }

    private View.OnClickListener btnCloseOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
        }
    };

    /**
     * Cancel shares the close button's path: both end in dismiss().
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        mDialog.dismiss();
    }

    private void loadUsedStatistics(final Dialog dialog, String addOutletCode)
    {
        // The form sent has two entries: "action" names the server operation and "params" carries
        // a JSON string.
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD020_GetUsedStatistics");

        //Json Param
        JSONObject jsonObject = new JSONObject();
        try {
            // compCode is read from the application singleton at request time, not stored in this
            // dialog.
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("addOutletCode", addOutletCode);
            // The JSON object is serialized into one string field holding both compCode and
            // addOutletCode.
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance().makeStringRequest(
                    mContext,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                // getBoolean throws if "success" is absent or not a boolean, which
                                // lands in the JSON catch below and shows the parse-error alert.
                                boolean success = jsonObject.getBoolean("success");
                                if (success == true) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                                    // A fresh list is built because the adapter from show() still
                                    // holds the old empty one, which is why a new adapter is
                                    // created after the loop.
                                    mUsedStatisticsList = new ArrayList<Map<String, String>>();
                                    for(int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectUsedStatistics = jsonArray.getJSONObject(i);
                                        Map<String, String> usedStatisticsMap = new HashMap<String, String>();
                                        // optString returns a default instead of throwing, so a
                                        // row missing any of these twelve keys is still added; the
                                        // groups suffixed 1 and 2 each carry an item code and
                                        // total, used, unused and cross quantities, all kept as
                                        // text.
                                        usedStatisticsMap.put("addOutletCode", jsonObjectUsedStatistics.optString("addOutletCode"));
                                        usedStatisticsMap.put("addOutletName", jsonObjectUsedStatistics.optString("addOutletName"));
                                        usedStatisticsMap.put("itemCodeBf1", jsonObjectUsedStatistics.optString("itemCodeBf1"));
                                        usedStatisticsMap.put("totalQtyBf1", jsonObjectUsedStatistics.optString("totalQtyBf1"));
                                        usedStatisticsMap.put("usedQtyBf1", jsonObjectUsedStatistics.optString("usedQtyBf1"));
                                        usedStatisticsMap.put("unusedQtyBf1", jsonObjectUsedStatistics.optString("unusedQtyBf1"));
                                        usedStatisticsMap.put("crossQtyBf1", jsonObjectUsedStatistics.optString("crossQtyBf1"));
                                        usedStatisticsMap.put("itemCodeBf2", jsonObjectUsedStatistics.optString("itemCodeBf2"));
                                        usedStatisticsMap.put("totalQtyBf2", jsonObjectUsedStatistics.optString("totalQtyBf2"));
                                        usedStatisticsMap.put("usedQtyBf2", jsonObjectUsedStatistics.optString("usedQtyBf2"));
                                        usedStatisticsMap.put("unusedQtyBf2", jsonObjectUsedStatistics.optString("unusedQtyBf2"));
                                        usedStatisticsMap.put("crossQtyBf2", jsonObjectUsedStatistics.optString("crossQtyBf2"));
                                        mUsedStatisticsList.add(usedStatisticsMap);
                                    }

                                    // Re-finds the same RecyclerView through the dialog argument;
                                    // the LinearLayoutManager set in show() stays in place.
                                    mRecyclerViewUsedStatistics = (RecyclerView) dialog.findViewById(R.id.recycle_view_used_statistics);
                                    mUsedStatisticsRecycleViewAdapter = new UsedStatisticsRecycleViewAdapter(dialog, mContext, mUsedStatisticsList);
                                    mRecyclerViewUsedStatistics.setAdapter(mUsedStatisticsRecycleViewAdapter);
                                } else {
                                    // getString throws when "msg" is missing, which also falls to
                                    // the JSON catch below.
                                    String msg = jsonObject.getString("msg");
                                    new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_used_statistics), mContext.getResources().getString(R.string.msg_get_used_statistics_failed) + " " + msg);
                                    // Each failure the server reports closes the dialog instead of
                                    // leaving an empty list open.
                                    mDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_used_statistics), mContext.getResources().getString(R.string.msg_json_exception));
                                mDialog.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(REQUEST_TAG, error.getMessage(), error);
                            // The Volley error message is appended directly after the resource
                            // text.
                            new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_used_statistics), mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                            mDialog.dismiss();
                        }
                    },
                    mParams,
                    REQUEST_TAG);
        } catch (JSONException e) {
            // Reached only if building the params JSON fails; then no request is made and the
            // dialog stays open with its empty list.
            e.printStackTrace();
        }
    }
}
