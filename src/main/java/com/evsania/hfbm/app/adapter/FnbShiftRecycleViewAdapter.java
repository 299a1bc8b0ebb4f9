package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evsania.hfbm.app.PackageGiveawayActivity;
import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.to.FnbShiftCodeTO;

import java.util.List;

/**
 *  fnb shift代碼 recycle view adapter
 */
public class FnbShiftRecycleViewAdapter extends RecyclerView.Adapter<FnbShiftRecycleViewAdapter.ViewHolder> {

    /** 類別變數 */
    private RecyclerView mRecyclerView;
    private Dialog mDialog;
    private Context mContext;
    /**
     * Outlet code chosen in the previous dialog. It is not shown in this list but is forwarded
     * together with the chosen shift.
     */
    private String mFnbOutletCode;
    private String mFnbShiftCode;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<FnbShiftCodeTO> mFnbShiftCodeTOList;

    /** constructor */
    public FnbShiftRecycleViewAdapter(Dialog dialog, Context context, String fnbOutletCode, List<FnbShiftCodeTO> fnbShiftCodeTOList) {
        this.mDialog = dialog;
        this.mContext = context;
        this.mFnbOutletCode = fnbOutletCode;
        this.mFnbShiftCodeTOList = fnbShiftCodeTOList;
    }

    /** 當 RecyclerView 需要一個新的 view 來呈現 item 時會呼叫此方法 */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用 Layout inflater to inflate item. (Recycle view item layout)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_fnb_shift,
                parent, false);
        return new ViewHolder(v);
    }

    /** 呈現 data 到 view 上 */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mBtnFnbShift.setText(mFnbShiftCodeTOList.get(position).getmShiftName());
    }

    /** 回報 item 的數量 */
    @Override
    public int getItemCount() {
        return mFnbShiftCodeTOList.size();
    }

    /** 粘附到 RecyclerView 時呼叫 */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     Provide a direct reference to each of the views for a data item.
     Used to cache the views within the item layout for fast access.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /** 類別變數 */
        private Button mBtnFnbShift;

        /** constructor */
        public ViewHolder(View fnbShiftRecycleView) {
            super(fnbShiftRecycleView);

            mBtnFnbShift = (Button) fnbShiftRecycleView.findViewById(R.id.btn_fnb_shift);
            mBtnFnbShift.setOnClickListener(this);
        }

        /** 選擇 fnb shift功能呼叫 HFBMD030 - 贈點贈送/處理 */
        @Override
        public void onClick(View view) {
            // 關閉選擇 fnb shift dialog
            mDialog.dismiss();
            // 取得 fnb shift
            mFnbShiftCode = mFnbShiftCodeTOList.get(getAdapterPosition()).getmShiftCode();
            // The toast reads "<shift label> : <shift name>".
            Toast.makeText(mContext, mContext.getResources().getString(R.string.lab_shift) + " : " + mFnbShiftCodeTOList.get(getAdapterPosition()).getmShiftName(), Toast.LENGTH_SHORT).show();
            // 選擇 fnb shift 功能呼叫 HFBMD030 - 贈點贈送/處理
            Intent intent = new Intent();
            // PackageGiveawayActivity must read the extras under the same keys, "fnbOutletCode"
            // and "fnbShiftCode".
            intent.setClass(mContext, PackageGiveawayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fnbOutletCode", mFnbOutletCode);
            bundle.putString("fnbShiftCode", mFnbShiftCode);
            intent.putExtras(bundle);
            // No FLAG_ACTIVITY_NEW_TASK is set, so mContext has to be an Activity context for this
            // start to work.
            mContext.startActivity(intent);
        }
    }
}
