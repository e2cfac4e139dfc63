/*
 * Runs the trainee home screen. It shows nearby trainers as map markers with a summary card, a
 * list view you can flip to, buttons that switch the trainer level, sorting and search, a banner
 * pager, and a task bar for the current booking with a live timer. Each fetch, search or sort
 * replaces `trainers`, resets `trainerIndex` and calls renderTrainers, which rebuilds `markers`
 * and tags marker i with list index i; the arrow buttons and marker clicks then move
 * `trainerIndex` and the highlight. The lifecycle methods pair up: onCreateView registers for
 * EventBus and onDestroyView unregisters, onResume polls bookings and onStop stops the timer.
 * Sensor readings and gift markers drive a small find-the-gift game on the same map.
 */
package com.valterel.homepage.trainee;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.adapters.DividerItemDecoration;
import com.valterel.adapters.TrainerAdapter;
import com.valterel.application.FitiApplication;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.bookingpage.InClassActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.events.MinorLocationChangeEvent;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.adapters.BannerImageAdapter;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.DateUtil;
import com.valterel.managers.TimeManager;
import com.valterel.managers.WXManager;
import com.valterel.models.Booking;
import com.valterel.models.GroupBannersEntity;
import com.valterel.models.MapGameEntity;
import com.valterel.models.MyRedEnvelopeEntity;
import com.valterel.models.SkillUtils;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.utils.MapUtils;
import com.valterel.utils.MapWindowAdapter;
import com.valterel.views.TrainerSummaryView;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, query-text, focus, sensor and IWXAPI response listener, so all of
 * these callbacks share the fields below.
 */
