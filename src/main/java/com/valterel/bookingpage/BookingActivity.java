/*
 * Runs the screen where a trainee books a session with a trainer, from choosing a date, time,
 * skill and place, or an eight-course hotel package, through payment to creating the booking on
 * the server. onCreate must load the trainer from the launching Intent first, because nearly every
 * init step reads that entity's account type, skills, prices or schedule. Date, time, skill,
 * location and package changes write shared fields (mDuration, mSkillsIndex, tariff,
 * isHotelPackage, bookingLat/bookingLon) and then call initPrice and initTotal to redraw the
 * amounts. Booking runs from onClick's checks to onConfirmBook, which either takes the fee from
 * the stored balance or pays the rest through AlipayManager, then requestCreateBooking posts the
 * booking and, once it exists, patches the trainee's balance. When trainee and trainer are both
 * enterprise accounts, the fixed enterprise price is used and the price, people and package
 * controls are hidden.
 */
package com.valterel.bookingpage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.AlipayManager;
import com.valterel.managers.AppLocationManager;
import com.valterel.managers.WXManager;
import com.valterel.models.BookingEntity;
import com.valterel.models.CreateBookingEntity;
import com.valterel.models.ErrorEntity;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.SkillUtils;
import com.valterel.models.TraineeEntity;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DateUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.FitiLoadingHUD;
import com.valterel.utils.ImageHelper;
import com.valterel.utils.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Registers itself as click, check, calendar, AlipayManager and WXManager handler, so those
 * callbacks all run on this one instance and share its fields.
 */
