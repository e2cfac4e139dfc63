/*
 * Binds VideoActivity's skipBtn and uploadBtn to the required views with ids skipBtn and
 * upload_btn in the source, casting each to its field type, and clears both fields to null on
 * unbind.
 */
package com.valterel.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.skipBtn, "field 'skipBtn'");
    target.skipBtn = finder.castView(view, R.id.skipBtn, "field 'skipBtn'");
    view = finder.findRequiredView(source, R.id.upload_btn, "field 'uploadBtn'");
    target.uploadBtn = finder.castView(view, R.id.upload_btn, "field 'uploadBtn'");
  }

  @Override public void unbind(T target) {
    target.skipBtn = null;
    target.uploadBtn = null;
  }
}
