/*
 * Lets staff look up package giveaways for a guest in one of three ways: a tag ID read over NFC, a
 * reservation number typed in or decoded from a QR code, or a raw QR string. It then shows the
 * results on two tabs, the giveaway page and the guest page. Each lookup clears the other inputs,
 * writes its value into the pager adapter and calls notifyDataSetChanged. That call makes the
 * adapter's getItemPosition ask every fragment it holds to reload, after which the one-shot value
 * is reset to empty. NFC foreground dispatch is switched on in onResume and off in onPause, and
 * scanned tags arrive in onNewIntent.
 */
package com.evsania.hfbm.app;

import android.app.Activity;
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
import com.evsania.hfbm.app.dialog.ExchangeRecordDialog;
import com.evsania.hfbm.app.fragment.PackageGiveawayFragment;
import com.evsania.hfbm.app.fragment.PackageGuestFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageGiveawayActivity extends AppCompatActivity
{
    private static final String REQUEST_TAG = PackageGiveawayActivity.class.getSimpleName();

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    private TabLayout mTabLayout;
    private Button mButtonRvNoQuery;
    private Button mButtonQrCode;

    private EditText mEditTextRvNo;
    private EditText mEditTextMifareId;
    private EditText mEditTextQrCode;

    /**
     * Read once in onCreate from the launching intent, shown in the header text views, and passed
     * to every giveaway fragment the adapter creates.
     */
    private String mFnbOutletCode;
    private String mFnbShiftCode;

    private TextView mTextViewFnbOutletCode;
    private TextView mTextViewFnbShiftCode;

    /**
     * Updated by the page-change listener, and forced to 0 by each lookup so that results appear
     * on the giveaway tab.
     */
    private int mPageSelectedPosition;

    /**
     * Created in onCreate. A null adapter from getNfcAdapter means the device has no NFC, and the
     * lifecycle methods then only show a toast.
     */
    private NFCForegroundUtil mNfcForegroundUtil = null;

    /**
     * Indexed by a 4-bit value (0 to 15) in bytesToHex, so digits come out upper case.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Played by onNewIntent when the NFC intent carries no tag ID.
     */
    private final int BEEP_FAILED = ToneGenerator.TONE_CDMA_ABBR_ALERT;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_giveaway);

        initToolbar(R.id.toolbar_package_giveaway, R.id.txt_title_package_giveaway, getResources().getString(R.string.title_act_package_giveaway));

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, or getExtras returns null and this line throws.
        // A missing key just leaves the code null.
        mFnbOutletCode = bundle.getString("fnbOutletCode");
        mFnbShiftCode = bundle.getString("fnbShiftCode");

        mNfcForegroundUtil = new NFCForegroundUtil(this);

        // Find the View that shows the tabs.
        mTabLayout = (TabLayout) findViewById(R.id.tab_type);

        mEditTextMifareId = (EditText) findViewById(R.id.edt_mifare_id);

        mEditTextRvNo = (EditText) findViewById(R.id.edt_rv_no);

        mEditTextQrCode = (EditText) findViewById(R.id.edt_qr_code);

        mTextViewFnbOutletCode = (TextView) findViewById(R.id.txt_fnb_outlet_code);
        mTextViewFnbOutletCode.setText(mFnbOutletCode);

        mTextViewFnbShiftCode = (TextView) findViewById(R.id.txt_fnb_shift_code);
        mTextViewFnbShiftCode.setText(mFnbShiftCode);

        mButtonRvNoQuery = (Button) findViewById(R.id.btn_rv_no_query);
        mButtonRvNoQuery.setOnClickListener(btnRvNoQueryOnClick);

        mButtonQrCode = (Button) findViewById(R.id.btn_package_giveaway_qr_code);
        // Captured because inside the anonymous listener below, this refers to the listener, not
        // the activity.
        final Activity activity = this;
        mButtonQrCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a QR-only scan with its own beep off and any orientation allowed. The
                // result comes back through onActivityResult.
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

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mEditTextMifareId.getText().toString(), "", mEditTextRvNo.getText().toString(), mEditTextQrCode.getText().toString());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pgr_container);
        // The adapter starts from whatever the edit texts hold at creation, with the room number
        // empty.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                mPageSelectedPosition = position;
                // Re-running getItemPosition here makes both fragments reload. By now the one-shot
                // query values have been reset, so the giveaway page falls back to its own QR text
                // or an empty reservation number.
                mSectionsPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        findViewById(R.id.line_package_giveaway).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false lets the touch go on to other handlers after the keyboard is
                // hidden.
                Util.hideSoftKeyboard(v);
                return false;
            }
        });

        // Tab labels come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mNfcForegroundUtil.getNfcAdapter() == null)
        {
            Toast.makeText(getApplicationContext(), "No NFC adapter!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            mNfcForegroundUtil.disableForeground();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mNfcForegroundUtil.getNfcAdapter() == null)
        {
            Toast.makeText(getApplicationContext(), "No NFC adapter!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Dispatch is enabled even when NFC is switched off. Opening the wireless settings
            // pauses this activity, and returning runs this check again.
            mNfcForegroundUtil.enableForeground();
            if (!mNfcForegroundUtil.getNfcAdapter().isEnabled())
            {
                Toast.makeText(getApplicationContext(), "NFC adapter is not enabled!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // EXTRA_ID holds the raw tag identifier bytes. These are shown as hex and then queried as
        // the tag ID.
        byte[] myid = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (myid != null && myid.length > 0)
        {
            mEditTextMifareId.setText(bytesToHex(myid));

            getDataByMifareId(findViewById(R.id.line_package_giveaway));
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No tag ID.!", Toast.LENGTH_SHORT).show();

            try
            {
                // Any failure while creating or playing the tone is swallowed, so the missing-ID
                // path never crashes on audio. The tone lasts 150 ms at maximum volume on the
                // music stream.
                ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                toneG.startTone(BEEP_FAILED, 150);
            }
            catch (Exception exception)
            {

            }
        }
    }

    /**
     * Two upper-case hex digits per byte, and an empty array gives an empty string. Example:
     * {0x04, (byte) 0xA1} gives "04A1". 0xA1 is -95 as a byte; masking makes it 161, so 161 >>> 4
     * = 10 gives 'A' and 161 & 0x0F = 1 gives '1'.
     */
    public String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Returns null for results that are not from the scanner, and those go to super at the
        // end.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null)
        {
            // Null contents mean the user cancelled the scan.
            if (scanningResult.getContents() == null)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_cancelled_scanning), Toast.LENGTH_SHORT).show();
            }
            else
            {
                String qrCodeContent = scanningResult.getContents();
                if (qrCodeContent != null && !"".equals(qrCodeContent))
                {
                    try
                    {
                        // Expects a JSON object with compCode, rvNo and roomNo. getString throws
                        // if any key is missing, which sends the content down the raw-QR path
                        // below just like non-JSON text.
                        JSONObject jsonObject = new JSONObject(qrCodeContent);
                        String compCode = jsonObject.getString("compCode");
                        String rvNo = jsonObject.getString("rvNo");
                        String roomNo = jsonObject.getString("roomNo");

                        // The company code must match the app's own, otherwise a wrong-hotel
                        // message is shown and no lookup runs.
                        if (!ControllerApplication.getInstance().getCompCode().equals(compCode))
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_wrong_hotel), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Filling the field first is required, because getDataByRvNo reads the
                            // reservation number back from this edit text.
                            mEditTextRvNo.setText(rvNo);

                            getDataByRvNo(findViewById(R.id.line_package_giveaway));

                        }
                    }
                    catch (JSONException e)
                    {
                        // Content is not the expected JSON: query by the raw QR code instead.
                        mEditTextQrCode.setText(qrCodeContent);

                        getDataByQrCode(findViewById(R.id.line_package_giveaway));
                    }
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Clears the other two inputs, then does nothing if the tag ID field is empty. Otherwise it
     * switches to page 0, sets only the tag ID in the adapter and notifies so the fragments
     * reload. It then clears the tag ID so later notifications, such as a page change, do not
     * repeat the query.
     */
    private void getDataByMifareId(View root)
    {
        Util.hideSoftKeyboard(root);

        mEditTextRvNo.setText("");
        mEditTextQrCode.setText("");

        if (mEditTextMifareId.getText() != null && !"".equals(mEditTextMifareId.getText().toString()))
        {
            mPageSelectedPosition = 0;
            mViewPager.setCurrentItem(mPageSelectedPosition);
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId(mEditTextMifareId.getText().toString());
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setQrCode("");
            // ViewPager calls getItemPosition for each held fragment during this call, so the
            // fragments read the values set just above before the reset below.
            mViewPager.getAdapter().notifyDataSetChanged();
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
        }
    }

    /**
     * Same pattern as getDataByMifareId, with the reservation number as the only non-empty query
     * value.
     */
    private void getDataByRvNo(View root)
    {
        Util.hideSoftKeyboard(root);

        mEditTextMifareId.setText("");
        mEditTextQrCode.setText("");

        if (mEditTextRvNo.getText() != null && !"".equals(mEditTextRvNo.getText().toString()))
        {
            mPageSelectedPosition = 0;
            mViewPager.setCurrentItem(mPageSelectedPosition);
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo(mEditTextRvNo.getText().toString());
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setQrCode("");
            mViewPager.getAdapter().notifyDataSetChanged();
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
        }
    }

    /**
     * Same pattern, with the raw QR string as the only non-empty value. The giveaway page gives a
     * QR string priority over a reservation number.
     */
    private void getDataByQrCode(View root)
    {
        Util.hideSoftKeyboard(root);

        mEditTextMifareId.setText("");
        mEditTextRvNo.setText("");

        if (mEditTextQrCode.getText() != null && !"".equals(mEditTextQrCode.getText().toString()))
        {
            mPageSelectedPosition = 0;
            mViewPager.setCurrentItem(mPageSelectedPosition);
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setQrCode(mEditTextQrCode.getText().toString());
            mViewPager.getAdapter().notifyDataSetChanged();
            ((SectionsPagerAdapter) mViewPager.getAdapter()).setQrCode("");
        }
    }

    /**
     * Installs the toolbar as the action bar and writes the title into a separate text view,
     * hiding the built-in title. The up arrow it enables is handled as the home item in
     * onOptionsItemSelected.
     */
    public Toolbar initToolbar(int a_iToolbarResId, int a_iTxtTitleResId, String a_strTitle)
    {
        Toolbar toolbar = (Toolbar) findViewById(a_iToolbarResId);

        TextView txtTitle = (TextView) findViewById(a_iTxtTitleResId);
        txtTitle.setText(a_strTitle);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bResult = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button.
                onBackPressed();
                break;
            case R.id.menu_exchange_record:
                if (mViewPager != null)
                {
                    mViewPager.setCurrentItem(0);
                    // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                    // id>:<position>", so this finds the page-0 fragment, or null if it has not
                    // been created yet. The cast below holds because getItem builds a
                    // PackageGiveawayFragment for position 0.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pgr_container + ":" + mViewPager.getCurrentItem());
                    if (mViewPager.getCurrentItem() == 0)
                    {
                        if (fragment != null)
                        {
                            String rvNo = ((PackageGiveawayFragment) fragment).getmTextViewRvNo1();
                            // The exchange-record dialog opens only when the giveaway page is
                            // showing a non-empty reservation number.
                            if (rvNo != null && !"".equals(rvNo))
                            {
                                ExchangeRecordDialog exchangeRecordDialog = new ExchangeRecordDialog(this, (PackageGiveawayFragment)fragment, rvNo);
                                exchangeRecordDialog.show();
                            }
                        }
                    }
                }
                break;
            default:
                // Items not handled here go to the superclass, and its return value is passed on.
                bResult = super.onOptionsItemSelected(item);
                break;
        }

        return bResult;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_package_giveaway, menu);
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The query values read by getItemPosition. Null or empty means unset, and callers
         * normally leave at most one of them non-empty during a notify.
         */
        private FragmentManager mFragmentManager;
        private String mMifareId;
        private String mRoomNo;
        private String mRvNo;
        private String mQrCode;

        public SectionsPagerAdapter(FragmentManager fm, String mifareId, String roomNo, String rvNo, String qrCode)
        {
            super(fm);
            mFragmentManager = fm;
            mMifareId = mifareId;
            mRoomNo = roomNo;
            mRvNo = rvNo;
            mQrCode = qrCode;
            // No pager is attached yet at this point, so this notification reloads nothing.
            notifyDataSetChanged();
        }

        public void setMifareId(String mifareId)
        {
            mMifareId = mifareId;
        }

        public void setRoomNo(String roomNo)
        {
            mRoomNo = roomNo;
        }

        public void setRvNo(String rvNo)
        {
            mRvNo = rvNo;
        }

        public void setQrCode(String qrCode)
        {
            mQrCode = qrCode;
        }

        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            switch(position)
            {
                case 0:
                    // FragmentPagerAdapter calls getItem only when no fragment for the position
                    // exists in the manager yet. Existing fragments are reused, and the outlet and
                    // shift codes are fixed when the fragment is created.
                    fragment = PackageGiveawayFragment.newInstance(mFnbOutletCode, mFnbShiftCode);
                    break;
                case 1:
                    fragment = PackageGuestFragment.newInstance();
                    break;
                default:
                    fragment = PackageGiveawayFragment.newInstance(mFnbOutletCode, mFnbShiftCode);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            // Total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions other than 0 and 1 get a null title.
            String strTitle = null;

            switch (position)
            {
                case 0:
                    strTitle = getResources().getString(R.string.tab_title_package_giveaway);
                    break;
                case 1:
                    strTitle = getResources().getString(R.string.tab_title_guest);
                    break;
            }
            return strTitle;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Each attached page reloads its data from the current query values.
            if (object instanceof PackageGiveawayFragment)
            {
                // Giveaway page priority is tag ID, then QR string, then reservation number, then
                // the fragment's own QR text (re-queried with an empty string), then an empty
                // reservation number. Example: after a reservation-number lookup of "R123", only
                // mRvNo is set, so this page calls getGiveawayByRvNo("R123").
                if (mMifareId != null && !"".equals(mMifareId))
                {
                    ((PackageGiveawayFragment) object).getGiveawayByMifareId(mMifareId);
                }
                else if (mQrCode != null && !"".equals(mQrCode))
                {
                    ((PackageGiveawayFragment) object).getGiveawayByQrCode(mQrCode);
                }
                else if (mRvNo != null && !"".equals(mRvNo))
                {
                    ((PackageGiveawayFragment) object).getGiveawayByRvNo(mRvNo);
                }
                else if (((PackageGiveawayFragment) object).getmTextViewQrCodeText() != null && !"".equals(((PackageGiveawayFragment) object).getmTextViewQrCodeText()))
                {
                    ((PackageGiveawayFragment) object).getGiveawayByQrCode("");
                }
                else
                {
                    ((PackageGiveawayFragment) object).getGiveawayByRvNo("");
                }
            }
            if (object instanceof PackageGuestFragment)
            {
                // Guest page priority is room number, then tag ID, then QR string, then
                // reservation number, then an empty reservation number. Room number is never set
                // to a non-empty value in the methods shown.
                if(mRoomNo != null && !"".equals(mRoomNo))
                {
                    ((PackageGuestFragment) object).getGuestByRoomNo(mRoomNo);
                }
                else if(mMifareId != null && !"".equals(mMifareId))
                {
                    ((PackageGuestFragment) object).getGuestByMifareId(mMifareId);
                }
                else if(mQrCode != null && !"".equals(mQrCode))
                {
                    ((PackageGuestFragment) object).getGuestByQrCode(mQrCode);
                }
                else if(mRvNo != null && !"".equals(mRvNo))
                {
                    ((PackageGuestFragment) object).getGuestByRvNo(mRvNo);
                }
                else
                {
                    ((PackageGuestFragment) object).getGuestByRvNo("");
                }
            }
            // The default result keeps each fragment in place rather than recreating it, so the
            // refresh comes only from the reload calls above.
            return super.getItemPosition(object);
        }
    }

    /**
     * Handles the query button with the same steps as getDataByRvNo, only setting the adapter
     * fields in a different order, which has no effect before the notify.
     */
    private View.OnClickListener btnRvNoQueryOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Util.hideSoftKeyboard(v);

            mEditTextMifareId.setText("");
            mEditTextQrCode.setText("");

            if (mEditTextRvNo.getText() != null && !"".equals(mEditTextRvNo.getText().toString()))
            {
                mPageSelectedPosition = 0;
                mViewPager.setCurrentItem(mPageSelectedPosition);
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRoomNo("");
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setMifareId("");
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo(mEditTextRvNo.getText().toString());
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setQrCode("");
                mViewPager.getAdapter().notifyDataSetChanged();
                ((SectionsPagerAdapter) mViewPager.getAdapter()).setRvNo("");
            }
        }
    };

    /** Fragment接收 Activity 傳值所需 method */
    public String getmFnbOutletCode()
    {
        // Null if the launching intent lacked the outlet code key.
        return mFnbOutletCode;
    }

    public String getmFnbShiftCode()
    {
        return mFnbShiftCode;
    }
}
