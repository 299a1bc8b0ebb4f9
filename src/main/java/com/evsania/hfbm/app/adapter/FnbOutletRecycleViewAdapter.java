package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.dialog.FnbShiftChooseDialog;
import com.evsania.hfbm.app.to.FnbOutletCodeTO;

import java.util.List;

/**
 *  fnb outlet代碼 recycle view adapter
 */
public class FnbOutletRecycleViewAdapter extends RecyclerView.Adapter<FnbOutletRecycleViewAdapter.ViewHolder> {

    /** 類別變數 */
    private String mFnbOutletCode;
    private RecyclerView mRecyclerView;
    private Dialog mDialog;
    private Context mContext;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<FnbOutletCodeTO> mFnbOutletCodeTOList;

    /** constructor */
    public FnbOutletRecycleViewAdapter(Dialog dialog, Context context, List<FnbOutletCodeTO> fnbOutletCodeTOList) {
        this.mDialog = dialog;
        this.mContext = context;
        this.mFnbOutletCodeTOList = fnbOutletCodeTOList;
    }

    /** 當 RecyclerView 需要一個新的 view 來呈現 item 時會呼叫此方法 */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用 Layout inflater to inflate item. (Recycle view item layout)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_fnb_outlet,
                parent, false);
        return new ViewHolder(v);
    }

    /** 呈現 data 到 view 上 */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The label is abbreviation and name joined by a dash, e.g. "A1-Lobby".
        holder.mBtnFnbOutlet.setText(mFnbOutletCodeTOList.get(position).getmOutletAbrvCode() + "-" + mFnbOutletCodeTOList.get(position).getmOutletName());
    }

    /** 回報 item 的數量 */
    @Override
    public int getItemCount() {
        return mFnbOutletCodeTOList.size();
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
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /** 類別變數 */
        private Button mBtnFnbOutlet;

        /** constructor */
        public ViewHolder(View fnbOutletRecycleView) {
            super(fnbOutletRecycleView);

            mBtnFnbOutlet = (Button)fnbOutletRecycleView.findViewById(R.id.btn_fnb_outlet);
            mBtnFnbOutlet.setOnClickListener(this);
        }

        /** 選擇 fnb outlet */
        @Override
        public void onClick(View view) {
            // 關閉選擇 fnb outlet dialog
            mDialog.dismiss();
            // 取得 fnb outlet
            mFnbOutletCode = mFnbOutletCodeTOList.get(getAdapterPosition()).getmOutletCode();
            // The outlet dialog is dismissed before the code is read. mFnbOutletCode keeps the
            // last chosen outlet and is handed to the shift chooser opened next.
            Toast.makeText(mContext, mFnbOutletCodeTOList.get(getAdapterPosition()).getmOutletName(), Toast.LENGTH_SHORT).show();
            // 打開選擇 fnb shift dialog
            FnbShiftChooseDialog fnbShiftChooseDialog = new FnbShiftChooseDialog(mContext, mFnbOutletCode);
            // Selection continues in a chained dialog, and the shift chooser carries the outlet
            // code forward.
            fnbShiftChooseDialog.show();
        }
    }
}
