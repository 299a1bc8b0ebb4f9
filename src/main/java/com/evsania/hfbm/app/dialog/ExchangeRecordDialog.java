/*
 * Shows the exchange records of a given rvNo in a large dialog that the user can close with the
 * back key, an outside touch or a Close button. show() sizes and configures the dialog, binds a
 * RecyclerView to an empty-list adapter and calls loadExchangeRecord, which posts the company code
 * and rvNo to the server. The reply's rows become CheckTO objects, each with an optional nested
 * list of CheckItemTO lines, and a new adapter over them replaces the empty one. The activity,
 * fragment and dialog are all handed to that adapter. Server failures, bad JSON and transport
 * errors each show an alert and dismiss the dialog.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.PackageGiveawayActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.ExchangeRecordRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.CheckItemTO;
import com.evsania.hfbm.app.to.CheckTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the cancel listener so that cancelling the dialog dismisses it.
 */
public class ExchangeRecordDialog implements DialogInterface.OnCancelListener {

    private static final String REQUEST_TAG = ExchangeRecordDialog.class.getSimpleName();

    private final PackageGiveawayActivity mPackageGiveawayActivity;
    private final PackageGiveawayFragment mPackageGiveawayFragment;
    /**
     * Set once in the constructor and sent unchanged as the rvNo request parameter when show()
     * runs.
     */
    private String mRvNo;
    private Dialog mDialog;
    private RecyclerView mRecyclerViewExchangeRecord;
    private Button mButtonClose;
    private ExchangeRecordRecycleViewAdapter mExchangeRecordRecycleViewAdapter;
    /**
     * Replaced with a new list when the reply arrives, never filled in place.
     */
    private List<CheckTO> mCheckTOList;

    /************************************************Constructor Method************************************************/

    public ExchangeRecordDialog(PackageGiveawayActivity packageGiveawayActivity,
                                PackageGiveawayFragment packageGiveawayFragment,
                                String rvNo) {

        this.mPackageGiveawayActivity = packageGiveawayActivity;
        this.mPackageGiveawayFragment = packageGiveawayFragment;
        this.mRvNo = rvNo;
    }

    /************************************************Override Method************************************************/

    @Override
    public void onCancel(DialogInterface dialog) {

        // Runs when the dialog is cancelled by back press or outside touch, because show()
        // registers this object with setOnCancelListener.
        mDialog.dismiss();
    }

    /************************************************Public Method************************************************/

    public ExchangeRecordDialog show(){

        mDialog = new Dialog(mPackageGiveawayActivity, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_exchange_record);

        // The window is sized to 95% of the screen in each direction, truncated by the int cast;
        // on a 1080 by 1920 pixel display this gives 1026 by 1824.
        int width = (int) (mPackageGiveawayActivity.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mPackageGiveawayActivity.getResources().getDisplayMetrics().heightPixels * 0.95);
        // Called after setContentView so the layout is applied to the window that holds the
        // inflated content.
        mDialog.getWindow().setLayout(width, height);

        mDialog.setTitle(R.string.title_get_exchange_record);

        // Unlike the outlet choosers, this dialog may be cancelled, and onCancel handles that
        // event.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(this);

        mRecyclerViewExchangeRecord = (RecyclerView) mDialog.findViewById(R.id.recycle_view_exchange_record);
        mRecyclerViewExchangeRecord.setLayoutManager(new LinearLayoutManager(mPackageGiveawayActivity));
        // Empty until the server replies so the list can be drawn while loading.
        mCheckTOList = new ArrayList<>();

        mExchangeRecordRecycleViewAdapter = new ExchangeRecordRecycleViewAdapter(mDialog, mPackageGiveawayActivity,
                mPackageGiveawayFragment, mCheckTOList);
        mRecyclerViewExchangeRecord.setAdapter(mExchangeRecordRecycleViewAdapter);

        mButtonClose = (Button) mDialog.findViewById(R.id.btn_close);
        // btnCloseOnClick is an instance field initializer, so it is already set when show() runs.
        mButtonClose.setOnClickListener(btnCloseOnClick);

        // Only queues the request; records appear later when the success branch installs a new
        // adapter.
        loadExchangeRecord(mDialog, mRvNo);

        mDialog.show();

        return this;
    }

    /************************************************Private Method************************************************/

