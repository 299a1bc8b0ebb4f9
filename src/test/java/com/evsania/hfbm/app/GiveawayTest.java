package com.evsania.hfbm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Jobs 12 to 17: package giveaways by voucher number, card and QR; exchange, records and void. */
public class GiveawayTest extends AppTest {

    private static final String WELCOME = "2026-12-15 | (Total : 2, Used : 1, Avail. : 1) | Welcome Drink | Mango Juice | Exchange";
    private static final String TEA = "2026-12-16 | (Total : 1, Used : 0, Avail. : 1) | Afternoon Tea | (1) Black Tea | (2) Scones |  | Exchange";

    /** Logs in as the manager, opens Package Giveaway and picks the F&B outlet and shift at the given rows. */
    private static PackageGiveawayActivity open(int outlet, int shift) throws Exception {
        MainActivity main = login("manager", "m1234");
        tapRow(main.getWindow().getDecorView(), R.id.recycle_view_main, 1, 0);
        tapRow(dialog(), R.id.recycle_view_fnb_outlet, outlet, R.id.btn_fnb_outlet);
        tapRow(dialog(), R.id.recycle_view_fnb_shift, shift, R.id.btn_fnb_shift);
        return next(main, PackageGiveawayActivity.class);
    }

    private static List<String> giveaways(PackageGiveawayActivity activity) {
        return rows(page(activity, 0), R.id.recycle_view_package_giveaway);
    }

    private static void query(PackageGiveawayActivity activity, String rvNo) throws Exception {
        type(activity, R.id.edt_rv_no, rvNo);
        click(activity, R.id.btn_rv_no_query);
    }

    /** Exchange on a giveaway row, then the item (if the row has several) and the table. */
    private static void exchange(PackageGiveawayActivity activity, int row, int item, int table) throws Exception {
        tapRow(page(activity, 0), R.id.recycle_view_package_giveaway, row, R.id.btn_exchange);
        if (item >= 0) {
            tapRow(dialog(), R.id.recycle_view_package_giveaway_fb, item, R.id.btn_package_giveaway_fb);
        }
        tapRow(dialog(), R.id.recycle_view_table, table, R.id.btn_table);
    }

