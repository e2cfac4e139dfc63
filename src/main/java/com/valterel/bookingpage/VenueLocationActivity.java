/*
 * Lets the user pick a venue from a list fetched for one of three site types, optionally narrowed
 * by a search keyword, and returns the chosen venue's details to the calling screen as an activity
 * result. onCreate wires the listeners, then fires a click on the first type button so the type 0
 * list loads at once. Each load records the type, reads the current location and asks APIManager
 * for sites; the success callback installs a fresh adapter. A submitted query reloads with the
 * last type, and tapping a row packs its fields under the bundle keys, sets RESULT_OK and
 * finishes.
 */
package com.valterel.bookingpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.VenueLocation;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.List;

public class VenueLocationActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    /**
     * Site type of the latest load, reused by search submits so a keyword stays within the
     * selected category; starts at 0, matching the first load.
     */
    private int currentSiteType;


    /**
     * Extra keys under which onItemClick returns the chosen venue; the calling screen must read
     * the result with these same keys.
     */
    public static final String BUNDLE_STRING_SITE_NAME = "BUNDLE_STRING_SITE_NAME";
    public static final String BUNDLE_STRING_SITE_AREA = "BUNDLE_STRING_SITE_AREA";
    public static final String BUNDLE_STRING_SITE_ADDRESS = "BUNDLE_STRING_SITE_ADDRESS";
    public static final String BUNDLE_STRING_SITE_TARIFF = "BUNDLE_STRING_SITE_TARIFF";
    public static final String BUNDLE_BOOLEAN_IS_PACKAGE8 = "BUNDLE_BOOLEAN_IS_PACKAGE8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_location);

        initListener();

        // Passes the first type button through the normal click path, so the list is filled before
        // any user tap.
        onClick(findViewById(R.id.activityVenueLocation_baixingButton));
    }

    private void initListener() {
        findViewById(R.id.activityVenueLocation_baixingButton).setOnClickListener(this);
        findViewById(R.id.activityVenueLocation_stadiumButton).setOnClickListener(this);
        findViewById(R.id.activityVenueLocation_hotelButton).setOnClickListener(this);
        // The search layout has no case of its own in onClick; it falls to the default branch,
        // which expands the search view.
        findViewById(R.id.activityVenueLocation_searchLayout).setOnClickListener(this);

        ((SearchView) findViewById(R.id.activityVenueLocation_mainSearchView)).setOnQueryTextListener(this);

    }

    private void loadVenueLocationData(int siteType, String keyWord) {
        currentSiteType = siteType;
        // A current location must be available here, because its latitude and longitude are read
        // below without a null check.
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        APIManager.getInstance().getTeachingSite(new APIManager.ListCallback<VenueLocation>() {
            @Override
            public void success(List<VenueLocation> list) {
                showVenueList(list);
            }

            @Override
            public void error(Exception error) {

            }
        }, siteType, keyWord, myLocation.getLatitude(), myLocation.getLongitude());
    }

    /**
     * Each call builds a new adapter from the whole list, replacing earlier results rather than
     * appending to them.
     */
    private void showVenueList(List<VenueLocation> list) {
        ListView listView = (ListView) findViewById(R.id.activityVenueLocation_siteListView);
        VenueAdapter listAdapter = new VenueAdapter(getBaseContext(), list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activityVenueLocation_baixingButton:
                loadVenueLocationData(0, "");
                break;
            case R.id.activityVenueLocation_stadiumButton:
                loadVenueLocationData(1, "");
                break;
            case R.id.activityVenueLocation_hotelButton:
                loadVenueLocationData(2, "");
                break;
            default:
                ((SearchView) findViewById(R.id.activityVenueLocation_mainSearchView)).onActionViewExpanded();
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadVenueLocationData(currentSiteType, query);
        // Returning false also lets the SearchView run its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read back from the list view, so the item always comes from the list
        // currently shown.
        VenueAdapter listAdapter = (VenueAdapter) parent.getAdapter();
        VenueLocation entity = listAdapter.getItem(position);

        Intent mIntent = new Intent();
        mIntent.putExtra(BUNDLE_STRING_SITE_NAME, entity.getName());
        mIntent.putExtra(BUNDLE_STRING_SITE_AREA, entity.getArea());
        mIntent.putExtra(BUNDLE_STRING_SITE_ADDRESS, entity.getAddress());
        mIntent.putExtra(BUNDLE_STRING_SITE_TARIFF, entity.getTariff());
        mIntent.putExtra(BUNDLE_BOOLEAN_IS_PACKAGE8, entity.isPackage8());
        // The result is set before finish so the calling screen receives it.
        setResult(RESULT_OK, mIntent);

        //send back
        finish();
    }
}
