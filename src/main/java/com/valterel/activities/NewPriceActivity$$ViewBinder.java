/*
 * Sets NewPriceActivity's nextBtn to the required view with id nextBtn found in the given source,
 * and clears it back to null on unbind.
 */
package com.valterel.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class NewPriceActivity$$ViewBinder<T extends NewPriceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
  }

  @Override public void unbind(T target) {
    target.nextBtn = null;
  }
}
