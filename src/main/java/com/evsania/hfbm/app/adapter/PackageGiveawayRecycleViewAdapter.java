/*
 * Shows one card per package giveaway record with its date, quantity summary, add name and the
 * list of giveaway item names, and each card's exchange button opens a dialog picked by how many
 * items the record holds. The adapter keeps the list it was given, so later changes to that list
 * appear once the adapter is told to refresh. Outlet and shift codes are not stored here; they are
 * read from the fragment at click time and passed on with the record's identifiers. Binding reads
 * string resources through the RecyclerView captured in onAttachedToRecyclerView, so the adapter
 * must be attached before any row is bound.
 */
package com.evsania.hfbm.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.dialog.PackageGiveawayFbChooseDialog;
import com.evsania.hfbm.app.dialog.TableChooseDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.to.GiveawayFbTO;
import com.evsania.hfbm.app.to.GiveawayTO;

import java.util.List;

public class PackageGiveawayRecycleViewAdapter extends RecyclerView.Adapter<PackageGiveawayRecycleViewAdapter.ViewHolder> {

    private static final String REQUEST_TAG = PackageGiveawayRecycleViewAdapter.class.getSimpleName();
    private PackageGiveawayFragment mFragment;
    private Context mContext;
    private List<GiveawayTO> mGiveawayTOList;
    private RecyclerView mRecyclerView;

    /**
     * The list is stored as passed, not copied; a null list gives zero rows through getItemCount.
     */
    public PackageGiveawayRecycleViewAdapter(PackageGiveawayFragment fragment, Context context, List<GiveawayTO> giveawayList) {
        this.mFragment = fragment;
        this.mContext = context;
        mGiveawayTOList = giveawayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_package_giveaway, parent, false);
        return new ViewHolder(v);
    }

    // bind data
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextViewRvaddDateStr.setText(mGiveawayTOList.get(position).getmRvaddDateStr());
        // The label text comes from string resources and the numbers from the record, e.g. total
        // 10, used 3 and available 7 give "(<total label> : 10, <used label> : 3, <short available
        // label> : 7)". mRecyclerView is set only once the adapter is attached, hence the order
        // rule above.
        holder.mTextViewQtyInfo.setText("(" + mRecyclerView.getResources().getString(R.string.lab_total) + " : " + mGiveawayTOList.get(position).getmTotalQty() + ", "
                                              + mRecyclerView.getResources().getString(R.string.lab_used) + " : " + mGiveawayTOList.get(position).getmUsedQty() + ", "
                                              + mRecyclerView.getResources().getString(R.string.lab_available_short) + " : " + mGiveawayTOList.get(position).getmAvailableQty() + ")");
        holder.mTextViewAddName.setText(mGiveawayTOList.get(position).getmAddName());

        // Item names are numbered only when there are two or more, e.g. A and B become "(1) A\n(2)
        // B\n" with a trailing newline, a single item is shown bare as "A", and an empty list
        // leaves the text empty.
        StringBuilder sbGiveawayFb = new StringBuilder("");
        List<GiveawayFbTO> giveawayFbTOList = mGiveawayTOList.get(position).getmGiveawayFbList();
        for (int i=0; i<giveawayFbTOList.size(); i++) {
            if (giveawayFbTOList.size() > 1) {
                sbGiveawayFb.append("(").append(i+1).append(") ").append(giveawayFbTOList.get(i).getmItemName()).append("\n");
            } else {
                sbGiveawayFb.append(giveawayFbTOList.get(i).getmItemName());
            }
        }
        holder.mTextViewGiveawayList.setText(sbGiveawayFb.toString());

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return (mGiveawayTOList == null) ? 0 : mGiveawayTOList.size();
    }

    // View Holder 用來儲放「所有」顯示資料的 View
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTextViewRvaddDateStr;
        private TextView mTextViewQtyInfo;
        private TextView mTextViewAddName;
        private TextView mTextViewGiveawayList;
        private Button mBtnExchange;

        /**
         * Views are looked up once per holder, and the exchange button is wired to this holder, so
         * a click is resolved against whatever row the holder is currently bound to.
         */
        public ViewHolder(View packageGiveawayRecycleView) {
            super(packageGiveawayRecycleView);

            mTextViewRvaddDateStr = (TextView) packageGiveawayRecycleView.findViewById(R.id.txt_rvadd_date_str);
            mTextViewQtyInfo = (TextView) packageGiveawayRecycleView.findViewById(R.id.txt_qty_info);
            mTextViewAddName = (TextView) packageGiveawayRecycleView.findViewById(R.id.txt_add_name);
            mTextViewGiveawayList = (TextView) packageGiveawayRecycleView.findViewById(R.id.txt_giveaway_list);
            mBtnExchange = (Button) packageGiveawayRecycleView.findViewById(R.id.btn_exchange);
            mBtnExchange.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Read from the fragment on every click, so the codes sent are the fragment's current
            // values, not those at bind time.
            String outletCode = mFragment.getmFnbOutletCode();
            String shiftCode = mFragment.getmFnbShiftCode();
            // Row data is fetched by the holder's current adapter position, so a holder reused for
            // another row sends that row's identifiers.
            String rvNo = mGiveawayTOList.get(getAdapterPosition()).getmRvNo();
            String rvaddSeq = mGiveawayTOList.get(getAdapterPosition()).getmRvaddSeq();
            String adecNo = mGiveawayTOList.get(getAdapterPosition()).getmAdecNo();
            List<GiveawayFbTO> giveawayFbTOList = mGiveawayTOList.get(getAdapterPosition()).getmGiveawayFbList();
            // Exactly one item goes straight to table choice with that item's seq, more than one
            // opens an item picker that gets the whole list, and a null or empty list makes the
            // click do nothing.
            if (giveawayFbTOList != null && giveawayFbTOList.size() == 1) {
                String adtlSeq = giveawayFbTOList.get(0).getmSeq();
                TableChooseDialog tableChooseDialog = new TableChooseDialog(mFragment, mContext, outletCode, shiftCode, rvNo, rvaddSeq, adtlSeq, adecNo);
                tableChooseDialog.show();
            } else if (giveawayFbTOList != null && giveawayFbTOList.size() > 1) {
                PackageGiveawayFbChooseDialog packageGiveawayFbChooseDialog = new PackageGiveawayFbChooseDialog(mFragment, mContext, outletCode, shiftCode, rvNo, rvaddSeq, adecNo, giveawayFbTOList);
                packageGiveawayFbChooseDialog.show();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onBindViewHolder can reach resources; it stays null until the adapter is
        // attached.
        mRecyclerView = recyclerView;
    }

}
