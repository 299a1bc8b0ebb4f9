/*
 * Shows a dialog with a two-column grid of F&B shifts that it fetches from the server, and that
 * the user cannot close by back press or an outside touch. show() builds the dialog and attaches
 * an adapter over an empty list. It then starts the asynchronous request and shows the dialog. On
 * a successful response the listener builds a new list and swaps in a new adapter. If the response
 * flags failure, has malformed JSON or fails on the network, it shows an alert and dismisses the
 * dialog. The request sends only the company code; the outlet code is only handed to each adapter
 * instance.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.FnbShiftRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.FnbShiftCodeTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FnbShiftChooseDialog {
    private static final String REQUEST_TAG = FnbShiftChooseDialog.class.getSimpleName();

    private final Context mContext;

    private Dialog mDialog;
    private RecyclerView mRecyclerViewFnbShift;
    private FnbShiftRecycleViewAdapter mFnbShiftRecycleViewAdapter;
    /**
     * Not part of the shift request; it is only forwarded to the adapters created in show() and in
     * the response listener.
     */
    private String mFnbOutletCode;
    private List<FnbShiftCodeTO> mFnbShiftCodeTOList;

    public FnbShiftChooseDialog(final Context context, final String fnbOutletCode) {
        this.mContext = context;
        this.mFnbOutletCode = fnbOutletCode;
    }

    /**
     * Each call creates a new Dialog and issues a new request, and returns this so a caller can
     * keep the instance in one expression.
     */
    public FnbShiftChooseDialog show() {
        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_fnb_shift_choose);
        mDialog.setTitle(R.string.title_choose_fnb_shift);
        // This class has no close button and calls dismiss only on failure paths, so the shown
        // code never closes the dialog after a successful load.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mRecyclerViewFnbShift = (RecyclerView) mDialog.findViewById(R.id.recycle_view_fnb_shift);
        mRecyclerViewFnbShift.setLayoutManager(new GridLayoutManager(mContext, 2));
        mFnbShiftCodeTOList = new ArrayList<FnbShiftCodeTO>();
        // A placeholder adapter over an empty list, so the grid has an adapter while the request
        // is in flight; the listener replaces it rather than filling this list.
        mFnbShiftRecycleViewAdapter = new FnbShiftRecycleViewAdapter(mDialog, mContext, mFnbOutletCode, mFnbShiftCodeTOList);
        mRecyclerViewFnbShift.setAdapter(mFnbShiftRecycleViewAdapter);
        // The request is queued before show() and answered later through the listeners, so the
        // dialog first appears with an empty grid.
        loadFnbShift(mDialog);
        mDialog.show();
        return this;
    }

    private void loadFnbShift(final Dialog dialog) {
        Map<String, String> mParams = new HashMap<String, String>();
        // The action names the server operation, and the "params" entry carries its arguments as
        // one JSON string.
        mParams.put("action", "HFBMD030_GetFnbShift");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            mParams.put("params", jsonObject.toString());
            RequestController.getmInstance().makeStringRequest(mContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            // A fresh list is built, so the placeholder adapter's list stays
                            // empty; this is why a new adapter is built below instead of notifying
                            // the old one. For example, rows [{"shiftCode":"A","shiftName":"Day"}]
                            // yield one item with code A and name Day.
                            mFnbShiftCodeTOList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectShift = jsonArray.getJSONObject(i);
                                FnbShiftCodeTO fnbShiftCodeTO = new FnbShiftCodeTO();
                                // getString throws JSONException when a key is missing, which
                                // sends the whole response to the JSON-error alert below, and no
                                // partial list is shown.
                                fnbShiftCodeTO.setmShiftCode(jsonObjectShift.getString("shiftCode"));
                                fnbShiftCodeTO.setmShiftName(jsonObjectShift.getString("shiftName"));
                                mFnbShiftCodeTOList.add(fnbShiftCodeTO);
                            }
                            // This is the same view found in show(), looked up again from the
                            // dialog passed to loadFnbShift.
                            mRecyclerViewFnbShift = (RecyclerView) dialog.findViewById(R.id.recycle_view_fnb_shift);
                            mFnbShiftRecycleViewAdapter = new FnbShiftRecycleViewAdapter(dialog, mContext, mFnbOutletCode, mFnbShiftCodeTOList);
                            mRecyclerViewFnbShift.setAdapter(mFnbShiftRecycleViewAdapter);
                        } else {
                            // If the failure response has no "msg", this throws and the generic
                            // JSON-error alert is shown instead.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_shift), mContext.getResources().getString(R.string.msg_get_fnb_shift_failed) + " " + msg);
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_shift), mContext.getResources().getString(R.string.msg_json_exception));
                        mDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers transport and HTTP errors: the message is logged, appended to the
                    // alert text, and the dialog is dismissed.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_shift), mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                    mDialog.dismiss();
                }
            }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Only reached while building the parameters; in that case no request is sent and the
            // dialog stays open with its empty grid.
            e.printStackTrace();
        }
    }
}