    private static List<String> records(PackageGiveawayActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_exchange_record);
        settle();
        return rows(dialog(), R.id.recycle_view_exchange_record);
    }

    @Test
    public void outletAndShiftChoosersOpenTheGiveawayScreen() throws Exception {
        MainActivity main = login("manager", "m1234");
        tapRow(main.getWindow().getDecorView(), R.id.recycle_view_main, 1, 0);
        assertEquals(Arrays.asList("LC-Lobby Cafe", "BR-Bar"), rows(dialog(), R.id.recycle_view_fnb_outlet));
        tapRow(dialog(), R.id.recycle_view_fnb_outlet, 1, R.id.btn_fnb_outlet);
        assertEquals(Arrays.asList("Breakfast", "Lunch", "Dinner"), rows(dialog(), R.id.recycle_view_fnb_shift));
        tapRow(dialog(), R.id.recycle_view_fnb_shift, 2, R.id.btn_fnb_shift);
        PackageGiveawayActivity activity = next(main, PackageGiveawayActivity.class);
        assertEquals("F02", text(activity, R.id.txt_fnb_outlet_code));
        assertEquals("S3", text(activity, R.id.txt_fnb_shift_code));
    }

    @Test
    public void voucherNumberFillsGiveawaysAndGuest() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        query(activity, "R1001");
        assertEquals("VIP", pageText(activity, 0, R.id.txt_vip));
        assertEquals("王小明WANG XIAO MING", pageText(activity, 0, R.id.txt_guest_1));
        assertEquals(Arrays.asList(WELCOME, TEA), giveaways(activity));
        assertEquals("Late check-out", pageText(activity, 1, R.id.txt_guest_comment));

        query(activity, "R1002");
        assertEquals("This guest has no package giveaway.", alert());
        assertEquals("LEE DAVID", pageText(activity, 0, R.id.txt_guest_1));
        assertEquals(Arrays.asList(), giveaways(activity));

        query(activity, "R9999");
        assertEquals("Could not load guest: No reservation found for rvNo R9999.", alert());
        assertEquals("Could not load giveaways: No reservation found for rvNo R9999.", alert());
        assertEquals("", pageText(activity, 0, R.id.txt_guest_1));
    }

    @Test
    public void answerAfterLeavingIsDroppedAndTheAppGoesOn() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        askAndLeave(activity, R.id.edt_rv_no, "R1001", R.id.btn_rv_no_query);
    }

    @Test
    public void cardTapLooksTheGuestUp() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}));
        settle();
        assertEquals("04A1B2C3", text(activity, R.id.edt_mifare_id));
        assertEquals(Arrays.asList(WELCOME, TEA), giveaways(activity));
        assertEquals("R1001", pageText(activity, 1, R.id.txt_rv_no));

        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] {1, 2}));
        settle();
        assertEquals("Could not load guest: No reservation found for mifareId 0102.", alert());
        assertEquals("Could not load giveaways: No reservation found for mifareId 0102.", alert());
        assertEquals(Arrays.asList(), giveaways(activity));
    }

    @Test
    public void qrLooksUpByVoucherJsonOrByRawCode() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        scan(activity, R.id.btn_package_giveaway_qr_code, "VCH-ELHS1-0001");
        assertEquals("VCH-ELHS1-0001", pageText(activity, 0, R.id.txt_qr_code));
        assertEquals(Arrays.asList("2026-12-20 | (Total : 1, Used : 0, Avail. : 1) | (Voucher)Dinner Voucher | Set Dinner | Exchange"),
                giveaways(activity));
        assertEquals("CHEN AMY", pageText(activity, 1, R.id.txt_guest_name_english));

        scan(activity, R.id.btn_package_giveaway_qr_code, "{\"compCode\":\"ELHS1\",\"rvNo\":\"R1001\",\"roomNo\":\"1201\"}");
        assertEquals("R1001", text(activity, R.id.edt_rv_no));
        assertEquals(Arrays.asList(WELCOME, TEA), giveaways(activity));
        assertEquals("", pageText(activity, 0, R.id.txt_qr_code));

        scan(activity, R.id.btn_package_giveaway_qr_code, "{\"compCode\":\"ELHB1\",\"rvNo\":\"B2001\",\"roomNo\":\"0501\"}");
        assertEquals("This code is for another hotel.", toast());
        scan(activity, R.id.btn_package_giveaway_qr_code, null);
        assertEquals("Scan cancelled.", toast());
        assertEquals(Arrays.asList(WELCOME, TEA), giveaways(activity));
    }

    @Test
    public void exchangeAtATableUsesOneAndReloads() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        query(activity, "R1001");
        exchange(activity, 0, -1, 2);
        assertEquals("Giveaway exchanged.", toast());
        assertEquals("2026-12-15 | (Total : 2, Used : 2, Avail. : 0) | Welcome Drink | Mango Juice | Exchange", giveaways(activity).get(0));

        tapRow(page(activity, 0), R.id.recycle_view_package_giveaway, 1, R.id.btn_exchange);
        assertEquals(Arrays.asList("Black Tea", "Scones"), rows(dialog(), R.id.recycle_view_package_giveaway_fb));
        tapRow(dialog(), R.id.recycle_view_package_giveaway_fb, 1, R.id.btn_package_giveaway_fb);
        assertEquals("T1", rows(dialog(), R.id.recycle_view_table).get(0));
        tapRow(dialog(), R.id.recycle_view_table, 0, R.id.btn_table);
        assertEquals("2026-12-16 | (Total : 1, Used : 1, Avail. : 0) | Afternoon Tea | (1) Black Tea | (2) Scones |  | Exchange",
                giveaways(activity).get(1));

        exchange(activity, 0, -1, 0);
        assertEquals("Exchange failed: Nothing left of Welcome Drink to exchange.", alert());
    }

    @Test
    public void voucherExchangeReloadsByItsQrCode() throws Exception {
        PackageGiveawayActivity activity = open(0, 0);
        scan(activity, R.id.btn_package_giveaway_qr_code, "VCH-ELHS1-0001");
        exchange(activity, 0, -1, 0);
        assertEquals(Arrays.asList("2026-12-20 | (Total : 1, Used : 1, Avail. : 0) | (Voucher)Dinner Voucher | Set Dinner | Exchange"),
                giveaways(activity));
        String record = records(activity).get(0);
        assertTrue(record.startsWith(LocalDate.now() + " | LC/T1-1/"));
        assertTrue(record.endsWith(" | Check No. : 1002[Y] | Set Dinner$1200.0 | Void"));
    }

    @Test
    public void recordsVoidOnlyTodaysActiveChecks() throws Exception {
        PackageGiveawayActivity activity = open(1, 0);
        query(activity, "R1001");
        exchange(activity, 0, -1, 1);
        List<String> records = records(activity);
        assertEquals("2026-12-15 | BR/B1-1/21:10 | Check No. : 1001[Y] | Mango Juice$150.0", records.get(0));
        assertEquals(" | Check No. : 1002[Y] | Mango Juice$150.0 | Void",
                records.get(1).substring(records.get(1).indexOf(" | Check")));
        // a scrolled list hands row 1's holder, Void shown, to row 0, which has none
        RecyclerView list = dialog().findViewById(R.id.recycle_view_exchange_record);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_void).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 1);
        tapRow(dialog(), R.id.recycle_view_exchange_record, 1, R.id.btn_void);
        assertEquals("Record voided.", toast());
        assertEquals(Arrays.asList(WELCOME, TEA), giveaways(activity));
        assertEquals(" | Check No. : 1002[V] | Mango Juice$150.0", records(activity).get(1).substring(records.get(1).indexOf(" | Check")));
    }
}
