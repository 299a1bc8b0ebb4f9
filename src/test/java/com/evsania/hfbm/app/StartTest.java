package com.evsania.hfbm.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensOnLoginWithNothingStored() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertTrue(((TextView) nav.getHeaderView(0).findViewById(R.id.txt_app_title)).getText().toString().endsWith(" (1.0.9)"));
        assertTrue(activity.findViewById(R.id.edt_user_name).isShown());
    }
}
