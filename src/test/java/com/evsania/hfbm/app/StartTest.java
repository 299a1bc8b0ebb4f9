package com.evsania.hfbm.app;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void opensOnLoginWithNothingStored() throws Exception {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertTrue(((TextView) nav.getHeaderView(0).findViewById(R.id.txt_app_title)).getText().toString().endsWith(" (1.0.9)"));
        assertTrue(activity.findViewById(R.id.edt_user_name).isShown());
    }
}
