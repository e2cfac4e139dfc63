/*
 * Shows a trainer's skills as a horizontal row of icons, plus a detail pane and an equipment list
 * that follow whichever icon is tapped. At construction the layout is inflated and the stored
 * skills list is parsed from JSON into SkillEntity objects, which later supply the muscles worked
 * for a tapped skill. onFinishInflate finds the child views and wires the skill adapter. Its icon
 * callback fills or clears the detail pane and passes the skill id to the equipment adapter.
 * setTrainer and setUserLocation each store their value and call updateUI, which hands the
 * trainer's skills to the skill adapter.
 */
package com.valterel.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valterel.R;
import com.valterel.adapters.TrainerSkillAdapter;
import com.valterel.bookingpage.EquipmentListAdapter;
import com.valterel.managers.APIManager;
import com.valterel.models.Skill;
import com.valterel.models.SkillEntity;
import com.valterel.models.SkillUtils;
import com.valterel.models.Trainer;
import com.valterel.utils.FitiDataUtils;
import com.valterel.utils.StringUtils;
import com.tencent.mapsdk.raster.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrainerSkillsView extends LinearLayout {
    private LinearLayout mDetailExplanationView;
    private TextView mTxtBenefitTitle;
    private TextView mTxtBenefitContent;
    private TextView mTxtMuscleWorkedContent;
    private TrainerSkillAdapter mAdapterSkill;
    private EquipmentListAdapter mEquipmentListAdapter;
    private HorizontalListView mEquipmentListView;
    private RecyclerView mListView;
    private LatLng userLocation;
    private Trainer trainer;
    private List<SkillEntity> mSkillList = new ArrayList<>();

    public TrainerSkillsView(Context context) {
        super(context);
        initializeViews(context);
    }

    public TrainerSkillsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public TrainerSkillsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_trainer_skills, this);
        String skillsListStr = FitiDataUtils.getSkillsData(FitiDataUtils.UserType.SKILLS_LIST);
        // The anonymous TypeToken subclass carries the full List<SkillEntity> type, so Gson builds
        // SkillEntity elements; a plain List class would not give it the element type.
        mSkillList = APIManager.getInstance().getPlainGson().fromJson(skillsListStr, new TypeToken<List<SkillEntity>>(){}.getType());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mListView=(RecyclerView)findViewById(R.id.trainer_skills_list);
        mEquipmentListView=(HorizontalListView)findViewById(R.id.viewTrainerSkills_equipmentListView);

        mTxtBenefitTitle = (TextView) findViewById(R.id.trainer_skills_benefit_title);
        mTxtBenefitContent = (TextView) findViewById(R.id.trainer_skills_benefit_content);
        mTxtMuscleWorkedContent = (TextView) findViewById(R.id.trainer_skills_muscle_content);

        // Declares that adapter changes do not change the list's own size, which lets RecyclerView
        // skip a full relayout when items change.
        mListView.setHasFixedSize(true);

        //Initialize Adapter
        mAdapterSkill = new TrainerSkillAdapter(getContext(), false, new TrainerSkillAdapter.SkillIconClickListener() {
            // Fires on both selection and deselection, and the equipment adapter gets the skill id
            // in either case, so it follows the last icon tapped.
            @Override
            public void skillIconClicked(Skill skill, boolean selectedOrDeselect) {
                onSelectingOnSkillIcon(skill, selectedOrDeselect);
                mEquipmentListAdapter.updateAdapter(skill.getId());
            }
        });

        // Created after the callback above refers to it, which works because the callback only
        // runs on a tap, after onFinishInflate has finished.
        mEquipmentListAdapter=new EquipmentListAdapter(getContext());

        //Set adapter
        mListView.setAdapter(mAdapterSkill);
        mEquipmentListView.setAdapter(mEquipmentListAdapter);

        //Set linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        mListView.setLayoutManager(layoutManager);

        //Set animator initially to default
        mListView.setItemAnimator(new DefaultItemAnimator());
        mDetailExplanationView = (LinearLayout) findViewById(R.id.trainer_skills_detail_explanation);
    }

    private void onSelectingOnSkillIcon(Skill skill, boolean selectedOrDeselect){
        if (selectedOrDeselect) {
            String skillNameLocalized = SkillUtils.localizedName(skill);
            String benefitOfFitnessType = getContext().getResources().getString(R.string.benefit_of_x);
            // Fills the benefit_of_x format string with the localized skill name.
            mTxtBenefitTitle.setText(String.format(benefitOfFitnessType, skillNameLocalized));
            mTxtBenefitContent.setText(SkillUtils.localizedDescription(skill));

            // Muscles come from the SkillEntity list parsed at construction, matched by the skill
            // id, then joined into one text by StringUtils.
            SkillEntity selectedSkillItem = SkillUtils.findSkillFromId(skill.getId(), mSkillList);
            mTxtMuscleWorkedContent.setText( StringUtils.listStringToText(selectedSkillItem.getMuscles()) );

            mDetailExplanationView.setVisibility(VISIBLE);
        }
        else{
            mDetailExplanationView.setVisibility(GONE);
            mTxtBenefitTitle.setText(null);
            mTxtBenefitContent.setText(null);
            mTxtMuscleWorkedContent.setText(null);
        }
    }

    /**
     * Does nothing until a trainer is set, and the adapter is left untouched in that case.
     */
    public void updateUI(){
        if(trainer!=null){
            mAdapterSkill.setSkills(trainer.getSkills());
        }
    }

    public void setUserLocation(LatLng location){
        userLocation = location;
        updateUI();
    }

    public void setTrainer(Trainer trainer){
        this.trainer = trainer;
        updateUI();
    }
}
