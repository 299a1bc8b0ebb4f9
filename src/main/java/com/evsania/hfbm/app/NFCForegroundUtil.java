package com.evsania.hfbm.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;

public class NFCForegroundUtil {

    private NfcAdapter mNfcAdapter = null;

    private PendingIntent mPendingIntent = null;

    private IntentFilter[] mIntentFiltersArray = null;

    private String[][] mTechListArray = null;

    private Activity mActivity;

    public NFCForegroundUtil(Activity activity) {

        mActivity = activity;

        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity.getApplicationContext());

        // Create a PendingIntent object so the Android system can populate it
        // with the details of the tag when it is scanned.
        mPendingIntent =
                PendingIntent
                        .getActivity(mActivity,
                                0,
                                new Intent(mActivity,
                                        mActivity.getClass())
                                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                                0);

        IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

        // Declare intent filters to handle the intents that the nfc tech should handle.
        mIntentFiltersArray = new IntentFilter[] { intentFilter };

        // Declare which tag techs the nfc tech can handle, and initialize a tech list.
        mTechListArray =
                new String[][] {
                        new String[] { MifareClassic.class.getName() },
                        new String[] { MifareUltralight.class.getName() }
                };
    }

    public void enableForeground() {
        mNfcAdapter.enableForegroundDispatch(
                mActivity,
                mPendingIntent,
                this.mIntentFiltersArray,
                this.mTechListArray);
    }

    public void disableForeground() {
        mNfcAdapter.disableForegroundDispatch(mActivity);
    }

    public NfcAdapter getNfcAdapter(){
        return mNfcAdapter;
    }
}
