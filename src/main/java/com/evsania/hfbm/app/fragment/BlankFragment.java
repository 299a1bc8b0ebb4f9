package com.evsania.hfbm.app.fragment;

import android.support.v4.app.Fragment;

/**
 * An empty page, for a drawer index that has no screen of its own.
 */
public class BlankFragment extends Fragment {

    public static BlankFragment newInstance() {
        return new BlankFragment();
    }
}
