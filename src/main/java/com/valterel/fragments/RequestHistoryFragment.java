/*
 * Fragment that inflates the request-history layout, keeps it in mRootView and returns it as its
 * view, with no further behaviour.
 */
package com.valterel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valterel.R;

public class RequestHistoryFragment extends Fragment {
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_request_history, container, false);

        return mRootView;
    }

}
