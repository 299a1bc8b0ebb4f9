/*
 * Looks up breakfast and guest data for a room using one of three keys: a MIFARE id read from an
 * NFC tag, an RV number taken from a scanned QR code, or a room number typed by the user. Each
 * entry path clears the other two inputs. When its key is not empty, it switches to the first tab,
 * hands that single key to SectionsPagerAdapter and calls notifyDataSetChanged. That call makes
 * the pager run getItemPosition on the fragments it holds, which passes the key to
 * BreakfastFragment or GuestFragment to reload. The adapter key is cleared right after the notify,
 * so later refreshes use the fragments' no-argument loaders. NFC foreground dispatch is switched
 * on in onResume and off in onPause so tags reach onNewIntent while this screen is in front.
 */
package com.evsania.hfbm.app;

import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evsania.hfbm.app.dialog.UsedStatisticsDialog;
import com.evsania.hfbm.app.fragment.BreakfastFragment;
import com.evsania.hfbm.app.fragment.GuestFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomBreakfastActivity extends AppCompatActivity {
    private static final String REQUEST_TAG = RoomBreakfastActivity.class.getSimpleName();

    private NFCForegroundUtil mNfcForegroundUtil = null;

    /**
     * Maps each 4-bit value from 0 to 15 to its upper-case hex digit for bytesToHex.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private EditText mEditTextMifareId;
    private EditText mEditTextRvNo;
    private EditText mEditTextRoomNo;

    /**
     * Outlet code read from the launching intent's extras under "addOutletCode"; it is shown on
     * screen and passed to the statistics dialog.
     */
    private String mAddOutletCode;

    private ViewPager mViewPager;
    /**
     * Holds the last selected tab; each query path resets it to 0 together with the pager.
     */
    private int mPageSelectedPosition;
    private TabLayout mTabLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private Button mButtonRoomQuery;
    private TextView mTextViewAddOutletCode;
    private Button mButtonQrCode;

    /**
     * Tone played for 150 ms when a tag has no id or a scanned QR code cannot be parsed.
     */
    private final int BEEP_FAILED = ToneGenerator.TONE_CDMA_ABBR_ALERT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_breakfast);

        initToolbar(R.id.toolbar_room_breakfast, R.id.txt_title_room_breakfast, getResources().getString(R.string.title_act_room_breakfast));

        mAddOutletCode = getIntent().getExtras().getString("addOutletCode");

        // Wraps the NFC adapter; its foreground dispatch is toggled in onResume and onPause.
        mNfcForegroundUtil = new NFCForegroundUtil(this);

        mEditTextMifareId = (EditText) findViewById(R.id.edt_mifare_id);
        mEditTextRvNo = (EditText) findViewById(R.id.edt_rv_no);
        mTextViewAddOutletCode = (TextView) findViewById(R.id.txt_add_outlet_code);
        mTextViewAddOutletCode.setText(mAddOutletCode);

        mEditTextRoomNo = (EditText) findViewById(R.id.edt_room_no);
        mButtonRoomQuery = (Button) findViewById(R.id.btn_room_query);
        mButtonRoomQuery.setOnClickListener(btnRoomQueryOnClick);

        mButtonQrCode = (Button) findViewById(R.id.btn_qr_code);
        // Captured so the anonymous listener below can pass the activity to IntentIntegrator,
        // since inside the listener 'this' is the listener itself.
        final AppCompatActivity activity = RoomBreakfastActivity.this;
        mButtonQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the ZXing scanner for QR codes only, on camera 0, with its own beep off
                // and orientation free; the scanned text comes back through onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(activity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt(getString(R.string.msg_scan_qr_code));
                integrator.setCameraId(0);
                integrator.setBeepEnabled(false);
                integrator.setOrientationLocked(false);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
            }
        });

        // The QR scan entry is offered only when the app's company code equals this literal; for
        // any other company the button is removed from the layout.
        if (!"ELHB1".equals(ControllerApplication.getInstance().getCompCode())) {
            mButtonQrCode.setVisibility(View.GONE);
        }

        // The adapter starts with whatever the three fields hold at creation; its keys are later
        // replaced per query through the setters.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),
                mEditTextMifareId.getText().toString(),
                mEditTextRoomNo.getText().toString(),
                mEditTextRvNo.getText().toString());

        mViewPager = (ViewPager) findViewById(R.id.pgr_container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Notifying on every tab change makes getItemPosition run again, so both fragments
                // reload; once a query path has cleared the adapter keys, this refresh uses the
                // no-argument loaders.
                mPageSelectedPosition = position;
                mSectionsPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View linearLayout = findViewById(R.id.line_room_breakfast);
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the background hides the keyboard; returning false leaves the event
                // unconsumed so normal touch handling continues.
                Util.hideSoftKeyboard(v);
                return false;
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tab_type);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without an NFC adapter there is no dispatch to disable, so only a toast is shown.
        if (mNfcForegroundUtil.getNfcAdapter() == null) {
            Toast.makeText(this.getApplicationContext(), "No NFC adapter!", Toast.LENGTH_SHORT).show();
        } else {
            mNfcForegroundUtil.disableForeground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcForegroundUtil.getNfcAdapter() == null) {
            Toast.makeText(this.getApplicationContext(), "No NFC adapter!", Toast.LENGTH_SHORT).show();
        } else {
            // Foreground dispatch is enabled even when NFC is switched off; the wireless settings
            // screen is then opened so the user can turn NFC on.
            mNfcForegroundUtil.enableForeground();
            if (!mNfcForegroundUtil.getNfcAdapter().isEnabled()) {
                Toast.makeText(this.getApplicationContext(), "NFC adapter is not enabled!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tag intents delivered by foreground dispatch carry the tag's UID in EXTRA_ID; a
        // non-empty UID is shown as hex and used as the MIFARE id query key.
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id.length > 0) {
            mEditTextMifareId.setText(bytesToHex(id));
            getDataByMifareId(findViewById(R.id.line_room_breakfast));
        } else {
            Toast.makeText(this.getApplicationContext(), "No tag ID.!", Toast.LENGTH_SHORT).show();
            ToneGenerator toneGenerator;
            // Any failure while creating the ToneGenerator or playing the tone is swallowed, so a
            // missing beep does not interrupt the flow.
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(BEEP_FAILED, 150);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Builds two upper-case hex characters per byte, high nibble first; for example, bytes 0x04,
     * 0xA1 give "04A1". An empty array yields an empty string.
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -95 (0xA1) into 161, so 161 >>> 4 =
            // 10 gives 'A' and 161 & 0x0F = 1 gives '1', both valid indexes.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that do not come from the ZXing scan; those
        // are handed to the superclass below.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents mean the user left the scanner without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_cancelled_scanning), Toast.LENGTH_SHORT).show();
            } else {
                String qrCode = result.getContents();
                if (qrCode != null && !"".equals(qrCode)) {
                    try {
                        // The QR text must be a JSON object with compCode, rvNo and roomNo fields;
                        // non-JSON text or a missing field throws JSONException, which lands in
                        // the catch below.
                        JSONObject json = new JSONObject(qrCode);
                        String compCode = json.getString("compCode");
                        String rvNo = json.getString("rvNo");
                        // The QR code must carry a room number even though only the RV number is used
                        json.getString("roomNo");

                        // A code issued for another company is rejected with a toast and does not
                        // trigger a query.
                        if (!ControllerApplication.getInstance().getCompCode().equals(compCode)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_wrong_hotel), Toast.LENGTH_SHORT).show();
                        } else {
                            mEditTextRvNo.setText(rvNo);
                            // The RV number is written into its field first because getDataByRvNo
                            // reads the key from that field.
                            getDataByRvNo(findViewById(R.id.line_room_breakfast));
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_wrong_qr_code), Toast.LENGTH_SHORT).show();

                        ToneGenerator toneGenerator;
                        try {
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            toneGenerator.startTone(BEEP_FAILED, 150);
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Queries by typed room number. It clears the MIFARE and RV fields so only the room number is
     * the active key, and does nothing further when the room field is empty.
     */
    private View.OnClickListener btnRoomQueryOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.hideSoftKeyboard(v);

            mEditTextMifareId.setText("");
            mEditTextRvNo.setText("");

            if (mEditTextRoomNo.getText() != null && !"".equals(mEditTextRoomNo.getText().toString())) {
                mPageSelectedPosition = 0;
                mViewPager.setCurrentItem(mPageSelectedPosition);

                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo(mEditTextRoomNo.getText().toString());
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
                // Must come after the setters, because notifyDataSetChanged triggers
                // getItemPosition, which reads the adapter keys. The room number is cleared
                // afterwards so later refreshes do not repeat this query.
                mViewPager.getAdapter().notifyDataSetChanged();
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            }
        }
    };

    /**
     * Runs after an NFC read, and the view is used only to hide the keyboard. It follows the same
     * set, notify, clear sequence as the room query, with the MIFARE id as the key.
     */
    private void getDataByMifareId(View view) {
        Util.hideSoftKeyboard(view);

        mEditTextRoomNo.setText("");
        mEditTextRvNo.setText("");
        if (mEditTextMifareId.getText() != null && !"".equals(mEditTextMifareId.getText().toString())) {
            mPageSelectedPosition = 0;
            mViewPager.setCurrentItem(mPageSelectedPosition);

            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId(mEditTextMifareId.getText().toString());
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
            // Triggers the fragment reload while the MIFARE id is still set in the adapter; it is
            // cleared on the next line.
            mViewPager.getAdapter().notifyDataSetChanged();
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
        }
    }

    /**
     * Runs after an accepted QR scan, with the RV number as the key; in the adapter this key
     * reaches the fragments' RV-and-used loaders.
     */
    private void getDataByRvNo(View view) {
        Util.hideSoftKeyboard(view);

        mEditTextRoomNo.setText("");
        mEditTextMifareId.setText("");
        if (mEditTextRvNo.getText() != null && !"".equals(mEditTextRvNo.getText().toString())) {
            mPageSelectedPosition = 0;
            mViewPager.setCurrentItem(mPageSelectedPosition);

            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo(mEditTextRvNo.getText().toString());
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            mViewPager.getAdapter().notifyDataSetChanged();
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
        }
    }

    /**
     * Uses a custom title TextView in place of the action bar title, which is hidden, and shows
     * the up arrow that onOptionsItemSelected maps to onBackPressed.
     */
    public Toolbar initToolbar(int tbrId, int txtTitleId, String strTitle) {
        Toolbar toolbar = (Toolbar) findViewById(tbrId);
        TextView txtTitle = (TextView) findViewById(txtTitleId);
        txtTitle.setText(strTitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Opens the usage statistics dialog for this screen's outlet code.
            case R.id.menu_statistics:
                UsedStatisticsDialog usedStatisticsDialog = new UsedStatisticsDialog(RoomBreakfastActivity.this, mAddOutletCode);
                usedStatisticsDialog.show();
                break;
            default:
                // Items this activity does not handle fall back to the default handling and its
                // return value.
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_breakfast, menu);
        return true;
    }

    public String getmAddOutletCode() {
        return mAddOutletCode;
    }

    /**
     * Two-tab adapter that also carries the active query key; the three key fields are read only
     * in getItemPosition.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager mFragmentManager;

        private String mMifareId;
        private String mRoomNo;
        private String mRvNo;

        public SectionsPagerAdapter(FragmentManager fm, String mifareId, String roomNo, String rvNo) {
            super(fm);

            this.mFragmentManager = fm;
            this.mMifareId = mifareId;
            this.mRoomNo = roomNo;
            this.mRvNo = rvNo;

            notifyDataSetChanged();
        }

        public void setMifareId(String mifareId) {
            this.mMifareId = mifareId;
        }

        public void setRoomNo(String roomNo) {
            this.mRoomNo = roomNo;
        }

        public void setRvNo(String rvNo) {
            this.mRvNo = rvNo;
        }

        /**
         * Positions other than 0 and 1 fall back to a BreakfastFragment, although getCount limits
         * the pager to those two.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = BreakfastFragment.newInstance();
                    break;
                case 1:
                    fragment = GuestFragment.newInstance();
                    break;
                default:
                    fragment = BreakfastFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null for positions outside the two tabs.
            String pageTitle = null;
            switch (position) {
                case 0:
                    pageTitle = getResources().getString(R.string.tab_title_breakfast);
                    break;
                case 1:
                    pageTitle = getResources().getString(R.string.tab_title_guest);
                    break;
            }
            return pageTitle;
        }

        /**
         * ViewPager calls this for each fragment it currently holds whenever notifyDataSetChanged
         * runs, so it serves as the refresh hook. The first non-empty key in the order room
         * number, MIFARE id, RV number picks the loader; for example, an empty room number with
         * MIFARE id "04A1" calls getBfByMifareId("04A1").
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof BreakfastFragment) {
                if (mRoomNo != null && !"".equals(mRoomNo)) {
                    ((BreakfastFragment) object).getBfByRoomNo(mRoomNo);
                } else if (mMifareId != null && !"".equals(mMifareId)) {
                    ((BreakfastFragment) object).getBfByMifareId(mMifareId);
                } else if (mRvNo != null && !"".equals(mRvNo)) {
                    ((BreakfastFragment) object).getBfByRvNoAndUsed(mRvNo);
                } else {
                    ((BreakfastFragment) object).getBfByRvNo();
                }
            }

            // GuestFragment follows the same key priority with its guest loaders, so both tabs
            // show data for the same query.
            if (object instanceof GuestFragment) {
                if (mRoomNo != null && !"".equals(mRoomNo)) {
                    ((GuestFragment) object).getGuestByRoomNo(mRoomNo);
                } else if (mMifareId != null && !"".equals(mMifareId)) {
                    ((GuestFragment) object).getGuestByMifareId(mMifareId);
                } else if (mRvNo != null && !"".equals(mRvNo)) {
                    ((GuestFragment) object).getGuestByRvNoAndUsed(mRvNo);
                } else {
                    ((GuestFragment) object).getGuestByRvNo();
                }
            }

            // The inherited result is POSITION_UNCHANGED, so the pager keeps the existing
            // fragments and they reload in place instead of being recreated.
            return super.getItemPosition(object);
        }
    }
}
