/*
 * Binds the four TextViews of InClassActivity by resource id through ButterKnife's Finder, and
 * clears them again on unbind. bind looks up each view as required, so a missing view fails with
 * that field's name in the message, and then casts it into the target's field.
 */
package com.valterel.bookingpage;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valterel.R;

public class InClassActivity$$ViewBinder<T extends InClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeTV, "field 'timeTV'");
    target.timeTV = finder.castView(view, R.id.timeTV, "field 'timeTV'");
    view = finder.findRequiredView(source, R.id.dateTV, "field 'dateTV'");
    target.dateTV = finder.castView(view, R.id.dateTV, "field 'dateTV'");
    view = finder.findRequiredView(source, R.id.contextTV, "field 'contextTV'");
    target.contextTV = finder.castView(view, R.id.contextTV, "field 'contextTV'");
    view = finder.findRequiredView(source, R.id.click_to_booking_contextTV, "field 'click_to_booking_contextTV'");
    target.click_to_booking_contextTV = finder.castView(view, R.id.click_to_booking_contextTV, "field 'click_to_booking_contextTV'");
  }

  /**
   * Clearing the fields stops the activity from holding its views after unbind.
   */
  @Override public void unbind(T target) {
    target.timeTV = null;
    target.dateTV = null;
    target.contextTV = null;
    target.click_to_booking_contextTV = null;
  }
}
