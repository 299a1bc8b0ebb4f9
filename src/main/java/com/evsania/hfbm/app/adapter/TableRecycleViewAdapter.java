/*
 * Lists table numbers as buttons inside a dialog, and tapping one sends an exchange request for
 * the giveaway item fixed at construction, combined with the tapped table number. The request goes
 * through RequestController as a string request tagged with this class's simple name, with the
 * action name in one form parameter and a JSON body in another. On a success flag the adapter
 * shows a toast, dismisses the owning dialog and asks the fragment to reload its giveaway list,
 * choosing the QR code or rv number reload by whether an adec number was given. A failure flag,
 * unreadable JSON and transport errors each end in an alert instead.
 */
package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.request.RequestController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TableRecycleViewAdapter extends RecyclerView.Adapter<TableRecycleViewAdapter.ViewHolder> {

    private static final String REQUEST_TAG = TableRecycleViewAdapter.class.getSimpleName();
    private List<String> mTableList;
    private PackageGiveawayFragment mFragment;
    private Dialog mDialog;
    private Context mContext;
    private String mOutletCode;
    private String mShiftCode;
    private String mRvNo;
    private String mRvaddSeq;
    private String mAdtlSeq;
    private String mAdecNo;
    private RecyclerView mRecyclerView;

    /**
     * Every identifier is fixed for the adapter's lifetime, so every button in this list exchanges
     * the same item and the buttons differ only in table number.
     */
    public TableRecycleViewAdapter(PackageGiveawayFragment fragment, Dialog dialog, Context context,
                                   String outletCode, String shiftCode, String rvNo, String rvaddSeq,
                                   String adtlSeq, String adecNo, List<String> tableList) {
        mFragment = fragment;
        mDialog = dialog;
        mContext = context;
        mOutletCode = outletCode;
        mShiftCode = shiftCode;
        mRvNo = rvNo;
        mRvaddSeq = rvaddSeq;
        mAdtlSeq = adtlSeq;
        mAdecNo = adecNo;
        mTableList = tableList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_table, parent, false);
        return new ViewHolder(v);
    }

    // bind data
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 設定 row 資料
        holder.mBtnTable.setText(mTableList.get(position));
    }

    @Override
    public int getItemCount() {
        // One row, and so one button, per table string.
        return mTableList.size();
    }

    // View Holder 用來儲放「所有」顯示資料的 View
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Button mBtnTable;

        public ViewHolder(View tableRecycleView) {
            super(tableRecycleView);

            // Each holder listens on its own button and looks the position up at click time rather
            // than keeping it from binding.
            mBtnTable = (Button) tableRecycleView.findViewById(R.id.btn_table);
            mBtnTable.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // The table sent is the string bound at the holder's current adapter position, which
            // matches the button's label.
            final String tableNo = mTableList.get(getAdapterPosition());
            // Two form parameters are sent: "action" names the server operation and "params"
            // carries the JSON body as one string.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("action", "HFBMD030_ExchangePackageGiveaway");
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put can throw JSONException, so building the body and sending share one
            // try; if building fails, no request is made and only the JSON error alert is shown.
            try {
                // The company code comes from the application singleton, not from the constructor
                // arguments.
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("outletCode", mOutletCode);
                jsonObject.put("shiftCode", mShiftCode);
                jsonObject.put("rvNo", mRvNo);
                jsonObject.put("rvaddSeq", mRvaddSeq);
                jsonObject.put("adtlSeq", mAdtlSeq);
                jsonObject.put("adecNo", mAdecNo);
                jsonObject.put("tableNo", tableNo);
                // "isOpen" is always sent as "Y" from this adapter.
                jsonObject.put("isOpen", "Y");
                mParams.put("params", jsonObject.toString());

                // The request is asynchronous, so this method returns at once and one of the two
                // listeners below runs later with the reply.
                RequestController.getmInstance().makeStringRequest(mContext, new Response.Listener<String>() {
                                                                       @Override
                                                                       public void onResponse(String response) {
                                                                           try {
                                                                               // The reply must be a JSON object with a boolean
                                                                               // "success"; non-JSON text or a missing key throws
                                                                               // JSONException and ends in the JSON error alert.
                                                                               JSONObject jsonObject = new JSONObject(response);
                                                                               boolean success = jsonObject.getBoolean("success");
                                                                               if (success) {
                                                                                   Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_exchange_package_giveaway_successfully), Toast.LENGTH_SHORT).show();
                                                                                   // The dialog is dismissed only on success, so after
                                                                                   // a failure the table list stays open and another
                                                                                   // table can be picked.
                                                                                   mDialog.dismiss();
                                                                                   // A non-null, non-empty adec number selects the
                                                                                   // fragment's QR code reload and a null or empty one
                                                                                   // the rv number reload; both are passed an empty
                                                                                   // string.
                                                                                   if (mAdecNo != null && !"".equals(mAdecNo)) {
                                                                                       mFragment.getGiveawayByQrCode("");
                                                                                   } else {
                                                                                       mFragment.getGiveawayByRvNo("");
                                                                                   }

                                                                               } else {
                                                                                   // The server's "msg" is appended after the localized
                                                                                   // failure text with one space; a missing "msg"
                                                                                   // throws and falls through to the JSON error alert
                                                                                   // instead.
                                                                                   String msg = jsonObject.getString("msg");
                                                                                   (new GenericAlertDialog()).showAlert(mContext, mContext.getResources().getString(R.string.title_exchange_package_giveaway), mContext.getResources().getString(R.string.msg_exchange_package_giveaway_failed) + " " + msg);
                                                                               }
                                                                           } catch (JSONException e) {
                                                                               (new GenericAlertDialog()).showAlert(mContext, mContext.getResources().getString(R.string.title_exchange_package_giveaway), mContext.getResources().getString(R.string.msg_json_exception));
                                                                           }
                                                                       }
                                                                   },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley reports a failed request here, such as one with no reply
                                // or an error status; its message is logged and appended directly,
                                // with no separator, to the response error text.
                                Log.e(REQUEST_TAG, error.getMessage(), error);
                                (new GenericAlertDialog()).showAlert(mContext, mContext.getResources().getString(R.string.title_exchange_package_giveaway), mContext.getResources().getString(R.string.msg_response_error) + error.getMessage());
                            }
                        }, mParams, REQUEST_TAG);
            } catch (JSONException e) {
                (new GenericAlertDialog()).showAlert(mContext, mContext.getResources().getString(R.string.title_exchange_package_giveaway), mContext.getString(R.string.msg_json_exception));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }
}
