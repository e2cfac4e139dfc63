/*
 * Looks up the img, title and description views by id and stores them in the fragment's imgView,
 * txtTitle and txtDesc fields. findRequiredView fails when a view is missing.
 */
package com.valterel.homepage.trainer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valterel.R;

public class TrainerTutorialFragment$$ViewBinder<T extends com.valterel.homepage.trainer.TrainerTutorialFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'imgView'");
    target.imgView = finder.castView(view, R.id.img, "field 'imgView'");
    view = finder.findRequiredView(source, R.id.title, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.title, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.description, "field 'txtDesc'");
    target.txtDesc = finder.castView(view, R.id.description, "field 'txtDesc'");
  }

  /**
   * Nulls the three fields so the fragment no longer holds views after its layout is released.
   */
  @Override
  public void unbind(T target) {
    target.imgView = null;
    target.txtTitle = null;
    target.txtDesc = null;
  }
}
