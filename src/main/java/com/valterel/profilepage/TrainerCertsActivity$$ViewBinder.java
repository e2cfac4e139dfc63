/*
 * Assigns TrainerCertsActivity's certificate list and Next button from the inflated layout on
 * bind, with findRequiredView failing if either id is absent. unbind clears both fields.
 */
package com.valterel.profilepage;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class TrainerCertsActivity$$ViewBinder<T extends com.valterel.profilepage.TrainerCertsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.certsView, "field 'certsView'");
    target.certsView = finder.castView(view, R.id.certsView, "field 'certsView'");
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
  }

  @Override
  public void unbind(T target) {
    target.certsView = null;
    target.nextBtn = null;
  }
}
