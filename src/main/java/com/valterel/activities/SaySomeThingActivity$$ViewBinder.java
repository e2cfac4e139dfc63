/*
 * Fills SaySomeThingActivity's editText and submitTV fields with the required views of ids
 * editText and submitTV found in the source, casting each to the field's type. unbind sets both
 * fields to null so the activity drops its view references.
 */
package com.valterel.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class SaySomeThingActivity$$ViewBinder<T extends SaySomeThingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = finder.castView(view, R.id.editText, "field 'editText'");
    view = finder.findRequiredView(source, R.id.submitTV, "field 'submitTV'");
    target.submitTV = finder.castView(view, R.id.submitTV, "field 'submitTV'");
  }

  @Override public void unbind(T target) {
    target.editText = null;
    target.submitTV = null;
  }
}
