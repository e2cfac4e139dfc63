/*
 * Connects the four view fields of MyRequestsActivity to views found by id in the given source.
 * bind looks up each required view and casts it into its field. unbind sets all four fields back
 * to null so the activity stops holding the views.
 */
package com.valterel.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class MyRequestsActivity$$ViewBinder<T extends MyRequestsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id fails while binding; the quoted text names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.pendingBtn, "field 'pendingBtn'");
    target.pendingBtn = finder.castView(view, R.id.pendingBtn, "field 'pendingBtn'");
    view = finder.findRequiredView(source, R.id.acceptedBtn, "field 'acceptedBtn'");
    target.acceptedBtn = finder.castView(view, R.id.acceptedBtn, "field 'acceptedBtn'");
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipe_refresh_widget, "field 'mSwipeLayout'");
  }

  @Override public void unbind(T target) {
    target.pendingBtn = null;
    target.acceptedBtn = null;
    target.mRecyclerView = null;
    target.mSwipeLayout = null;
  }
}
