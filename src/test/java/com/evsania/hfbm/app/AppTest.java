package com.evsania.hfbm.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hfbm.app.request.RequestController;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.HotelBackend;

/**
 * Runs the app under Robolectric against a fresh stand-in backend (stubs/) per test. The backend
 * keeps one loopback port for the whole run, because the app reads its address (hfbm.web.host)
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HotelBackend backend;

    /** The activities a test has started; they end with it, as a closed app's do. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Before the application is made, which reads the address. */
    @BeforeClass
    public static void pointAppAtBackend() throws Exception {
        port();
    }

    @Before
    public void startBackend() throws Exception {
        backend = HotelBackend.start(port(), Path.of("stubs/seed.json"));
    }

    @After
    public void stopBackend() throws Exception {
        settle();
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        settle();
        backend.stop();
    }

    private static synchronized int port() throws Exception {
        if (System.getProperty("hfbm.web.host") == null) {
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("hfbm.web.host", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                        + ":" + socket.getLocalPort());
            }
        }
        String host = System.getProperty("hfbm.web.host");
        return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
    }

    /** MainActivity, started the way the launcher starts it, with its first requests answered. */
    protected static MainActivity launch() throws Exception {
        return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** The activity that the given one has just started, as the system would bring it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(type, intent);
    }

    /**
     * Types the text, presses the button and closes the activity with Back at once, whatever it
     * still waits for. A new start then still answers with the manager's programs.
     */
    protected static void askAndLeave(Activity activity, int fieldId, String text, int buttonId) throws Exception {
        type(activity, fieldId, text);
        activity.findViewById(buttonId).performClick();
        for (int i = 0; i < started.size(); i++) {
            if (started.get(i).get() == activity) {
                activity.finish();
                started.remove(i).pause().stop().destroy();
                break;
            }
        }
        settle();
        assertEquals(Arrays.asList("Room Breakfast", "Package Giveaway"), rows(launch().getWindow().getDecorView(), R.id.recycle_view_main));
    }

    /** Runs the main looper until no request is queued or in flight. */
    protected static void settle() throws Exception {
        Field queue = RequestController.class.getDeclaredField("mSyncRequests");
        queue.setAccessible(true);
        RequestController.getmInstance();
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (!((List<?>) queue.get(null)).isEmpty() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Logs in on the Login screen that a start with nothing stored shows. */
    protected static MainActivity login(String id, String password) throws Exception {
        MainActivity activity = launch();
        type(activity, R.id.edt_user_name, id);
        type(activity, R.id.edt_password, password);
        click(activity, R.id.btn_login);
        return activity;
    }

    /** Taps a drawer item, as the user would in the open drawer. */
    protected static void drawer(MainActivity activity, int itemId) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** The rows a list shows, each row's texts joined by " | ". */
    protected static List<String> rows(View root, int recyclerViewId) {
        RecyclerView list = root.findViewById(recyclerViewId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            print(list.getChildAt(i), row, false);
            rows.add(row.toString().trim().replace("\n", " | "));
        }
        return rows;
    }

    /** Taps a row of a list: its button if it has one, else the row. */
    protected static void tapRow(View root, int recyclerViewId, int index, int buttonId) throws Exception {
        View row = ((RecyclerView) root.findViewById(recyclerViewId)).getChildAt(index);
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
        settle();
    }

    /** A page of the activity's tabs (its ViewPager pgr_container). */
    protected static View page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pgr_container + ":" + position).getView();
    }

    protected static String pageText(FragmentActivity activity, int position, int id) {
        return ((TextView) page(activity, position).findViewById(id)).getText().toString();
    }

    /** Clicks a QR button and hands back what the scanner would: its text, or null if cancelled. */
    protected static void scan(Activity activity, int buttonId, String contents) throws Exception {
        activity.findViewById(buttonId).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                contents == null ? null : new Intent().putExtra(Intents.Scan.RESULT, contents));
        settle();
    }

    /** The window of the dialog on top. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The message of the newest alert on screen, or null, leaving aside the update notices that
     * each start raises; it is dismissed, as the user's OK would.
     */
    protected static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && !"App Update".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                dialog.dismiss();
                return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each shown text view, with its text or else its hint, a line each. */
    protected static String screen(View view) {
        StringBuilder out = new StringBuilder();
        print(view, out, true);
        return out.toString();
    }

    private static void print(View view, StringBuilder out, boolean withType) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(withType ? view.getClass().getSimpleName() + ": " : "").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out, withType);
            }
        }
    }
}