public class OldTraineeHomeFragment extends Fragment implements View.OnClickListener,
        SearchView.OnQueryTextListener, View.OnFocusChangeListener, SensorEventListener, IWXAPIEventHandler {
    public static final String TAG = TraineeHomeFragment.class.getSimpleName();

    private MapView mMapView;
    private TencentMap tencentMap;

    private TrainerAdapter mTrainerListAdapter;
    private TrainerSummaryView trainerView;
    /**
     * The list the card, arrow buttons and markers work on. The fetch, search and sort paths each
     * replace it as a whole and then call renderTrainers.
     */
    private List<TrainerEntity> trainers = new ArrayList<TrainerEntity>();
    /**
     * Parallel to `trainers` after each renderTrainers: the marker at position i carries tag i,
     * which points back into `trainers`.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Markers for gifts, kept apart from `markers` so renderGifts can clear them without touching
     * trainer markers.
     */
    private List<Marker> giftMarkers = new ArrayList<>();
    /**
     * Last gift response. The delayed filter in getGiftsSuccessListener removes entries from this
     * list in place.
     */
    private List<MapGameEntity> giftsList = new ArrayList<>();
    /**
     * Created once, on the first onEvent, and moved afterwards. highlightMarker ignores taps on
     * it.
     */
    private Marker markerMyLocation;
    /**
     * Position of the trainer on the card. The arrows wrap it around the list, marker clicks set
     * it, and each new list resets it to 0.
     */
    private int trainerIndex = 0;

    /**
     * At most one booking timer runs. Every path stops the old one before starting a new one, and
     * onStop stops it and drops it.
     */
    private TimeManager timeManager;
    private LinearLayout timeTaskLayout;
    /**
     * Booking picked by checkBookingData. The task bar click, the timer ticks and endClass all
     * read it.
     */
    private Booking currentBooking;
    private TextView timeTaskTV,timeTaskContextTV;
    /**
     * Tick counter for the pending/confirmed timer. It is reset on each restart, and the sixth
     * tick reloads bookings.
     */
    private int times = 0;
    /**
     * 檢查預約的開始時間是否已過
     */
    private boolean isTimeOut = false;

    /**
     * 自动刷新的次数
     */
    private int autoRefreshCount;
    /**
     * 只在进入首页时判断一次，是否应该提示对应配的trainer
     */
    private boolean hasBeforeMatchingTrainer;

    /**
     * Level sent with every trainer fetch. It starts as trainer, and the three level buttons in
     * onClick change it.
     */
    private String level_type = TrainerEntity.LevelType.trainer.name();


    /**
     * Builds the view and wires every listener. The map must get onCreate before setupMap asks it
     * for the map. EventBus registration here pairs with the unregister in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent before the view exists. The success handler only draws once getView is non-null.
        APIManager.getInstance().requestAppHomeBanners(createEventsBannersSuccessListener(), createEventsBannersErrorListener());

        // Routes IWXAPI responses to onResp on this fragment.
        WXManager.getInstance().initIWXAPI(this.getActivity());
        WXManager.getInstance().setHandler(this);

        final View mRootView = inflater.inflate(R.layout.fragment_trainee_home_old, container, false);

        mMapView = (MapView) mRootView.findViewById(R.id.mapview);
        ImageButton btnFlipMapAndList = (ImageButton) mRootView.findViewById(R.id.btnFlipMapAndList);
        ImageButton btnLeft = (ImageButton) mRootView.findViewById(R.id.btnLeft);
        ImageButton btnRight = (ImageButton) mRootView.findViewById(R.id.btnRight);
        timeTaskLayout = (LinearLayout) mRootView.findViewById(R.id.timeTaskLayout);
        timeTaskTV = (TextView) mRootView.findViewById(R.id.timeTaskTV);
        timeTaskContextTV = (TextView) mRootView.findViewById(R.id.timeTaskContextTV);

        mMapView.onCreate(savedInstanceState);
        setupMap(mRootView);

        // trainer 列表使用 RecyclerView
        final RecyclerView trainersListView = (RecyclerView) mRootView.findViewById(R.id.fragmentTraineeHome_trainersRecyclerView);
        trainerView = (TrainerSummaryView) mRootView.findViewById(R.id.home_trainer_card);

        // Inner listeners use this reference to reach the hosting activity.
        final OldTraineeHomeFragment fragment = this;

        trainerView.setOnTrainerListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the index against the current list, because a search can replace
                // `trainers` with a shorter list than the one the index was set for.
                if (trainers != null && trainerIndex < trainers.size()) {
                    TrainerEntity trainer = trainers.get(trainerIndex);
                    Intent intent = new Intent(fragment.getActivity(), TrainerActivity.class);
                    intent.putExtra("trainer_id", trainer.get_id());
                    fragment.getActivity().startActivity(intent);
                }
            }
        });

        trainerView.setOnBookingListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trainers != null && trainerIndex < trainers.size()) {
                    TrainerEntity trainer = trainers.get(trainerIndex);
                    Intent i = new Intent(fragment.getActivity(), BookingActivity.class);
                    i.putExtra("", trainer.get_id());
                    startActivity(i);
                }
            }
        });

        trainerView.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trainers != null && trainerIndex < trainers.size()) {
                    TrainerEntity trainer = trainers.get(trainerIndex);
                    String text = trainer.getName();
                    CircleImageView imageView_Profile = (CircleImageView) trainerView.findViewById(R.id.home_trainer_image_profile);
                    Bitmap bitmap = ((BitmapDrawable) imageView_Profile.getDrawable()).getBitmap();
                }
            }
        });

        btnFlipMapAndList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the list adapter the current location before switching, so row distances
                // are computed from where the user is now.
                mTrainerListAdapter.setUserLocation(AppLocationManager.getInstance().getCurrentLocation());
                // Passing "list is visible" as the flag flips the mode: while the list shows, true
                // is passed and the map comes back, and the other way round.
                changeTrainersListVisible(mRootView, trainersListView.getVisibility() == View.VISIBLE);
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trainers != null && trainers.size() > 0) {

                    // Steps back with wrap-around. Adding the size first keeps Java's % from
                    // producing a negative value, e.g. with index 0 and 5 trainers: -1 + 5 = 4, 4
                    // % 5 = 4.
                    trainerIndex--;
                    trainerIndex += trainers.size();
                    trainerIndex = trainerIndex % trainers.size();

                    TrainerEntity trainer = trainers.get(trainerIndex);
                    showTrainer(trainer);
                    highlightMarkerOfTrainer(trainer);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trainers != null && trainers.size() > 0) {
                    // Steps forward with wrap-around, e.g. with index 4 and 5 trainers: 5 % 5 = 0.
                    trainerIndex++;
                    trainerIndex = trainerIndex % trainers.size();

                    TrainerEntity trainer = trainers.get(trainerIndex);
                    showTrainer(trainer);
                    highlightMarkerOfTrainer(trainer);
                }
            }
        });

        trainersListView.setHasFixedSize(true);
        mTrainerListAdapter = new TrainerAdapter(getContext(), new TrainerAdapter.RecyclerViewClickListener() {
            @Override
            public void recyclerViewListClicked(View v, int position) {
                // getTrainer can return null for a position it cannot serve, so the page opens
                // only when a trainer is found.
                TrainerEntity trainer = mTrainerListAdapter.getTrainer(position);
                if (trainer != null) {
                    Intent intent = new Intent(fragment.getActivity(), TrainerActivity.class);
                    intent.putExtra("trainer_id", trainer.get_id());
                    fragment.getActivity().startActivity(intent);
                }


            }

            @Override
            public void recyclerViewListShareClicked(View v, int position) {
                TrainerEntity trainer = mTrainerListAdapter.getTrainer(position);
                if (trainer != null) {
                    String text = trainer.getName();

                    CircleImageView imageView_Profile = (CircleImageView) ((View) v.getParent()).findViewById(R.id.home_trainer_image_profile);
                    Bitmap bitmap = ((BitmapDrawable) imageView_Profile.getDrawable()).getBitmap();
                }
            }
        });
        trainersListView.setAdapter(mTrainerListAdapter);

        trainersListView.setLayoutManager(new LinearLayoutManager(getContext()));
        trainersListView.setItemAnimator(new DefaultItemAnimator());
        trainersListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider_trainer_list));

        // Greenrobot EventBus throws when the same subscriber registers twice, so registration
        // happens only when this instance is not registered yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        timeTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the status string that checkBookingData stores. The four active
                // statuses open the in-class screen for currentBooking; other statuses do nothing.
                switch (FitiApplication.STATUS
                        .valueOf((String) timeTaskTV.getTag())) {
                    case completed:
                    case inprogress:
                    case pending:
                    case confirmed:
                        Intent intent = new Intent(getActivity(),
                                InClassActivity.class);
                        intent.putExtra("BOOKING_ID",
                                currentBooking.getId());
                        intent.putExtra("IS_TRAINEE", true);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs last, after the adapter and map exist, because it also binds the search history
        // taken from stored user data.
        initListener(mRootView);
        return mRootView;
    }

    /**
     * Shows a dialog announcing the free course credit, then logs the trainee's free-class flag
     * from APIManager.
     */
    private void showFreeClass() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("恭喜您已获得200元免费抵用课程，请到主选单查询馀额。");
        builder.setTitle("快去预约课程吧！");
        builder.create().show();
        DebugLog.createLog(APIManager.getInstance().getTraineeEntity().getHasFreeClass());
        if (APIManager.getInstance().getTraineeEntity().getHasFreeClass().equals("true")) {
        }
    }

    /**
     * Runs after the view exists, which both calls below need through getView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Disables the trainer level button to mark the default `level_type` as selected.
        changeColor(getView().findViewById(R.id.fragmentTraineeHome_trainerButton));
        // onEvent never reads its argument, so null works here. The call creates the my-location
        // marker, passes the location to the card and list, and through onMapMajorMove starts the
        // first trainer fetch.
        onEvent(null);

    }
    /**
     * Each start returns to map mode. isRefreshTrainers also counts starts, so a later start with
     * an empty trainer list fetches again.
     */
    @Override
    public void onStart() {
        super.onStart();

        changeTrainersListVisible(getView(), true);

        // On the first start the count passed in is 0, so no fetch happens; on a later start with
        // count 1 and no trainers, it does.
        if (isRefreshTrainers(autoRefreshCount, trainers)) {
            showTrainersNear();
        }
    }

    /**
     * Removes this fragment from every sensor it is registered for, including the accelerometer
     * and magnetic listeners that initSensor adds.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    /**
     * Reloads bookings on every resume, so the task bar reflects any change made on another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkBookingData();
        mMapView.onResume();
    }

    /**
     * Stops the timer so no tick updates views while the fragment is hidden. It is nulled so the
     * next checkBookingData builds a fresh one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timeManager != null && !timeManager.isShutdown()) {
            timeManager.stop();
            timeManager.isShutdown();
            timeManager = null;
        }
        mMapView.onStop();
    }

    /**
     * Tears down the map and ends the EventBus registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mMapView.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * `gravity` holds a low-pass estimate of the accelerometer reading and `motion` holds the
     * reading minus that estimate.
     */
    private float[] gravity = new float[3];
    private float[] motion = new float[3];
    /**
     * Counts accelerometer readings that fall inside the tilt bands in onSensorChanged. It is
     * never reset.
     */
    private int accelerometerCounter;

    /**
     * Latest raw readings of each sensor, fed together into getRotationMatrix. Both start as zeros
     * until their sensor reports.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Counts magnetic readings whose azimuth lies between 20 and 40 degrees. It is never reset.
     */
    private int magneticFieldCounter;
    private double ratioY;
    private double angle;

    /**
     * Set on the first find, so the toast in onSensorChanged fires only once per fragment
     * instance.
     */
    private boolean isFindGift;

    /**
     * Registers this fragment for both sensors at UI rate. Both kinds of reading arrive in
     * onSensorChanged and are told apart by sensor type.
     */
    private void initSensor() {
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);


        // 获取加速度感应器
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 获取地磁力感应器
        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // 注册器
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Keeps the raw reading for the rotation matrix in the magnetic branch.
            accelerometerValues = event.values;
            for (int i = 0; i < 3; i++) {

                // Low-pass filter with weight 0.1 on the new reading, e.g. from 0 with readings of
                // 9.8 the estimate goes 0.98, then 1.86, and creeps toward 9.8.
                gravity[i] = (float) (0.1 * event.values[i] + 0.9 * gravity[i]);
                motion[i] = event.values[i] - gravity[i];
            }

            // Cosine of the angle between the device y axis and gravity. It is clamped to [-1, 1]
            // because filter error can push it past 1, and acos of such a value is NaN.
            ratioY = gravity[1] / SensorManager.GRAVITY_EARTH;
            if (ratioY > 1) {
                ratioY = 1;
            }
            if (ratioY < -1) {
                ratioY = -1;
            }
            // Gives 0 to 180 degrees, e.g. gravity[1] of 4.9 gives a ratio of about 0.5 and 60
            // degrees. The sign flips when gravity's z part is negative.
            angle = Math.toDegrees(Math.acos(ratioY));
            if (gravity[2] < 0) {
                angle = -angle;
            }

            // Five 10-degree bands with gaps between them: 45 degrees counts, 35 does not, and
            // negative angles never count.
            if ((angle > 0 && angle < 10) || (angle > 20 && angle < 30) || (angle > 40 && angle < 50) ||
                    (angle > 60 && angle < 70) || (angle > 80 && angle < 90)) {
                accelerometerCounter++;

            }

        }

        // Builds the device orientation from the latest readings of both sensors. values[0] is the
        // azimuth in radians, converted to degrees for the 20 to 40 check.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float[] values = new float[3];
            float[] rotationMatrix = new float[9];

            magneticFieldValues = event.values;
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(rotationMatrix, values);

            values[0] = (float) Math.toDegrees(values[0]);

            if(values[0] >20 && values[0] <40) {
                magneticFieldCounter++;
            }
        }

        // Fires once both counters have passed their thresholds: more than 50 tilt-band readings
        // and more than 5 azimuth readings, gathered at any time since creation.
        if(accelerometerCounter > 50 && magneticFieldCounter >5  && isFindGift==false) {
            DebugLog.createLog("find");
            Toast.makeText(getContext(), "找到了", Toast.LENGTH_LONG).show();
            isFindGift = true;

        }

    }

    /**
     * Required by SensorEventListener. Accuracy changes do not matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Offers the trainer matched to this trainee, looked up by id in APIManager's trainer list.
     * Accepting shows and highlights that trainer and opens the trainer page. Declining clears the
     * match locally, sends a patch with a one-space id and opens the left drawer.
     */
    private void showMatchingTrainerDialog() {
        if (!hasBeforeMatchingTrainer) {
            // Set before any check, so the dialog is considered at most once per fragment
            // instance, even when no matched trainer is found.
            hasBeforeMatchingTrainer = true;

            final TraineeEntity trainee = APIManager.getInstance().getTraineeEntity();
            if (!trainee.getMatching_trainer_id().isEmpty()) {
                final TrainerEntity trainer = MapUtils.findTrainerFromId(APIManager.getInstance().getTrainerList(), trainee.getMatching_trainer_id());
                if (trainer != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);

                    builder.setMessage(getString(R.string.recommend_trainer_message));
                    builder.setTitle(getString(R.string.matching_trainer));
                    builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // highlightMarkerOfTrainer finds the marker through indexOf on
                            // `trainers`, so it only highlights when that list holds an entry
                            // equal to this trainer.
                            showTrainer(trainer);
                            highlightMarkerOfTrainer(trainer);
                            dialog.dismiss();
                            startActivity(new Intent()
                                    .setClass(getActivity(), TrainerActivity.class)
                                    .putExtra("trainer_id", trainer.get_id())
                            );

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The local entity is cleared right away, without waiting for the
                            // server patch.
                            trainee.setMatching_trainer_id("");
                            TraineeEntity patch = new TraineeEntity(false);
                            patch.setMatching_trainer_id(" ");
                            APIManager.getInstance().patchTrainee(patch, patchTraineeSuccessListener(), patchTraineeErrorListener());
                            dialog.dismiss();
                            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
                        }
                    });
                    // Built after the message, title and buttons were set, so this dialog carries
                    // them and the builder's non-cancelable setting.
                    builder.create().show();
                }

            }

        }
    }

    /**
     * Callback for trainee patches. It does nothing with the response.
     */
    private Response.Listener patchTraineeSuccessListener() {
        return new Response.Listener<TraineeEntity>() {
            @Override
            public void onResponse(TraineeEntity response) {
            }
        };
    }

    /**
     * Callback for failed trainee patches. The failure is dropped.
     */
    private Response.ErrorListener patchTraineeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Logs the banner failure only when the error carries a message.
     */
    public Response.ErrorListener createEventsBannersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    DebugLog.createLog(error.getMessage());
                }
            }
        };
    }

    public Response.Listener createEventsBannersSuccessListener() {
        return new Response.Listener<List<GroupBannersEntity>>() {
            @Override
            public void onResponse(List<GroupBannersEntity> response) {
                // The answer can come after the fragment's view is gone.
                if (getView() != null) {
                    showBanners(response);
                }
            }
        };
    }

    /**
     * Binds the banner list to the pager and its dot indicator, then hands the page count to
     * GroupPresenter to advance the banners.
     */
    private void showBanners(List<GroupBannersEntity> list) {
        final GroupPresenter mGroupPresenter = new GroupPresenter(null);
        final ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.fragmentTraineeHome_bannerViewPager);
        mViewPager.setAdapter(new BannerImageAdapter(getContext(), list));
        CirclePageIndicator indicator = (CirclePageIndicator) getView().findViewById(R.id.fragmentTraineeHome_circlePageIndicator);
        indicator.setViewPager(mViewPager);
        mGroupPresenter.startRunBanner(mViewPager, list.size());
    }

    /**
     * @param v
     * @param isTrainersVisibility true => 顯示地圖 false => 顯示 trainer 列表
     */
    public void changeTrainersListVisible(View v, boolean isTrainersVisibility) {
        // A null view, possible when getView is called early, is ignored. The flip button shows
        // the icon of the other mode: bullets on the map and a map on the list. Search history is
        // hidden in map mode but left as it is when the list is shown.
        if (v != null) {
            View mTabMap = v.findViewById(R.id.home_tab_map_view);
            RelativeLayout search = (RelativeLayout) v.findViewById(R.id.fragmentTraineeHome_searchLayout);
            ListView searchHistory = (ListView) v.findViewById(R.id.fragmentTraineeHome_searchHistoryListView);
            ImageButton btnLeft = (ImageButton) v.findViewById(R.id.btnLeft);
            ImageButton btnRight = (ImageButton) v.findViewById(R.id.btnRight);
            AppCompatButton btnShowLocation = (AppCompatButton) v.findViewById(R.id.home_btn_show_location);
            RecyclerView trainersListView = (RecyclerView) v.findViewById(R.id.fragmentTraineeHome_trainersRecyclerView);
            ImageButton btn = ((ImageButton) v.findViewById(R.id.btnFlipMapAndList));

            if (isTrainersVisibility) {
                // 改變成地圖
                mTabMap.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);
                btnShowLocation.setVisibility(View.VISIBLE);
                trainersListView.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                searchHistory.setVisibility(View.GONE);
                btn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_bullets));
            } else {
                // 改變成列表
                mTabMap.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.GONE);
                btnShowLocation.setVisibility(View.GONE);
                trainersListView.setVisibility(View.VISIBLE);
                search.setVisibility(View.VISIBLE);
                btn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_map));
            }
        }
    }

    /**
     * Hooks the level and sort buttons to onClick, fills the history list from the stored JSON
     * array of strings, and sets up the search view.
     */
    private void initListener(View mRootView) {
        mRootView.findViewById(R.id.fragmentTraineeHome_heartierButton).setOnClickListener(this);
        mRootView.findViewById(R.id.fragmentTraineeHome_masterButton).setOnClickListener(this);
        mRootView.findViewById(R.id.fragmentTraineeHome_trainerButton).setOnClickListener(this);
        mRootView.findViewById(R.id.fragmentTraineeHome_sortImageButton).setOnClickListener(this);
        String json = FitiDataUtils.getUserData(FitiDataUtils.UserType.SEARCH_HISTORY);
        final List<String> list = APIManager.getInstance().getPlainGson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        String[] arr = new String[list.size()];
        arr = list.toArray(arr);
        final ListView mListView = (ListView) mRootView.findViewById(R.id.fragmentTraineeHome_searchHistoryListView);
        final SearchView searchView = (SearchView) mRootView.findViewById(R.id.fragmentTraineeHome_searchView);
        mListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, arr));
        // Lets onQueryTextChange narrow the history rows to those matching the typed text.
        mListView.setTextFilterEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is in the list as shown, which the typed text may have filtered.
                searchView.setQuery((String) parent.getItemAtPosition(position), false);
            }
        });
        mRootView.findViewById(R.id.fragmentTraineeHome_searchLayout).setOnClickListener(this);
        searchView.setOnQueryTextListener(this);
        // Expanding and then clearing focus leaves the field open without moving focus into it.
        searchView.onActionViewExpanded();
        searchView.clearFocus();
        // Both listeners go to onFocusChange, which shows the history list.
        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setOnFocusChangeListener(this);
    }

    /**
     * Fetches trainers around the current location for the selected level. The loading indicator
     * is dismissed by the success listener (for a non-null response) or by the error listener.
     */
    private void showTrainersNear() {
        FitiLoadingHUD.showInView(getContext(), "");
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        APIManager.getInstance().getTrainers(myLocation.getLatitude(), myLocation.getLongitude(),
                level_type, "", "0", getTrainersSuccessListener(), getTrainersErrorListener());
    }

    /**
     * Stores the gifts and draws them all. Six seconds later it drops those farther than 60 (in
     * MapUtils distance units) from the current location and draws again.
     */
    private Response.Listener getGiftsSuccessListener() {
        return new Response.Listener<List<MapGameEntity>>() {
            @Override
            public void onResponse(List<MapGameEntity> response) {
                if (response != null) {
                    giftsList = response;
                    renderGifts(response);

                    // Created on the thread that delivers the response, so the delayed task runs
                    // on that thread's looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
                            // Uses the iterator's remove so entries can be dropped while looping.
                            // Because giftsList is the response list itself, that list shrinks in
                            // place.
                            for (Iterator<MapGameEntity> iter = giftsList.listIterator(); iter.hasNext(); ) {
                                MapGameEntity e = iter.next();
                                LatLng giftLocation = new LatLng(Double.valueOf(e.getLatitude()), Double.valueOf(e.getLongitude()));
                               // e.g. a gift at 80 is removed and one at 40 stays.
                               if(MapUtils.distanceBetween(giftLocation, myLocation) > 60)  {
                                   iter.remove();
                               }
                            }
                            renderGifts(giftsList);
                        }
                    }, 6000);

                }
            }
        };
    }

    private Response.ErrorListener getGiftsErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Clears the previous gift markers first, so calling this twice does not draw every gift
     * twice.
     */
    private void renderGifts(List<MapGameEntity> response) {

        DebugLog.createLog();
        for (Marker marker : giftMarkers) {
            marker.remove();
        }
        giftMarkers.clear();



        for (MapGameEntity e : response) {
            LatLng latlng = new LatLng(Double.valueOf(e.getLatitude()), Double.valueOf(e.getLongitude()));
            Marker marker = tencentMap.addMarker(
                    new MarkerOptions().position(latlng)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.reject))
                            .title("gift"));
            // The gift's distance is stored as the tag, and giftSelected reads it back as a
            // String.
            marker.setTag(e.getDistance());
            giftMarkers.add(marker);
        }
    }

    /**
     * Turns the stored distance into steps at 1000 per unit, truncated, e.g. a tag of "0.35" gives
     * 350 steps.
     */
    private void giftSelected(Marker targetMarker) {
        String tag = (String) targetMarker.getTag();
        double distance = Double.valueOf(tag);
        int steps = (int) (1000 * distance);
        Toast.makeText(getContext(), "再走" + steps + "步就到了", Toast.LENGTH_SHORT).show();
    }

    private Response.Listener getTrainersSuccessListener() {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                if (response != null) {

                    // Sorted by distance first and then by rating, so rating decides the final
                    // order. Enterprise accounts re-sort the list afterwards by the enterprises
                    // key.
                    List<TrainerEntity> sortList = MapUtils.sort(response,
                            TrainerEntity.SortType.distance);
                    sortList = MapUtils.sort(sortList, TrainerEntity.SortType.rating);


                    DebugLog.createLog("getTrainersSuccessListener: " + sortList.size());
                    trainers = sortList;

                    if (APIManager.getInstance().getTraineeEntity().getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())) {
                        trainers = MapUtils.sort(sortList,
                                TrainerEntity.SortType.enterprises);
                    }

                    // Reset before rendering, so the card shows the first trainer of the new
                    // order.
                    trainerIndex = 0;
                    renderTrainers();
                    // Runs after rendering, so the markers for the matched trainer already exist
                    // when the dialog's accept button highlights it.
                    showMatchingTrainerDialog();
                    FitiLoadingHUD.dismiss(getContext());
                }
            }
        };
    }

    /**
     * Retries while the refresh count is at most 6 and no trainers are loaded. The count check
     * comes first, so once it fails isRefreshTrainers is not called and the count stops rising.
     */
    private Response.ErrorListener getTrainersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FitiLoadingHUD.dismiss(getContext());
                // e.g. with the count at 5, errors retry at 5 and 6; each call raises the count,
                // and at 7 the retries stop.
                if (autoRefreshCount <= 6 &&isRefreshTrainers(autoRefreshCount, trainers)) {
                    showTrainersNear();
                }
            }
        };
    }

    /**
     * Raises the field count, but decides with the value passed in, which is the count before the
     * raise. The first call, made with 0, therefore always returns false. A true result also needs
     * an empty list.
     */
    private boolean isRefreshTrainers(int autoRefreshCount, List<TrainerEntity> trainers) {
        this.autoRefreshCount++;
        DebugLog.createLog("autoRefreshCount:" + autoRefreshCount);
        return autoRefreshCount > 0 && trainers.size() <= 0;
    }

    /**
     * Always gives the list to the adapter. Map markers are rebuilt only for a non-empty list; an
     * empty list returns early and leaves the old markers in place.
     */
    private void renderTrainers() {
        if (mTrainerListAdapter != null) {
            mTrainerListAdapter.setTrainers(trainers);
        }
        if (tencentMap != null) {
            if (trainers == null || trainers.size() == 0) {
                return;
            }
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
            for (int i = 0; i < trainers.size(); i++) {
                TrainerEntity trainer = trainers.get(i);
                LatLng latLng = TrainerUtils.latLng(trainer);
                int drawableId = TrainerUtils.markerDrawable(trainer, false);
                Marker marker = tencentMap.addMarker(
                                new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(drawableId))
                                .title(trainer.getName()));
                // The index tag is what updateHighlightedMarkerSelected uses to find this marker's
                // trainer.
                marker.setTag(i);
                markers.add(marker);
            }

            updateTrainerView();
        }
    }

    /**
     * Shows the trainer at trainerIndex, doing nothing when the index is beyond the list.
     */
    private void updateTrainerView() {
        if (trainers != null && trainerIndex < trainers.size()) {
            TrainerEntity trainer = trainers.get(trainerIndex);
            showTrainer(trainer);
        }
    }

    /**
     * Also refreshes the card's user location, so the distance it shows is measured from the
     * current position.
     */
    private void showTrainer(TrainerEntity trainer) {
        if (trainerView != null) {
            trainerView.setTrainer(trainer);
            trainerView.setUserLocation(AppLocationManager.getInstance().getCurrentLocation());
        }
    }

    /**
     * Gets the map, installs the info window adapter and the marker click router, wires the
     * show-location button, and moves to the user's location when one is known.
     */
    private void setupMap(View mRootView) {
        final AppCompatButton btnShowLocation = (AppCompatButton) mRootView.findViewById(R.id.home_btn_show_location);

        tencentMap = mMapView.getMap();

        tencentMap.setInfoWindowAdapter(new MapWindowAdapter(getContext()));

        TencentMap.OnMarkerClickListener listener = new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker targetMarker) {

                if(targetMarker.getTitle().equals("gift"))  {

                    giftSelected(targetMarker);
                } else {

                    highlightMarker(targetMarker);
                }

                // Returning false does not consume the click, so the map's own marker handling
                // still runs.
                return false;
            }
        };
        tencentMap.setOnMarkerClickListener(listener);
        UiSettings uiSettings = mMapView.getUiSettings();

        uiSettings.setLogoPosition(1);
        uiSettings.setScaleViewPosition(2);

        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCameraToMyLocation();
            }
        });
        btnShowLocation.setVisibility(View.VISIBLE);

        // If no location is known yet, moveToMyLocation only starts location updates. This
        // fragment's onEvent handles MinorLocationChangeEvent.
        moveToMyLocation(mRootView);
    }

    /**
     * 移動到對應的 Marker 並 highlight 上去
     *
     * @param trainer
     */
    private void highlightMarkerOfTrainer(TrainerEntity trainer) {
        // The marker is looked up by position, because marker i was built from trainers.get(i).
        // The bound check covers markers left over from an older list.
        int index = trainers.indexOf(trainer);
        if (index != -1 && index < markers.size()) {
            Marker targetMarker = markers.get(index);
            highlightMarker(targetMarker);
        }
    }

    /**
     * Marker drawn with the selected icon, or null before the first highlight.
     */
    private Marker highlightedMarker;

    /**
     * Swaps the selected icon from the old marker to the new one and opens its info window. When
     * the marker's tag is a valid index, trainerIndex moves to it. The camera then moves to the
     * trainer at trainerIndex and the card is refreshed. A marker whose tag is not valid leaves
     * the card on the previous trainer.
     */
    private void highlightMarker(Marker targetMarker) {
        if (targetMarker == markerMyLocation) {
            return;
        }
        if (highlightedMarker != null) {
            updateHighlightedMarkerSelected(false);
        }

        highlightedMarker = targetMarker;

        int newTrainerIndex = updateHighlightedMarkerSelected(true);

        highlightedMarker.showInfoWindow();

        if (newTrainerIndex != -1 && newTrainerIndex < trainers.size()) {
            trainerIndex = newTrainerIndex;
        }

        // A search that found no one leaves the old markers on the map with no trainer behind them.
        if (trainers.isEmpty()) {
            return;
        }
        // trainerIndex must point into the current list.
        TrainerEntity trainer = trainers.get(trainerIndex);
        LatLng trainerLatLon = TrainerUtils.latLng(trainer);
        tencentMap.animateTo(trainerLatLon);

        updateTrainerView();
    }

    /**
     * Reads the index tag and sets the marker icon for the given state. It returns -1, with the
     * icon unchanged, for a null tag or an index outside the current list, e.g. tag 7 when only 3
     * trainers are loaded.
     */
    private int updateHighlightedMarkerSelected(boolean selected) {
        Object tag = highlightedMarker.getTag();
        int index;
        if (tag == null) {
            index = -1;
        } else {
            index = (int) tag;
            if (index >= 0 && index < trainers.size()) {
                TrainerEntity trainer = trainers.get(index);
                int drawableId = TrainerUtils.markerDrawable(trainer, selected);
                highlightedMarker.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
            } else {
                index = -1;
            }
        }
        return index;
    }

    /**
     * Goes straight to the map move and fetch when a location is known. Otherwise it only asks for
     * location updates.
     */
    private void moveToMyLocation(View mRootView) {
        if (AppLocationManager.getInstance().isLocated()) {
            onMapMajorMove(mRootView);
        } else {
            AppLocationManager.getInstance().startRequestLocationUpdates();
        }

    }

    /**
     * Centers on the user and sets zoom level 16.
     */
    private void moveCameraToMyLocation() {
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        tencentMap.animateTo(myLocation);
        tencentMap.setZoom(16);
    }

    /**
     * Greenrobot EventBus delivers MinorLocationChangeEvent here by method name. Each call moves
     * the marker, updates the distance origin, recenters the map and fetches trainers again.
     */
    public void onEvent(MinorLocationChangeEvent event) {
        LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
        if (markerMyLocation == null) {
            // Anchored at its center, so the icon sits on the location itself.
            markerMyLocation = tencentMap.addMarker(
                    new MarkerOptions()
                            .position(myLocation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation))
                            .anchor(0.5f, 0.5f)
            );
        }
        markerMyLocation.setPosition(myLocation);

        trainerView.setUserLocation(myLocation);
        mTrainerListAdapter.setUserLocation(myLocation);

        onMapMajorMove(getView());

    }

    /**
     * Recenters on the user, shows the location button and reloads nearby trainers for the
     * selected level.
     */
    private void onMapMajorMove(View mRootView) {
        moveCameraToMyLocation();

        AppCompatButton btnShowLocation = (AppCompatButton) mRootView.findViewById(R.id.home_btn_show_location);
        btnShowLocation.setVisibility(View.VISIBLE);
        showTrainersNear();
    }

    /**
     * Hides the banner first. Every path that leaves the task bar hidden shows the banner again.
     * Bookings are sorted newest start first, and the first one with an active status becomes
     * currentBooking.
     */
    private void checkBookingData() {
        getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.GONE);
        APIManager.getInstance().getMyBookingsAsTrainee(
                new APIManager.ListCallback<Booking>() {
                    @Override
                    public void success(List<Booking> bookings) {
                        // The response can arrive after the fragment has been detached or its
                        // view destroyed, so nothing is updated in that case.
                        if (getView() == null) {
                            return;
                        }
                        if (bookings == null
                                || bookings.size() < 1) {
                            getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.VISIBLE);
                            return;
                        }
                        // The activity may have started finishing, so nothing else is updated in that case.
                        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
                            getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.VISIBLE);
                            return;
                        }

                        // Compares rhs to lhs, giving descending order, e.g. starts of 10:00 and
                        // 12:00 put 12:00 first.
                        Collections.sort(bookings, new Comparator<Booking>() {
                            @Override
                            public int compare(Booking lhs, Booking rhs) {
                                return Long.compare(rhs.getStartTime().getTime(), lhs
                                        .getStartTime().getTime());
                            }
                        });

                        int size = bookings.size();
                        // If no booking is active, currentBooking ends up as the last booking, the
                        // oldest one. Its status then reaches the default branch and the task bar
                        // is hidden.
                        for (int i = 0; i < size; i++) {
                            currentBooking = bookings
                                    .get(i);
                            if (currentBooking
                                    .getStatus_string().equals(
                                            "completed")
                                    || currentBooking
                                    .getStatus_string().equals(
                                            "inprogress")
                                    || currentBooking
                                    .getStatus_string().equals(
                                            "pending")
                                    || currentBooking
                                    .getStatus_string().equals(
                                            "confirmed"))
                                break;
                        }

                        // Default blue style. The pending/confirmed branch turns it red when the
                        // start has passed.
                        timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                        timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.ic_stopwatch_blue),
                                null, null, null);

                        // 設定  時間任務的狀態，供點選跳轉頁面使用
                        timeTaskTV.setTag(currentBooking
                                .getStatus_string());

                        // The status string must name a FitiApplication.STATUS constant for
                        // valueOf to succeed.
                        switch (FitiApplication.STATUS
                                .valueOf(currentBooking.getStatus_string())) {
                            case completed:
                                // 用戶未付款狀態
                                timeTaskLayout
                                        .setVisibility(View.VISIBLE);
                                timeTaskContextTV.setText(getString(R.string.pay_now_overdue));
                                timeTaskTV.setText(getString(R.string.Finished));
                                break;
                            // Shows the time since the actual start, once per second. When the
                            // actual start plus the duration in minutes has passed, the timer
                            // stops and endClass marks the booking done.
                            case inprogress:
                                timeTaskLayout.setVisibility(View.VISIBLE);

                                timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                                timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(
                                        getResources().getDrawable(R.drawable.ic_stopwatch_blue),
                                        null, null, null);

                                timeTaskContextTV
                                        .setText(getString(
                                                R.string.skill_with_person_at_location,
                                                SkillUtils
                                                        .localizedName(currentBooking
                                                                .getSkill()),
                                                currentBooking.getTrainer().getName(),
                                                getString(R.string.start)));
                                // Stops any running timer before the new one starts, so only one
                                // ticks.
                                if (timeManager != null && !timeManager.isShutdown()) {
                                    timeManager.stop();
                                    timeManager = null;
                                }
                                timeManager = new TimeManager();
                                timeManager
                                        .setting(1000,
                                                new TimeManager.TimeCallBack() {
                                                    @Override
                                                    public void onTick() {
                                                        timeTaskTV
                                                                .setText(DateUtil
                                                                        .getInstance()
                                                                        .getTime(
                                                                                currentBooking
                                                                                        .getActualStartTime(),
                                                                                Calendar.getInstance().getTime()));
                                                        Date dateStart = currentBooking.getActualStartTime();
                                                        Calendar calEnd = Calendar.getInstance();
                                                        calEnd.setTime(dateStart);
                                                        // e.g. an actual start of 14:00 with a duration of
                                                        // 60 ends at 15:00, so the first tick after 15:00
                                                        // ends the class.
                                                        calEnd.add(Calendar.MINUTE, currentBooking.getDuration());

                                                        if (calEnd.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                                                            if (timeManager != null) {
                                                                timeManager.stop();
                                                            }
                                                            timeManager = null;
                                                            endClass();
                                                        }
                                                    }
                                                }).start();
                                break;
                            // Sorted by how far away the start is: within the next 15 minutes the
                            // bar is blue and counts down; an already passed start turns it red
                            // and sets isTimeOut; anything later hides the bar and shows the
                            // banner.
                            case pending:
                            case confirmed:
                                Date now = Calendar.getInstance().getTime();

                                timeTaskContextTV
                                        .setText(getString(
                                                R.string.skill_with_person_at_location,
                                                SkillUtils
                                                        .localizedName(currentBooking
                                                                .getSkill()),
                                                currentBooking.getTrainer().getName(),
                                                currentBooking.getLocation()));

                                // e.g. at 10:00, a start of 10:10 is blue, 09:50 is red and 10:30
                                // is hidden. A start exactly equal to now matches neither test and
                                // is hidden.
                                if ((currentBooking
                                        .getStartTime().getTime()) > (now
                                        .getTime())
                                        && (currentBooking
                                        .getStartTime().getTime()) <= (now
                                        .getTime() + 15 * 60 * 1000)) {
                                    isTimeOut = false;

                                    timeTaskTV.setTextColor(getResources().getColor(R.color.colorPrimary));
                                    timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(R.drawable.ic_stopwatch_blue),
                                            null, null, null);

                                } else if ((currentBooking
                                        .getStartTime().getTime()) < (now
                                        .getTime())) {
                                    isTimeOut = true;

                                    timeTaskTV.setCompoundDrawablesWithIntrinsicBounds(
                                            getResources().getDrawable(R.drawable.ic_stopwatch_red),
                                            null, null, null);
                                    timeTaskTV.setTextColor(getResources().getColor(R.color.red));
                                } else {
                                    getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.VISIBLE);
                                    timeTaskLayout.setVisibility(View.GONE);
                                    break;
                                }
                                timeTaskLayout
                                        .setVisibility(View.VISIBLE);
                                if (timeManager != null) {
                                    timeManager.stop();
                                }
                                // Restarts the count, so the next reload comes six ticks after
                                // this restart.
                                times = 0;
                                timeManager = new TimeManager();
                                timeManager.setting(1000,
                                        new TimeManager.TimeCallBack() {
                                            @Override
                                            public void onTick() {
                                                times++;
                                                Date tickTime = Calendar.getInstance().getTime();
                                                // At about 1 s per tick, ticks 1 to 5 update the
                                                // text and tick 6 stops the timer and reloads
                                                // bookings, which builds a new timer. Once the start
                                                // has passed or isTimeOut is set, the count runs
                                                // past 6 and only the text keeps updating.
                                                if (timeManager != null && times == 6
                                                        && (currentBooking
                                                        .getStartTime().getTime() > tickTime
                                                        .getTime()) && !isTimeOut) {
                                                    // 每6次重新讀取預約資料
                                                    times = 0;
                                                    timeManager
                                                            .stop();
                                                    checkBookingData();
                                                } else {
                                                    timeTaskTV
                                                            .setText(DateUtil
                                                                    .getInstance()
                                                                    .getTime(
                                                                            currentBooking
                                                                                    .getStartTime(), tickTime));
                                                }
                                            }
                                        }).start();
                                break;
                            default:
                                getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.VISIBLE);
                                timeTaskLayout.setVisibility(View.GONE);
                                break;
                        }
                    }

                    // On failure only the banner comes back, and the task bar stays as it was.
                    @Override
                    public void error(Exception error) {
                        getView().findViewById(R.id.fragmentTraineeHome_bannerLayout).setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Sends the status completed for currentBooking. On success it opens the in-class screen for
     * that booking; on failure it logs the message. The loading indicator is dismissed in both
     * cases.
     */
    private void endClass() {
        FitiLoadingHUD.showInView(getActivity(), "");
        Map<String, String> map = new HashMap<>();
        map.put("status", "completed");

        APIManager.getInstance()
                .updateBooking(currentBooking, map,
                        new APIManager.GenericCallback() {
                            @Override
                            public void success() {
                                FitiLoadingHUD.dismiss(getActivity());
                                Intent intent = new Intent(getActivity(),
                                        InClassActivity.class);
                                intent.putExtra("BOOKING_ID",
                                        currentBooking.getId());
                                intent.putExtra("IS_TRAINEE", true);
                                startActivity(intent);
                            }

                            @Override
                            public void error(Exception error) {
                                FitiLoadingHUD.dismiss(getActivity());
                                Log.e("Booking error", error.getMessage());
                            }
                        });
    }

    /**
     * Formats the time as date, 24-hour time with milliseconds, and a numeric zone offset such as
     * +0800.
     */
    private String getTimeType(Calendar calendar) {
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSZ");
        return df.format(calendar.getTime());
    }

    /**
     * Reuses a menu layout and relabels three of its items as star, rating and distance sorting.
     */
    private void showSortPopupWindow() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_menu_group_more_item, null);
        PopupWindow pw = new PopupWindow(view);

        WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        // A PopupWindow built from just a view starts with width 0, so this is a third of the
        // screen width, e.g. 1080 / 3 = 360.
        int popupWidth = wm.getDefaultDisplay().getWidth() / 3 - pw.getWidth() / 2;

        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(popupWidth);
        pw.setOutsideTouchable(true);
        // The popup is given a background so that touches outside it can dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());

        TextView starTextView = (TextView) view.findViewById(R.id.customMenuGroupMoreItem_createGroupTextView);
        starTextView.setText(getString(R.string.star_trainer));
        starTextView.setOnClickListener(createSortClicked(pw, TrainerEntity.SortType.star));

        TextView ratingTextView = (TextView) view.findViewById(R.id.customMenuGroupMoreItem_createActivityTextView);
        ratingTextView.setText(getString(R.string.rating));
        ratingTextView.setOnClickListener(createSortClicked(pw, TrainerEntity.SortType.rating));

        TextView distanceTextView = (TextView) view.findViewById(R.id.customMenuGroupMoreItem_myAddTextView);
        distanceTextView.setText(getString(R.string.distance));
        distanceTextView.setOnClickListener(createSortClicked(pw, TrainerEntity.SortType.distance));

        int[] location = new int[2];
        View v = getView().findViewById(R.id.fragmentTraineeHome_sortImageButton);
        v.getLocationOnScreen(location);
        // A negative y offset of four button heights puts the popup above the button, e.g. a
        // button 120 tall gives -480.
        int yOffset = v.getHeight() * 4 * -1;
        pw.showAsDropDown(v, location[0] * 2, yOffset);
    }

    /**
     * Sorts APIManager's full trainer list, not the current one, so any search result is replaced.
     * Enterprise accounts get the enterprises order whatever item was tapped.
     */
    private View.OnClickListener createSortClicked(final PopupWindow pw, final TrainerEntity.SortType type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trainerIndex = 0;
                trainers = MapUtils.sort(APIManager.getInstance().getTrainerList(), type);
                if (APIManager.getInstance().getTraineeEntity().getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())) {
                    trainers = MapUtils.sort(APIManager.getInstance().getTrainerList(),
                            TrainerEntity.SortType.enterprises);
                }
                renderTrainers();
                pw.dismiss();
            }
        };
    }

    /**
     * Each level button stores its level, marks itself selected and fetches again. Tapping the
     * search area opens the search view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentTraineeHome_sortImageButton:
                showSortPopupWindow();
                break;
            case R.id.fragmentTraineeHome_searchLayout:
                SearchView searchView = (SearchView) getView().findViewById(R.id.fragmentTraineeHome_searchView);
                searchView.onActionViewExpanded();
                break;

            case R.id.fragmentTraineeHome_heartierButton:
                level_type = TrainerEntity.LevelType.heartier.name();
                changeColor(v);
                showTrainersNear();
                break;
            case R.id.fragmentTraineeHome_masterButton:
                level_type = TrainerEntity.LevelType.master.name();
                changeColor(v);
                showTrainersNear();
                break;
            case R.id.fragmentTraineeHome_trainerButton:
                level_type = TrainerEntity.LevelType.trainer.name();
                changeColor(v);
                showTrainersNear();
                break;
            default:
                break;
        }
    }

    /**
     * Enables all three level buttons, then disables the one passed in, so the disabled button
     * marks the current level.
     */
    private void changeColor(View v) {
        Button heartierButton = (Button) getView().findViewById(R.id.fragmentTraineeHome_heartierButton);
        Button masterButton = (Button) getView().findViewById(R.id.fragmentTraineeHome_masterButton);
        Button trainerButton = (Button) getView().findViewById(R.id.fragmentTraineeHome_trainerButton);
        heartierButton.setEnabled(true);
        masterButton.setEnabled(true);
        trainerButton.setEnabled(true);
        v.setEnabled(false);
    }

    /**
     * Sets the four sort items to black and the chosen one to red.
     */
    private void changeSortTextColor(View v, TextView tv) {
        TextView starTextView = (TextView) v.findViewById(R.id.customMenuGroupMoreItem_createGroupTextView);
        TextView ratingTextView = (TextView) v.findViewById(R.id.customMenuGroupMoreItem_createActivityTextView);
        TextView distanceTextView = (TextView) v.findViewById(R.id.customMenuGroupMoreItem_myAddTextView);
        TextView enterprisesTextView = (TextView) v.findViewById(R.id.customMenuGroupMoreItem_enterprisesTrainerTextView);
        starTextView.setTextColor(Color.BLACK);
        ratingTextView.setTextColor(Color.BLACK);
        distanceTextView.setTextColor(Color.BLACK);
        enterprisesTextView.setTextColor(Color.BLACK);
        tv.setTextColor(Color.RED);
    }

    /**
     * Turns the text into UTF-8 bytes, rebuilds a String from them with the default charset, then
     * URL-encodes it as UTF-8, e.g. "a b" becomes "a+b".
     */
    private String urlEncodeUtf8(String text) {
        // A StringBuffer Object
        StringBuffer sb = new StringBuffer();
        sb.append(text);
        String encoded = "";
        try {
            encoded = URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Puts the query at the front of the stored history, keeps at most 8 entries, rebinds and
     * hides the history list, saves it, then searches with the encoded query. The same term
     * searched twice is stored twice.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        FitiDataUtils.UserType type = FitiDataUtils.UserType.SEARCH_HISTORY;
        String json = FitiDataUtils.getUserData(type);
        Gson g = APIManager.getInstance().getPlainGson();
        final List<String> list = g.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        list.add(0, query);//search history 保留8個
        // The list held at most 8 before the add, so removing one entry is enough, e.g. 8 + 1 = 9,
        // trimmed back to 8.
        if (list.size() > 8) {
            list.remove(list.size() - 1);
        }
        String[] arr = new String[list.size()];
        arr = list.toArray(arr);
        final ListView mListView = (ListView) getView().findViewById(R.id.fragmentTraineeHome_searchHistoryListView);
        mListView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, arr));
        mListView.setVisibility(View.GONE);
        FitiDataUtils.saveUserData(type, g.toJson(list));

        APIManager.getInstance().getSearchTrainers(urlEncodeUtf8(query), getSearchTrainersSuccessListener(), getSearchTrainersErrorListener());
        // Returning false lets SearchView carry out its default submit handling.
        return false;
    }

    /**
     * Shows the history list and filters it by the typed text. Empty text clears the filter.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (getView() != null) {
            ListView searchHistory = (ListView) getView().findViewById(R.id.fragmentTraineeHome_searchHistoryListView);
            searchHistory.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(newText)) {
                searchHistory.setFilterText(newText);
            } else {
                searchHistory.clearTextFilter();
            }
        }
        return false;
    }

    /**
     * The search result replaces `trainers` whatever its size, and the card and markers follow
     * through renderTrainers.
     */
    private Response.Listener getSearchTrainersSuccessListener() {
        return new Response.Listener<List<TrainerEntity>>() {
            @Override
            public void onResponse(List<TrainerEntity> response) {
                trainers = response;
                trainerIndex = 0;
                renderTrainers();
            }
        };
    }

    private Response.ErrorListener getSearchTrainersErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Shows the history list on any focus change, whether focus is gained or lost.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        getView().findViewById(R.id.fragmentTraineeHome_searchHistoryListView).setVisibility(View.VISIBLE);
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only a success changes anything: the returned openId is copied into the trainee's red
     * envelope entity, which is sent to the server as a patch. All other codes are only logged.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                DebugLog.createLog("ERR_UNSUPPORT");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                DebugLog.createLog("ERR_COMM");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                DebugLog.createLog("errcode_cancel");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                DebugLog.createLog("errcode_deny");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                DebugLog.createLog("ERR_SENT_FAILED");
                break;
            case BaseResp.ErrCode.ERR_OK:
                DebugLog.createLog("errcode_success");
                TraineeEntity e = new TraineeEntity(false);
                MyRedEnvelopeEntity myRedEnvelope = APIManager.getInstance().getTraineeEntity().getMyRedEnvelope();
                myRedEnvelope.setWeixinOpenId(baseResp.openId);
                e.setMyRedEnvelope(myRedEnvelope);
                APIManager.getInstance().patchTrainee(e, patchTraineeSuccessListener(), patchTraineeErrorListener());
                break;
            default:
                DebugLog.createLog("errcode_unknown");
                break;
        }
    }
}
