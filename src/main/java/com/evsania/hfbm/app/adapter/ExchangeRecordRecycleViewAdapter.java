/*
 * Lists check records and lets the user void one through a server request. onBindViewHolder builds
 * each row's text from the CheckTO at that position. The void button shows only for records whose
 * AcDate flag and act status are both "Y". A click sends the company code and check sequence as
 * JSON to RequestController. On success it dismisses the dialog and has the fragment reload its
 * giveaway details, by QR code if the fragment's QR code text is non-empty and by RvNo otherwise.
 * Every failure path ends in a GenericAlertDialog.
 */
package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsania.hfbm.app.ControllerApplication;
import com.evsania.hfbm.app.PackageGiveawayActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.alert.GenericAlertDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.request.RequestController;
import com.evsania.hfbm.app.to.CheckItemTO;
import com.evsania.hfbm.app.to.CheckTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  異動紀錄 RecycleViewAdapter
 */
public class ExchangeRecordRecycleViewAdapter extends RecyclerView.Adapter<ExchangeRecordRecycleViewAdapter.ViewHolder> {

    /** 常數 */
    private static final String REQUEST_TAG = ExchangeRecordRecycleViewAdapter.class.getSimpleName();

    /** 類別變數 */
    private RecyclerView mRecyclerView;
    /**
     * Dialog that hosts this list; it is dismissed only after a successful void, so it stays open
     * when the void fails.
     */
    private Dialog mDialog;
    /**
     * Supplies the context and resources for every string, toast, alert and network request in
     * this adapter.
     */
    private PackageGiveawayActivity mPackageGiveawayActivity;
    /**
     * Read for its QR code text after a void to choose which reload to run, then told to reload.
     */
    private PackageGiveawayFragment mPackageGiveawayFragment;
    /**
     * Read by position in both binding and clicking; only getItemCount tolerates a null list, so
     * binding and clicking expect a non-null list.
     */
    private List<CheckTO> mCheckTOList;

    /** constructor */
    public ExchangeRecordRecycleViewAdapter(Dialog dialog, PackageGiveawayActivity packageGiveawayActivity, PackageGiveawayFragment packageGiveawayFragment, List<CheckTO> checkTOList) {
        this.mDialog = dialog;
        this.mPackageGiveawayActivity = packageGiveawayActivity;
        this.mPackageGiveawayFragment = packageGiveawayFragment;
        this.mCheckTOList = checkTOList;
    }

