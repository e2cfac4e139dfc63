/*
 * Binds the next button and the bio text field of the summary screen, and nulls both fields on
 * unbind. Each view is found by resource id and cast to its field's type.
 */
package com.valterel.profilepage;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.views.ThemeColoredButton;

public class TrainerEditSummaryActivity$$ViewBinder<T extends com.valterel.profilepage.TrainerEditSummaryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
    view = finder.findRequiredView(source, R.id.bio_txt, "field 'bioTxt'");
    target.bioTxt = finder.castView(view, R.id.bio_txt, "field 'bioTxt'");
  }

  /**
   * Clears the same two fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.nextBtn = null;
    target.bioTxt = null;
  }
}
