package com.valterel.profilepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.views.ThemeColoredButton;

public class TraineeEditSkillActivity$$ViewBinder<T extends com.valterel.profilepage.TraineeEditSkillActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is missing from the layout. castView throws if the view is
    // not of the field's type. The quoted field name appears in those error messages.
    View view;
    view = (View) finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.nextBtn = (ThemeColoredButton) finder.castView(view, R.id.nextBtn, "field 'nextBtn'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view1, "field 'recyclerView1'");
    target.recyclerView1 = (RecyclerView) finder.castView(view, R.id.recycler_view1, "field 'recyclerView1'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view2, "field 'recyclerView2'");
    target.recyclerView2 = (RecyclerView) finder.castView(view, R.id.recycler_view2, "field 'recyclerView2'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view3, "field 'recyclerView3'");
    target.recyclerView3 = (RecyclerView) finder.castView(view, R.id.recycler_view3, "field 'recyclerView3'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view4, "field 'recyclerView4'");
    target.recyclerView4 = (RecyclerView) finder.castView(view, R.id.recycler_view4, "field 'recyclerView4'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view5, "field 'recyclerView5'");
    target.recyclerView5 = (RecyclerView) finder.castView(view, R.id.recycler_view5, "field 'recyclerView5'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view6, "field 'recyclerView6'");
    target.recyclerView6 = (RecyclerView) finder.castView(view, R.id.recycler_view6, "field 'recyclerView6'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view7, "field 'recyclerView7'");
    target.recyclerView7 = (RecyclerView) finder.castView(view, R.id.recycler_view7, "field 'recyclerView7'");
    view = (View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Clears every field set in bind, so the activity no longer holds on to its views after
   * unbinding.
   */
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
