/*
 * Drives RoomBreakfastActivity against the backend's seed data: opening it from the program list
 * and the outlet chooser, room queries that fill the Breakfast and Guest tabs, NFC card taps, QR
 * vouchers returned by the scanner, the use and rebate buttons, visibility that depends on user
 * rights, and the statistics dialog. open walks the path from login to the activity, and each
 * action helper settles the request queue before the test asserts. The breakfast helper flattens
 * tab 0 into one string so that a single assertEquals checks every field and count.
 */
package com.evsania.hfbm.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

/** Jobs 6 to 11: room breakfast by room, card and QR voucher; use, rebate and statistics. */
public class BreakfastTest extends AppTest {

    /** Logs in, opens Room Breakfast (in Bangkok if asked) and picks the outlet at the given row. */
    private static RoomBreakfastActivity open(String login, String password, boolean bangkok, int outlet) throws Exception {
        MainActivity main = login(login, password);
        // Bangkok is row 1 of the environment list, and switching there also shows the QR button.
        if (bangkok) {
            drawer(main, R.id.nav_chg_env);
            tapRow(main.getWindow().getDecorView(), R.id.recycle_view_chg_env, 1, R.id.btn_location);
        }
        // Row 0 of the program list must be Room Breakfast for the given user, as it is for the
        // manager.
        tapRow(main.getWindow().getDecorView(), R.id.recycle_view_main, 0, 0);
        tapRow(dialog(), R.id.recycle_view_add_outlet, outlet, R.id.btn_add_outlet);
        // next starts the activity from the intent that MainActivity sent when the outlet was
        // picked.
        return next(main, RoomBreakfastActivity.class);
    }

    /** The Breakfast tab's texts on one line: reservation to guest 3, then adult and child counts. */
    private static String breakfast(RoomBreakfastActivity activity) {
        // screen prefixes each text with its view class and ": ". The regex strips those prefixes,
        // the lines are joined with "|", and the four button labels are removed, leaving only
        // field values such as "R1001|1201|...|2|0|2|1|0|1|".
        return screen(page(activity, 0)).replaceAll("\\w+: ", "").replace("\n", "|")
                .replace("Adult Use|Adult Rebate|Child Use|Child Rebate|", "");
    }

    private static int background(RoomBreakfastActivity activity, int position, int id) {
        // The background resource id tells a plain read-only field from one marked with the alert
        // style.
        return shadowOf(page(activity, position).findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void query(RoomBreakfastActivity activity, String roomNo) throws Exception {
        type(activity, R.id.edt_room_no, roomNo);
        click(activity, R.id.btn_room_query);
    }

    private static void tap(RoomBreakfastActivity activity, int... id) throws Exception {
        Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        // Each int is narrowed to a byte, so 0xA1 keeps its low eight bits as the tag id byte.
        byte[] bytes = new byte[id.length];
        for (int i = 0; i < id.length; i++) {
            bytes[i] = (byte) id[i];
        }
        // The tag arrives at the activity as a new intent, the way a tag read while it is open is
        // delivered.
        activity.onNewIntent(tag.putExtra(NfcAdapter.EXTRA_ID, bytes));
        settle();
    }

    private static void button(RoomBreakfastActivity activity, int id) throws Exception {
        // The use and rebate buttons live on the Breakfast tab, which is page 0.
        page(activity, 0).findViewById(id).performClick();
        settle();
    }

    @Test
    public void outletChooserOpensRoomBreakfastWithItsCode() throws Exception {
        MainActivity main = login("manager", "m1234");
        tapRow(main.getWindow().getDecorView(), R.id.recycle_view_main, 0, 0);
        assertEquals(Arrays.asList("Lobby Cafe-1F", "Garden-2F-Club"), rows(dialog(), R.id.recycle_view_add_outlet));
        tapRow(dialog(), R.id.recycle_view_add_outlet, 1, R.id.btn_add_outlet);
        RoomBreakfastActivity activity = next(main, RoomBreakfastActivity.class);
        // Picking row 1 passes that outlet's code, BF02. In this environment the QR button stays
        // hidden, whereas it shows in Bangkok.
        assertEquals("BF02", text(activity, R.id.txt_add_outlet_code));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_qr_code).getVisibility());
    }

