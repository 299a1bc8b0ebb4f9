package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.dialog.TableChooseDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.to.GiveawayFbTO;

import java.util.List;

/**
 *  贈點應付贈送&決議贈點明細
 */
public class PackageGiveawayFbRecycleViewAdapter extends RecyclerView.Adapter<PackageGiveawayFbRecycleViewAdapter.ViewHolder> {

    /** 常數 */
    private static final String REQUEST_TAG = PackageGiveawayFbRecycleViewAdapter.class.getSimpleName();

    /** 類別變數 */
    private RecyclerView mRecyclerView;
    private PackageGiveawayFragment mFragment;
    private Dialog mDialog;
    private Context mContext;
    private String mOutletCode;
    private String mShiftCode;
    private String mRvNo;
    private String mRvaddSeq;
    /**
     * Outlet, shift, rvNo, rvaddSeq and adecNo are fixed for the whole list and passed unchanged
     * to TableChooseDialog.
     */
    private String mAdecNo;
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    private List<GiveawayFbTO> mGiveawayFbTOList;

    /** constructor */
    public PackageGiveawayFbRecycleViewAdapter(PackageGiveawayFragment fragment, Dialog dialog, Context context, String outletCode, String shiftCode, String rvNo, String rvaddSeq, String adecNo, List<GiveawayFbTO> giveawayFbTOList) {
        this.mFragment = fragment;
        this.mDialog = dialog;
        this.mContext = context;
        this.mOutletCode = outletCode;
        this.mShiftCode = shiftCode;
        this.mRvNo = rvNo;
        this.mRvaddSeq = rvaddSeq;
        this.mAdecNo = adecNo;
        this.mGiveawayFbTOList = giveawayFbTOList;
    }

    /** 當 RecyclerView 需要一個新的 view 來呈現 item 時會呼叫此方法 */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用 Layout inflater to inflate item. (Recycle view item layout)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_package_giveaway_fb,
                parent, false);
        return new ViewHolder(v);
    }

    /** 呈現 data 到 view 上 */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The button shows only the item name. The item's seq is read on click.
        holder.mBtnPackageGiveawayFb.setText(mGiveawayFbTOList.get(position).getmItemName());
    }

    /** 回報 item 的數量 */
    @Override
    public int getItemCount() {
        return mGiveawayFbTOList.size();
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
        private Button mBtnPackageGiveawayFb;

        /** constructor */
        public ViewHolder(View packageGiveawayFbRecycleView) {
            super(packageGiveawayFbRecycleView);

            mBtnPackageGiveawayFb = (Button)packageGiveawayFbRecycleView.findViewById(R.id.btn_package_giveaway_fb);
            mBtnPackageGiveawayFb.setOnClickListener(this);
        }

        /** 選擇贈點種類 */
        @Override
        public void onClick(View view) {
            // 取得被選擇贈點種類 item
            GiveawayFbTO giveawayFbTO = mGiveawayFbTOList.get(getAdapterPosition());
            // 取得 adtlSeq
            String adtlSeq = giveawayFbTO.getmSeq();
            // 打開選擇資料表dialog 呼叫 HFBMD030: 贈點贈送/處理
            TableChooseDialog tableChooseDialog = new TableChooseDialog(mFragment, mContext, mOutletCode, mShiftCode, mRvNo, mRvaddSeq, adtlSeq, mAdecNo);
            // The chosen item's seq goes in as adtlSeq between rvaddSeq and adecNo, and the
            // argument order must match TableChooseDialog. The table dialog opens before this one
            // is dismissed, unlike the outlet and shift choosers, which dismiss first.
            tableChooseDialog.show();
            // 關閉選擇贈點種類 Dialog (贈點應付贈送&決議贈點明細(使用快速跳號)彈出視窗)
            mDialog.dismiss();
        }
    }
}