    private void loadExchangeRecord(final Dialog dialog, String rvNo) {


        Map<String, String> mParams = new HashMap<>();
        // The action selects the server operation, while params carries the company code and rvNo
        // as a JSON string.
        mParams.put("action", "HFBMD030_GetExchangeRecord");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            jsonObject.put("rvNo", rvNo);
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance().makeStringRequest(mPackageGiveawayActivity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "success", "rows" and "msg" are read with get methods, so if they are
                        // missing the JSON error path is taken.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {

                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            mCheckTOList = new ArrayList<CheckTO>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectCheck = jsonArray.getJSONObject(i);
                                CheckTO checkTO = new CheckTO();
                                // Row fields use opt methods, so a missing key gives a default
                                // instead of an exception: optString returns an empty value, and
                                // optDouble gives NaN for a missing sales total.
                                checkTO.setmRvNo(jsonObjectCheck.optString("rvNo"));
                                checkTO.setmCheckSeq(jsonObjectCheck.optString("checkSeq"));
                                checkTO.setmOutletAbrvCode(jsonObjectCheck.optString("outletAbrvCode"));
                                checkTO.setmAcDate(jsonObjectCheck.optString("acDate"));
                                checkTO.setmTableNo(jsonObjectCheck.optString("tableNo"));
                                checkTO.setmTableSubNo(jsonObjectCheck.optString("tableSubNo"));
                                checkTO.setmActStatus(jsonObjectCheck.optString("actStatus"));
                                checkTO.setmOpenTime(jsonObjectCheck.optString("openTime"));
                                checkTO.setmCloseTime(jsonObjectCheck.optString("closeTime"));
                                checkTO.setmCheckTtlSales(jsonObjectCheck.optDouble("checkTtlSales"));
                                checkTO.setmIsAcDate(jsonObjectCheck.optString("isAcDate"));

                                // optJSONArray returns null when checkItemList is absent or not an
                                // array, in which case the item list is never set on this CheckTO.
                                if (jsonObjectCheck.optJSONArray("checkItemList") != null) {
                                    JSONArray jsonArrayCheckItem = jsonObjectCheck.getJSONArray("checkItemList");
                                    List<CheckItemTO> mCheckItemTOList = new ArrayList<CheckItemTO>();
                                    for (int j = 0; j < jsonArrayCheckItem.length(); j++) {
                                        JSONObject jsonObjectCheckItem = jsonArrayCheckItem.getJSONObject(j);
                                        CheckItemTO checkItemTO = new CheckItemTO();
                                        // optInt gives 0 when entno is missing, and the amount
                                        // fields below default to NaN the same way checkTtlSales
                                        // does.
                                        checkItemTO.setmEntno(jsonObjectCheckItem.optInt("entno"));
                                        checkItemTO.setmItemCode(jsonObjectCheckItem.optString("itemCode"));
                                        checkItemTO.setmItemMesure(jsonObjectCheckItem.optString("itemMesure"));
                                        checkItemTO.setmItemName(jsonObjectCheckItem.optString("itemName"));
                                        checkItemTO.setmAdecNo(jsonObjectCheckItem.optString("adecNo"));
                                        checkItemTO.setmItemSalePrice(jsonObjectCheckItem.optDouble("itemSalePrice"));
                                        checkItemTO.setmTaxAmt(jsonObjectCheckItem.optDouble("taxAmt"));
                                        checkItemTO.setmSrvcAmt(jsonObjectCheckItem.optDouble("srvcAmt"));
                                        checkItemTO.setmTtlAmt(jsonObjectCheckItem.optDouble("ttlAmt"));

                                        mCheckItemTOList.add(checkItemTO);
                                    }

                                    // Each check keeps its own item list, built only from its own
                                    // checkItemList array.
                                    checkTO.setmCheckItemList(mCheckItemTOList);
                                }

                                mCheckTOList.add(checkTO);
                            }

                            // The view is looked up on the dialog passed in, and a new adapter is
                            // built because the list object has changed.
                            mRecyclerViewExchangeRecord = (RecyclerView) dialog.findViewById(R.id.recycle_view_exchange_record);
                            mExchangeRecordRecycleViewAdapter = new ExchangeRecordRecycleViewAdapter(dialog, mPackageGiveawayActivity,
                                    mPackageGiveawayFragment, mCheckTOList);
                            mRecyclerViewExchangeRecord.setAdapter(mExchangeRecordRecycleViewAdapter);

                        } else {
                            // The server message is appended after a space to the localized
                            // failure text.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog()
                                    .showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_get_exchange_record),
                                            mPackageGiveawayActivity.getResources().getString(R.string.msg_get_exchange_record_failed) + " " + msg);
                            // Dismisses the dialog currently held in the field, which is the one
                            // show() created for this request.
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog()
                                .showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_get_exchange_record),
                                        mPackageGiveawayActivity.getResources().getString(R.string.msg_json_exception));
                        mDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The error is logged with its stack trace, and its message is then appended
                    // directly to the localized response-error text.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog()
                            .showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_get_exchange_record),
                                    mPackageGiveawayActivity.getResources().getString(R.string.msg_response_error) + error.getMessage());
                    mDialog.dismiss();
                }
            }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // A failure while building the parameters sends no request and leaves the dialog open
            // with an empty list.
            e.printStackTrace();
        }
    }



    /************************************************InnerClass************************************************/

    private View.OnClickListener btnCloseOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mDialog.dismiss();
        }
    };
}
