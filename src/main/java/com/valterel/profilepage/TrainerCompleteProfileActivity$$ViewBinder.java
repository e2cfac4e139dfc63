/*
 * Binds the five views of the trainer profile-completion screen onto its target's fields, and
 * clears them again. bind looks up each view by id as a required view and casts it to the field's
 * type. unbind sets the same five fields back to null.
 */
package com.valterel.profilepage;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.views.ThemeColoredButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrainerCompleteProfileActivity$$ViewBinder<T extends TrainerCompleteProfileActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The third argument of each lookup describes the field and appears in the failure message if
     * that view cannot be found or cast.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_txt, "field 'nameTxt'");
        target.nameTxt = finder.castView(view, R.id.name_txt, "field 'nameTxt'");
        view = finder.findRequiredView(source, R.id.radioFemale, "field 'radioFemale'");
        target.radioFemale = finder.castView(view, R.id.radioFemale, "field 'radioFemale'");
        view = finder.findRequiredView(source, R.id.radioMale, "field 'radioMale'");
        target.radioMale = finder.castView(view, R.id.radioMale, "field 'radioMale'");
        view = finder.findRequiredView(source, R.id.cameraImage, "field 'cameraButton'");
        target.cameraButton = finder.castView(view, R.id.cameraImage, "field 'cameraButton'");
        view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
        target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
    }

    /**
     * Nulling the fields drops the target's references to the views it was bound to.
     */
    @Override public void unbind(T target) {
        target.nameTxt = null;
        target.radioFemale = null;
        target.radioMale = null;
        target.cameraButton = null;
        target.nextBtn = null;
    }
}