    /** 當 RecyclerView 需要一個新的 view 來呈現 item 時會呼叫此方法 */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用 Layout inflater to inflate item. (Recycle view item layout)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_exchange_record,
                parent, false);
        // Each holder finds its views once, so later binds only set text and visibility.
        return new ViewHolder(v);
    }

    /** 呈現 data 到 view 上 */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field is re-set on each bind, because a recycled holder still shows the values of
        // its previous row.
        holder.mTextViewAcDate.setText(mCheckTOList.get(position).getmAcDate());
        // Joins the outlet code, table, sub-table and open time; for example "A1", "5", "2" and
        // "12:00" give "A1/5-2/12:00".
        holder.mTextViewCheckInfo.setText(mCheckTOList.get(position).getmOutletAbrvCode() + "/" + mCheckTOList.get(position).getmTableNo() + "-" + mCheckTOList.get(position).getmTableSubNo() + "/" + mCheckTOList.get(position).getmOpenTime());
        // The act status is shown in brackets after the sequence, so "Seq : 001[Y]" marks a record
        // that can still be voided.
        holder.mTextViewCheckSeq.setText(mPackageGiveawayActivity.getResources().getString(R.string.lab_check_seq) + " : " + mCheckTOList.get(position).getmCheckSeq() + "[" + mCheckTOList.get(position).getmActStatus() + "]");

        // Starts empty, so a check with no items leaves the item text blank instead of keeping the
        // previous row's items.
        StringBuilder sbCheckItem = new StringBuilder("");
        // Assumes every CheckTO carries a non-null item list.
        List<CheckItemTO> checkItemTOList = mCheckTOList.get(position).getmCheckItemList();
        for (int i=0; i<checkItemTOList.size(); i++) {
            // The item count decides the format: with two items the text is "(1) Tea$50\n(2)
            // Cake$80\n", and with one item it is just "Tea$50", with no number and no newline.
            if (checkItemTOList.size() > 1) {
                sbCheckItem.append("(").append(i + 1).append(") ").append(checkItemTOList.get(i).getmItemName()).append("$").append(checkItemTOList.get(i).getmItemSalePrice()).append("\n");
            } else {
                sbCheckItem.append(checkItemTOList.get(i).getmItemName()).append("$").append(checkItemTOList.get(i).getmItemSalePrice());
            }
        }
        // Set even when empty, which clears item text left over from a recycled row.
        holder.mTextViewCheckItemList.setText(sbCheckItem.toString());

        // 參考AcDate來決定是否能夠執行作廢異動紀錄功能
        if ("Y".equals(mCheckTOList.get(position).getmIsAcDate()) && "Y".equals(mCheckTOList.get(position).getmActStatus())) {
            // A null AcDate flag or act status fails equals, so such records hide the button.
            holder.mBtnVoid.setVisibility(View.VISIBLE);
        } else {
            // A recycled holder may still show the button of the row it held before.
            holder.mBtnVoid.setVisibility(View.GONE);
        }
    }

    /** 回報 item 的數量 */
    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the RecyclerView draws nothing.
        return (mCheckTOList == null) ? 0 : mCheckTOList.size();
    }

    /** 粘附到 RecyclerView 時呼叫 */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /** Provide a direct reference to each of the views for a data item. */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /** 類別變數 */
        private TextView mTextViewAcDate;
        private TextView mTextViewCheckInfo;
        private TextView mTextViewCheckSeq;
        private TextView mTextViewCheckItemList;
        private Button mBtnVoid;

        /** constructor */
        public ViewHolder(View exchangeRecordRecycleView) {
            // The row view is passed to the base class so RecyclerView can track this holder's
            // position.
            super(exchangeRecordRecycleView);

            mTextViewAcDate = (TextView)exchangeRecordRecycleView.findViewById(R.id.txt_ac_date);
            mTextViewCheckInfo = (TextView)exchangeRecordRecycleView.findViewById(R.id.txt_check_info);
            mTextViewCheckSeq = (TextView)exchangeRecordRecycleView.findViewById(R.id.txt_check_seq);
            mTextViewCheckItemList = (TextView)exchangeRecordRecycleView.findViewById(R.id.txt_check_item_list);
            mBtnVoid = (Button) exchangeRecordRecycleView.findViewById(R.id.btn_void);
            // The holder itself handles clicks and looks up its record by getAdapterPosition at
            // click time, so the position is current when the click is handled.
            mBtnVoid.setOnClickListener(this);
        }

        /** 點選作廢異動紀錄 */
        @Override
        public void onClick(View view) {

            // 取得 checkSeq
            final String checkSeq = mCheckTOList.get(getAdapterPosition()).getmCheckSeq();

            // 建立引數
            Map<String, String> mParams = new HashMap<String, String>();

            // 建立 json 引數
            mParams.put("action", "HFBMD030_VoidExchangeRecord");
            // The server reads "action" to choose the operation and gets its arguments as this
            // JSON serialized into the "params" entry.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("compCode", ControllerApplication.getInstance().getCompCode());
                jsonObject.put("checkSeq", checkSeq);
                // Put only after both fields are added; a JSONException skips the request and
                // shows the outer alert.
                mParams.put("params", jsonObject.toString());

                // 呼叫 server 端作廢異動紀錄
                RequestController.getmInstance().makeStringRequest(mPackageGiveawayActivity,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // The response must be a JSON object with a boolean "success";
                                // non-JSON text or a missing key lands in the catch below.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean success = jsonObject.getBoolean("success");
                                    // A successful void changes the giveaway totals, so the
                                    // fragment reloads with an empty argument after the dialog
                                    // closes.
                                    if (success == true) { // 作廢異動紀錄成功
                                        // 顯示作廢異動紀錄成功訊息
                                        Toast.makeText(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.msg_void_exchange_record_successfully), Toast.LENGTH_SHORT).show();

                                        // 關閉dialog
                                        mDialog.dismiss();

                                        // 關閉後重新刷新卷條號碼(cardNo)/快速跳號(rvNo)的贈點應付贈送&決議贈點明細
                                        if (!"".equals(mPackageGiveawayFragment.getmTextViewQrCodeText())) { // 使用QrCode
                                            // 顯示贈點應付贈送&決議贈點明細
                                            mPackageGiveawayFragment.getGiveawayByQrCode("");
                                        } else { // 使用快速跳號
                                            // 顯示贈點應付贈送&決議贈點明細
                                            mPackageGiveawayFragment.getGiveawayByRvNo("");
                                        }

                                    } else { // 顯示 system log 訊息
                                        // The server's "msg" is appended to the failure text; if
                                        // it is missing, getString throws into the JSON alert.
                                        String msg = jsonObject.getString("msg");

                                        // A new alert dialog is created for each failure.
                                        new GenericAlertDialog().showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_void_exchange_record), mPackageGiveawayActivity.getResources().getString(R.string.msg_void_exchange_record_failed) + " " + msg);
                                    }
                                } catch (JSONException e) {
                                    // 顯示錯誤訊息
                                    new GenericAlertDialog().showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_void_exchange_record), mPackageGiveawayActivity.getResources().getString(R.string.msg_json_exception));
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Network or HTTP failures arrive here instead of onResponse; no
                            // dialog is closed and no reload happens.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // 顯示系統錯誤訊息
                                Log.e(REQUEST_TAG, error.getMessage(), error);
                                // The error message is appended directly after the response-error
                                // text, with no separator.
                                new GenericAlertDialog().showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_void_exchange_record), mPackageGiveawayActivity.getResources().getString(R.string.msg_response_error) + error.getMessage());
                            }
                        }, mParams, REQUEST_TAG);




            } catch (JSONException e) {
                // 顯示錯誤訊息
                new GenericAlertDialog().showAlert(mPackageGiveawayActivity, mPackageGiveawayActivity.getResources().getString(R.string.title_void_exchange_record), mPackageGiveawayActivity.getString(R.string.msg_json_exception));
            }
        }
    }
}
