/*
 * Shows one trainer's detail page: it reads the trainer entity passed in the Intent, then fills
 * the profile photo, video, bio, map marker, photo banner and summary row from it. A stored
 * Trainer looked up by the same id, when found, feeds the skills view and the map position.
 * Booking comments arrive later from an asynchronous request and are appended to a rating layout,
 * with a button toggling the rows past the third. The booking button hands the same entity on to
 * BookingActivity. The map view's lifecycle is forwarded from the activity's callbacks, and
 * EventBus registration spans initMapView to onDestroy.
 */
package com.valterel.bookingpage;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.events.MinorLocationChangeEvent;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.adapters.BannerImageAdapter;
import com.valterel.homepage.trainee.TrainerListAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerBookingEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.MapUtils;
import com.valterel.views.TrainerSkillsView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;

public class TrainerActivity extends BaseActivity {
  /**
   * Key under which a serialized TrainerEntity travels: generateTrainerEntity reads it, and the
   * book button writes it for BookingActivity.
   */
  public static final String EXTRA_TRAINER_ENTITY = "trainer_id";
  /**
   * True while rows beyond the third are hidden and the next click of the more-comments button
   * should show them; each click that toggles rows flips it.
   */
  private boolean isMoreComments;
  /**
   * Starts as an empty entity and is replaced only when the Intent carries one, so the init
   * methods always have an object to read.
   */
  private TrainerEntity trainerEntity = new TrainerEntity();
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_trainer);

    //取得 activity data
    setupBackButton();
    // Must run before every step below, since they all read trainerEntity; without an extra they
    // see the empty default.
    generateTrainerEntity();
    // The skills view is only filled when the manager already knows this id. A null result hides
    // that view, whose skill list stays unset.
    Trainer mTrainer = APIManager.getInstance().getTrainerById(trainerEntity.get_id());
    if (mTrainer != null) {
      DebugLog.createLog(mTrainer.getPhone());
      TrainerSkillsView mTrainerSkillsView = ((TrainerSkillsView) findViewById(R.id.trainer_skills_view));
      mTrainerSkillsView.setTrainer(mTrainer);
    } else {
      findViewById(R.id.trainer_skills_view).setVisibility(View.GONE);
    }

    // Title comes from the Intent entity even when a stored Trainer was found; showSummary sets
    // the same title again at the end of onCreate.
    setToolbarTitle(trainerEntity.getName());

    //init listener
    initListener();

    //init video
    initVideo();

    //init profile
    initProfile();

    //init from trainerEntity
    TextView mAboutMeTextView = (TextView) findViewById(R.id.activityTrainer_aboutMeContextTextView);
    mAboutMeTextView.setText(trainerEntity.getBio());

    //init from mTrainer
    initMapView(savedInstanceState, mTrainer);

    // Asynchronous: the page is built without comments, and the success listener adds them once
    // the bookings arrive.
    APIManager.getInstance()
            .getTrainerBookings(trainerEntity.get_id(), getTrainerBookingsSuccessListener(),
                    getTrainerBookingsErrorListener());

    //init slide
    showImages();

    //init summary
    showSummary(trainerEntity);
  }
  private void initProfile(){
    CircleImageView mCircleImageView = (CircleImageView)findViewById(R.id.activityTrainer_profileCircleImageView);
    // An empty profile string hides the circle image; otherwise Picasso loads it with NO_CACHE, so
    // the memory cache is neither read nor filled.
    if(!trainerEntity.getProfile().isEmpty()){
      Picasso.with(this).load(trainerEntity.getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(mCircleImageView);
    } else {
      mCircleImageView.setVisibility(View.GONE);
    }
  }
  /**
   * Reuses the trainer list's row binding on the included summary view, so the header looks like a
   * list row; the adapter is built with nulls only to call its init methods.
   */
  public void showSummary(TrainerEntity trainer) {
    setToolbarTitle(trainer.getName());


    View summaryView = findViewById(R.id.activityTrainer_summaryInclude);
    TrainerListAdapter mTrainerListAdapter = new TrainerListAdapter(this, null, null);
    TrainerListAdapter.ViewHolder mViewHolder = new TrainerListAdapter.ViewHolder();
    // Tag is set before binding, matching the holder-in-tag pattern the list adapter uses for its
    // own rows.
    summaryView.setTag(mViewHolder);
    mTrainerListAdapter.initView(mViewHolder, summaryView);
    mTrainerListAdapter.initName(trainer, mViewHolder);
    mTrainerListAdapter.initPhoto(trainer, mViewHolder);
    mTrainerListAdapter.initStar(trainer, mViewHolder);
    mTrainerListAdapter.initType(trainer, mViewHolder);
    mTrainerListAdapter.initDistance(trainer, mViewHolder);
    mTrainerListAdapter.initRating(trainer, mViewHolder);
    mTrainerListAdapter.initCity(trainer, mViewHolder);
    mTrainerListAdapter.initPrice(trainer, mViewHolder);
    // The summary row hides the list's photo, share and favourite controls, which the list row
    // shows.
    summaryView.findViewById(R.id.adapterTrainersList_photoImageView).setVisibility(View.GONE);
    summaryView.findViewById(R.id.adapterTrainersList_shareImageButton).setVisibility(View.GONE);
    summaryView.findViewById(R.id.adapterTrainersList_favImageButton).setVisibility(View.GONE);
  }

  private void initListener() {
    findViewById(R.id.activityTrainer_readMoreButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView mProfileTextView = (TextView) findViewById(R.id.activityTrainer_profileTextView);
        // Toggles the profile text; each time it becomes visible the text is rebuilt from the
        // entity, one field per line.
        if (mProfileTextView.getVisibility() == View.VISIBLE) {
          mProfileTextView.setVisibility(View.GONE);
        } else {
          mProfileTextView.setVisibility(View.VISIBLE);
          String mProfileString = "";
          // Height and weight get centimetre and kilogram suffixes; the other five fields are
          // printed as they are, each on its own line.
          mProfileString += trainerEntity.getHeight() + "公分\n";
          mProfileString += trainerEntity.getWeight() + "公斤\n";
          mProfileString += trainerEntity.getSeniority() + "\n";
          mProfileString += trainerEntity.getWeekly_training_count() + "\n";
          mProfileString += trainerEntity.getExperience() + "\n";
          mProfileString += trainerEntity.getSuccess_case() + "\n";
          mProfileString += trainerEntity.getCertificate() + "\n";
          mProfileTextView.setText(mProfileString);
        }
      }
    });
    Button bookbtn = (Button) findViewById(R.id.trainer_btn_book);
    bookbtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getBaseContext(), BookingActivity.class);
        // Passes the whole entity on under the same key this activity reads, so BookingActivity
        // gets the object this page received.
        intent.putExtra(EXTRA_TRAINER_ENTITY,trainerEntity);
        startActivity(intent);
      }
    });

    final AppCompatButton mMoreCommentButton = (AppCompatButton) findViewById(R.id.activityTrainer_moreCommentButton);
    mMoreCommentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LinearLayout mRatingLayout = (LinearLayout) findViewById(R.id.activityTrainer_ratingLayout);
        // All extra comments share the same state on each click
        boolean showMore = isMoreComments;
        // Only children from index 3 on, the rows showComments hid, are toggled.
        for (int i = 0; i < mRatingLayout.getChildCount(); i++) {
          // The first three rows are always visible, so they are skipped; with three or fewer rows
          // the loop changes nothing and the flag stays as it was.
          if (i < 3) {
            continue;
          }
          isMoreComments = !showMore;
          // Example: after showComments hid rows, isMoreComments is true, so the first click shows
          // them and sets the flag false; the second click hides them again.
          mRatingLayout.getChildAt(i).setVisibility(showMore ? View.VISIBLE : View.GONE);
        }
      }
    });


  }

  private void initTrainerSummary(Trainer mTrainer) {
    setToolbarTitle(mTrainer.getName());
  }

  /**
   * Must run with the Bundle from onCreate, because the MapView needs its own onCreate before
   * getMap and the later lifecycle calls.
   */
  private void initMapView(Bundle savedInstanceState, Trainer mTrainer) {
    MapView mMapView = (MapView) findViewById(R.id.mapview);
    mMapView.onCreate(savedInstanceState);

    final TencentMap mTencentMap = mMapView.getMap();
    // Without the stored trainer, the marker comes from the trainer entity of the Intent.
    int drawableId = mTrainer != null ? TrainerUtils.markerDrawable(mTrainer, true) : TrainerUtils.markerDrawable(trainerEntity, true);
    // Prefers the stored trainer's coordinates; otherwise TrainerUtils derives them from the
    // entity.
    final LatLng latLng = mTrainer != null ? new LatLng(mTrainer.getLatitude(), mTrainer.getLongitude()) : TrainerUtils.latLng(trainerEntity);

    Marker mTrainerMarker = mTencentMap.addMarker(new MarkerOptions().
            position(latLng).
            title("北京").
            icon(BitmapDescriptorFactory.fromResource(drawableId)).
            snippet("DefaultMarker"));

    mTencentMap.animateTo(latLng);
    // Zooms to level 16 after animating to the marker position.
    mTencentMap.setZoom(16);


    // The info window is inflated fresh for each showing and reads the current location then, so
    // the distance reflects the position at that moment.
    mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
      @Override
      public View getInfoWindow(Marker marker) {
        View v = getLayoutInflater().inflate(R.layout.info_window_trainer_detail, null);
        TextView txtDistance = (TextView) v.findViewById(R.id.info_window_trainer_detail_distance);
        TextView txtAddress = (TextView) v.findViewById(R.id.info_window_trainer_detail_address);

        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        // Without a location fix yet, the distance stays empty.
        if (myLocation != null) {
          float distance = MapUtils.distanceBetween(latLng, myLocation);

          // The distance is divided by 1000 before formatting, e.g. 2500 becomes 2.5 inside the
          // trainer_km string.
          txtDistance.setText(String.format(getResources().getString(R.string.trainer_km), distance / 1000));
        }
        // The address line shows the entity's city.
        txtAddress.setText(trainerEntity.getCity());

        return v;
      }

      @Override
      public void onInfoWindowDettached(Marker marker, View view) {

      }
    });

    // Opens the info window at once, so it shows without a tap on the marker.
    mTrainerMarker.showInfoWindow();

    // Projects the marker to a screen point, moves it 4 pixels up and centres the camera there, so
    // the marker sits slightly below the centre of the map.
    Point mappoint = mMapView.getProjection().toScreenLocation(latLng);
    mappoint.set(mappoint.x, mappoint.y - 4);
    mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(mMapView.getProjection().fromScreenLocation(mappoint)));

    // Guarded so that a second call does not register twice; onDestroy unregisters with the same
    // check.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }


  private Response.ErrorListener getTrainerBookingsErrorListener() {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Failures are only logged, so the rating layout keeps its layout default and no comments
        // appear.
        if (error.getMessage() != null) {
          DebugLog.createLog(error.getMessage());
        }
      }
    };
  }

  /**
   * Raw Listener type; the anonymous class inside fixes the payload as a list of
   * TrainerBookingEntity.
   */
  private Response.Listener getTrainerBookingsSuccessListener() {
    return new Response.Listener<List<TrainerBookingEntity>>() {
      @Override
      public void onResponse(List<TrainerBookingEntity> response) {
        // A null list is ignored, so the comment area is left untouched.
        if (response != null) {
          showComments(response);
        }
      }
    };
  }

  /**
   * Adds one row per booking that has a trainee and a rating flag. Rows from the fourth on start
   * hidden behind the "more comments" button.
   */
  private void showComments(List<TrainerBookingEntity> mTrainerBookingList) {
    if (mTrainerBookingList != null) {
      final LinearLayout mRatingLayout = (LinearLayout) findViewById(R.id.activityTrainer_ratingLayout);
      mRatingLayout.setVisibility(View.VISIBLE);

      int count = mTrainerBookingList.size();
      DebugLog.createLog(count + "");
      for (int i = 0; i < count; i++) {
        TrainerBookingEntity mTrainerBookingEntity = mTrainerBookingList.get(i);
        if (mTrainerBookingEntity.getTrainee() != null) {
          if (Boolean.valueOf(mTrainerBookingEntity.getRated())) {
            RelativeLayout mCommentRow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_rating_item, null);
            ImageView mHeadImageView = (ImageView) mCommentRow.findViewById(R.id.utilRatingItem_headImageView);
            if (mTrainerBookingEntity.getTrainee().getProfile().contains("http://")) {
              Picasso.with(this).load(mTrainerBookingEntity.getTrainee().getProfile()).memoryPolicy(MemoryPolicy.NO_CACHE).into(mHeadImageView);
            }
            TextView mTitleTextView = (TextView) mCommentRow.findViewById(R.id.utilRatingItem_nameTextView);
            ProperRatingBar mProperRatingBar = (ProperRatingBar) mCommentRow.findViewById(R.id.utilRatingItem_bookingProperRatingBar);
            TextView mContextTextView = (TextView) mCommentRow.findViewById(R.id.utilRatingItem_commentTextView);

            mTitleTextView.setText(mTrainerBookingEntity.getTrainee().getName() + ":");
            // Stars arrive as text, are parsed as a float and rounded to a whole number, e.g.
            // "3.6" gives 4 and "2.4" gives 2.
            mProperRatingBar.setRating(Math.round(Float.valueOf(mTrainerBookingEntity.getRating().getStars())));
            mContextTextView.setText(mTrainerBookingEntity.getRating().getComment());

            // Counts the rows already added, so skipped bookings don't hide a row.
            if (mRatingLayout.getChildCount() >= 3) {
              isMoreComments = true;
              findViewById(R.id.activityTrainer_moreCommentButton).setVisibility(View.VISIBLE);
              mCommentRow.setVisibility(View.GONE);
            }
            // Rows are appended in list order, so the first three rated bookings stay visible.
            mRatingLayout.addView(mCommentRow);
          }
        }
      }
    }
  }


  /**
   * Returns early without photos, leaving the default image visible and the pager without an
   * adapter.
   */
  private void showImages() {
    List<String> photoUrls = trainerEntity.getMy_photos();
    if (photoUrls != null && photoUrls.size() > 0) {
      findViewById(R.id.adapterTrainersList_defaultImageView).setVisibility(View.GONE);


    } else {
      return;
    }
    List<GroupBannersEntity> mGroupBannersEntityList = new ArrayList<>();
    for (String image : photoUrls) {
      // Each URL is wrapped as a banner entity so the group page's banner adapter can show it.
      GroupBannersEntity mGroupBannersEntity = new GroupBannersEntity(true);
      mGroupBannersEntity.setImage(image);
      mGroupBannersEntityList.add(mGroupBannersEntity);
    }

    ViewPager mViewPager = (ViewPager) findViewById(R.id.activityTrainer_bannerViewPager);
    BannerImageAdapter mBannerImageAdapter = new BannerImageAdapter(getBaseContext(), mGroupBannersEntityList);
    mViewPager.setAdapter(mBannerImageAdapter);

    GroupPresenter mGroupPresenter = new GroupPresenter(null);
    // Banner rotation is started with the number of photos, after the adapter has been set.
    mGroupPresenter.startRunBanner(mViewPager, mGroupBannersEntityList.size());
  }

  private void generateTrainerEntity() {
    //取得 activity data
    Intent intent = getIntent();
    // Either missing case leaves the empty default entity in place rather than failing.
    if (intent == null) {
      return;
    }
    if (intent.getSerializableExtra(EXTRA_TRAINER_ENTITY) == null) {//找不到相關資料
      return;
    }
    trainerEntity = (TrainerEntity) intent.getSerializableExtra(EXTRA_TRAINER_ENTITY);
  }

  private void initVideo() {
    // A non-empty video string shows the play layout and starts loading at once; an empty one
    // leaves the video views as the layout sets them.
    if (!trainerEntity.getVideo().isEmpty()) {
      View mPlayLayout = findViewById(R.id.activityTrainer_playLayout);
      mPlayLayout.setVisibility(View.VISIBLE);

      View mPlayImageView = findViewById(R.id.activityTrainer_playImageView);
      mPlayImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping the play image hides it and resumes the video that onPrepared paused.
          findViewById(R.id.activityTrainer_playImageView).setVisibility(View.GONE);
          final VideoView mVideoView = (VideoView) findViewById(R.id.activityTrainer_playVideoView);
          mVideoView.start();

        }
      });

      final VideoView mVideoView = (VideoView) findViewById(R.id.activityTrainer_playVideoView);
      mVideoView.setVisibility(View.VISIBLE);

      // Errors while setting up the controller or the URI are only printed, and the listeners
      // below are still attached.
      try {
        MediaController mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(mVideoView);
        // Get the URL from String VideoURL
        Uri mUri = Uri.parse(trainerEntity.getVideo());
        mVideoView.setMediaController(mediacontroller);
        mVideoView.setVideoURI(mUri);
        mVideoView.start();

      } catch (Exception e) {
        e.printStackTrace();
      }
      mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        // Close the progress bar and pause the video shortly after it starts
        public void onPrepared(MediaPlayer mp) {
          findViewById(R.id.activityTrainer_playProgressBar).setVisibility(View.GONE);
          DebugLog.createLog();
          // The pause runs 200 ms after preparation, so the video stays paused until the play
          // image is tapped.
          mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
              mVideoView.pause();
            }
          }, 200);
        }
      });
      mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          DebugLog.createLog();


        }
      });
    }
  }

  /**
   * EventBus delivers this while the activity is registered, from initMapView until onDestroy; it
   * reads the current location from the manager.
   */
  public void onEvent(MinorLocationChangeEvent event) {
    LatLng latLng = AppLocationManager.getInstance().getCurrentLocation();
  }

  @Override
  protected void onDestroy() {
    ((MapView) findViewById(R.id.mapview)).onDestroy();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    ((MapView) findViewById(R.id.mapview)).onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    ((MapView) findViewById(R.id.mapview)).onResume();
    super.onResume();
  }

  @Override
  protected void onStop() {
    ((MapView) findViewById(R.id.mapview)).onStop();
    super.onStop();
  }
}
