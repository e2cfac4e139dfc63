/*
 * Shows one booking while its class runs. It loads the booking by the id in the Intent, fills in
 * the time, date and context text, and then acts on the booking's status. While the class is in
 * progress, a one-second timer shows the elapsed time. When the start time plus the duration has
 * passed, the timer marks the booking completed, and a trainee gets a rate dialog. Submitting that
 * dialog sends the rating, then marks the booking paid and closes the screen. A confirmed booking
 * seen by a trainer, or a pending one seen by a trainee, gets a start button that updates the
 * status and reloads. The booking field is set only in the load callback, so the rendering, timer
 * and dialog code runs only after a successful load.
 */
package com.valterel.bookingpage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.application.FitiApplication;
import com.valterel.managers.APIManager;
import com.valterel.managers.DateUtil;
import com.valterel.managers.TimeManager;
import com.valterel.models.Booking;
import com.valterel.models.SkillUtils;
import com.valterel.utils.FitiLoadingHUD;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InClassActivity extends Activity implements View.OnClickListener {

    public static final String BOOKING_ID = "BOOKING_ID";
    /**
     * The defaults differ between readers: initData treats a missing extra as trainee (true), but
     * the start button and endClass treat it as trainer (false).
     */
    public static final String IS_TRAINEE = "IS_TRAINEE";
    private Booking booking;
    private TimeManager timeManager;
    @Bind(R.id.timeTV) TextView timeTV;
    @Bind(R.id.dateTV) TextView dateTV;
    @Bind(R.id.contextTV) TextView contextTV;
    @Bind(R.id.click_to_booking_contextTV) TextView click_to_booking_contextTV;
    /**
     * Kept in a field so the submit handler, built before the dialog exists, can dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_class);
        // bind must follow setContentView so the @Bind views exist, and setListener must follow
        // bind because it uses click_to_booking_contextTV.
        ButterKnife.bind(this);
        initData();
        setListener();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The class timer must not tick on, or end the class, for a closed screen.
        if (timeManager != null) {
            timeManager.stop();
            timeManager = null;
        }
        super.onDestroy();
    }

    private void showRateDialog(){
        dialog = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_rate, null);
        TextView submitTV = (TextView) view.findViewById(R.id.submitTV);
        final EditText saySomeThingET = (EditText) view.findViewById(R.id.saySomeThingET);
        TextView price_TV = (TextView) view.findViewById(R.id.price_TV);
        TextView duration_TV = (TextView) view.findViewById(R.id.duration_TV);
        TextView trainer_name_TV = (TextView) view.findViewById(R.id.trainer_name_TV);

        final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);

        // The duration is in minutes and is shown in hours, e.g. 90 / 60.0f gives 1.5 through
        // R.string.hour.
        duration_TV.setText(String.format(getString(R.string.hour),booking.getDuration()/60.0f));
        // Double.toString keeps the decimal, so a cost of 500 shows as "500.0" after the currency
        // text.
        price_TV.setText(getString(R.string.yun)+Double.toString(booking.getCost()));
        trainer_name_TV.setText(booking.getTrainer().getName());

        submitTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String,String> map = new HashMap<>();
                // The cast drops half stars, e.g. a rating of 3.5 is sent as "3".
                map.put("stars", Integer.toString((int) ratingBar.getRating()));

                // 未填寫評語時，設定空字串
                if (saySomeThingET.getText() == null || saySomeThingET.getText().toString().trim().length() <= 0){
                    map.put("comment", "");
                }
                else {
                    map.put("comment", saySomeThingET.getText().toString().trim());
                }
                map.put("private_feedback", "");
                FitiLoadingHUD.showInView(InClassActivity.this,"");
                // Payment is requested only after the rating succeeds; on error only the HUD is
                // dismissed.
                APIManager.getInstance().rateBooking(booking.getId(), map, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        FitiLoadingHUD.dismiss(InClassActivity.this);
                        requestPay();
                    }

                    @Override
                    public void error(Exception error) {
                        FitiLoadingHUD.dismiss(InClassActivity.this);
                    }
                });
                // This runs as soon as the request is sent, not when it answers, so the dialog
                // closes even if the rating later fails.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(view);
        // Not cancelable, so Back cannot close the dialog without rating.
        dialog.setCancelable(false);
        try {
            // A failure to show the dialog is only printed, and the screen stays open.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the booking paid and closes the screen on success; a failure is only logged and the
     * screen stays.
     */
    private void requestPay() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "paid");
        APIManager.getInstance().updateBooking(booking, map, new APIManager.GenericCallback() {
            @Override
            public void success() {
                finish();
            }

            @Override
            public void error(Exception error) {
                Log.e("Booking get Error", error.getMessage());
            }
        });
    }

    private void initData() {
        String bookingID = getIntent().getStringExtra(BOOKING_ID);
        final boolean isTrainee = getIntent().getBooleanExtra(IS_TRAINEE, true);	// default value
        Log.e("BOOKING_ID", "" + bookingID);

        // The callback stores the booking before renderUI, which reads it.
        APIManager.getInstance().getBookingById(bookingID, new APIManager.BookingCallback() {
            @Override
            public void success(Booking booking) {
                InClassActivity.this.booking = booking;
                renderUI();


                // Statuses are matched by enum name. Any status other than in progress, completed,
                // or confirmed and pending under the trainee conditions only renders the text.
                if(booking.getStatus_string().equals(FitiApplication.STATUS.inprogress.name())){
                    // 上課時間開始
                    // Start時間，檢查更新現在時間
                    startClassTimer();
                    // The 110 call button appears only while a class is in progress.
                    initCall110();
                }
                else if(
                        (booking.getStatus_string().equals(FitiApplication.STATUS.confirmed.name()) && ! isTrainee) ||
                                (booking.getStatus_string().equals(FitiApplication.STATUS.pending.name()) && isTrainee)
                        )
                {
                    // 顯示開始上課
                    initStartSessionButton();
                }
                else if(booking.getStatus_string().equals(FitiApplication.STATUS.completed.name()))
                {
                    // 上課結束
                    if(isTrainee && !booking.isRated()){
                        // 學員未評分時
                        showRateDialog();
                    }
                    // 顯示訊息已結束
                    timeTV.setText(getString(R.string.Finished));
                }

            }

            @Override
            public void error(Exception error) {
                Log.e("InClass Error", "" + error.getMessage());
                // On failure the text views stay empty and the screen stays open.
                Toast.makeText(getBaseContext(), getString(R.string.loading_booking_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initCall110() {
        findViewById(R.id.activityInClass_call110Button).setVisibility(View.VISIBLE);
        findViewById(R.id.activityInClass_call110Button).setOnClickListener(this);
    }

    private void initStartSessionButton() {
        final View button = findViewById(R.id.activityInClass_startSessionButton);

        // 取出手機目前時間
        long nowTime = Calendar.getInstance().getTime().getTime();
        // 開課時間已過時顯示開始上課按鈕

        if((booking.getStartTime().getTime() < nowTime)){
            // The button shows only once the scheduled start is earlier than now, while its
            // listener is attached in every case.
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // start class
                Map<String, String> map = new HashMap<String, String>();
                // A trainee starts the class and records the moment. A trainer only sets the
                // booking to pending, shows a waiting HUD and closes the screen after 4000 ms,
                // whatever the update returns.
                if (getIntent().getBooleanExtra(IS_TRAINEE, false)) {
                    // SSS adds milliseconds and Z a numeric zone offset such as +0800.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
                    map.put("status", "inprogress");
                    map.put("actualStartTime", df.format(Calendar.getInstance().getTime()));
                }else{
                    map.put("status", "pending");
                    FitiLoadingHUD.showInView(getBaseContext(),getString(R.string.waiting_for_trainee));

                    // 4 seconds 後關閉
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            FitiLoadingHUD.dismiss(getBaseContext());
                            finish();
                        }
                    }, 4000);
                }
                // On success the button is hidden and initData reloads the booking, so a booking
                // that is now in progress goes on to start the timer.
                APIManager.getInstance().updateBooking(booking, map, new APIManager.GenericCallback() {
                    @Override
                    public void success() {
                        button.setVisibility(View.GONE);
                        initData();
                    }

                    @Override
                    public void error(Exception error) {
                        Toast.makeText(getBaseContext(), "unable to start booking\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void startClassTimer() {


        // Stops any earlier timer so that repeated reloads never leave two tickers running.
        if (timeManager != null && !timeManager.isShutdown()) {
            timeManager.stop();

            timeManager = null;
        }
        timeManager = new TimeManager();
        timeManager.setting(1000, new TimeManager.TimeCallBack() {

            @Override
            public void onTick() {
                // Counts from the actual start time. The end is that time plus the duration, e.g.
                // 10:00 plus 60 minutes gives 11:00.
                Date dateStart = booking.getActualStartTime();
                // 計算結束時間
                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(dateStart);
                calEnd.add(Calendar.MINUTE, booking.getDuration());

                timeTV.setText(DateUtil.getInstance().getTimeInClass(InClassActivity.this,dateStart,Calendar.getInstance().getTime()));

                // Stopping and clearing the timer before endClass makes the completion request go
                // out once, not on every later tick.
                if(calEnd.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
                    timeManager.stop();
                    timeManager = null;
                    endClass();
                }
            }
        }).start();
    }

    /**
     * Marks the booking completed; only a trainee goes on to the rate dialog, and the payment
     * follows that dialog.
     */
    private void endClass(){
        timeTV.setText(getString(R.string.Finished));
        // loading...
        FitiLoadingHUD.showInView(this,"");

        final boolean isTrainee = getIntent().getBooleanExtra(IS_TRAINEE, false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", "completed");
        APIManager.getInstance().updateBooking(booking, map, new APIManager.GenericCallback() {
            @Override
            public void success() {
                FitiLoadingHUD.dismiss(InClassActivity.this);
                if(isTrainee){
                    showRateDialog();
                }
            }

            @Override
            public void error(Exception error) {
                FitiLoadingHUD.dismiss(InClassActivity.this);
                Log.e(getLocalClassName(), error.getMessage());
            }
        });
    }

    private void setListener() {
        click_to_booking_contextTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InClassActivity.this, BookingContextActivity.class);
                // The id of the Intent, as the booking may not have loaded.
                intent.putExtra(BOOKING_ID, getIntent().getStringExtra(BOOKING_ID));
                startActivity(intent);
            }
        });
    }

    private void renderUI() {
        String name = "";
        Date dateStart;
        // Shows the other party's name; any other user type leaves the name empty.
        if(APIManager.getInstance().getUsertype().equals("trainer")){
            name = booking.getTrainee().getName();
        }
        if(APIManager.getInstance().getUsertype().equals("trainee")){
            name = booking.getTrainer().getName();
        }
        contextTV.setText(getString(R.string.skill_with_person_at_location, SkillUtils.localizedName(booking.getSkill()), name, booking.getLocation()));

        // Prefers the actual start and falls back to the scheduled start before the class has
        // begun.
        if (booking.getActualStartTime() != null) {
            dateStart = booking.getActualStartTime();
        } else {
            dateStart = booking.getStartTime();
        }
        // 計算結束時間
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(dateStart);
        calEnd.add(Calendar.MINUTE, booking.getDuration());

        // For example, a start of 09:30 with 90 minutes gives "09:30 -  11:00 " followed by the
        // date; the format's leading space makes two spaces after the dash.
        dateTV.setText(String.format("%02d:%02d", dateStart.getHours(), dateStart.getMinutes()) + " - " + formatTimeAndDate(calEnd));
    }

    private String formatTimeAndDate(Calendar calendar) {
        // HH => 24hr
        // hh => 12hr

        SimpleDateFormat df = new SimpleDateFormat(" HH:mm yyyy-MM-dd");

        return df.format(calendar.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 撥打 110報警
            case R.id.activityInClass_call110Button:
                // Without CALL_PRIVILEGED a normal ACTION_CALL to 110 is started.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PRIVILEGED) !=
                        PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "110")));
                }else{
                    // 有 CALL_PRIVILEGED 權限時，使用緊急撥號
                    startActivity(new Intent("android.intent.action.ACTION_CALL_EMERGENCY",Uri.parse("tel:"+"110")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                break;
            default:
                break;
        }
    }

}
