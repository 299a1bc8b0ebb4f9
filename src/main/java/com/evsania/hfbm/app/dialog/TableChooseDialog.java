/*
 * Shows a dialog with a six-column grid of table numbers that it fetches from the server for one
 * outlet and record number, and that the user cannot close by back press or an outside touch.
 * show() sizes the dialog to 95% of the screen and attaches an adapter over an empty list. It
 * wires the Close button, starts the request and then shows the dialog. On success the listener
 * rebuilds the list and swaps in a new adapter carrying the fragment and all stored identifiers.
 * On a failure flag, bad JSON or a network error it alerts and dismisses.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.TableRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.request.RequestController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableChooseDialog {
    private static final String REQUEST_TAG = TableChooseDialog.class.getSimpleName();

    private final Context mContext;

    private String mOutletCode;
    private String mShiftCode;
    private String mRvNo;
    private String mRvaddSeq;
    /**
     * Not sent to the server; like mShiftCode, mRvaddSeq and mAdecNo, it is only passed on to the
     * adapter.
     */
    private String mAdtlSeq;
    private String mAdecNo;

    private Dialog mDialog;
    private RecyclerView mRecyclerViewTable;
    private TableRecycleViewAdapter mTableRecycleViewAdapter;
    private Button mButtonClose;
    private List<String> mTableList;
    private PackageGiveawayFragment mFragment;

    /**
     * Only the outlet code and rvNo reach the request, together with the company code; the other
     * values travel to the adapter with the dialog.
     */
    public TableChooseDialog(PackageGiveawayFragment fragment, Context context, String outletCode, String shiftCode, String rvNo, String rvaddSeq, String adtlSeq, String adecNo) {
        this.mFragment = fragment;
        this.mContext = context;
        this.mOutletCode = outletCode;
        this.mShiftCode = shiftCode;
        this.mRvNo = rvNo;
        this.mRvaddSeq = rvaddSeq;
        this.mAdtlSeq = adtlSeq;
        this.mAdecNo = adecNo;
    }

    public TableChooseDialog show() {
        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_table_choose);
        // A 95% share of each display dimension; for example, 800x1280 gives 760x1216.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
        mDialog.getWindow().setLayout(width, height);
        mDialog.setTitle(R.string.title_choose_table);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mRecyclerViewTable = (RecyclerView) mDialog.findViewById(R.id.recycle_view_table);
        // Six tables per row, so 14 tables fill rows of 6, 6 and 2.
        mRecyclerViewTable.setLayoutManager(new GridLayoutManager(mContext, 6));
        mTableList = new ArrayList<String>();
        // A placeholder over an empty list while the request runs; the response listener replaces
        // this adapter instead of filling the list.
        mTableRecycleViewAdapter = new TableRecycleViewAdapter(mFragment, mDialog, mContext, mOutletCode, mShiftCode, mRvNo, mRvaddSeq, mAdtlSeq, mAdecNo, mTableList);
        mRecyclerViewTable.setAdapter(mTableRecycleViewAdapter);
        // This dialog's close button has its own id, btn_table_choose_close, which must exist in
        // dialog_table_choose.
        mButtonClose = (Button) mDialog.findViewById(R.id.btn_table_choose_close);
        mButtonClose.setOnClickListener(btnCloseOnClick);
        // Queued before show(), so the grid starts empty until the response listener runs.
        loadTable(mDialog);
        mDialog.show();
        return this;
    }

    private View.OnClickListener btnCloseOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    };

    /**
     * The dialog argument is the one show() just created, so the lookups through dialog and the
     * uses of mDialog reach the same object.
     */
    private void loadTable(final Dialog dialog) {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("action", "HFBMD030_GetTable");
        JSONObject jsonObject = new JSONObject();
        try {
            // The server receives the company code, rvNo and outletCode, serialized into the
            // single "params" string.
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("rvNo", this.mRvNo);
            jsonObject.put("outletCode", this.mOutletCode);
            mParams.put("params", jsonObject.toString());
            RequestController.getmInstance().makeStringRequest(mContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            // Each row must carry "tableNo"; for example, rows
                            // [{"tableNo":"T1"},{"tableNo":"T2"}] become the list ["T1","T2"],
                            // shown in that order.
                            mTableList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectTable = jsonArray.getJSONObject(i);
                                mTableList.add(jsonObjectTable.getString("tableNo"));
                            }
                            mRecyclerViewTable = (RecyclerView) dialog.findViewById(R.id.recycle_view_table);
                            // A new adapter is built because the list reference changed, and the
                            // placeholder adapter still holds the old empty list.
                            mTableRecycleViewAdapter = new TableRecycleViewAdapter(mFragment, mDialog, mContext, mOutletCode, mShiftCode, mRvNo, mRvaddSeq, mAdtlSeq, mAdecNo, mTableList);
                            mRecyclerViewTable.setAdapter(mTableRecycleViewAdapter);
                        } else {
                            // If a failure response has no "msg", the JSON-error alert below is
                            // shown instead.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_table), mContext.getResources().getString(R.string.msg_get_table_failed) + " " + msg);
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // Any missing key or malformed body ends here, and no partial table list
                        // is displayed.
                        new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_table), mContext.getResources().getString(R.string.msg_json_exception));
                        mDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport or HTTP failure: the message is logged with the stack, appended to
                    // the alert text and the dialog is dismissed.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog().showAlert(mContext, mContext.getResources().getString(R.string.title_get_table), mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                    mDialog.dismiss();
                }
            }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // Reached only while building the parameters; then no request is sent and the dialog
            // stays open with an empty grid and a working Close button.
            e.printStackTrace();
        }
    }
}
