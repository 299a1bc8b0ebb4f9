/*
 * Shows adult and child totals, used counts and available counts for one account date in a
 * read-only screen. All values are fixed strings set while the view is created; nothing here reads
 * data from elsewhere.
 */
package com.evsania.hfbm.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.hfbm.app.R;

public class StatisticsFragment extends Fragment {
    private View mView;

    private TextView mTextViewAccountDate;
    private TextView mTextViewAdultTotal;
    private TextView mTextViewAdultUsed;
    private TextView mTextViewAdultAvailable;
    private TextView mTextViewChildTotal;
    private TextView mTextViewChildUsed;
    private TextView mTextViewChildAvailable;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public StatisticsFragment() {
        // Required empty public constructor
    }

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view is bound and filled in this one method, so the values exist as soon as the
        // layout is returned.
        mView = inflater.inflate(R.layout.fragment_statistics, container, false);

        mTextViewAccountDate = (TextView) mView.findViewById(R.id.txt_account_date);

        mTextViewAdultTotal = (TextView) mView.findViewById(R.id.txt_adult_total);
        mTextViewAdultUsed = (TextView) mView.findViewById(R.id.txt_adult_used);
        mTextViewAdultAvailable = (TextView) mView.findViewById(R.id.txt_adult_available);

        mTextViewChildTotal = (TextView) mView.findViewById(R.id.txt_child_total);
        mTextViewChildUsed = (TextView) mView.findViewById(R.id.txt_child_used);
        mTextViewChildAvailable = (TextView) mView.findViewById(R.id.txt_child_available);

        //dummy data
        mTextViewAccountDate.setText("2017-07-31");

        // The fixed values keep total equal to used plus available: adults 3 = 2 + 1 and children
        // 1 = 0 + 1.
        mTextViewAdultTotal.setText("3");
        mTextViewAdultUsed.setText("2");
        mTextViewAdultAvailable.setText("1");

        mTextViewChildTotal.setText("1");
        mTextViewChildUsed.setText("0");
        mTextViewChildAvailable.setText("1");

        return mView;
    }
}
