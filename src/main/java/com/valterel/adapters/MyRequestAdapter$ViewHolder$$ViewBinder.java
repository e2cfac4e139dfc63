/*
 * Connects the fields of MyRequestAdapter.ViewHolder to the views of one request row. bind looks
 * up each field's view id in the source, casts it to the field's type and stores it. unbind clears
 * the same eight fields.
 */
package com.valterel.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class MyRequestAdapter$ViewHolder$$ViewBinder<T extends com.valterel.adapters.MyRequestAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the id is absent, so
    // the row layout must contain all eight ids.
    view = finder.findRequiredView(source, R.id.divider, "field 'viewDivider'");
    // The divider is kept as a plain View, so no cast is needed.
    target.viewDivider = view;
    view = finder.findRequiredView(source, R.id.profile, "field 'imgViewProfile'");
    target.imgViewProfile = finder.castView(view, R.id.profile, "field 'imgViewProfile'");
    view = finder.findRequiredView(source, R.id.duration, "field 'txtDuration'");
    target.txtDuration = finder.castView(view, R.id.duration, "field 'txtDuration'");
    view = finder.findRequiredView(source, R.id.name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.description, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.description, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.actions, "field 'actionsContainer'");
    target.actionsContainer = finder.castView(view, R.id.actions, "field 'actionsContainer'");
    view = finder.findRequiredView(source, R.id.action_approve, "field 'imgActionApprove'");
    target.imgActionApprove = finder.castView(view, R.id.action_approve, "field 'imgActionApprove'");
    view = finder.findRequiredView(source, R.id.action_remove, "field 'imgActionRemove'");
    target.imgActionRemove = finder.castView(view, R.id.action_remove, "field 'imgActionRemove'");
  }

  @Override public void unbind(T target) {
    // Clearing every field lets the holder drop its references to the row's views once it is
    // unbound.
    target.viewDivider = null;
    target.imgViewProfile = null;
    target.txtDuration = null;
    target.txtName = null;
    target.txtDescription = null;
    target.actionsContainer = null;
    target.imgActionApprove = null;
    target.imgActionRemove = null;
  }
}
