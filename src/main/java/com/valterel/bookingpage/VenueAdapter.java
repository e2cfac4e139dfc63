/*
 * Binds a list of VenueLocation items to rows of the venue layout for a list view, reusing rows
 * through a ViewHolder kept in each row's tag. getView fills the name, address, distance and a
 * time derived from the distance, and hands the optional area, sports, price and phone fields to
 * helpers that hide the field when it is null or empty. Every bind sets both the shown and the
 * hidden state, so a reused row never keeps the previous venue's values visible.
 */
package com.valterel.bookingpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.models.VenueLocation;

import java.text.DecimalFormat;
import java.util.List;

public class VenueAdapter extends BaseAdapter {
  private Context context;
  /**
   * Formats with at most one decimal, e.g. 3.46 gives "3.5" and 3.0 gives "3".
   */
  private DecimalFormat df = new DecimalFormat("#.#");
  private List<VenueLocation> listData;

  public VenueAdapter(Context context, List<VenueLocation> listData) {
    this.context = context;
    this.listData = listData;
  }

  public int getCount() {
    // The list passed in must not be null; its size is read on every call.
    return this.listData.size();
  }

  public VenueLocation getItem(int position) {
    return this.listData.get(position);
  }

  public long getItemId(int position) {
    // Row ids are the positions themselves, so they change when the list is reordered.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    VenueLocation site;
    ViewHolder holder;
    // Views are looked up once per inflated row; reused rows get them from the tag, which initView
    // filled.
    if (convertView == null) {
      convertView = View.inflate(this.context, R.layout.adapter_venue_location, null);
      holder = new ViewHolder();
      initView(holder, convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    site = getItem(position);
    holder.nameText.setText(site.getName());
    settingText(holder.areaText, site.getArea());
    settingText(holder.sportsText, site.getSports());
    holder.addressText.setText(site.getAddress());
    // Distance is printed with the kilometre string appended after a space.
    holder.distanceText.setText(df.format(site.getDistance()) + " " + this.context.getString(R.string.kilometre));
    // Time is the distance divided by 1.25 in the same format, e.g. a distance of 5 gives "4"
    // followed by the minute string.
    holder.timeText.setText(df.format(site.getDistance() / 1.25) + " " + this.context.getString(R.string.minute));
    holder.timeImage.setBackgroundResource(R.drawable.venue_car);
    initPrice(site, holder, position);
    initPhone(site, holder, position);
    return convertView;
  }

  /**
   * Clears text and icon in the hidden branch as well, so a reused row keeps no phone from an
   * earlier venue; null and empty are treated alike.
   */
  private void initPhone(VenueLocation site, ViewHolder holder,int position) {
    boolean isPhoneEmpty;
    if(site.getPhone() != null){
      isPhoneEmpty = site.getPhone().isEmpty();
    } else {
      isPhoneEmpty = true;
    }
    if (isPhoneEmpty){
      holder.phoneText.setVisibility(View.GONE);
      holder.phoneImage.setVisibility(View.GONE);
      holder.phoneText.setText("");
      holder.phoneImage.setBackgroundResource(0);
    } else {
      holder.phoneText.setVisibility(View.VISIBLE);
      holder.phoneImage.setVisibility(View.VISIBLE);
      holder.phoneText.setText(site.getPhone());
      holder.phoneImage.setBackgroundResource(R.drawable.venue_phone);
    }
  }

  /**
   * Same pattern as initPhone for the price row, with the money icon when a price is present.
   */
  private void initPrice(VenueLocation site, ViewHolder holder,int position) {
    boolean isPriceEmpty;
    if(site.getPrice() != null){
      isPriceEmpty = site.getPrice().isEmpty();
    } else {
      isPriceEmpty = true;
    }
    if (isPriceEmpty){
      holder.priceText.setVisibility(View.GONE);
      holder.priceImage.setVisibility(View.GONE);
      holder.priceText.setText("");
      holder.priceImage.setBackgroundResource(0);
    } else {
      holder.priceText.setVisibility(View.VISIBLE);
      holder.priceImage.setVisibility(View.VISIBLE);
      holder.priceText.setText(site.getPrice());
      holder.priceImage.setBackgroundResource(R.drawable.venue_money);
    }
  }

  /**
   * Null or empty hides the view. Otherwise the view is shown with the text.
   */
  private void settingText(TextView view, String text) {
    boolean isTextEmpty;
    if(text != null){
      isTextEmpty = text.isEmpty();
    } else {
      isTextEmpty = true;
    }
    if (isTextEmpty) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      view.setText(text);
    }
  }

  /**
   * Time, price and phone are three copies of one included row layout, so each looks up the shared
   * child ids inside its own include.
   */
  private void initView(ViewHolder holder, View convertView) {
    holder.venueImage = (ImageView) convertView.findViewById(R.id.adapterVenueLocation_venueImageView);
    holder.nameText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_nameTextView);
    holder.areaText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_areaTextView);
    holder.sportsText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_sportsTextView);
    holder.addressText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_addressTextView);
    holder.timeText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_timeInclude).findViewById(R.id.utilVenueLocationRow_mainTextView);
    holder.distanceText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_distanceTextView);
    holder.priceText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_priceInclude).findViewById(R.id.utilVenueLocationRow_mainTextView);
    holder.phoneText = (TextView) convertView.findViewById(R.id.adapterVenueLocation_phoneInclude).findViewById(R.id.utilVenueLocationRow_mainTextView);
    holder.timeImage = (ImageView) convertView.findViewById(R.id.adapterVenueLocation_timeInclude).findViewById(R.id.utilVenueLocationRow_mainImageView);
    holder.priceImage = (ImageView) convertView.findViewById(R.id.adapterVenueLocation_priceInclude).findViewById(R.id.utilVenueLocationRow_mainImageView);
    holder.phoneImage = (ImageView) convertView.findViewById(R.id.adapterVenueLocation_phoneInclude).findViewById(R.id.utilVenueLocationRow_mainImageView);
  }

  /**
   * Static, so a holder keeps no reference to the adapter; each field caches one child view of a
   * row.
   */
  private static class ViewHolder {
    TextView addressText;
    TextView areaText;
    TextView distanceText;
    TextView nameText;
    ImageView phoneImage;
    TextView phoneText;
    ImageView priceImage;
    TextView priceText;
    TextView sportsText;
    ImageView timeImage;
    TextView timeText;
    ImageView venueImage;
  }
}
