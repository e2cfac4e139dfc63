package com.valterel.profilepage;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.views.ThemeColoredButton;

/**
 * Sets up certsView and nextBtn from the layout. Each view must exist and have the field's type,
 * or bind throws.
 */
public class TrainerCertsActivity$$ViewBinder<T extends com.valterel.profilepage.TrainerCertsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.certsView, "field 'certsView'");
    target.certsView = (ListView) finder.castView(view, R.id.certsView, "field 'certsView'");
    view = (View) finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = (ThemeColoredButton) finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
  }

  /**
   * Clears both fields so the activity no longer holds its views.
   */
  @Override
  public void unbind(T target) {
    target.certsView = null;
    target.nextBtn = null;
  }
}
