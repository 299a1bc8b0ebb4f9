/*
 * Shows each outlet code as a button inside a dialog. Tapping one closes the dialog, shows the
 * code's name in a toast and opens RoomBreakfastActivity with the code in the extra
 * "addOutletCode". The list and the dialog come from the constructor, and the row click handler
 * reads them through the enclosing adapter.
 */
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

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.RoomBreakfastActivity;
import com.evsania.hfbm.app.to.Hhr0CodeTO;

import java.util.List;

public class AddOutletRecycleViewAdapter extends RecyclerView.Adapter<AddOutletRecycleViewAdapter.ViewHolder> {

    private List<Hhr0CodeTO> mHhr0CodeTOList;

    private String mAddOutletCode;
    private Context mContext;

    /**
     * The holder is its own click listener, so the tapped item is looked up through
     * getAdapterPosition at tap time rather than kept from binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private Button mBtnAddOutlet;

        public ViewHolder(View addOutletRecycleView) {
            super(addOutletRecycleView);
            this.mBtnAddOutlet = (Button) addOutletRecycleView.findViewById(R.id.btn_add_outlet);
            this.mBtnAddOutlet.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mDialog.dismiss();
            mAddOutletCode = mHhr0CodeTOList.get(getAdapterPosition()).getCode();
            Toast.makeText(mContext, mHhr0CodeTOList.get(getAdapterPosition()).getCodeNameC(),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setClass(mContext, RoomBreakfastActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("addOutletCode", mAddOutletCode);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    private RecyclerView mRecyclerView;
    private Dialog mDialog;

    /**
     * The dialog is the one holding this list; each tap dismisses it.
     */
    public AddOutletRecycleViewAdapter(Dialog addOutletDialog, Context context, List<Hhr0CodeTO> hhr0CodeTOList) {
        this.mDialog = addOutletDialog;
        this.mContext = context;
        this.mHhr0CodeTOList = hhr0CodeTOList;
    }

    @Override
    public AddOutletRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_add_outlet, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddOutletRecycleViewAdapter.ViewHolder holder, int position) {
        // Label is codeNameC-data1, with -remark added only when remark is neither null nor empty:
        // name N, data D and remark R give "N-D-R", and an empty remark gives "N-D".
        holder.mBtnAddOutlet.setText(mHhr0CodeTOList.get(position).getCodeNameC() + "-" + mHhr0CodeTOList.get(position).getData1()
                + (mHhr0CodeTOList.get(position).getRemark() == null || "".equals(mHhr0CodeTOList.get(position).getRemark()) ? "" : "-" + mHhr0CodeTOList.get(position).getRemark()));
    }

    @Override
    public int getItemCount() {
        return this.mHhr0CodeTOList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

}
