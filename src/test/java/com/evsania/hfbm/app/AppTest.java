package com.evsania.hfbm.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsania.hfbm.app.request.RequestController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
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
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return activity;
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on screen, or null; it is dismissed, as the user's OK would. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        String message = shadowOf((AlertDialog) dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each shown text view, with its text or else its hint, a line each. */
    protected static String screen(View view) {
        StringBuilder out = new StringBuilder();
        print(view, out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