public class BookingActivity extends BaseActivity implements
        View.OnClickListener, AlipayManager.PayListener, CompoundButton.OnCheckedChangeListener, OnDateSelectedListener, IWXAPIEventHandler {

    /**
     * Request code for the venue picker launched from the venue radio button; onActivityResult
     * reads venue extras only under this code.
     */
    public static final int BOOKING_ACTIVITY_REQUEST_CODE = 0;

    /**
     * Amount subtracted from the combined trainer and hotel price when the trainee's fee flag
     * allows it; see calcTotalPrice.
     */
    private final static double FREE_HOTEL_PRICE = 450.0;

    /**
     * Blank until generateTrainerEntity replaces it with the Serializable "trainer_id" extra, if
     * the launching Intent carries one.
     */
    private TrainerEntity trainerEntity = new TrainerEntity();
    /**
     * Read once when the activity object is built; isFee fetches the trainee from APIManager again
     * on each call instead of using this field.
     */
    private TraineeEntity trainee = APIManager.getInstance().getTraineeEntity();
    /**
     * Session length in minutes, set to 30 or 60 by the time dialogs; it scales the per-hour price
     * in calcCurrentPrice and is sent as the booking duration.
     */
    private int mDuration = 60; //In minute
    /**
     * Position of the checked skill button; the same position indexes the trainer's skills, price,
     * site-name and total-user lists, so those lists must share one order.
     */
    private int mSkillsIndex = 0;
    /**
     * Coordinates sent with the booking, taken from the current location or the trainer's
     * coordinates; for enterprise bookings nothing assigns them, so they stay at 0.0.
     */
    private double bookingLat, bookingLon;
    /**
     * Relies on trainee being initialised on the line above, since Java runs field initialisers in
     * textual order; Integer.valueOf needs a whole-number string or construction throws
     * NumberFormatException, and the int is then widened to double.
     */
    private double ENTERPRISE_PRICE = Integer.valueOf(trainee.getEnterprisePrice());
    /**
     * True only when the venue picker returned the package extra; every location change and venue
     * click sets it back to false, and onClick refuses a package booking while it is false.
     */
    private boolean isHotelPackage; //only for package saving
    /**
     * Hotel price from the venue picker, added to the trainer price; location changes reset it to
     * 0, which also drops the hotel row from initTotal.
     */
    private double tariff = 0; //current tariff
    /**
     * Start of the day picked on the calendar in epoch milliseconds; feeds the enterprise next-day
     * check and the dates written into package course labels.
     */
    private long selectTimeMillis;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_booking );
        // Handing this activity to WXManager routes share results back to onResp, which continues
        // the free-class booking path.
        WXManager.getInstance().initIWXAPI(this);
        WXManager.getInstance().setHandler(this);

        setupBackButton();
        // Must come before the init calls below, all of which read trainerEntity directly or
        // through isBothEnterprises.
        generateTrainerEntity();
		// Selects today and requests today's schedule; the start and end fields fill in later,
		// when that response arrives.
		initCalendar();
        // Starts in non-package mode; this checks the my-location radio before initAddress
        // attaches the location listener, so no location handler runs here.
        initPackageTime(false);
        initStart();
        initEnd();
        initPeople(0);
		initAddress();
		initSkill();
        // initPrice also calls initPay, so the balance and amount-to-pay lines are drawn here too.
        initPrice();
        initTotal();
        // Runs last, so the package checkbox listener is attached only after setup and none of the
        // earlier steps triggers onCheckedChanged.
        initLayout();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only RESULT_OK carries venue extras; any other result, including leaving the picker,
        // shows a toast and leaves tariff and prices unchanged.
        if( resultCode == Activity.RESULT_OK ) {
            final EditText addressET = (EditText) findViewById( R.id.addressET );
            switch( requestCode ) {
                case BOOKING_ACTIVITY_REQUEST_CODE:
                    String name = data.getStringExtra( "BUNDLE_STRING_SITE_NAME" );
                    String area = data.getStringExtra( "BUNDLE_STRING_SITE_AREA" );
                    String address = data.getStringExtra( "BUNDLE_STRING_SITE_ADDRESS" );
                    String tariff = data.getStringExtra( "BUNDLE_STRING_SITE_TARIFF" );
                    // Tells whether the chosen venue is a hotel package; onClick needs this true
                    // before it accepts a package booking.
                    isHotelPackage = data.getBooleanExtra("BUNDLE_BOOLEAN_IS_PACKAGE8",false);
                    // Ticking the package box runs onCheckedChanged once initLayout has registered
                    // it, switching the screen into package mode.
                    if(isHotelPackage){
                        ((CheckBox)findViewById(R.id.activityBooking_packageCheckBox)).setChecked(true);
                    }

                    ((TextView)findViewById( R.id.activityBooking_venueNameTextView ) ).setText(name);
                    ((TextView)findViewById( R.id.activityBooking_venueAddressTextView ) ).setText(address);
                    // Integer.valueOf throws on a null or non-integer tariff string; the parsed
                    // whole number is widened into the double field.
                    this.tariff = Integer.valueOf(tariff);
                    // Redraws the price, pay amount and breakdown so the hotel row and total
                    // include the new tariff.
                    initPrice();
                    initTotal();
                    showVenueText(true);

                    // Name, area and address are joined with commas, so "Hall", "East", "1 Road"
                    // becomes "Hall,East,1 Road", which is sent as the booking location.
                    if( address != null && !address.isEmpty() ) {
                        addressET.setText(name + "," + area + "," + address);
                    }
                default:
                    break;
            }
        }else{
            Toast.makeText(getBaseContext(), getString( R.string.toast_selected_venue_location ), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * true shows the course list, hides the start and end rows and the address box and checks the
     * venue radio, so the hotel must come from the venue picker; false restores single-session
     * mode with my-location checked.
     */
    private void initPackageTime( boolean isShow ) {
        if( isShow ) {
            findViewById( R.id.activityBooking_mealLayout ).setVisibility( View.VISIBLE );
            findViewById(R.id.startRow).setVisibility( View.GONE );
            findViewById(R.id.endRow).setVisibility( View.GONE );
            ((TextView)findViewById( R.id.activityBooking_venueNameTextView )).setHint( getString( R.string.please_click_venue_location_to_select_your_hotel ) );
            ((RadioButton) findViewById( R.id.activityBooking_venueRadioButton )).setChecked( true );
            findViewById( R.id.addressET ).setVisibility( View.GONE );
        } else {
            findViewById( R.id.activityBooking_mealLayout ).setVisibility( View.GONE );
            findViewById(R.id.startRow).setVisibility( View.VISIBLE );
            findViewById(R.id.endRow).setVisibility( View.VISIBLE );
            ((TextView)findViewById( R.id.activityBooking_venueNameTextView )).setHint( "" );
            ((RadioButton) findViewById( R.id.activityBooking_myLocationRadioButton )).setChecked( true );
            findViewById( R.id.addressET ).setVisibility( View.VISIBLE );
        }
    }

    /**
     * Rebuilds the breakdown from scratch; removeAllViews comes first so repeated calls don't
     * stack duplicate rows.
     */
    private void initTotal() {
        String currency;
        // Currency symbol follows the default locale's country: "TW" gives NT$, any other country
        // gives ¥.
        if (Locale.getDefault().getCountry().equals("TW")) {
            currency="NT$";
        }else{
            currency="¥";
        }
        // Float sum of the rows shown below; doubles are added into it.
        float total = 0;
        LinearLayout totalCon=(LinearLayout)findViewById(R.id.activityBooking_totalLinearLayout);
        totalCon.removeAllViews();

        RelativeLayout trainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_price_total_item, null);//Trainer price
        String trainerName=getString( R.string.trainer )+getString( R.string.price )+":";
        ((TextView)trainer.findViewById(R.id.utilPriceTotalItem_nameTextView)).setText(trainerName);
        // With a price-list entry of "300" and mDuration 30, trainerPrice is 150 and the row reads
        // "¥ 150.00".
        double trainerPrice=calcCurrentPrice(mSkillsIndex);
        String trainerPriceStr =currency+String.format(" %.2f",trainerPrice);
        total+=trainerPrice;
        ((TextView)trainer.findViewById(R.id.utilPriceTotalItem_priceTextView)).setText(trainerPriceStr);
        totalCon.addView(trainer);

        // Hotel row appears only for a positive tariff, so resetting tariff to 0 removes it.
        if (tariff > 0) {
            RelativeLayout venue = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_price_total_item, null);
            String venueName=getString( R.string.hotel )+getString( R.string.price )+":";
            ((TextView)venue.findViewById(R.id.utilPriceTotalItem_nameTextView)).setText(venueName);
            String tariffPriceStr=currency+String.format(" %.2f",tariff);
            total+=tariff;
            ((TextView)venue.findViewById(R.id.utilPriceTotalItem_priceTextView)).setText(tariffPriceStr);
            totalCon.addView(venue);
        }

        // Divider row: the same item layout with only its line view visible and both text views
        // gone.
        RelativeLayout line = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_price_total_item, null);
        line.findViewById(R.id.utilPriceTotalItem_lineView).setVisibility(View.VISIBLE);
        line.findViewById(R.id.utilPriceTotalItem_nameTextView).setVisibility(View.GONE);
        line.findViewById(R.id.utilPriceTotalItem_priceTextView).setVisibility(View.GONE);
        totalCon.addView(line);

        // Total of the rows above, e.g. 150 + 200 shows "¥ 350.00"; this is the plain sum, while
        // the amount charged comes from calcTotalPrice.
        RelativeLayout total_price = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_price_total_item, null);
        String totalName=getString( R.string.total )+":";
        ((TextView)total_price.findViewById(R.id.utilPriceTotalItem_nameTextView)).setText(totalName);
        String totalStr =currency+String.format(" %.2f",total);
        ((TextView)total_price.findViewById(R.id.utilPriceTotalItem_priceTextView)).setText(totalStr);
        totalCon.addView(total_price);
    }
    /**
     * True when the trainee's fee flag text equals FeeType.can_use's text; the flag must be
     * non-null because equals is called on it.
     */
    private boolean isFee(){
        TraineeEntity traineeEntity= APIManager.getInstance().getTraineeEntity();
        return traineeEntity.getIsHotelTrainerFee450().equals(TraineeEntity.FeeType.can_use.getText());
    }
    /**
     * Shows the fee banner when isFee holds and the two accounts are not both enterprises, and
     * hides it otherwise.
     */
    private void initFee(){
        if (isFee()&&(!isBothEnterprises())){
            findViewById(R.id.activityBooking_isHotelTrainerFee450).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.activityBooking_isHotelTrainerFee450).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the blank entity when there is no Intent or no "trainer_id" extra.
     */
    private void generateTrainerEntity() {
        Intent intent = getIntent();
        if( intent != null ) {
            if( intent.getSerializableExtra( "trainer_id" ) != null )
                trainerEntity = ( TrainerEntity ) intent.getSerializableExtra( "trainer_id" );
        }
    }

    /**
     * Amount actually charged: the fixed enterprise price for enterprise pairs, otherwise trainer
     * price plus tariff less the FREE_HOTEL_PRICE allowance.
     */
    private double calcTotalPrice() {
        if (isBothEnterprises()) {
            return ENTERPRISE_PRICE;
        } else {
            double price = calcCurrentPrice(mSkillsIndex);
            price += tariff;
            // The allowance applies only with both the fee flag and a hotel tariff above 0.
            boolean isBefore450 = isFee()&& tariff > 0;
            // e.g. trainer 200 plus hotel 200 gives 400, which is not over 450, so the charge
            // becomes 0.
            if (isBefore450&&price <= FREE_HOTEL_PRICE) {
                price = 0;
            } else if (isBefore450&&price > FREE_HOTEL_PRICE) {
                price -= FREE_HOTEL_PRICE;
            }
            return price;
        }
    }

    private void initPay() {
        TextView recharge=(TextView)findViewById(R.id.activityBooking_rechargeValueTextView);
        // Balance string shown as-is and parsed below; Double.valueOf throws if it is null or not
        // numeric.
        String rechargeValue=trainee.getRecharge_value();
        recharge.setText(getString( R.string.recharge_value )+": "+rechargeValue);
        double rechargeMoney = Double.valueOf(rechargeValue);
        double total= calcTotalPrice();

        TextView pay = (TextView) findViewById(R.id.paymentTxt);
        // What the external payment must cover, e.g. total 350 with balance 100 gives 250.0.
        double realPrice = calcAliPayPrice(total, rechargeMoney);
        pay.setText(getString( R.string.pay_amount )+": "+realPrice);
        // Enterprise pairs are never sent to AlipayManager (onConfirmBook stops them first), so
        // the pay line is hidden for them.
        if(isBothEnterprises()){
            pay.setVisibility(View.GONE);
        }

        // A positive remainder for an enterprise pair means the balance is below the enterprise
        // price; onConfirmBook refuses that booking.
        if(isBothEnterprises()&&realPrice>0){
            Toast.makeText(getBaseContext(),getString( R.string.message_enterprises_recharge_value_lack),Toast.LENGTH_SHORT ).show();
        }
    }

    private void initPrice() {
        TextView priceTxt = ( TextView ) findViewById( R.id.activityBooking_priceTextView );
        // Enterprise pairs see no per-session price, only the breakdown built by initTotal.
        if (isBothEnterprises()){
            findViewById( R.id.activityBooking_priceTitleTextView ).setVisibility( View.GONE );
            priceTxt.setVisibility( View.GONE );
        }else {
            String currency;
            if (Locale.getDefault().getCountry().equals("TW")) {
                currency="NT$";
            }else{
                currency="¥";
            }
            // Per-skill price scaled by mDuration; it reads 0.00 while the package box is ticked,
            // since calcCurrentPrice returns 0 then.
            priceTxt.setText(currency+String.format(" %.2f",calcCurrentPrice( mSkillsIndex )));
        }


        //Init Pay price
        initPay();
    }

    /**
     * Checks the people radio matching the skill's total-user entry; for enterprise pairs the
     * radios are hidden behind a fixed label instead.
     */
    private void initPeople(int skillIndex) {
        RadioGroup peopleGroup = ( RadioGroup ) findViewById( R.id.peopleGroup );
        if (isBothEnterprises()){
            findViewById( R.id.activityBooking_peopleTextView ).setVisibility( View.VISIBLE );
            peopleGroup.setVisibility( View.GONE );
        }

        // Labels in the order of the group's radio children, so a label's position is the child to
        // check.
        List<String> people = new ArrayList<>( Arrays.asList( "1-4","5-10","11-15","15-20" ) );
        List<String> list = trainerEntity.getSkills_total_user_list();
        // e.g. an entry of "5-10" gives position 1 and the second radio; a missing list, an
        // out-of-range index, an unknown label or "1-4" all give 0.
        int checked = list != null && list.size() > 0 && list.size() > skillIndex && people.indexOf( list.get( skillIndex ) ) > 0 ? people.indexOf( list.get( skillIndex ) ) : 0;
        // Exactly one child ends up checked, the one at position checked.
        for( int i = 0; i < peopleGroup.getChildCount(); i ++ ) {
            RadioButton radioButton = ( RadioButton ) peopleGroup.getChildAt( i );
            if( checked == i )
                radioButton.setChecked( true );
            else
                radioButton.setChecked( false );
        }
    }

    private void initStart() {
        // Tapping the start row opens the picker over the trainer's schedule for the selected day.
        findViewById( R.id.startRow ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showStartTimeDialog();
            }
        } );
    }

    private void initEnd() {
        RelativeLayout endRow = ( RelativeLayout ) findViewById( R.id.endRow );
        TextView endTxt = ( TextView ) findViewById( R.id.endTxt );

        // Both the end row and its text open the duration picker, so a tap on either works.
        endRow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showEndTimeDialog();
            }
        } );
        endTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                showEndTimeDialog();
            }
        });
    }

    /**
     * Compared fresh on each call from both account type strings; Enum.valueOf throws on null or
     * on any string that is not an AccountType constant name.
     */
    private boolean isBothEnterprises(){
        TraineeEntity.AccountType traineeType= TraineeEntity.AccountType.valueOf(trainee.getAccount_type());
        TraineeEntity.AccountType trainerType=TraineeEntity.AccountType.valueOf(trainerEntity.getAccount_type());

        return traineeType== TraineeEntity.AccountType.enterprises && trainerType== TraineeEntity.AccountType.enterprises;
    }

    private void initAddress() {
        final EditText addressET = ( EditText ) findViewById( R.id.addressET );
        final RadioGroup locationRadioGroup = ( RadioGroup ) findViewById( R.id.locationRadioGroup );
        // Enterprise pairs get no location choice: the address is fixed to the trainee's
        // enterprise address.
        if (isBothEnterprises()){
            locationRadioGroup.setVisibility(View.GONE );
            addressET.setVisibility(View.VISIBLE );
            addressET.setText(trainee.getEnterprises_address());
        }else{
            // Non-enterprise bookings start at the device's current location and reverse-geocode
            // it into the address box.
            LatLng location = AppLocationManager.getInstance().getCurrentLocation();
            bookingLat = location.getLatitude();
            bookingLon = location.getLongitude();
            getAddress();
            // Any location change first drops tariff and the package flag, so moving away from a
            // venue removes its hotel price from the amounts drawn later.
            locationRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged( RadioGroup group, int checkedId ) {
                    tariff=0;
                    isHotelPackage=false;
                    // Branches go by the checked button's position in the group, not its id, so
                    // the layout's child order decides which case runs.
                    int index = group.indexOfChild( findViewById( group.getCheckedRadioButtonId() ) );
                    switch( index ) {
                        case 0:
                            showVenueText(false);
                            LatLng location = AppLocationManager.getInstance().getCurrentLocation();
                            bookingLat = location.getLatitude();
                            bookingLon = location.getLongitude();
                            getAddress();
                            addressET.setVisibility( View.VISIBLE );
                            break;
                        case 1:
                            showVenueText(false);
                            // Trainer coordinates are strings; Double.valueOf throws if either is
                            // null or not numeric.
                            bookingLat = Double.valueOf( trainerEntity.getLatitude() );
                            bookingLon = Double.valueOf( trainerEntity.getLongitude() );
                            getAddress();
                            addressET.setVisibility( View.VISIBLE );
                            break;
                        case 2:
                            showVenueText(false);
                            // Other location: the address box is hidden and filled with a fixed
                            // text, so onClick's empty-address check passes without typed input.
                            addressET.setVisibility( View.GONE );
                            addressET.setText(getString( R.string.use_other_location ));
                            break;
                        case 3:
                            // Venue choice: the address is cleared here and refilled by
                            // onActivityResult once a venue comes back.
                            addressET.setText("");
                            break;
                        default:
                            break;
                    }
                }
            } );

            // Clicking the venue radio always relaunches the picker, even if it is already
            // checked; tariff and the package flag are reset first, so only a newly returned venue
            // sets them again.
            findViewById( R.id.activityBooking_venueRadioButton ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    tariff=0;
                    isHotelPackage=false;
                    startActivityForResult(new Intent().setClass( BookingActivity.this, VenueLocationActivity.class ), BOOKING_ACTIVITY_REQUEST_CODE);
                    addressET.setVisibility(View.GONE);
                }
            } );

            // Tapping the address box selects the group's third option, the other-location branch
            // above.
            addressET.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    ( (RadioButton) locationRadioGroup.getChildAt( 2 ) ).setChecked( true );
                }
            } );
        }
    }

    private void initSkill() {
        final RadioGroup peopleGroup = ( RadioGroup ) findViewById( R.id.peopleGroup );
        final RadioGroup locationRadioGroup = ( RadioGroup ) findViewById( R.id.locationRadioGroup );
        RadioGroup skillGroup = ( RadioGroup ) findViewById( R.id.skillGroup );
        // Registered before the buttons are added, so checking the first button further down
        // already runs this handler and sets mSkillsIndex, prices and people.
        skillGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                mSkillsIndex = group.indexOfChild( findViewById( group.getCheckedRadioButtonId() ) );
                List<String> siteName = trainerEntity.getSkills_site_name_list();
                List<String> equipmentList = trainerEntity.getSkills_equipment_name_list();
                List<String> skillList = trainerEntity.getSkills();
                // The site suffix is left off when the site list is missing, too short, or holds
                // null or empty text at this index.
                boolean isSiteEmpty = siteName == null || siteName.size() <= mSkillsIndex || siteName.get( mSkillsIndex ) == null || siteName.get( mSkillsIndex ).isEmpty();
                String siteStr = isSiteEmpty ? "" : "\n" + getString( R.string.usable_space ) + ": " + siteName.get( mSkillsIndex );
                if( equipmentList != null && equipmentList.size() > mSkillsIndex && equipmentList.get( mSkillsIndex ) != null && equipmentList.get( mSkillsIndex ).isEmpty() ) {
                }
                // skillList must hold an entry at mSkillsIndex; the localized skill name heads the
                // button text and the site line follows it.
                String skillStr = SkillUtils.localizedName( APIManager.getInstance().skillWithId( skillList.get( mSkillsIndex) ) ) + '\n';
                skillStr += ( siteStr.isEmpty() ) ? ( "" ) : siteStr;
                // Enterprise pairs keep the button's original text.
                if (!isBothEnterprises()) {
                    ( ( RadioButton ) findViewById( checkedId ) ).setText( skillStr );
                }
                // Price depends on the skill's entry in the price list, so both price views and
                // the people radios are refreshed for the new index.
                initPrice();
                initTotal();
                initPeople( mSkillsIndex );
            }
        } );

        List<String> skillList = trainerEntity.getSkills();
        // Without any skill no button exists, none is checked, and mSkillsIndex stays 0.
        if( skillList.size() > 0 ) {
            for( int i = 0; i < skillList.size(); i ++ ) {
                // Resource names can't hold hyphens, so a skill id "a-b" looks up
                // "drawable_skill_a_b".
                String codeName = String.format( "drawable_skill_%s", skillList.get( i ).replace("-","_") );
                // A result of 0 means no drawable by that name, so the button gets no icon.
                int skillIcon = ImageHelper.drawableIdFromName(codeName);
                RadioButton skillButton = new RadioButton( BookingActivity.this );
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams( this, null );
                layoutParams.setMargins( 10, 0, 10, 0 );//(left,top,right,bottom)
                skillButton.setLayoutParams( layoutParams );
                String skillStr = SkillUtils.localizedName( APIManager.getInstance().skillWithId( skillList.get( i) ) ) + '\n';
                skillButton.setText( skillStr );
                // A transparent button drawable hides the radio circle, leaving text and icon as
                // the visible control.
                skillButton.setButtonDrawable(android.R.color.transparent);
                skillButton.setGravity( Gravity.CENTER );
                if(skillIcon==0){
                    skillButton.setBackground(null);
                }else{
                    skillButton.setCompoundDrawablesWithIntrinsicBounds(0, skillIcon, 0, 0);
                }
                skillGroup.addView( skillButton );
            }

            // Checking the first skill runs the group listener registered above.
            if( skillGroup.getChildCount() > 0 )
                ( ( RadioButton ) skillGroup.getChildAt( 0 ) ).setChecked( true );
            ( ( RadioButton ) locationRadioGroup.getChildAt( 0 ) ).setChecked(true);
            ( ( RadioButton ) peopleGroup.getChildAt( 0 ) ).setChecked( true );
            findViewById( R.id.activityBooking_provideTextView ).setVisibility( View.VISIBLE );
        }
    }

    private Response.Listener getTeachScheduleSuccessListener() {
        return new Response.Listener<TrainerEntity>() {
            @Override
            public void onResponse( TrainerEntity response ) {
                if( response != null ) {
                    // An empty schedule is still stored below, so the time dialogs later show
                    // their own no-time toast.
                    if( response.getTeach_schedule_list().size() <= 0 )
                        Toast.makeText( getBaseContext(), getString( R.string.trainer_today_no_time_attend_class ), Toast.LENGTH_SHORT ).show();
                    // Must be stored before showStartAndEndText, because calcEndIndex reads
                    // trainerEntity's schedule, not the list passed in.
                    trainerEntity.setTeach_schedule_list( response.getTeach_schedule_list() );
                    // Pre-fills the first free slot as start with its matching end.
                    showStartAndEndText( response.getTeach_schedule_list() , 0 );
                }
            }
        };
    }

    /**
     * Failures are ignored, leaving trainerEntity's schedule and the start and end text as they
     * were.
     */
    private Response.ErrorListener getTeachScheduleErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
            }
        };
    }

    /**
     * Fills start from the schedule entry at index and picks an end an hour or half an hour later,
     * setting mDuration to match and redrawing prices.
     */
    private void showStartAndEndText( List<String> teachTimeList, int index ) {
        TextView startTxt = ( TextView ) findViewById( R.id.startTxt );
        TextView endTxt = ( TextView ) findViewById( R.id.endTxt );
        List<String> defaultTimeList = createDefaultTimeList();
        // With an empty schedule or an index past its end, both fields are cleared and mDuration
        // keeps its last value.
        boolean isValid = hasStartAndEnd( teachTimeList, index );

        if( isValid ) {
            startTxt.setText( teachTimeList.get( index ) );
            // Position in the default time list of a one-hour end, or -1 when the trainer isn't
            // free for the hour.
            int endIndex = calcEndIndex( index );
            isValid = endIndex > -1;

            if( isValid ) {
                String endDateStr = defaultTimeList.get( endIndex );
                endTxt.setText( endDateStr );
                mDuration = 60;
            } else {
                int startIndex = defaultTimeList.indexOf( teachTimeList.get( index ) );
                String endDateStr = defaultTimeList.get( startIndex + 1 );
                endTxt.setText( endDateStr );
                mDuration = 30;
            }
            initPrice();
            initTotal();
        } else {
            startTxt.setText( "" );
            endTxt.setText( "" );
        }
    }

    /**
     * The 29 half-hour slots from 08:00 to 22:00; positions in this list are the common scale for
     * start and end times, and a new list is built per call.
     */
    private List<String> createDefaultTimeList() {
        return new ArrayList<>( Arrays.asList( "08:00", "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30",
                                               "12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30",
                                               "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00", "19:30",
                                               "20:00", "20:30", "21:00", "21:30", "22:00" ) );
    }

    /**
     * True when the list is non-empty and index lies inside it.
     */
    private boolean hasStartAndEnd( List<String> teachTimeList, int index ) {
        return teachTimeList.size() > 0 && teachTimeList.size() > index;
    }

    /**
     * Decides whether a one-hour session from schedule entry index fits, by comparing neighbouring
     * schedule entries with neighbouring default slots.
     */
    private int calcEndIndex( int index ) {
        List<String> teachTimeList = trainerEntity.getTeach_schedule_list();
        List<String> defaultTime = createDefaultTimeList();
        // Start's position in the default list; schedule entries are expected to be among its 29
        // slots.
        int startIndex = defaultTime.indexOf( teachTimeList.get( index ) );
        // Next schedule entry's position, or the start's own position when none follows, which
        // then cannot match the next slot.
        int nextTeachIndex = defaultTime.indexOf( teachTimeList.get( index + 1 >= teachTimeList.size() ? index : index + 1 ) );
        // Equals startIndex + 1, because the default list holds no duplicates.
        int nextSlotIndex = defaultTime.indexOf( defaultTime.get( startIndex + 1 ) );
        // Schedule entry two ahead, or again the start itself when it runs past the list.
        int secondTeachIndex = defaultTime.indexOf( teachTimeList.get( index + 2 < teachTimeList.size() ? index + 2 : index ) );
        // Slot two ahead of the start, clamped to the next slot near the end of the default list.
        int secondSlotIndex = defaultTime.indexOf( defaultTime.get( startIndex + 2 >= defaultTime.size() ? startIndex + 1 : startIndex + 2 ) );
        // e.g. schedule "09:00","09:30","10:00" with index 0: start 2, next entry 3 equals next
        // slot 3, so 4 ("10:00") is returned as the one-hour end.
        return secondTeachIndex == secondSlotIndex || nextTeachIndex == nextSlotIndex ? secondSlotIndex: -1;
    }

	private void initCalendar() {
		MaterialCalendarView calendarView = (MaterialCalendarView)findViewById( R.id.calendarView );
		calendarView.setOnDateChangedListener( BookingActivity.this );
		calendarView.setDateSelected( Calendar.getInstance(), true );
		// Called directly so today's schedule is requested at start-up; onDateSelected never reads
		// its widget argument, so passing null is harmless there.
		onDateSelected( null, CalendarDay.from( Calendar.getInstance() ), true );
	}

    private void initLayout() {
        // Opens the disclaimer screen through onClick.
        findViewById( R.id.activityBooking_acceptTextView ).setOnClickListener( this );
        ( ( CheckBox ) findViewById( R.id.termsCheckbox ) ).setOnCheckedChangeListener( this );
        Button bookBtn = ( Button ) findViewById( R.id.bookBtn );
        bookBtn.setOnClickListener(this);
        // Enterprise pairs get no package controls and no course listeners, so package mode can't
        // be entered.
        if (isBothEnterprises()){
            findViewById( R.id.activityBooking_packageTextView ).setVisibility( View.GONE );
            findViewById( R.id.activityBooking_packageCheckBox ).setVisibility( View.GONE );
        }else{
            ( ( CheckBox ) findViewById( R.id.activityBooking_packageCheckBox ) ).setOnCheckedChangeListener( this );
            // The eight course boxes go through onClick to initCourseCheck, each with its own "N."
            // label.
            findViewById( R.id.activityBooking_1CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_2CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_3CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_4CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_5CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_6CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_7CourseCheckBox ).setOnClickListener( this );
            findViewById( R.id.activityBooking_8CourseCheckBox ).setOnClickListener( this );
        }
    }

    private void getAddress() {
        final EditText addressET = ( EditText ) findViewById( R.id.addressET );
        // Cleared first, so an earlier address doesn't stay visible while the lookup runs.
        addressET.setText("");
        TencentSearch tencentSearch = new TencentSearch( this );
        Location location = new Location();
        // The search location takes floats, so the stored doubles are narrowed here.
        location.lat = (float)bookingLat;
        location.lng = (float)bookingLon;

        Geo2AddressParam geo2AddressParam = new Geo2AddressParam().location(location).get_poi(true);

        // Asynchronous: the callbacks below update addressET once the reverse-geocode answer comes
        // back.
        tencentSearch.geo2address(geo2AddressParam, new HttpResponseListener() {
            @Override
            public void onSuccess( int statusCode, Header[] headers, BaseObject baseObject ) {
                if( baseObject != null ) {
                    Geo2AddressResultObject addressResult = (Geo2AddressResultObject)baseObject;
                    addressET.setVisibility( View.VISIBLE );
                    addressET.setText(addressResult.result.address);
                }
            }

            @Override
            public void onFailure( int statusCode, Header[] headers, String message, Throwable throwable ) {
                // On failure the box is hidden and its text stays empty, so onClick's address
                // check blocks booking until another location is chosen.
                addressET.setVisibility( View.GONE );
            }
        });
    }

    /**
     * @param index current selected skill index
     * @return current skills price or enterprise price
     */
    private double calcCurrentPrice( int index ) {
        // Enterprise pairs pay the fixed enterprise price regardless of skill or duration.
        if (isBothEnterprises()){
            return ENTERPRISE_PRICE;
        }else {
            List<String> priceList = trainerEntity.getPrice_list();
            // Returns 0 when the price list lacks a non-empty entry for this skill, and also while
            // the package box is ticked.
            if( priceList != null && priceList.size() > index && priceList.get( index ) != null && !priceList.get( index ).isEmpty() && !isCheckedPackage() ) {
                String price = priceList.get( index );
                // Multiplication is done in double before dividing, e.g. "300" with mDuration 30
                // gives 300 * 30 / 60 = 150.0.
                return Double.valueOf( price ) * mDuration / 60;
            } else
                return 0;
        }
    }

    /**
     * Offers a half-hour or one-hour session from the shown start, depending on which slots the
     * trainer has free.
     */
    private void showEndTimeDialog() {
        List<String> teachTimeList = trainerEntity.getTeach_schedule_list();
        if( teachTimeList.size() <= 0 ) {
            Toast.makeText( getBaseContext(), getString( R.string.trainer_today_no_time_attend_class ), Toast.LENGTH_SHORT ).show();
        } else {
            final List<String> defaultTimeList = createDefaultTimeList();
            TextView startTxt = ( TextView ) findViewById( R.id.startTxt );
            String startTime = startTxt.getText().toString();
            // An empty or unknown start text falls back to the first slot, 08:00.
            final int startIndex = defaultTimeList.indexOf( startTime ) < 0 ? 0 : defaultTimeList.indexOf( startTime );
            // choose least 30 min class duration.
            List<String> list = new ArrayList<>();
            for( int i = 1; i <= 2; i ++ ) {
                switch( i ) {
                    case 1:
                        // Half an hour is offered when the start slot itself appears in the
                        // trainer's schedule.
                        String zeroDotFiveHour = defaultTimeList.get( startIndex );
                        if( teachTimeList.contains( zeroDotFiveHour ) )
                            list.add( String.format( getString( R.string.hour ), 0.5f ) );
                        break;
                    case 2:
                        // One hour is offered when the slot after the start also appears in the
                        // schedule.
                        String oneHour = defaultTimeList.get( startIndex + 1 );
                        if( teachTimeList.contains( oneHour ) )
                            list.add( String.format( getString( R.string.hour ), 1f ) );
                        break;
                }
            }

            // No option at all means the trainer has no free time from that start.
            if( list.size() <= 0 )
                Toast.makeText( getBaseContext(), getString( R.string.trainer_no_time ), Toast.LENGTH_SHORT ).show();
            else {
                final String[] durationLabels = list.toArray( new String[list.size()] );
                final Dialog dialog = new Dialog( this );
                dialog.setCanceledOnTouchOutside( true );
                dialog.setContentView( R.layout.custom_dialog_time_util );
                final NumberPicker np = ( NumberPicker ) dialog.findViewById( R.id.customDialogTimeUtil_hourNumberPicker );
                // Picker range 0 to labels-1, showing the labels instead of numbers.
                np.setMaxValue( durationLabels.length-1 );
                np.setMinValue( 0 );
                np.setDisplayedValues( durationLabels );
                final TextView endTxt = ( TextView ) findViewById( R.id.endTxt );
                dialog.findViewById( R.id.customDialogTimeUtil_confirmButton ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // Picker position plus one counts half-hour steps from the start.
                        int number = np.getValue() + 1;
                        // Enterprise pairs must book at least an hour, so the half-hour step is
                        // refused.
                        if( number == 1 && isBothEnterprises() ){
                            Toast.makeText( getBaseContext(), getString( R.string.one_course_only_one_hour ), Toast.LENGTH_SHORT ).show();
                        }else {
                            // e.g. start "09:00" (position 2) with number 2 gives 60 minutes and
                            // end position 4, "10:00".
                            mDuration = number * 30;
                            String end = defaultTimeList.get( startIndex + number );
                            endTxt.setText( end );
                            dialog.dismiss();

                            // Redraws both price views for the new duration.
                            initPrice();
                            initTotal();
                        }
                    }
                } );
                dialog.show();
            }
        }
    }

    private void showStartTimeDialog() {
        final TextView startTxt = ( TextView ) findViewById( R.id.startTxt );
        final TextView endTxt = ( TextView ) findViewById( R.id.endTxt );
        final List<String> list = trainerEntity.getTeach_schedule_list();
        if( list.size() <= 0 ) {
            Toast.makeText( getBaseContext(), getString( R.string.trainer_today_no_time_attend_class ), Toast.LENGTH_SHORT ).show();
        } else {
            // Picker shows the schedule entries as text, so the picker value is an index into both
            // the array and the schedule list.
            final String[] teachTimeArr = list.toArray( new String[list.size()] );
            final Dialog dialog = new Dialog( this );
            dialog.setCanceledOnTouchOutside( true );
            dialog.setContentView( R.layout.custom_dialog_time_util );
            final NumberPicker np = ( NumberPicker ) dialog.findViewById( R.id.customDialogTimeUtil_hourNumberPicker );
            np.setMaxValue( teachTimeArr.length-1 );
            np.setMinValue( 0 );
            np.setDisplayedValues( teachTimeArr );
            dialog.findViewById( R.id.customDialogTimeUtil_confirmButton ).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    int index = np.getValue();
                    String start = teachTimeArr[ index ];
                    startTxt.setText( start );
                    // Cleared before showStartAndEndText sets the matching end for the new start.
                    endTxt.setText( "" );
                    dialog.dismiss();
                    // Sets end and mDuration from the new start and redraws the prices.
                    showStartAndEndText( list, index );
                }
            } );

            dialog.show();
        }
    }

    private void requestCreateBooking(TraineeEntity paid) {
        // The HUD stays up until one of the booking or balance listeners dismisses it.
        FitiLoadingHUD.showInView( this, getResources().getString( R.string.making_booking ) );
        CreateBookingEntity createBookingEntity = new CreateBookingEntity( false );
        createBookingEntity.setTrainer( trainerEntity.get_id() );
        createBookingEntity.setDuration( Integer.toString( mDuration ) );
        createBookingEntity.setStartTime( generateStartTime() );
        // People is sent as a fixed value, not taken from the people radio group.
        createBookingEntity.setPeople(isBothEnterprises()?getString( R.string.more_than_5_people ):"1-4");
        // Skill id sent is the trainer's skill at the checked button's position.
        createBookingEntity.setSkill( trainerEntity.getSkills().get( mSkillsIndex ) );
        createBookingEntity.setLatitude( Double.toString( bookingLat ) );
        createBookingEntity.setLongitude( Double.toString( bookingLon ) );
        // Location is whatever the address box holds: geocoded text, the venue line or the
        // other-location text.
        createBookingEntity.setLocation( ( ( EditText ) findViewById( R.id.addressET ) ).getText().toString() );
        // Cost is the charged amount from calcTotalPrice, after the enterprise or hotel rules.
        createBookingEntity.setCost( String.valueOf( calcTotalPrice() ) );
        // Remaining balance computed by the caller: the reduced balance when paying from it, "0"
        // after an external payment.
        createBookingEntity.setRemained( paid.getRecharge_value() );
        // Type defaults to common, becomes hotel for package bookings, and enterprise wins when
        // both accounts are enterprises because it is set last.
        createBookingEntity.setBookingType( BookingEntity.BookingType.common.name() );
        if( isCheckedPackage() ) {
            createBookingEntity.setBookingType( BookingEntity.BookingType.hotel.name() );
            createBookingEntity.setPackageTimeList( generatePackageTimeList() );
        }

        if(isBothEnterprises()){
            createBookingEntity.setBookingType(BookingEntity.BookingType.enterprise.name());
        }
        createBookingEntity.setHasFreeClass(APIManager.getInstance().getTraineeEntity().getHasFreeClass());
        // Success patches the trainee's balance next; either listener finally ends the HUD.
        APIManager.getInstance().postCreateBooking( createBookingEntity, postCreateBookingSuccessListener( paid ), postCreateBookingErrorListener() );
    }

    private Response.Listener postCreateBookingSuccessListener( final TraineeEntity paid ) {
        return new Response.Listener< BookingEntity >() {
            @Override
            public void onResponse( BookingEntity response ) {
                // Logs the created booking as JSON before moving on.
                DebugLog.createLog( APIManager.getInstance().getPlainGson().toJson( response ) );
                // The balance is lowered only once the booking exists.
                APIManager.getInstance().patchTrainee( paid, patchTraineeSuccessListener(), patchTraineeErrorListener() );
            }
        };
    }

    private Response.ErrorListener postCreateBookingErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // No answer, or one whose body carries no message (not JSON), says the booking failed.
                ErrorEntity errorEntity = error.networkResponse != null && error.networkResponse.data != null
                        ? Utils.parseError( new String( error.networkResponse.data ) ) : null;
                // Both branches dismiss the HUD and re-enable the book button that onConfirmBook
                // disabled, so the user can try again.
                if( errorEntity != null ) {
                    DebugLog.createLog( error.networkResponse.statusCode + ":" + errorEntity.getMessage() );
                    FitiLoadingHUD.dismiss( BookingActivity.this );
                    Toast.makeText( BookingActivity.this, errorEntity.getMessage(), Toast.LENGTH_SHORT ).show();
                    findViewById( R.id.bookBtn ).setEnabled(true);
                } else {
                    FitiLoadingHUD.dismiss( BookingActivity.this );
                    Toast.makeText( BookingActivity.this, getString( R.string.message_booking_failed ), Toast.LENGTH_SHORT ).show();
                    findViewById( R.id.bookBtn ).setEnabled(true);
                }
            }
        };
    }

    /**
     * One entry per course in course order; onClick has checked that all eight boxes are ticked,
     * so every label carries a date and time.
     */
    private List<String> generatePackageTimeList() {
        List<String> list = new ArrayList<>();
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_1CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_2CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_3CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_4CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_5CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_6CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_7CourseCheckBox ) ).getText().toString() ) );
        list.add( parsePackageTime( ( ( CheckBox ) findViewById( R.id.activityBooking_8CourseCheckBox ) ).getText().toString() ) );
        return list;
    }

    /**
     * Drops the two-character "N." label and its following space, keeping the 17 characters from
     * index 3, where the appended date and start time begin; text shorter than 20 characters
     * throws StringIndexOutOfBoundsException.
     */
    private String parsePackageTime( String courseText ) {
        int startIndexForSelectDate = 3;
        int endIndexForStartTime = 20;
        return courseText.substring( startIndexForSelectDate, endIndexForStartTime );
    }

    /**
     * Total-user entry for the skill at index, or "1-4" for a negative index, missing or empty
     * list, or an index past its end.
     */
    private String generatePeople( int index ) {
        List<String> list = trainerEntity.getSkills_total_user_list();
        return index < 0 || list == null || list.size() <= 0 || list.size() <= index ? "1-4" : trainerEntity.getSkills_total_user_list().get( index );
    }

    /**
     * Joins the calendar's selected day, formatted with format4, a space, and the start text, e.g.
     * "<date> 09:00"; this is the booking start sent to the server.
     */
    private String generateStartTime() {
        String startTime = ( ( TextView ) BookingActivity.this.findViewById( R.id.startTxt ) ).getText().toString();
        SimpleDateFormat sdf = new SimpleDateFormat( DateUtils.FormatType.format4.getText() );
        MaterialCalendarView calendarView = ( MaterialCalendarView ) BookingActivity.this.findViewById( R.id.calendarView );
        CalendarDay current = calendarView.getSelectedDate();
        Date date = new Date( current.getDate().getTime() );
        String startDate = sdf.format( date );
        startTime = startDate + " " + startTime;
        return startTime;
    }

    /**
     * Amount left for external payment once the balance is used, floored at 0; a negative balance
     * is ignored and the full fee is returned.
     */
    private double calcAliPayPrice( double fee, double rechargeMoney ) {
        //calc the price for ali pay
        if(rechargeMoney>=0) {
            fee = fee - rechargeMoney;
            if(fee<0){
                fee=0;
            }
        }
        return fee;
    }

    public void onConfirmBook() {
        // Disabled so a second tap can't start another booking; each failure path below and in the
        // listeners turns it back on.
        findViewById( R.id.bookBtn ).setEnabled(false);
        double rechargeMoney = Double.valueOf(trainee.getRecharge_value());
        double fee = calcTotalPrice();
        // The balance covers the fee, so the booking is paid from it with no external payment.
        if( rechargeMoney >= fee ) {
            TraineeEntity entity = new TraineeEntity( false );
            // Fee is rounded before subtracting, e.g. balance 500 and fee 299.5 give "200.0".
            String out_money = String.valueOf( rechargeMoney - Math.round(fee) );
            entity.setRecharge_value(out_money);
            // Sent to the server as the text "true" or "false".
            entity.setIsBothEnterprises(isBothEnterprises()?"true":"false");
            requestCreateBooking( entity );

        } else if(isBothEnterprises()) {//企业用户
            findViewById( R.id.bookBtn ).setEnabled(true);
            Toast.makeText( getBaseContext(), getString( R.string.message_enterprises_recharge_value_lack ), Toast.LENGTH_SHORT ).show();

        }else if( AlipayManager.getInstance().hasAlipay( this ) ) {
            AlipayManager.getInstance().setPayListener( this );
            String name = "预付 " + trainerEntity.getName() + " - " + trainerEntity.getSkills().get(mSkillsIndex);
            String description = "Trainer ID " + trainerEntity.get_id();
            // e.g. fee 350 with balance 100 asks AlipayManager for 250.0.
            double realPrice = calcAliPayPrice(fee, rechargeMoney);
            AlipayManager.getInstance().pay( this, realPrice, name, description);
        } else { //Default 支付宝异常
            // No payment app available, so the button is enabled again and nothing is booked.
            findViewById( R.id.bookBtn ).setEnabled(true);
            Toast.makeText( getApplicationContext(), getString( R.string.pay_noapp ), Toast.LENGTH_SHORT ).show();
        }
    }

    private Response.ErrorListener getInviteCodeErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Logs the failure and re-enables the book button.
                DebugLog.createLog();
                findViewById( R.id.bookBtn ).setEnabled(true);
            }
        };
    }

    private Response.Listener getInviteCodeSuccessListener(){
        return new Response.Listener< InviteCodeEntity >() {
            @Override
            public void onResponse( InviteCodeEntity response ) {
                // Shares the returned invite code through WXManager; a successful share reaches
                // onResp, which then runs onConfirmBook.
                findViewById( R.id.bookBtn ).setEnabled(true);
                WXManager.getInstance().shareText("", response.getInvite_code(), WXManager.ShareType.share_valterel, null, BookingActivity.this);
            }
        };
    }

    private Response.Listener patchTraineeSuccessListener() {
        return new Response.Listener< TraineeEntity >() {
            @Override
            public void onResponse( TraineeEntity response ) {
                // Asks APIManager to reload the current trainee, with no callback, so the reduced
                // balance is picked up.
                APIManager.getInstance().refreshMe(null);
                FitiLoadingHUD.dismiss( BookingActivity.this );
                Toast.makeText( BookingActivity.this, getString( R.string.message_booking_success ), Toast.LENGTH_SHORT ).show();
                // Closes the screen once booking and balance update have both succeeded.
                finish();
            }
        };
    }

    private Response.ErrorListener patchTraineeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Reached after the booking was already created; the HUD closes, a failure toast
                // shows and the button is enabled again.
                FitiLoadingHUD.dismiss( BookingActivity.this );
                Toast.makeText( getBaseContext(), getString( R.string.payment_failed ), Toast.LENGTH_SHORT ).show();
                findViewById( R.id.bookBtn ).setEnabled(true);
            }
        };
    }

    /**
     * Shows or hides both venue lines together.
     */
    private void showVenueText(boolean isShow) {
        findViewById( R.id.activityBooking_venueNameTextView ).setVisibility( isShow? View.VISIBLE:View.GONE );
        findViewById( R.id.activityBooking_venueAddressTextView ).setVisibility( isShow? View.VISIBLE:View.GONE );
    }

    @Override
    public void onClick( View v ) {
        switch( v.getId() ) {
            case R.id.activityBooking_1CourseCheckBox:
                // Each course box passes its own "N." label, which initCourseCheck restores when
                // the box is unticked.
                initCourseCheck( ( CheckBox ) v, "1." );
                break;
            case R.id.activityBooking_2CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "2." );
                break;
            case R.id.activityBooking_3CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "3." );
                break;
            case R.id.activityBooking_4CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "4." );
                break;
            case R.id.activityBooking_5CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "5." );
                break;
            case R.id.activityBooking_6CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "6." );
                break;
            case R.id.activityBooking_7CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "7." );
                break;
            case R.id.activityBooking_8CourseCheckBox:
                initCourseCheck( ( CheckBox ) v, "8." );
                break;
            case R.id.activityBooking_acceptTextView:
                startActivity( new Intent().setClass( this, DisclaimerActivity.class ) );
                break;
            case R.id.bookBtn:
                // Checks run in this order: terms, package completeness, start and end times,
                // address, the enterprise next-day rule, then a past start time.
                if( !( ( CheckBox ) findViewById( R.id.termsCheckbox ) ).isChecked() ) {
                    Toast.makeText( getBaseContext(), getString( R.string.please_check_the_terms ), Toast.LENGTH_SHORT ).show();
                } else if( isCheckedPackage() && ( !isHotelPackage || !hasPackageAllTime() ) ) {
                    Toast.makeText( getBaseContext(), getString( R.string.please_select_package_time_and_address ), Toast.LENGTH_SHORT ).show();
                } else if( ( ( TextView ) findViewById( R.id.startTxt ) ).getText().toString().isEmpty() || ( ( TextView ) findViewById( R.id.endTxt ) ).getText().toString().isEmpty() ) {
                    Toast.makeText( getBaseContext(), getString( R.string.please_choose_class_time ), Toast.LENGTH_SHORT ).show();
                } else {
                    EditText addressET = ( EditText ) findViewById( R.id.addressET );
                    if( addressET.getText() == null || addressET.getText().toString().isEmpty() ) {
                        Toast.makeText( getBaseContext(), getString( R.string.please_select_or_enter_the_address ), Toast.LENGTH_SHORT ).show();
                    } else if (isBothEnterprises()&&DateUtils.isBeforeTomorrow(selectTimeMillis)){
                        Toast.makeText( getBaseContext(), getString( R.string.message_please_select_tomorrow_time ), Toast.LENGTH_SHORT ).show();
                    } else if( !isCheckedPackage() && DateUtils.isBeforeNowTime( generateStartTime() ) ) {
                        Toast.makeText( getBaseContext(), getString( R.string.message_please_select_before_now_time ), Toast.LENGTH_SHORT ).show();
                    } else {
                        // Boolean.valueOf treats only "true", in any case, as true; then an invite
                        // code is shared first and booking follows from onResp.
                        if(Boolean.valueOf(APIManager.getInstance().getTraineeEntity().getHasFreeClass())){
                            APIManager.getInstance().getInviteCode(getInviteCodeSuccessListener(), getInviteCodeErrorListener());
                        }else{
                            onConfirmBook();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when all eight course boxes are ticked.
     */
    private boolean hasPackageAllTime() {
        return ( ( CheckBox ) findViewById( R.id.activityBooking_1CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_2CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_3CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_4CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_5CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_6CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_7CourseCheckBox ) ).isChecked() &&
                ( ( CheckBox ) findViewById( R.id.activityBooking_8CourseCheckBox ) ).isChecked();
    }

    /**
     * Read straight from the checkbox, so prices and checks follow its current state.
     */
    private boolean isCheckedPackage() {
        return ( ( CheckBox ) findViewById( R.id.activityBooking_packageCheckBox ) ).isChecked();
    }

    private void initCourseCheck( CheckBox cb, String text ) {
        // Ticking opens the time dialog; unticking restores the bare label, dropping any date and
        // time that were appended.
        if( cb.isChecked() )
            showMealTimeDialog( cb );
        else
            cb.setText( text );
        // Shows or hides the no-package layout depending on whether all eight courses are now
        // ticked.
        showNoPackageLayout( hasPackageAllTime() );
    }

    private void showMealTimeDialog( final CheckBox cb ) {
        List<String> list = trainerEntity.getTeach_schedule_list();
        if( list.size() <= 0 ) {
            Toast.makeText( getBaseContext(), getString( R.string.trainer_today_no_time_attend_class ), Toast.LENGTH_SHORT ).show();
        } else {
            // Entries of the selected day's schedule, shown in the picker;
            // createMealDialogConfirmClicked indexes this same array.
            String[] teachTimeArr = list.toArray( new String[list.size()] );
            final Dialog dialog = new Dialog( this );
            dialog.setCanceledOnTouchOutside( true );
            dialog.setContentView( R.layout.custom_dialog_time_util );
            NumberPicker np = ( NumberPicker ) dialog.findViewById( R.id.customDialogTimeUtil_hourNumberPicker );
            np.setMaxValue( teachTimeArr.length-1 );
            np.setMinValue( 0 );
            np.setDisplayedValues( teachTimeArr );
            dialog.findViewById( R.id.customDialogTimeUtil_confirmButton ).setOnClickListener( createMealDialogConfirmClicked( dialog, cb, np, teachTimeArr ) );
            dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dialog ) {
                    // Labels "1." to "8." are two characters; a text no longer than that means no
                    // time was appended, so the box is unticked.
                    final int defaultTextLength = 2;
                    if( cb.getText().toString().length() <= defaultTextLength )
                        cb.setChecked( false );
                    // Re-evaluated after any dismissal, whether confirmed or cancelled.
                    showNoPackageLayout( hasPackageAllTime() );
                }
            } );

            dialog.show();
        }
    }

    private View.OnClickListener createMealDialogConfirmClicked( final Dialog dialog, final CheckBox cb, final NumberPicker np, final String[] teachTimeArr ) {
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                int startIndex = np.getValue();
                // calcEndIndex reads trainerEntity's schedule, the same list teachTimeArr was
                // built from, so startIndex lines up in both.
                int endIndex = calcEndIndex( startIndex );
                String start = teachTimeArr[ startIndex ];

                // Date comes from the day picked on the calendar, not from today.
                SimpleDateFormat sdf = new SimpleDateFormat( DateUtils.FormatType.format4.getText() );
                Date date = new Date( selectTimeMillis );
                String startDate = sdf.format( date );
                // Accepted only if the start is not in the past, the index is in range, and a full
                // hour is free after it.
                if( !DateUtils.isBeforeNowTime( startDate + " " + start ) &&
                        hasStartAndEnd( trainerEntity.getTeach_schedule_list(), startIndex ) && endIndex >= 0 ) {
                    List<String> defaultTimeList = createDefaultTimeList();
                    String courseText = cb.getText().toString();
                    // e.g. "1." becomes "1. <date> 09:00 - 10:00"; parsePackageTime later cuts the
                    // date and start back out.
                    courseText += " " + startDate + " " + start + " - " + defaultTimeList.get( endIndex );
                    cb.setText( courseText );
                    // Dismissing runs the dismiss listener, which keeps the box ticked because its
                    // text is now longer than the label.
                    dialog.dismiss();
                } else
                    Toast.makeText( getBaseContext(), getString( R.string.trainer_no_time ), Toast.LENGTH_SHORT ).show();
            }
        };
    }

    @Override
    public void onPaySuccess() {
        // The external payment covered the fee minus the whole balance, so the balance left is
        // "0".
        TraineeEntity entity=new TraineeEntity(false);
        entity.setRecharge_value("0");
        requestCreateBooking( entity );
    }

    @Override
    public void onPayError( String errorMessage ) {
        // Shows the payment error and re-enables the book button; nothing is booked.
        Toast.makeText( this, errorMessage, Toast.LENGTH_SHORT ).show();
        findViewById( R.id.bookBtn ).setEnabled( true );
    }

    @Override
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        switch( buttonView.getId() ) {
            case R.id.activityBooking_packageCheckBox:
                // Switching modes changes the visible rows and the price, since calcCurrentPrice
                // returns 0 while the package box is ticked.
                initPackageTime( isChecked );
                showVenueText(isChecked);
                initPrice();
                initTotal();
                // The no-package layout is shown when the box is unticked and hidden when it is
                // ticked.
                showNoPackageLayout( !isChecked );
                break;
            case R.id.termsCheckbox:
                Button bookBtn = ( Button ) findViewById( R.id.bookBtn );
                // Only the colour changes; the book button stays clickable, and onClick enforces
                // the terms.
                if( isChecked )
                    bookBtn.setBackgroundColor( getResources().getColor(R.color.fitiBlue ) );
                else
                    bookBtn.setBackgroundColor( getResources().getColor( android.R.color.darker_gray ) );
                break;
        }
    }
    /**
     * Shows the no-package layout for true and hides it for false; callers pass either
     * hasPackageAllTime() or the inverse of the package box state.
     */
    private void showNoPackageLayout( boolean isChecked ) {
        if( isChecked )
            findViewById( R.id.activityBooking_noPackageLayout ).setVisibility( View.VISIBLE );
        else
            findViewById( R.id.activityBooking_noPackageLayout ).setVisibility( View.GONE );
    }

    @Override
    public void onDateSelected( @NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected ) {
        // Stored before the past-day test, so a past day still becomes the selected day for later
        // checks.
        selectTimeMillis = date.getDate().getTime();
        // A past day gets a no-time toast and cleared start and end, with no schedule request.
        if( DateUtils.isBeforeToday( selectTimeMillis ) ) {
            Toast.makeText( getBaseContext(), getString( R.string.trainer_today_no_time_attend_class ), Toast.LENGTH_SHORT ).show();
            ( ( TextView )findViewById( R.id.startTxt) ).setText( "" );
            ( ( TextView )findViewById( R.id.endTxt) ).setText( "" );
        } else {
            // The day is formatted with format1 for the schedule request; the success listener
            // then stores the schedule and pre-fills the times.
            SimpleDateFormat sdf = new SimpleDateFormat( DateUtils.FormatType.format1.getText() );
            String selectedDay = sdf.format( new Date( selectTimeMillis ) );
            APIManager.getInstance().getTrainerTeachSchedule( trainerEntity.get_id(), selectedDay, getTeachScheduleSuccessListener(), getTeachScheduleErrorListener() );
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful share continues into booking; every other result code is ignored.
        switch(baseResp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // Disabled again here because the invite-code success listener re-enabled it
                // before the share.
                findViewById( R.id.bookBtn ).setEnabled(false);
                onConfirmBook();
                break;
            default:
                break;
        }
    }
}
