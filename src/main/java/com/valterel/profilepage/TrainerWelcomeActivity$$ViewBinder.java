/*
 * Wires TrainerWelcomeActivity's three view fields to their layout views: bind looks up each id,
 * failing with the quoted field name if a view is missing, and casts it to the field's type, while
 * unbind sets the same fields back to null so the target stops holding the views.
 */
package com.valterel.profilepage;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class TrainerWelcomeActivity$$ViewBinder<T extends TrainerWelcomeActivity> implements ButterKnife.ViewBinder<T>
{
    public TrainerWelcomeActivity$$ViewBinder() {
    }

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.nextBtn, "field \'nextBtn\'");
        target.nextBtn = finder.castView(view, R.id.nextBtn, "field \'nextBtn\'");
        view = finder.findRequiredView(source, R.id.hello, "field \'hello_txt\'");
        target.hello_txt = finder.castView(view, R.id.hello, "field \'hello_txt\'");
        view = finder.findRequiredView(source, R.id.skipBtn, "field \'skipBtn\'");
        target.skipBtn = finder.castView(view, R.id.skipBtn, "field \'skipBtn\'");
    }

    public void unbind(T target) {
        target.nextBtn = null;
        target.hello_txt = null;
        target.skipBtn = null;
    }
}
