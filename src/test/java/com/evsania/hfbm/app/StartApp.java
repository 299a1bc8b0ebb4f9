package com.evsania.hfbm.app;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the stand-in backend, launches MainActivity under
 * Robolectric the way the launcher does, waits until its requests are answered, and prints what
 * its first screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        StringBuilder out = new StringBuilder("==== MainActivity, backend " + System.getProperty("hfbm.web.host") + " ====\n");
        out.append(screen(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("==== dialog ====\n").append(screen(dialog.getWindow().getDecorView()));
        }
        System.out.println(out);
    }
}
