/*
 * Shows the trainers for the home screen's current tab on a Tencent map, with a detail card for
 * one of them. onCreate sets up the WeChat API and the map, then requests trainers near the
 * current location. A non-empty reply replaces the trainers list, adds one marker per trainer and
 * shows the first trainer in the card. Markers, the card and its share button all carry the
 * trainer's list position as a tag, and the click handlers use it to look the trainer up in the
 * shared list. The lifecycle overrides pass each event on to the map view.
 */
package com.valterel.homepage.trainee;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.homepage.trainee.TraineeHomeFragmentPresenter.TabType;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.valterel.utils.MapWindowAdapter;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

import java.util.ArrayList;
import java.util.List;

public class MapPatternActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Marker, card and share-button tags are positions in this list. The list is replaced whole on
     * each non-empty reply, so the tags must come from that same reply.
     */
    private List<TrainerEntity> trainers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_pattern);

        WXManager.getInstance().initIWXAPI(this);
        setupBackButton();
        initMap(savedInstanceState);

        // currentTabIndex is used as an ordinal into TabType, and the tab's name is passed to the
        // trainer query.
        TabType type = TabType.values()[TraineeHomeFragmentPresenter.currentTabIndex];
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        // The error listener does nothing, so a failed request leaves the map without markers and
        // the card unfilled.
        APIManager.getInstance().getTrainers(myLocation.getLatitude(), myLocation.getLongitude(), "", type.name(), "", getTrainersSuccessListener(), getTrainersErrorListener());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MapView mMapView = (MapView) findViewById(R.id.activityMapPattern_trainersMapView);
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MapView mMapView = (MapView) findViewById(R.id.activityMapPattern_trainersMapView);
        mMapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        MapView mMapView = (MapView) findViewById(R.id.activityMapPattern_trainersMapView);
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MapView mMapView = (MapView) findViewById(R.id.activityMapPattern_trainersMapView);
        mMapView.onDestroy();
    }

    private void initMap(Bundle savedInstanceState) {
        final MapView mMapView = (MapView) this.findViewById(R.id.activityMapPattern_trainersMapView);
        // Hands the saved state to the map view before its map is used.
        mMapView.onCreate(savedInstanceState);

        final TencentMap tencentMap = mMapView.getMap();
        tencentMap.setInfoWindowAdapter(new MapWindowAdapter(getBaseContext()));

        TencentMap.OnMarkerClickListener listener = new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.tencent.mapsdk.raster.model.Marker marker) {
                // The tag is the list position set in showMarker, unboxed from an Integer.
                int trainerIndex = (int) marker.getTag();
                TrainerEntity trainer = trainers.get(trainerIndex);
                showTrainer(trainer, trainerIndex);
                // Returning false does not report the click as consumed.
                return false;
            }
        };
        tencentMap.setOnMarkerClickListener(listener);

        UiSettings uiSettings = mMapView.getUiSettings();
        uiSettings.setLogoPosition(1);
        uiSettings.setScaleViewPosition(2);

        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        tencentMap.animateTo(myLocation);
        tencentMap.setZoom(16);
    }

    private Response.Listener getTrainersSuccessListener() {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                // A null or empty reply keeps the previous list and map as they were.
                if (response != null && response.size() > 0) {
                    trainers = response;
                    showMarker(trainers);
                    // The first trainer fills the card by default, with position 0 as its tag.
                    showTrainer(trainers.get(0), 0);
                }
            }
        };
    }

    private void showMarker(List<TrainerEntity> trainers) {

        MapView mMapView = (MapView) findViewById(R.id.activityMapPattern_trainersMapView);
        TencentMap tencentMap = mMapView.getMap();

        List<Marker> markers = new ArrayList<>();
        for (int i = 0; i < trainers.size(); ++i) {
            TrainerEntity trainer = trainers.get(i);

            LatLng latLng = TrainerUtils.latLng(trainer);
            int drawableId = TrainerUtils.markerDrawable(trainer, false);

            Marker marker = tencentMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(drawableId))
                    .title(trainer.getName()));
            // Setting the loop index ties each marker to its trainer's list position.
            marker.setTag(i);
            markers.add(marker);
        }
    }

    /**
     * Fills the card include using the list adapter's item-binding steps, so the card looks like a
     * list row. The adapter gets no list or tab, because only its per-item init methods are used
     * here.
     */
    public void showTrainer(TrainerEntity e, int trainerIndex) {
        setToolbarTitle(e.getName());

        View include = findViewById(R.id.activityMapPattern_trainerInclude);
        TrainerListAdapter adapter = new TrainerListAdapter(this, null, null);

        TrainerListAdapter.ViewHolder holder = new TrainerListAdapter.ViewHolder();
        // The holder is set as the tag before the init calls. At the end the tag is replaced by
        // the trainer position, which onClick reads.
        include.setTag(holder);
        adapter.initView(holder, include);
        adapter.initName(e, holder);
        adapter.initPhoto(e, holder);
        adapter.initStar(e, holder);
        adapter.initType(e, holder);
        adapter.initDistance(e, holder);
        adapter.initRating(e, holder);
        adapter.initCity(e, holder);
        adapter.initPrice(e, holder);

        // The share button gets the same position tag, so onClick can find the trainer from either
        // view.
        include.findViewById(R.id.adapterTrainersList_shareImageButton).setOnClickListener(this);
        include.findViewById(R.id.adapterTrainersList_shareImageButton).setTag(trainerIndex);
        include.setOnClickListener(this);
        include.setTag(trainerIndex);
    }

    private Response.ErrorListener getTrainersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry the trainer's list position as an int tag.
        int index = (int) v.getTag();
        final TrainerEntity trainer = trainers.get(index);

        switch (v.getId()) {
            case R.id.activityMapPattern_trainerInclude:
                Intent i = new Intent(this, TrainerActivity.class);
                i.putExtra("trainer_id", trainer);
                startActivity(i);
                break;

            case R.id.adapterTrainersList_shareImageButton:
                // Fetches the profile image scaled to fit 120 by 120 in RGB_565. Success shares
                // with the bitmap and failure shares with no image, so the share happens either
                // way.
                ImageRequest imageRequest = new ImageRequest(
                        trainer.getProfile(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // The share also takes the trainee's red envelope cash-out value
                                // from the API manager.
                                WXManager.getInstance().shareText(trainer.getName(), APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getCashOut(), WXManager.ShareType.share_trainer, response, MapPatternActivity.this);
                            }
                        }, 120, 120, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WXManager.getInstance().shareText(trainer.getName(), APIManager.getInstance().getTraineeEntity().getMyRedEnvelope().getCashOut(), WXManager.ShareType.share_trainer, null, MapPatternActivity.this);
                    }
                });
                APIManager.getInstance().addRequestToQueue(imageRequest);
                break;
        }
    }
}
