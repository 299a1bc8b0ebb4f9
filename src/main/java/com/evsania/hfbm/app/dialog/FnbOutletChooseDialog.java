/*
 * Fetches the company's food and beverage outlets and shows them as a two-column grid in a dialog
 * that cannot be cancelled by the user. show() builds the dialog at 95% of screen width with
 * content height, binds a RecyclerView to an adapter over an empty list, calls loadFnbOutlet and
 * shows the dialog. When the server replies with success, its rows become FnbOutletCodeTO objects
 * and a new adapter replaces the empty one. Any failure path shows an alert and dismisses the
 * dialog.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.FnbOutletRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.FnbOutletCodeTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FnbOutletChooseDialog {

    /**
     * Serves as the log tag and as the request tag passed to the request controller.
     */
    private static final String REQUEST_TAG = FnbOutletChooseDialog.class.getSimpleName();

    private final Context mContext;
    /**
     * Reassigned by every show() call, and the response listeners dismiss whichever dialog it
     * holds.
     */
    private Dialog mDialog;
    private RecyclerView mRecyclerViewFnbOutlet;
    private FnbOutletRecycleViewAdapter mFnbOutletRecycleViewAdapter;
    /**
     * Replaced with a new list when data arrives, so the initial adapter keeps the empty one.
     */
    private List<FnbOutletCodeTO> mFnbOutletCodeTOList;

    /************************************************Constructor Method************************************************/

    public FnbOutletChooseDialog(Context context) {

        this.mContext = context;
    }

    /************************************************Public Method************************************************/

    public FnbOutletChooseDialog show() {

        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_fnb_outlet_choose);

        // Only the width is fixed, at 95% of the screen truncated to an int; for example 720
        // pixels gives 684, while the height follows the content.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Uses the same title resource as the add-outlet chooser.
        mDialog.setTitle(R.string.title_choose_add_outlet);
        // The dialog ignores back press and outside touches, so it closes only through the failure
        // paths here or through the adapter that receives it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mRecyclerViewFnbOutlet = (RecyclerView) mDialog.findViewById(R.id.recycle_view_fnb_outlet);
        // Lays the outlets out in two columns, filling row by row.
        mRecyclerViewFnbOutlet.setLayoutManager(new GridLayoutManager(mContext,2));

        mFnbOutletCodeTOList = new ArrayList<>();

        mFnbOutletRecycleViewAdapter = new FnbOutletRecycleViewAdapter(mDialog, mContext, mFnbOutletCodeTOList);
        mRecyclerViewFnbOutlet.setAdapter(mFnbOutletRecycleViewAdapter);

        // Queues the request before the dialog is shown; the grid stays empty until the reply is
        // handled.
        loadFnbOutlet(mDialog);

        mDialog.show();

        return this;
    }

    /************************************************Private Method************************************************/

    private void loadFnbOutlet(final Dialog dialog) {

        Map<String, String> mParams = new HashMap<>();
        // Only the company code is sent, with no code type or other filter.
        mParams.put("action", "HFBMD030_GetFnbOutlet");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance().makeStringRequest(mContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-boolean "success" throws and is reported through the
                        // JSON error alert.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {

                            JSONArray jsonArray = jsonObject.getJSONArray("rows");

                            mFnbOutletCodeTOList = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObjectOutlet = jsonArray.getJSONObject(i);

                                FnbOutletCodeTO fnbOutletCodeTO = new FnbOutletCodeTO();
                                // getString throws on any missing key, so a single incomplete row
                                // discards the whole reply and shows the JSON alert instead of a
                                // partial grid.
                                fnbOutletCodeTO.setmDeptCode(jsonObjectOutlet.getString("deptCode"));
                                fnbOutletCodeTO.setmOutletCode(jsonObjectOutlet.getString("outletCode"));
                                fnbOutletCodeTO.setmOutletAbrvCode(jsonObjectOutlet.getString("outletAbrvCode"));
                                fnbOutletCodeTO.setmOutletName(jsonObjectOutlet.getString("outletName"));

                                mFnbOutletCodeTOList.add(fnbOutletCodeTO);
                            }

                            // The view is looked up again on the dialog passed in, and the adapter
                            // is rebuilt because a new list object was created.
                            mRecyclerViewFnbOutlet = (RecyclerView) dialog.findViewById(R.id.recycle_view_fnb_outlet);
                            mFnbOutletRecycleViewAdapter = new FnbOutletRecycleViewAdapter(dialog, mContext, mFnbOutletCodeTOList);
                            mRecyclerViewFnbOutlet.setAdapter(mFnbOutletRecycleViewAdapter);

                        } else {
                            // The server's msg is appended after a space to the localized failure
                            // text.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog()
                                    .showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_outlet),
                                            mContext.getResources().getString(R.string.msg_get_fnb_outlet_failed) + " " + msg);
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog()
                                .showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_outlet),
                                        mContext.getResources().getString(R.string.msg_json_exception));
                        mDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The Volley error is logged with its stack trace, and its message is appended
                    // to the alert text without a separator.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog()
                            .showAlert(mContext, mContext.getResources().getString(R.string.title_get_fnb_outlet),
                                    mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                    mDialog.dismiss();
                }
            }, mParams, REQUEST_TAG);
        } catch (JSONException e) {
            // When building the parameters fails, no request is made and the dialog stays open
            // with an empty grid.
            e.printStackTrace();
        }

    }
}
