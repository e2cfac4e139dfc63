/*
 * Connects the activity's ten bound view fields to their views by resource id, and clears the same
 * ten fields again. bind fills the fields from a source such as the activity's layout, and unbind
 * drops them.
 */
package com.valterel.bookingpage;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valterel.R;
import com.tencent.tencentmap.mapsdk.map.MapView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookingContextActivity$$ViewBinder<T extends com.valterel.bookingpage.BookingContextActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source through the finder, and castView gives the view the field's
   * type. findRequiredView treats a missing view as an error, so the layout must hold all ten ids,
   * each with a view of a matching type. The text string names the field for that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.trainer_image_profile, "field 'trainer_image_profile'");
    target.trainer_image_profile = finder.castView(view, R.id.trainer_image_profile, "field 'trainer_image_profile'");
    view = finder.findRequiredView(source, R.id.trainer_name_TV, "field 'trainer_name_TV'");
    target.trainer_name_TV = finder.castView(view, R.id.trainer_name_TV, "field 'trainer_name_TV'");
    view = finder.findRequiredView(source, R.id.class_name_TV, "field 'class_name_TV'");
    target.class_name_TV = finder.castView(view, R.id.class_name_TV, "field 'class_name_TV'");
    view = finder.findRequiredView(source, R.id.duration_TV, "field 'duration_TV'");
    target.duration_TV = finder.castView(view, R.id.duration_TV, "field 'duration_TV'");
    view = finder.findRequiredView(source, R.id.bc_people_TV, "field 'bc_people_TV'");
    target.bc_people_TV = finder.castView(view, R.id.bc_people_TV, "field 'bc_people_TV'");
    view = finder.findRequiredView(source, R.id.dateTV, "field 'dateTV'");
    target.dateTV = finder.castView(view, R.id.dateTV, "field 'dateTV'");
    view = finder.findRequiredView(source, R.id.timeTV, "field 'timeTV'");
    target.timeTV = finder.castView(view, R.id.timeTV, "field 'timeTV'");
    view = finder.findRequiredView(source, R.id.priceTV, "field 'priceTV'");
    target.priceTV = finder.castView(view, R.id.priceTV, "field 'priceTV'");
    view = finder.findRequiredView(source, R.id.addressTV, "field 'addressTV'");
    target.addressTV = finder.castView(view, R.id.addressTV, "field 'addressTV'");
    // The resource id is the lowercase mapview while the field is mapView; the message uses the
    // field name.
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
  }

  /**
   * Nulls exactly the fields that bind set, so the target no longer refers to those views; they
   * must not be read after this.
   */
  @Override public void unbind(T target) {
    target.trainer_image_profile = null;
    target.trainer_name_TV = null;
    target.class_name_TV = null;
    target.duration_TV = null;
    target.bc_people_TV = null;
    target.dateTV = null;
    target.timeTV = null;
    target.priceTV = null;
    target.addressTV = null;
    target.mapView = null;
  }
}
