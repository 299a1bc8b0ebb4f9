/*
 * Fetches the list of outlet codes for the current company from the server and shows them in a
 * dialog that cannot be cancelled by the user. show() builds the dialog, attaches a RecyclerView
 * with an adapter over an empty list, starts the request through loadAddOutlet and then displays
 * the dialog. When a successful reply arrives, its rows are converted into a new list and a new
 * adapter replaces the first one. A failed reply, unparseable JSON or a transport error shows an
 * alert and dismisses the dialog.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.AddOutletRecycleViewAdapter;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.Hhr0CodeTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOutletChooseDialog {

    /**
     * Used both as the log tag in the error listener and as the tag handed to the request
     * controller with the request.
     */
    private static final String REQUEST_TAG = AddOutletChooseDialog.class.getSimpleName();

    private final Context mContext;
    /**
     * Assigned on each call to show(), so the response listeners always dismiss the most recently
     * built dialog.
     */
    private Dialog mDialog;
    private RecyclerView mRecyclerViewAddOutlet;
    private AddOutletRecycleViewAdapter mAddOutletRecycleViewAdapter;
    /**
     * Replaced rather than cleared when data arrives, so the adapter built in show() keeps its own
     * empty list.
     */
    private List<Hhr0CodeTO> mHhr0CodeTOList;

    /************************************************Constructor Method************************************************/

    public AddOutletChooseDialog(Context context) {

        this.mContext = context;
    }

    /************************************************Public Method************************************************/

    public AddOutletChooseDialog show() {

        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_add_outlet_choose);

        mDialog.setTitle(R.string.title_choose_add_outlet);
        // Neither back press nor an outside touch closes the dialog, so the failure paths below
        // and whatever the adapter does with the dialog it receives are the ways it is closed.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mRecyclerViewAddOutlet = (RecyclerView) mDialog.findViewById(R.id.recycle_view_add_outlet);
        mRecyclerViewAddOutlet.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts empty so the RecyclerView has an adapter to draw while the request is still in
        // flight.
        mHhr0CodeTOList = new ArrayList<>();

        mAddOutletRecycleViewAdapter = new AddOutletRecycleViewAdapter(mDialog, mContext, mHhr0CodeTOList);
        mRecyclerViewAddOutlet.setAdapter(mAddOutletRecycleViewAdapter);

        // The request is only queued here; its listeners run after the reply, by which time the
        // dialog has already been shown.
        loadAddOutlet(mDialog);

        mDialog.show();

        return this;
    }

    /************************************************Private Method************************************************/

    private void loadAddOutlet(final Dialog dialog){

        // The "action" entry names the server operation and "params" carries the JSON body as a
        // string.
        Map<String,String> mParams = new HashMap<>();
        mParams.put("action","HFBMD020_GetAddOutlet");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
            // Asks only for codes of type OUTLET.
            jsonObject.put("codeType", "OUTLET");
            mParams.put("params", jsonObject.toString());

            RequestController.getmInstance().makeStringRequest(mContext,new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws JSONException when "success" is missing or not a
                        // boolean, which routes the reply to the JSON error alert.
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {

                            JSONArray jsonArray = jsonObject.getJSONArray("rows");

                            // A fresh list is filled, so the adapter from show() is not updated
                            // and has to be replaced below.
                            mHhr0CodeTOList = new ArrayList<>();

                            for(int i = 0; i < jsonArray.length(); i++){

                                JSONObject jsonObjectFloor = jsonArray.getJSONObject(i);

                                Hhr0CodeTO hhr0CodeTO = new Hhr0CodeTO();
                                // getString throws when any of these keys is absent, so one
                                // incomplete row makes the whole load fail with the JSON alert and
                                // no partial list is shown.
                                hhr0CodeTO.setCode(jsonObjectFloor.getString("code"));
                                hhr0CodeTO.setCodeName(jsonObjectFloor.getString("codeName"));
                                hhr0CodeTO.setCodeNameC(jsonObjectFloor.getString("codeNameC"));
                                hhr0CodeTO.setData1(jsonObjectFloor.getString("data1"));
                                hhr0CodeTO.setData2(jsonObjectFloor.getString("data2"));
                                hhr0CodeTO.setRemark(jsonObjectFloor.getString("remark"));

                                mHhr0CodeTOList.add(hhr0CodeTO);
                            }

                            // Looks the view up again on the dialog passed in, which is the one
                            // show() built before starting this request.
                            mRecyclerViewAddOutlet = (RecyclerView) dialog.findViewById(R.id.recycle_view_add_outlet);
                            mAddOutletRecycleViewAdapter = new AddOutletRecycleViewAdapter(dialog, mContext, mHhr0CodeTOList);
                            mRecyclerViewAddOutlet.setAdapter(mAddOutletRecycleViewAdapter);

                        } else {
                            // The server message is appended after a space to the localized
                            // failure text, for example a failure text followed by " " and the
                            // returned msg.
                            String msg = jsonObject.getString("msg");
                            new GenericAlertDialog()
                                    .showAlert(mContext, mContext.getResources().getString(R.string.title_get_add_outlet),
                                            mContext.getResources().getString(R.string.msg_get_add_outlet_failed) + " " + msg);
                            mDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        new GenericAlertDialog()
                                .showAlert(mContext, mContext.getResources().getString(R.string.title_get_add_outlet),
                                        mContext.getResources().getString(R.string.msg_json_exception));
                        mDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The Volley error is logged with its stack trace before the user is told.
                    Log.e(REQUEST_TAG, error.getMessage(), error);
                    new GenericAlertDialog()
                            .showAlert(mContext, mContext.getResources().getString(R.string.title_get_add_outlet),
                                    mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                    mDialog.dismiss();
                }
            },mParams,REQUEST_TAG);
        } catch (JSONException e) {
            // If the request parameters cannot be built, no request is sent and the dialog stays
            // open with its empty list.
            e.printStackTrace();
        }

    }

}
