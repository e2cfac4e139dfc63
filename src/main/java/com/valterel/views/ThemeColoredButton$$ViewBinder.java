/*
 * Connects a ThemeColoredButton to its layout. bind looks up the views with ids title and
 * cardview, fails if either is absent, and casts them into mTxtTitle and mCardView. unbind clears
 * both fields so the target no longer holds the views.
 */
package com.valterel.views;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valterel.R;

public class ThemeColoredButton$$ViewBinder<T extends com.valterel.views.ThemeColoredButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTxtTitle'");
    target.mTxtTitle = finder.castView(view, R.id.title, "field 'mTxtTitle'");
    view = finder.findRequiredView(source, R.id.cardview, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.cardview, "field 'mCardView'");
  }

  @Override public void unbind(T target) {
    target.mTxtTitle = null;
    target.mCardView = null;
  }
}
