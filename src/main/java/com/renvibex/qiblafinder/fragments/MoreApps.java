package com.renvibex.qiblafinder.fragments;

import androidx.fragment.app.Fragment;

public class MoreApps extends Fragment {


    /**
     * The framework recreates fragments through this constructor.
     */
    public MoreApps() {
        // Required empty public constructor
    }


}
