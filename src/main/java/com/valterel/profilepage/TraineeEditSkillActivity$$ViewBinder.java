/*
 * Attaches the nine view fields of TraineeEditSkillActivity to views found in the inflated layout,
 * and detaches them again. bind must run after the content view is set, because every lookup goes
 * through findRequiredView on that source. unbind clears the same fields so the activity no longer
 * holds the views.
 */
package com.valterel.profilepage;

import android.view.View;

import butterknife.ButterKnife;

import com.valterel.R;

public class TraineeEditSkillActivity$$ViewBinder<T extends com.valterel.profilepage.TraineeEditSkillActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each pair of lines reuses this variable. findRequiredView fetches the view by id, and
    // castView converts it to the field's declared type. The quoted text names the field in the
    // error raised when a view is absent. recycler_view0 has no field here; the activity looks
    // that view up itself.
    View view;
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
    view = finder.findRequiredView(source, R.id.recycler_view1, "field 'recyclerView1'");
    target.recyclerView1 = finder.castView(view, R.id.recycler_view1, "field 'recyclerView1'");
    view = finder.findRequiredView(source, R.id.recycler_view2, "field 'recyclerView2'");
    target.recyclerView2 = finder.castView(view, R.id.recycler_view2, "field 'recyclerView2'");
    view = finder.findRequiredView(source, R.id.recycler_view3, "field 'recyclerView3'");
    target.recyclerView3 = finder.castView(view, R.id.recycler_view3, "field 'recyclerView3'");
    view = finder.findRequiredView(source, R.id.recycler_view4, "field 'recyclerView4'");
    target.recyclerView4 = finder.castView(view, R.id.recycler_view4, "field 'recyclerView4'");
    view = finder.findRequiredView(source, R.id.recycler_view5, "field 'recyclerView5'");
    target.recyclerView5 = finder.castView(view, R.id.recycler_view5, "field 'recyclerView5'");
    view = finder.findRequiredView(source, R.id.recycler_view6, "field 'recyclerView6'");
    target.recyclerView6 = finder.castView(view, R.id.recycler_view6, "field 'recyclerView6'");
    view = finder.findRequiredView(source, R.id.recycler_view7, "field 'recyclerView7'");
    target.recyclerView7 = finder.castView(view, R.id.recycler_view7, "field 'recyclerView7'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  @Override
  public void unbind(T target) {
    target.nextBtn = null;
    target.recyclerView1 = null;
    target.recyclerView2 = null;
    target.recyclerView3 = null;
    target.recyclerView4 = null;
    target.recyclerView5 = null;
    target.recyclerView6 = null;
    target.recyclerView7 = null;
    target.scrollView = null;
  }
}