    @Test
    public void roomQueryFillsBreakfastAndGuestTabs() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        query(activity, "1201");
        assertEquals("R1001|1201|In House|1201|VIP|王小明WANG XIAO MING|WANG MEI|2|0|2|1|0|1|", breakfast(activity));
        assertEquals(R.drawable.edt_background_read_only, background(activity, 0, R.id.txt_room_status));
        assertEquals("WANG XIAO MING", pageText(activity, 1, R.id.txt_guest_name_english));
        assertEquals("2026-12-19", pageText(activity, 1, R.id.txt_depature));
        assertEquals("High floor", pageText(activity, 1, R.id.txt_guest_preference));
        // The room's breakfast belongs to this outlet, so nothing is alerted.
        assertEquals(null, alert());
    }

    @Test
    public void roomQueryAlertsCrossOutletNoBreakfastAndUnknownRoom() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        query(activity, "1202");
        assertEquals("Cross-outlet use: the breakfast belongs to Garden", alert());
        // The cross-outlet alert does not stop the tab from filling with R1002's values.
        assertEquals("R1002|1202|In House|1201|ACME TOUR|Muslim|LEE DAVID|1|0|1|0|0|0|", breakfast(activity));

        query(activity, "1203");
        assertEquals("This reservation has no breakfast.", alert());
        assertEquals("R1003|1203|Reserved|陳美玲CHEN AMY|0|0|0|0|0|0|", breakfast(activity));
        // A reservation without breakfast switches the status fields on both tabs to the alert
        // background.
        assertEquals(R.drawable.edt_background_read_only_alert, background(activity, 0, R.id.txt_room_status));
        assertEquals(R.drawable.edt_background_read_only_alert, background(activity, 1, R.id.txt_guest_status));

        // Querying 1201 first gives the failing 9999 query earlier values to clear, which the last
        // two assertions check.
        query(activity, "1201");
        query(activity, "9999");
        // Both requests fail, and the guest alert is the newer one, so alert() returns it first
        // and the breakfast alert next.
        assertEquals("Could not load guest: No reservation found for roomNo 9999.", alert());
        assertEquals("Could not load breakfast: No reservation found for roomNo 9999.", alert());
        assertEquals("", breakfast(activity));
        assertEquals("", pageText(activity, 1, R.id.txt_rv_no));
    }

    @Test
    public void answerAfterLeavingIsDroppedAndTheAppGoesOn() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        // askAndLeave itself asserts that a new launch still shows the manager's programs.
        askAndLeave(activity, R.id.edt_room_no, "1201", R.id.btn_room_query);
    }

    @Test
    public void cardTapUsesOneBreakfastUnlessCrossOutlet() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        tap(activity, 0x04, 0xA1, 0xB2, 0xC3);
        // The tag id bytes show as upper-case hex, two digits per byte.
        assertEquals("04A1B2C3", text(activity, R.id.edt_mifare_id));
        assertEquals("Breakfast used.", toast());
        // Each triple reads total, used, left: the adult counts go from 2|0|2 after the query to
        // 2|1|1 after the tap.
        assertEquals("R1001|1201|In House|1201|VIP|王小明WANG XIAO MING|WANG MEI|2|1|1|1|0|1|", breakfast(activity));
        assertEquals("R1001", pageText(activity, 1, R.id.txt_rv_no));

        // This card is R1002's, whose breakfast belongs to another outlet, so nothing is used and
        // the counts stay at 1|0|1.
        tap(activity, 0x04, 0xD4, 0xE5, 0xF6);
        assertEquals("Cross-outlet use: the breakfast belongs to Garden", alert());
        assertEquals("R1002|1202|In House|1201|ACME TOUR|Muslim|LEE DAVID|1|0|1|0|0|0|", breakfast(activity));
    }

    @Test
    public void qrVoucherOfThisHotelUsesOneBreakfast() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", true, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_qr_code).getVisibility());
        // A JSON voucher whose compCode matches the Bangkok environment's ELHB1 fills the
        // reservation and uses one breakfast.
        scan(activity, R.id.btn_qr_code, "{\"compCode\":\"ELHB1\",\"rvNo\":\"B2001\",\"roomNo\":\"0501\"}");
        assertEquals("B2001", text(activity, R.id.edt_rv_no));
        assertEquals("Breakfast used.", toast());
        assertEquals("B2001|0501|In House|0501|VG|SMITH JOHN|2|1|1|2|0|2|", breakfast(activity));

        scan(activity, R.id.btn_qr_code, "{\"compCode\":\"ELHS1\",\"rvNo\":\"R1001\",\"roomNo\":\"1201\"}");
        assertEquals("This code is for another hotel.", toast());
        scan(activity, R.id.btn_qr_code, "VCH-ELHS1-0001");
        assertEquals("Invalid QR code.", toast());
        scan(activity, R.id.btn_qr_code, null);
        assertEquals("Scan cancelled.", toast());
        assertEquals("B2001|0501|In House|0501|VG|SMITH JOHN|2|1|1|2|0|2|", breakfast(activity));
    }

    @Test
    public void useAndRebateChangeTheCountsOrShowTheServersRefusal() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        query(activity, "1201");
        button(activity, R.id.btn_adult_use);
        button(activity, R.id.btn_child_use);
        // The adult counts move from 2|0|2 to 2|1|1, and the child counts from 1|0|1 to 1|1|0.
        assertEquals("R1001|1201|In House|1201|VIP|王小明WANG XIAO MING|WANG MEI|2|1|1|1|1|0|", breakfast(activity));
        // The rebate returns the adult counts to 2|0|2.
        button(activity, R.id.btn_adult_rebate);
        assertEquals("Breakfast rebated.", toast());
        assertEquals("R1001|1201|In House|1201|VIP|王小明WANG XIAO MING|WANG MEI|2|0|2|1|1|0|", breakfast(activity));

        // The child has 0 left, so the server refuses and its reason shows in an alert.
        button(activity, R.id.btn_child_use);
        assertEquals("Use failed: No breakfast left to use for R1001.", alert());
        // No adult breakfast is marked used anymore, so this rebate is refused as well.
        button(activity, R.id.btn_adult_rebate);
        assertEquals("Rebate failed: No used breakfast to rebate for R1001.", alert());
    }

    @Test
    public void useAndRebateStayHiddenWithoutTheRight() throws Exception {
        RoomBreakfastActivity activity = open("clerk", "c1234", false, 0);
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.scroll_view_bf).getVisibility());
        // The clerk lacks the right to use or rebate, so both the counts area and the buttons are
        // gone.
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.btn_adult_use).getVisibility());
    }

    @Test
    public void statisticsCountWhatWasUsedHereAndCrossOutlet() throws Exception {
        RoomBreakfastActivity activity = open("manager", "m1234", false, 0);
        tap(activity, 0x04, 0xA1, 0xB2, 0xC3);
        query(activity, "1202");
        // Dismisses the cross-outlet alert, so the use below goes ahead for R1002.
        alert();
        button(activity, R.id.btn_adult_use);
        shadowOf(activity).clickMenuItem(R.id.menu_statistics);
        // Settles so that the statistics request is answered before the dialog's rows are read.
        settle();
        // R1002's breakfast is the Garden's: used at the Lobby Cafe, it counts there as cross
        assertEquals(Arrays.asList("BF01 | Lobby Cafe | 2 | 1 | 1 | 1 | 1 | 0 | 1 | 0",
                "BF02 | Garden | 1 | 1 | 0 | 0 | 0 | 0 | 0 | 0"), rows(dialog(), R.id.recycle_view_used_statistics));
    }
}
