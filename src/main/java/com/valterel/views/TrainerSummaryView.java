/*
 * Fills a trainer summary card with price, distance and travel time, skills, name, area, photo,
 * rating, height and weight, an enterprises label and a star mark. A Trainer drives most fields,
 * while a TrainerEntity supplies height, weight, account type and the star flag.
 * setTrainer(Trainer) finds the matching TrainerEntity in APIManager's list by id, and
 * setTrainer(TrainerEntity) fetches the Trainer by the entity's id. Both then call updateUI, as
 * does setUserLocation. updateUI uses the child views found in onFinishInflate.
 */
package com.valterel.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.models.TraineeEntity;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.models.TrainerUtils;
import com.valterel.utils.DebugLog;
import com.valterel.utils.ImageHelper;
import com.valterel.utils.MapUtils;
import com.tencent.mapsdk.raster.model.LatLng;

import de.hdodenhof.circleimageview.CircleImageView;

import io.techery.properratingbar.ProperRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrainerSummaryView extends LinearLayout {
    private LatLng userLocation;
    private Trainer trainer;
    private TextView priceTxt, timeTxt, distanceTxt, skillTxt;
    private TextView nameTxt, locationTxt;
    private TextView enterprisesTxt, trainerHeightWeightTxt;
    private ImageView starImage;
    private ProperRatingBar ratingBar;
    private ImageButton favImageButton;
    /**
     * Starts as an empty entity so the show methods have an object before any trainer is matched.
     */
    private TrainerEntity trainerEntity = new TrainerEntity();

    private CircleImageView profileImg;

    public TrainerSummaryView(Context context) {
        super(context);
        initializeViews(context);
    }

    public TrainerSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public TrainerSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_trainer_summary, this);
    }

    /**
     * A linear search by id. When no entity matches, or the list is empty or missing,
     * trainerEntity keeps its previous value, which may belong to an earlier trainer.
     */
    private void generateTrainerEntity() {
        if (trainer == null || trainer.getId() == null)
            return;

        String targetId = trainer.getId();
        List<TrainerEntity> trainers = APIManager.getInstance().getTrainerList();
        if (targetId == null || targetId.isEmpty() || trainers == null || trainers.size() <= 0)
            return;

        for (int i = 0; i < trainers.size(); i++){
            if( trainers.get(i).get_id().equals(targetId)){
                trainerEntity = APIManager.getInstance().getTrainerList().get(i);
                return;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        priceTxt = (TextView) findViewById(R.id.home_trainer_txt_price_value);
        timeTxt = (TextView) findViewById(R.id.home_trainer_txt_duration_value);
        distanceTxt = (TextView) findViewById(R.id.home_trainer_txt_distance_value);
        skillTxt =(TextView) findViewById(R.id.home_trainer_txt_skill);


        nameTxt = (TextView) findViewById(R.id.home_trainer_txt_name);
        locationTxt = (TextView) findViewById(R.id.home_trainer_txt_address);
        starImage=(ImageView)findViewById(R.id.viewTrainerSummary_starImageView);
        enterprisesTxt=(TextView) findViewById(R.id.viewTrainerSummary_enterprisesTextView);
        trainerHeightWeightTxt=(TextView) findViewById(R.id.viewTrainerSummary_trainerHeightWeightTextView);

        profileImg = (CircleImageView) findViewById(R.id.home_trainer_image_profile);
        ratingBar = (ProperRatingBar) findViewById(R.id.home_trainer_rating_bar);
        favImageButton = (ImageButton) findViewById(R.id.home_trainer_btn_fav);
    }

    public void updateUI(){
        if(trainer!=null) {
            priceTxt.setText("");
            timeTxt.setText("");
            distanceTxt.setText("");
            nameTxt.setText("");
            locationTxt.setText("");
            skillTxt.setText("");
            ratingBar.setRating(0);

            // The currency prefix follows the default locale's country: TW gives NT$, and any
            // other country gives ¥.
            String currency = Locale.getDefault().getCountry().equals("TW") ? "NT$" : "¥";

            // Set price, never below 200
            if (trainer.getPrice_list() != null && trainer.getPrice_list().replace("[", "").replace("]", "").trim().length() > 0) {
                // price_list is a JSON array of strings, and the check above treats it as empty
                // when only brackets and whitespace remain. Only the first entry is used, raised
                // to at least 200, so ["150","300"] shows 200 and ["250"] shows 250. A non-integer
                // first entry makes Integer.valueOf throw NumberFormatException.
                List<String> priceList = new Gson().fromJson(trainer.getPrice_list(), new TypeToken<List<String>>() {}.getType());
                int integer_price = Integer.valueOf(priceList.get(0));
                if (integer_price < 200)
                    integer_price = 200;
                priceTxt.setText(currency + integer_price);

            } else {
                // A missing or empty price list shows the 200 floor.
                priceTxt.setText(currency + "200");
            }
            DebugLog.createLog( priceTxt.getText().toString() );

            // Duration
            timeTxt.setText(getResources().getString(R.string.f_mins, 3.0));

            ArrayList<String> skillNames = new ArrayList<>();
            for (Skill skill : trainer.getSkills()) {
                skillNames.add(SkillUtils.localizedName(skill));
            }
            skillTxt.setText(TextUtils.join(getResources().getString(R.string.list_separator), skillNames));
            nameTxt.setText(trainer.getName());
            locationTxt.setText(TrainerUtils.getFriendlyLocation(trainer));

            final Context context = getContext();
            final String profileUrl = trainer.getProfile();
            // A null or empty profile URL shows the bundled avatar without calling ImageHelper.
            if(TextUtils.isEmpty(profileUrl)){
                profileImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.trainer_profile_avatar));
            } else {
                // Posting defers the load until the view's queued work runs, normally after
                // layout, so getWidth and getHeight give the measured size instead of 0.
                profileImg.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageHelper.loadImage(context, profileUrl, profileImg,
                                profileImg.getWidth(), profileImg.getHeight(), R.drawable.trainer_profile_avatar, 0, true, null);
                    }
                });
            }
            if(userLocation!=null){
                LatLng trainerLoc = TrainerUtils.latLng(trainer);
                // The distance in metres is shown in km (divided by 1000) and in minutes at 800
                // metres per minute, so 2400 m gives 2.4 and 3. These values replace the duration
                // set just above.
                double distance = MapUtils.distanceBetween(userLocation, trainerLoc); //in meter
                distanceTxt.setText(String.format(getResources().getString(R.string.trainer_km), (distance / 1000)));
                timeTxt.setText(String.format(getResources().getString(R.string.trainer_min), (distance / 800)));
            }
            else{
                distanceTxt.setText("-");
                timeTxt.setText("-");
            }
            // Rounds the average to a whole star: 3.5 becomes 4 and 3.4 becomes 3.
            ratingBar.setRating(Math.round((float)trainer.getAverageRating()));

            showHeightWeight();
            showEnterprises();
            showStar();
        }
    }

    /**
     * A missing height or weight is shown as 0, so height 175 with an empty weight gives 175 and
     * 0, each followed by the centimetre or kilogram string.
     */
    private void showHeightWeight() {

        if(trainerEntity !=null) {
            String height = trainerEntity.getHeight();
            if (height == null || height.isEmpty())
                height = "0";
            String weight = trainerEntity.getWeight();
            if (weight == null || weight.isEmpty())
                weight = "0";

            String pattern = "%s "+getResources().getString(R.string.centimetre)+"/ %s "+getResources().getString(R.string.kilogram);
            trainerHeightWeightTxt.setText(String.format(pattern, height, weight));
        }
    }

    /**
     * Boolean.valueOf is true only for the text true, in any letter case; null or any other value
     * hides the star.
     */
    private void showStar() {
        boolean star = Boolean.valueOf(trainerEntity.getIs_star());

        if(star){
            starImage.setVisibility(VISIBLE);
        }else{
            starImage.setVisibility(GONE);
        }
    }

    /**
     * Enum valueOf needs the account type to be the exact name of an AccountType constant. Any
     * other string throws IllegalArgumentException, and null throws NullPointerException.
     */
    private void showEnterprises() {
        if(trainerEntity !=null) {
            boolean enterprises = false;
            if (TraineeEntity.AccountType.valueOf(trainerEntity.getAccount_type()) == TraineeEntity.AccountType.enterprises)
                enterprises = true;

            if (enterprises)
                enterprisesTxt.setVisibility(VISIBLE);
            else
                enterprisesTxt.setVisibility(GONE);
        }
    }

    public void setUserLocation(LatLng location){
        userLocation = location;
        updateUI();
    }

    /**
     * The entity lookup runs before updateUI so the height, weight, enterprises and star fields
     * read this trainer's entity.
     */
    public void setTrainer(Trainer trainer){
        this.trainer = trainer;
        generateTrainerEntity();
        updateUI();
    }
    /**
     * If getTrainerById returns null, updateUI draws nothing.
     */
    public void setTrainer(TrainerEntity trainer){
        this.trainerEntity = trainer;
        this.trainer =APIManager.getInstance().getTrainerById(trainer.get_id());
        updateUI();
    }

    /**
     * Each listener setter attaches its handler to one sub-view of the card rather than to this
     * layout, so taps elsewhere on the card do not reach it.
     */
    public void setOnTrainerListener(OnClickListener trainerListener) {
        findViewById(R.id.viewTrainerSummary_trainerLayout).setOnClickListener(trainerListener);
    }

    public void setOnBookingListener(OnClickListener bookingListener) {
        findViewById(R.id.viewTrainerSummary_bookingLayout).setOnClickListener(bookingListener);
    }
    public void setOnShareListener(OnClickListener shareListener) {
        findViewById(R.id.home_trainer_btn_share).setOnClickListener(shareListener);
    }
}
