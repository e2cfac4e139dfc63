/*
 * Shows one tutorial page. newInstance packs an image resource id, a title and a description into
 * the fragment arguments. onCreateView then inflates the page, binds its views through ButterKnife
 * and fills them from those arguments.
 */
package com.valterel.homepage.trainer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;

public class TrainerTutorialFragment extends Fragment {

    private static final String EXTRA_LOGO = "extra_logo";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_DESCRIPTION = "extra_description";

    @Bind(R.id.img) ImageView imgView;
    @Bind(R.id.title) TextView txtTitle;
    @Bind(R.id.description) TextView txtDesc;

    /**
     * The values go into arguments rather than fields so they survive the system recreating the
     * fragment.
     */
    public static TrainerTutorialFragment newInstance(int imgResId, String title, String description) {

        TrainerTutorialFragment fragment = new TrainerTutorialFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_LOGO, imgResId);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_DESCRIPTION, description);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trainer_tutorial, container, false);
        // Binding has to come before the fields are used, because it is what assigns imgView,
        // txtTitle and txtDesc.
        ButterKnife.bind(this, view);

        // Arguments are set only by newInstance. A fragment built with the plain constructor has
        // none, so getArguments() returns null here.
        int imgId = getArguments().getInt(EXTRA_LOGO);
        String title = getArguments().getString(EXTRA_TITLE);
        String desc = getArguments().getString(EXTRA_DESCRIPTION);

        imgView.setImageResource(imgId);
        txtTitle.setText(title);
        txtDesc.setText(desc);

        return view;
    }
}
