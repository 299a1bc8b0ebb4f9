/*
 * Fills a read-only table of usage statistics, one row per map in the list, with every value read
 * by field name. Each row shows an add outlet code and name, then total, used, unused and cross
 * counts for two groups. Keys ending in Bf1 feed the adult columns and keys ending in Bf2 the
 * child columns. Values are shown exactly as stored, so any number formatting happens before the
 * list reaches this adapter.
 */
package com.evsania.hfbm.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hfbm.app.R;

import java.util.List;
import java.util.Map;

public class UsedStatisticsRecycleViewAdapter extends RecyclerView.Adapter<UsedStatisticsRecycleViewAdapter.ViewHolder> {

    private Dialog mDialog;
    private Context mContext;
    private List<Map<String, String>> mUsedStatisticsList;
    private RecyclerView mRecyclerView;

    /**
     * The list is stored as passed; each map is one row and must hold String values under the keys
     * read in onBindViewHolder.
     */
    public UsedStatisticsRecycleViewAdapter(Dialog dialog, Context context, List<Map<String, String>> usedStatisticsList) {
        mDialog = dialog;
        mContext = context;
        mUsedStatisticsList = usedStatisticsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_used_statistics, parent, false);
        return new ViewHolder(v);
    }

    // bind data
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A key absent from the map gives null from get, and TextView shows a null text as empty,
        // so a missing field shows as a blank cell.
        holder.mTextViewAddOutletCode.setText(mUsedStatisticsList.get(position).get("addOutletCode"));
        holder.mTextViewAddOutletName.setText(mUsedStatisticsList.get(position).get("addOutletName"));
        // Suffix 1 keys fill the adult columns and suffix 2 keys the child columns, e.g.
        // "usedQtyBf2" fills the child used field and "crossQtyBf1" the adult cross field.
        holder.mTextViewAdultTotal.setText(mUsedStatisticsList.get(position).get("totalQtyBf1"));
        holder.mTextViewAdultUsed.setText(mUsedStatisticsList.get(position).get("usedQtyBf1"));
        holder.mTextViewAdultUnused.setText(mUsedStatisticsList.get(position).get("unusedQtyBf1"));
        holder.mTextViewAdultCross.setText(mUsedStatisticsList.get(position).get("crossQtyBf1"));
        holder.mTextViewChildTotal.setText(mUsedStatisticsList.get(position).get("totalQtyBf2"));
        holder.mTextViewChildUsed.setText(mUsedStatisticsList.get(position).get("usedQtyBf2"));
        holder.mTextViewChildUnused.setText(mUsedStatisticsList.get(position).get("unusedQtyBf2"));
        holder.mTextViewChildCross.setText(mUsedStatisticsList.get(position).get("crossQtyBf2"));

    }

    @Override
    public int getItemCount() {
        // One row per map; the list is not checked for null here.
        return mUsedStatisticsList.size();
    }

    // View Holder 用來儲放「所有」顯示資料的 View
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextViewAddOutletCode;
        TextView mTextViewAddOutletName;
        TextView mTextViewAdultTotal;
        TextView mTextViewAdultUsed;
        TextView mTextViewAdultUnused;
        TextView mTextViewAdultCross;
        TextView mTextViewChildTotal;
        TextView mTextViewChildUsed;
        TextView mTextViewChildUnused;
        TextView mTextViewChildCross;

        /**
         * The ten row fields are looked up once when the holder is created, so each bind only sets
         * text.
         */
        public ViewHolder(View usedStatisticsRecycleView) {
            super(usedStatisticsRecycleView);

            mTextViewAddOutletCode = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_add_outlet_code);
            mTextViewAddOutletName = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_add_outlet_name);
            mTextViewAdultTotal = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_adult_total);
            mTextViewAdultUsed = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_adult_used);
            mTextViewAdultUnused = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_adult_unused);
            mTextViewAdultCross = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_adult_cross);
            mTextViewChildTotal = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_child_total);
            mTextViewChildUsed = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_child_used);
            mTextViewChildUnused = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_child_unused);
            mTextViewChildCross = (TextView) usedStatisticsRecycleView.findViewById(R.id.txt_child_cross);
        }

        @Override
        public void onClick(final View view) {

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

}
