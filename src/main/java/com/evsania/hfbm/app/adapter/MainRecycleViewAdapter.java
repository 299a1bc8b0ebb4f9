package com.evsania.hfbm.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.dialog.AddOutletChooseDialog;
import com.evsania.hfbm.app.dialog.FnbOutletChooseDialog;

import java.util.List;
import java.util.Map;

/**
 *  MainRecycleViewAdapter
 */
public class MainRecycleViewAdapter extends RecyclerView.Adapter<MainRecycleViewAdapter.ViewHolder> {

    /** 類別變數 */
    private Context mContext;
    List<Map<String, String>> mAuthorizedPgmList;
    /**
     * Icons are indexed by the same position as mAuthorizedPgmList. This array needs at least as
     * many entries as the list, or binding throws ArrayIndexOutOfBoundsException.
     */
    private int[] mArrayImg;

    /** constructor */
    public MainRecycleViewAdapter(Context context, List<Map<String, String>> authorizedPgmList, int[] arrayImg) {
        this.mContext = context;
        this.mAuthorizedPgmList = authorizedPgmList;
        this.mArrayImg = arrayImg;
    }

    /** 當 RecyclerView 需要一個新的 view 來呈現 item 時會呼叫此方法 */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用 Layout inflater to inflate item. (Recycle view item layout)
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_main,
                parent, false);
        return new ViewHolder(v);
    }

    /** 呈現 data 到 view 上 */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 設置圖片
        holder.mImgFunc.setImageResource(mArrayImg[position]);
        // 設置功能名稱
        holder.mTxtFunc.setText(mAuthorizedPgmList.get(position).get("pgmName"));
    }

    /** 回報 item 的數量 */
    @Override
    public int getItemCount() {
        // Item count follows the program list only; the icon array length is not checked.
        return mAuthorizedPgmList.size();
    }

    /**
     Provide a direct reference to each of the views for a data item.
     Used to cache the views within the item layout for fast access.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /** 類別變數 */
        private ImageView mImgFunc;
        private TextView mTxtFunc;

        /** constructor */
        public ViewHolder(View mainRecycleView) {
            super(mainRecycleView);

            mImgFunc = (ImageView)mainRecycleView.findViewById(R.id.img_func);

            mTxtFunc = (TextView)mainRecycleView.findViewById(R.id.txt_func);
            // The whole row view takes the click, not just the icon or label.
            mainRecycleView.setOnClickListener(this);
        }

        /** 選擇功能 */
        @Override
        public void onClick(View view){
            // Dispatch is by the row's "pgmId" value. HFBMD020 opens AddOutletChooseDialog and
            // HFBMD030 opens FnbOutletChooseDialog. Any other id, or a missing key, does nothing.
            if ("HFBMD020".equals(mAuthorizedPgmList.get(getAdapterPosition()).get("pgmId"))){ // HFBMD020
                AddOutletChooseDialog addOutletChooseDialog = new AddOutletChooseDialog(mContext);
                addOutletChooseDialog.show();
            } else if ("HFBMD030".equals(mAuthorizedPgmList.get(getAdapterPosition()).get("pgmId"))){ // HFBMD030 - 贈點贈送/處理
                FnbOutletChooseDialog fnbOutletChooseDialog = new FnbOutletChooseDialog(mContext);
                fnbOutletChooseDialog.show();
            }
        }
    }
}
