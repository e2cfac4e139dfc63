/*
 * Fills and clears ConfirmCodeActivity's two view fields. bind looks up each required view by id
 * in the source and casts it into the target's field; unbind nulls both, so the target stops
 * holding the views.
 */
package com.valterel.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class ConfirmCodeActivity$$ViewBinder<T extends ConfirmCodeActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * The quoted description names the field and identifies it in the error raised when a required
     * view id is not found.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.confirmcodeET, "field 'confirmcodeET'");
        target.confirmcodeET = finder.castView(view, R.id.confirmcodeET, "field 'confirmcodeET'");
        view = finder.findRequiredView(source, R.id.confirmTB, "field 'confirmTB'");
        target.confirmTB = finder.castView(view, R.id.confirmTB, "field 'confirmTB'");
    }

    @Override public void unbind(T target) {
        target.confirmcodeET = null;
        target.confirmTB = null;
    }
}
