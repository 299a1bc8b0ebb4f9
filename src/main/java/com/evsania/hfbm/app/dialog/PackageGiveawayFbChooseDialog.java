/*
 * Shows the caller-supplied giveaway F&B items in a vertical list inside a dialog sized to 95% of
 * the screen, which the user cannot close by back press or an outside touch. No data is fetched
 * here. The constructor only stores the fragment, the identifiers and the list, and show() passes
 * all of them with the dialog to PackageGiveawayFbRecycleViewAdapter. The Close button is the
 * dismissal this class provides.
 */
package com.evsania.hfbm.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.evsania.hfbm.app.R;
import com.evsania.hfbm.app.adapter.PackageGiveawayFbRecycleViewAdapter;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.to.GiveawayFbTO;

import java.util.List;

public class PackageGiveawayFbChooseDialog {
    private static final String REQUEST_TAG = PackageGiveawayFbChooseDialog.class.getSimpleName();
    private final Context mContext;
    private String mOutletCode;
    private String mShiftCode;
    private String mRvNo;
    private String mRvaddSeq;
    private String mAdecNo;
    private Dialog mDialog;
    private RecyclerView mRecyclerViewPackageGiveawayFb;
    private PackageGiveawayFbRecycleViewAdapter mPackageGiveawayFbRecycleViewAdapter;
    private List<GiveawayFbTO> mGiveawayFbTOList;
    private PackageGiveawayFragment mFragment;
    private Button mButtonClose;

    public PackageGiveawayFbChooseDialog(final PackageGiveawayFragment fragment, final Context context, final String outletCode, final String shiftCode, final String rvNo, final String rvaddSeq, final String adecNo, final List<GiveawayFbTO> giveawayFbTOList) {
        this.mFragment = fragment;
        this.mContext = context;
        this.mOutletCode = outletCode;
        this.mShiftCode = shiftCode;
        this.mRvNo = rvNo;
        this.mRvaddSeq = rvaddSeq;
        this.mAdecNo = adecNo;
        // The list is kept by reference and handed to the adapter as the same object, with no
        // copy.
        this.mGiveawayFbTOList = giveawayFbTOList;
    }

    public PackageGiveawayFbChooseDialog show() {
        mDialog = new Dialog(mContext, R.style.DialogStandard);
        mDialog.setContentView(R.layout.dialog_package_giveaway_fb_choose);
        // Sized from the display metrics, not from the layout; for example, a 1080x1920 screen
        // gives 1026x1824 after the cast truncates.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.95);
        // Applied after setContentView so the window uses these pixel sizes instead of wrapping
        // its content.
        mDialog.getWindow().setLayout(width, height);
        mDialog.setTitle(R.string.title_choose_package_giveaway_fb);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mRecyclerViewPackageGiveawayFb = (RecyclerView) mDialog.findViewById(R.id.recycle_view_package_giveaway_fb);
        mRecyclerViewPackageGiveawayFb.setLayoutManager(new LinearLayoutManager(mContext));
        mPackageGiveawayFbRecycleViewAdapter = new PackageGiveawayFbRecycleViewAdapter(
                mFragment,
                mDialog,
                mContext,
                mOutletCode,
                mShiftCode,
                mRvNo,
                mRvaddSeq,
                mAdecNo,
                mGiveawayFbTOList
        );
        mRecyclerViewPackageGiveawayFb.setAdapter(mPackageGiveawayFbRecycleViewAdapter);
        // The layout must contain btn_close; otherwise findViewById returns null and the next line
        // throws.
        mButtonClose = (Button) mDialog.findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(btnCloseOnClick);
        mDialog.show();
        return this;
    }

    /**
     * Created when the object is built, but mDialog is only set in show(), so a click can reach
     * this listener only once the dialog exists.
     */
    private View.OnClickListener btnCloseOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    };
}
