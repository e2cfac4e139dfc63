/*
 * Shows the details of one booking, fetched by the "BOOKING_ID" intent extra, and lets the user
 * change the booking's auto-booking flag or its start time. initData loads the booking through
 * APIManager, fills the bound views according to the user type, and calls setMap to place a marker
 * and an info window on the embedded map. For qualifying trainee bookings it stores
 * editableBooking, which enables an edit menu item. That item runs showDateDialog, fetches the
 * trainer's teach schedule for the picked date, narrows the slots with filterDuration and patches
 * the chosen start from showStartTimeDialog. Each lifecycle override forwards its event to the
 * MapView.
 */
package com.valterel.bookingpage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainee.TraineeBookingRecodeFragment;
import com.valterel.managers.APIManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.models.Booking;
import com.valterel.models.BookingEntity;
import com.valterel.models.SkillUtils;
import com.valterel.models.TraineeEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.MapUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingContextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from mapView in initData before the booking request starts, so setMap can use it when
     * the response arrives.
     */
    private TencentMap mTencentMap;
    private Marker mTrainerMarker;

    @Bind(R.id.trainer_image_profile) CircleImageView trainer_image_profile;
    @Bind(R.id.trainer_name_TV) TextView trainer_name_TV;
    @Bind(R.id.class_name_TV) TextView class_name_TV;
    @Bind(R.id.duration_TV) TextView duration_TV;
    @Bind(R.id.bc_people_TV) TextView bc_people_TV;
    @Bind(R.id.dateTV) TextView dateTV;
    @Bind(R.id.timeTV) TextView timeTV;
    @Bind(R.id.priceTV) TextView priceTV;
    @Bind(R.id.addressTV) TextView addressTV;
    @Bind(R.id.mapview) MapView mapView;

    /**
     * Stays null until a qualifying booking loads; onPrepareOptionsMenu, showDateDialog and the
     * schedule listener all depend on it being set.
     */
    private Booking editableBooking;
    /**
     * Holds the date picked in showDateDialog as year, month and day joined with hyphens.
     * showStartTimeDialog reads it later, so it must be set before that dialog's confirm button is
     * pressed.
     */
    private String changeDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_context);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.booking_detail));
        // The MapView receives onCreate with the saved state right after binding and before
        // initData reads its map.
        mapView.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        mapView.onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initData() {
        // view set 地圖
        mTencentMap = mapView.getMap();
        // The same extra is read again as the booking id in every patch request sent from this
        // screen.
        String bookingID = getIntent().getStringExtra("BOOKING_ID");
        final CheckBox cb = (CheckBox) findViewById(R.id.activityBookingContext_isAutoBookingCheckBox);
        // Clicks on the checkbox reach onClick, which patches the auto-booking flag.
        cb.setOnClickListener(this);

        // Every view is filled only after the request answers; a null booking or an error leaves
        // the layout's own contents in place.
        APIManager.getInstance().getBookingById(bookingID, new APIManager.BookingCallback() {
            @Override
            public void success(Booking booking) {
                if (booking != null) {
                    // The price comes from the cost here; for an enterprise booking seen by a
                    // trainer, it is replaced below by a fixed 250.
                    priceTV.setText(getString(R.string.yun) + Double.toString(booking.getCost()));
                    // Only the "trainer" and "trainee" user types get the type-specific fields;
                    // any other type falls through to the shared fields below.
                    switch (APIManager.getInstance().getUsertype()) {
                        case "trainer":
                            if (booking.getTrainee() != null) {
                                if (booking.getTrainee().getProfile() != null) {
                                    // A profile image is loaded only when the trainee, its profile
                                    // and a non-empty profile string are all present. NO_CACHE
                                    // makes Picasso skip its memory cache, so a changed photo
                                    // shows up.
                                    if (!booking.getTrainee().getProfile().isEmpty())
                                        Picasso.with(BookingContextActivity.this)
                                                .load(booking.getTrainee().getProfile())
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .into(trainer_image_profile);
                                }
                            }

                            if (booking.getTrainee() != null)
                                trainer_name_TV.setText(booking.getTrainee().getName());
                            // This must follow the name assignment, because the suffix is added to
                            // the text already in trainer_name_TV.
                            if (booking.getBookingType().equals(BookingEntity.BookingType.enterprise.name())) {
                                priceTV.setText(getString(R.string.yun) + "250");
                                trainer_name_TV.setText(trainer_name_TV.getText().toString() + " (" + getString(R.string.enterprises_trainee) + ")");
                            }

                            // The remaining-count row is hidden for trainers; only the trainee
                            // branch fills it.
                            findViewById(R.id.activityBookingContext_remainedLayout).setVisibility(View.GONE);
                            break;
                        case "trainee":
                            if (booking.getTrainer() != null) {
                                if (booking.getTrainer().getProfile() != null) {
                                    if (!booking.getTrainer().getProfile().isEmpty()) {
                                        Picasso.with(BookingContextActivity.this)
                                                .load(booking.getTrainer().getProfile())
                                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                                .into(trainer_image_profile);
                                    }
                                }
                            }
                            TraineeEntity traineeEntity = APIManager.getInstance().getTraineeEntity();
                            // editableBooking is set only for an enterprise account's enterprise
                            // booking, or for any hotel booking. It gates the edit menu and the
                            // reschedule flow, which reads its trainer and duration.
                            if (traineeEntity.getAccount_type().equals(TraineeEntity.AccountType.enterprises.name())) {
                                // The auto-booking checkbox is shown only to enterprise accounts,
                                // checked according to the booking's own flag.
                                cb.setVisibility(View.VISIBLE);
                                cb.setChecked(booking.isAutoBooking());
                                if (booking.getBookingType().equals(BookingEntity.BookingType.enterprise.name())) {
                                    editableBooking = booking;
                                    // Re-runs onPrepareOptionsMenu now that editableBooking may allow
                                    // the edit item.
                                    invalidateOptionsMenu();
                                }
                            }
                            if (booking.getBookingType().equals(BookingEntity.BookingType.hotel.name())) {
                                editableBooking = booking;
                                invalidateOptionsMenu();
                            }

                            // When the static flag says an auto-booking already exists, the
                            // checkbox is hidden on bookings that are not auto-bookings.
                            // patchBookingSuccessListener also updates this flag.
                            if (TraineeBookingRecodeFragment.hasAutoBooking && !booking.isAutoBooking())
                                cb.setVisibility(View.GONE);

                            String name;
                            // A booking without a trainer shows an empty name instead of failing.
                            if (booking.getTrainer() == null)
                                name = "";
                            else name = booking.getTrainer().getName();
                            trainer_name_TV.setText(name);

                            ((TextView) findViewById(R.id.activityBookingContext_remainedTextView))
                                    .setText(String.valueOf(booking.getRemained()));
                            break;
                        default:
                            break;
                    }

                    class_name_TV.setText(SkillUtils.localizedName(booking.getSkill()));
                    // Duration is in minutes and is shown in hours through a float division; for
                    // example, 90 gives 1.5 in the hour format string.
                    duration_TV.setText(String.format(getString(R.string.hour), booking.getDuration() / (float) 60));
                    bc_people_TV.setText(booking.getPeople());

                    // These patterns use the device's default locale and time zone; the start time
                    // dialog rewrites the picked date to match the "yyyy/MM/dd" form.
                    SimpleDateFormat sdFormatDate = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat sdFormatTime = new SimpleDateFormat("HH:mm");

                    // Both values come from the same start time: dateTV gets the date part and
                    // timeTV the time part.
                    dateTV.setText(sdFormatDate.format(booking.getStartTime()));
                    timeTV.setText(sdFormatTime.format(booking.getStartTime()));
                    addressTV.setText(booking.getLocation());

                    // The map is set last, after every text field is filled.
                    setMap(booking);
                }
            }

            @Override
            public void error(Exception error) {

            }
        });
    }

    /**
     * Does nothing when the booking has no trainer. Otherwise the marker goes at the booking's
     * latitude and longitude, not at a position taken from the trainer.
     */
    private void setMap(Booking booking) {


        final Trainer trainer = booking.getTrainer();
        if (trainer != null) {
            // The trainer and the true flag decide which drawable resource serves as the marker
            // icon.
            int drawableId = TrainerUtils.markerDrawable(trainer, true);

            final LatLng latLng = new LatLng(booking.getLatitude(), booking.getLongitude());
            mTrainerMarker = mTencentMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("北京")
                    .icon(BitmapDescriptorFactory.fromResource(drawableId))
                    .snippet("DefaultMarker"));

            // The camera moves to the marker here, and then again below by a small offset.
            mTencentMap.animateTo(latLng);
            mTencentMap.setZoom(16);

            // The adapter builds a fresh window view each time one is shown, so the distance uses
            // the location available at that moment.
            mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.info_window_trainer_detail, null);
                    final TextView txtDistance = (TextView) v.findViewById(R.id.info_window_trainer_detail_distance);
                    TextView txtAddress = (TextView) v.findViewById(R.id.info_window_trainer_detail_address);

                    // distance
                    LatLng myLocation = AppLocationManager.getInstance().getCurrentLocation();
                    // distanceBetween is in meters and shown in km, e.g. 2500 -> 2.5. Without a
                    // location fix yet, the distance stays empty.
                    if (myLocation != null) {
                        float distance = MapUtils.distanceBetween(latLng, myLocation);
                        txtDistance.setText(String.format(getResources().getString(
                                R.string.trainer_km), distance / 1000));
                    }
                    // The second line of the window shows the trainer's city.
                    txtAddress.setText(trainer.getCity());

                    return v;
                }

                @Override
                public void onInfoWindowDettached(Marker marker, View view) {
                }
            });
            // The info window opens at once, without waiting for a tap on the marker.
            mTrainerMarker.showInfoWindow();

            // The marker's position is turned into screen pixels, moved 4 pixels up and turned
            // back into a map position for the camera. For example, point (200, 300) becomes (200,
            // 296). Screen y grows downward, so centring on the raised point leaves the marker
            // slightly below the centre.
            Point mappoint = mapView.getProjection().toScreenLocation(latLng);
            mappoint.set(mappoint.x, mappoint.y - 4);
            mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(mapView.getProjection().
                    fromScreenLocation(mappoint)));
        }
    }


    /**
     * On success, a toast is shown and the static auto-booking flag is updated from the returned
     * entity. Boolean.valueOf yields true only for the string "true" in any letter case; null or
     * any other text yields false.
     */
    private Response.Listener patchBookingSuccessListener() {
        return new Response.Listener<BookingEntity>() {
            @Override
            public void onResponse(BookingEntity bookingEntity) {
                Toast.makeText(
                        getBaseContext(),
                        getString(R.string.update_successfully),
                        Toast.LENGTH_SHORT
                ).show();
                TraineeBookingRecodeFragment.hasAutoBooking = Boolean.valueOf(bookingEntity.getIsAutoBooking());
            }
        };
    }

    /**
     * Used for both the checkbox patch and the reschedule patch. On failure it logs the message,
     * shows a toast and runs initData again, which reloads the saved booking and replaces any text
     * or checkbox state already changed on screen.
     */
    private Response.ErrorListener patchBookingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.createLog(error.getMessage());
                Toast.makeText(getBaseContext(), getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                // Reloads the booking, so the screen shows what the server kept again.
                initData();
            }
        };
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The edit menu is added only when editableBooking is set and its status string equals the
        // confirmed status name.
        if (editableBooking != null)
            if (editableBooking.getStatus_string().equals(BookingEntity.Status.confirmed.name()))
                getMenuInflater().inflate(R.menu.group_detail_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag;
        switch (item.getItemId()) {
            // The edit item starts the reschedule flow at the date picker.
            case R.id.groupDetailMenu_editItem:
                showDateDialog();
                returnFlag = true;
                break;
            default:
                // Any other item, such as toolbar navigation, is passed on to the superclass.
                returnFlag = super.onOptionsItemSelected(item);
        }

        return returnFlag;
    }

    /**
     * Looks up, in the default half-hour list, the indexes of the start slot at timeIndex in teachList,
     * of the two teach slots after it and of the two default slots after it; null when timeIndex is out of range.
     */
    private List<Integer> calcTeachIndex(List<String> teachList, int timeIndex) {
        List<Integer> indexList = new ArrayList<>();
        List<String> defaultList = createDefaultTeachList();
        // The non-empty check is covered by the size comparison as well; both only make sure
        // teachList has an entry at timeIndex.
        if (teachList.size() > 0 && teachList.size() > timeIndex) {
            int teachIndex0 = defaultList.indexOf(teachList.get(timeIndex));
            int teachIndex1 = defaultList.indexOf(teachList.get(timeIndex + 1));
            // indexOf finds the first match, and the default list holds distinct values, so this
            // equals teachIndex0 + 1; defaultIndex2 likewise equals teachIndex0 + 2.
            int defaultIndex1 = defaultList.indexOf(defaultList.get(teachIndex0 + 1));
            int teachIndex2 = defaultList.indexOf(teachList.get(timeIndex + 2));
            int defaultIndex2 = defaultList.indexOf(defaultList.get(teachIndex0 + 2));
            indexList.add(teachIndex0);
            indexList.add(teachIndex1);
            indexList.add(defaultIndex1);
            indexList.add(teachIndex2);
            indexList.add(defaultIndex2);
        } else {
            indexList = null;
        }
        return indexList;
    }

    /**
     * Gives 0 for a null list. It gives 60 when the second teach slot sits one half hour after the
     * start in the default list, or when the third sits two half hours after it; otherwise it
     * gives 30. Example: teachList ["09:00", "09:30", "10:00"] at timeIndex 0 gives indexes [2, 3,
     * 3, 4, 4], so the result is 60.
     */
    private int calcDuration(List<Integer> indexList) {
        int duration;
        if (indexList == null)
            duration = 0;
        else if (indexList.get(1) == indexList.get(2) || indexList.get(3) == indexList.get(4))
            duration = 60;
        else duration = 30;
        return duration;
    }

    /**
     * A 60 result returns the default slot right after the start, and a 30 result returns the slot
     * two places after it. Tracing the example above, start "09:00" with result 60 gives "09:30";
     * a 0 result gives an empty string.
     */
    private String generateEndText(List<Integer> indexList) {
        List<String> defaultList = createDefaultTeachList();
        String endTimeText;
        int duration = calcDuration(indexList);
        switch (duration) {
            case 60:
                endTimeText = defaultList.get(indexList.get(0) + 1);
                break;
            case 30:
                endTimeText = defaultList.get(indexList.get(4));
                break;
            default:
                endTimeText = "";
        }
        return endTimeText;
    }

    /**
     * Holds 29 half-hour slots from 08:00 to 22:00. A new list is built on every call, so callers
     * may change it without affecting one another.
     */
    private List<String> createDefaultTeachList() {
        String[] items = {"08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
                "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00",
                "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30",
                "21:00", "21:30", "22:00"};
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * 修改訓練時間點擊處
     */
    private void showDateDialog() {
        // The picker opens on today's date in the device's default calendar.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months count from zero, so one is added before the month is turned
                // into text.
                String date = year + "-" + DateUtils.checkDigit(monthOfYear + 1) + "-" + DateUtils.checkDigit(dayOfMonth);
                changeDate = date;
                DebugLog.createLog(date);
                Date selectedDate = DateUtils.strToDate(date, DateUtils.FormatType.format1);
                DebugLog.createLog("getDate " + selectedDate.getTime());
                // A date earlier than today shows a toast and reopens the picker, so the user
                // stays in the picker until choosing a valid date or cancelling.
                if (DateUtils.isBeforeToday(selectedDate.getTime())) {
                    Toast.makeText(
                            getBaseContext(),
                            getString(R.string.trainer_today_no_time_attend_class),
                            Toast.LENGTH_SHORT
                    ).show();
                    showDateDialog();
                } else {
                    // editableBooking is set here because this dialog is reachable only from the edit
                    // item, which needs editableBooking.
                    APIManager.getInstance()
                            .getTrainerTeachSchedule(
                                    editableBooking.getTrainer().getId(),
                                    date,
                                    getTeachScheduleSuccessListener(),
                                    getTeachScheduleErrorListener()
                            );
                }

            }
        }, year, month, day);
        dpd.show();
    }

    /**
     * Receives slots that already fit the booking's duration and offers them as start times in a
     * picker.
     */
    private void showStartTimeDialog(List<String> teachList) {
        // An empty filtered list only shows a toast; unlike an empty schedule in
        // getTeachScheduleSuccessListener, the date picker is not reopened.
        if (teachList.size() <= 0) {
            Toast.makeText(
                    getBaseContext(),
                    getString(R.string.trainer_today_no_time_attend_class),
                    Toast.LENGTH_SHORT
            ).show();
        } else {
            // The picker's range is 0 to length - 1 and shows these strings, so its value can
            // index teachArr directly.
            final String[] teachArr = teachList.toArray(new String[teachList.size()]);

            final Dialog dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.custom_dialog_time_util);
            final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.customDialogTimeUtil_hourNumberPicker);

            np.setMaxValue(teachArr.length - 1);
            np.setMinValue(0);
            np.setDisplayedValues(teachArr);

            dialog.findViewById(R.id.customDialogTimeUtil_confirmButton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = np.getValue();
                            String time = teachArr[index];
                            // changeDate uses hyphens; swapping them for slashes matches the date
                            // form that initData shows.
                            String date = changeDate.replace("-", "/");
                            // The screen shows the new date and time before the server confirms
                            // the change; a failure reloads the saved ones.
                            dateTV.setText(date);
                            timeTV.setText(time);
                            BookingEntity update = new BookingEntity(false);
                            // Only the new start, written as the hyphenated date, a space and the
                            // HH:mm slot, and the booking id are set for the patch.
                            update.setStartTime(changeDate + " " + time);
                            update.set_id(getIntent().getStringExtra("BOOKING_ID"));
                            APIManager.getInstance().patchBookingUpdate(update, patchBookingSuccessListener(), patchBookingErrorListener());

                            dialog.dismiss();
                        }
                    });

            dialog.show();
        }
    }

    /**
     * A null response is ignored. An empty schedule shows a toast and reopens the date picker; any
     * other schedule is filtered by the booking's duration and offered in the start time dialog.
     */
    private Response.Listener getTeachScheduleSuccessListener() {
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse(TrainerEntity response) {
                if (response != null) {
                    if (response.getTeach_schedule_list().size() <= 0) {
                        Toast.makeText(
                                getBaseContext(),
                                getString(R.string.trainer_today_no_time_attend_class),
                                Toast.LENGTH_SHORT
                        ).show();
                        showDateDialog();
                    } else {
                        List<String> list = filterDuration(
                                response.getTeach_schedule_list(),
                                editableBooking.getDuration()
                        );
                        showStartTimeDialog(list);
                    }
                }
            }
        };
    }

    /**
     * Filters only when duration is 60 and returns any other duration's list unchanged. A start is
     * kept when the next half hour in the default list is also in teachList. Example: ["09:00",
     * "09:30", "11:00"] gives ["09:00"], because "11:30" is missing.
     */
    private List<String> filterDuration(List<String> teachList, int duration) {
        if (duration == 60) {
            List<String> filterList = new ArrayList<>();
            List<String> defaultList = createDefaultTeachList();
            for (String start : teachList) {
                int startIndex = defaultList.indexOf(start);
                // the last slot of the day has no following half hour
                if (startIndex + 1 >= defaultList.size())
                    continue;
                String nextSlot = defaultList.get(startIndex + 1);
                if (teachList.contains(nextSlot))
                    filterList.add(start);
            }
            teachList = filterList;
        }
        return teachList;
    }

    /**
     * Schedule errors are ignored, so no dialog opens and nothing is shown.
     */
    private Response.ErrorListener getTeachScheduleErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * The checkbox is the only view given this listener. The checkbox has already toggled, so its
     * new state is sent, together with the booking id, as the auto-booking flag.
     */
    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) findViewById(R.id.activityBookingContext_isAutoBookingCheckBox);
        BookingEntity update = new BookingEntity(false);
        update.setIsAutoBooking(String.valueOf(cb.isChecked()));
        update.set_id(getIntent().getStringExtra("BOOKING_ID"));
        APIManager.getInstance().patchBookingUpdate(update, patchBookingSuccessListener(), patchBookingErrorListener());
    }
}
