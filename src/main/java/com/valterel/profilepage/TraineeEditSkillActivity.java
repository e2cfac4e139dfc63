/*
 * Lets a trainee choose skills across eight categories and saves the choice; each category is a
 * three-column grid of selectable icons. onCreate binds the views, then builds one adapter per
 * category through getAdapter, which reads the current trainee from APIManager. When Next is
 * tapped, getSkills gathers the selected skills from all eight adapters into one comma-separated
 * id string. An empty string blocks the step with a message; otherwise the string is sent as a
 * skills patch and the app moves on to TraineeMainActivity.
 */
package com.valterel.profilepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.adapters.TrainerSkillAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.models.Trainee;
import com.valterel.views.ThemeColoredButton;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TraineeEditSkillActivity extends BaseActivity {


    @Bind(R.id.scrollView)
    protected ScrollView scrollView;
    @Bind(R.id.recycler_view1)
    protected RecyclerView recyclerView1;
    @Bind(R.id.recycler_view2)
    protected RecyclerView recyclerView2;
    @Bind(R.id.recycler_view3)
    protected RecyclerView recyclerView3;
    @Bind(R.id.recycler_view4)
    protected RecyclerView recyclerView4;
    @Bind(R.id.recycler_view5)
    protected RecyclerView recyclerView5;
    @Bind(R.id.recycler_view6)
    protected RecyclerView recyclerView6;
    @Bind(R.id.recycler_view7)
    protected RecyclerView recyclerView7;
    @Bind(R.id.nextBtn)
    protected ThemeColoredButton nextBtn;

    /**
     * Adapter for the grid in recycler_view0, which has no bound field and is found with
     * findViewById in onCreate.
     */
    private TrainerSkillAdapter mAdapter0;


    private TrainerSkillAdapter mAdapter1;
    private TrainerSkillAdapter mAdapter2;
    private TrainerSkillAdapter mAdapter3;
    private TrainerSkillAdapter mAdapter4;
    private TrainerSkillAdapter mAdapter5;
    private TrainerSkillAdapter mAdapter6;
    private TrainerSkillAdapter mAdapter7;

    /**
     * Builds the adapter for one category and installs it on the given view with a three-column
     * GridLayoutManager. When the trainee's skills list is null, an empty list is created and
     * stored on the trainee, so the category lookup below always receives a list. The click
     * listener does nothing; the selection is read back later through getSelectedSkills.
     */
    private TrainerSkillAdapter getAdapter(RecyclerView view, String category) {
        Trainee trainee = APIManager.getInstance().getMeTrainee();
        RealmList<Skill> skills = trainee.getSkills();
        if (skills == null) {
            skills = new RealmList<>();
            trainee.setSkills(skills);
        }

        List<Skill> selectedSkills = SkillUtils.skillsUnderCategory(skills, category);
        TrainerSkillAdapter adapter = new TrainerSkillAdapter(this, true, selectedSkills, new TrainerSkillAdapter.SkillIconClickListener() {
            @Override
            public void skillIconClicked(Skill skill, boolean selected) {
            }
        });
        // The adapter's item set is every skill in the category from APIManager, while the list
        // passed to the constructor comes from the trainee's own skills.
        adapter.setSkills(APIManager.getInstance().allSkillsInCategory(category));
        view.setLayoutManager(new GridLayoutManager(this, 3));
        view.setAdapter(adapter);
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final TraineeEditSkillActivity activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skills);
        ButterKnife.bind(this);
        setupBackButton();

        mAdapter0 = getAdapter((RecyclerView) findViewById(R.id.recycler_view0), "systemic");
        mAdapter1 = getAdapter(recyclerView1, "workouts");
        mAdapter2 = getAdapter(recyclerView2, "dance");
        mAdapter3 = getAdapter(recyclerView3, "yoga");
        mAdapter4 = getAdapter(recyclerView4, "ball");
        mAdapter5 = getAdapter(recyclerView5, "martial");
        mAdapter6 = getAdapter(recyclerView6, "inout");
        mAdapter7 = getAdapter(recyclerView7, "strength");

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSkills returns an empty string only when no adapter reports a selected skill,
                // so its length serves as the at-least-one-skill check. It is called a second time
                // below to build the request.
                if(getSkills().length() == 0)
                    Toast.makeText(activity,getString(R.string.min_1_skill), Toast.LENGTH_LONG).show();
                else {
                    TraineeMainActivity.isShare=true;
                    Intent intent = new Intent(activity, TraineeMainActivity.class);

                    HashMap<String, String> details = new HashMap<String,String>();
                    details.put("skills", getSkills());
                    APIManager.getInstance().patchMeTraineeSkills(details);

                    startActivity(intent);
                    // Reports result 9999 to whichever activity started this one for a result,
                    // before closing.
                    setResult(9999);
                    finish();
                }
            }
        });



        // Lets the scroll view itself hold focus in touch mode and take it before any of its
        // children.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

    }

    /**
     * Concatenates ids in fixed category order, systemic through strength, without removing
     * duplicates. For example, ids a and b selected in the first grid and c in the fourth give
     * "a,b,c"; nothing selected gives an empty string.
     */
    private String getSkills() {
        List<Skill> skills0 = mAdapter0.getSelectedSkills();
        List<Skill> skills1 = mAdapter1.getSelectedSkills();
        List<Skill> skills2 = mAdapter2.getSelectedSkills();
        List<Skill> skills3 = mAdapter3.getSelectedSkills();
        List<Skill> skills4 = mAdapter4.getSelectedSkills();
        List<Skill> skills5 = mAdapter5.getSelectedSkills();
        List<Skill> skills6 = mAdapter6.getSelectedSkills();
        List<Skill> skills7 = mAdapter7.getSelectedSkills();
        List<String> skillIds = new ArrayList<String>();
        for (Skill skill : skills0)
            skillIds.add(skill.getId());

        for (Skill skill : skills1)
            skillIds.add(skill.getId());

        for (Skill skill : skills2)
            skillIds.add(skill.getId());

        for (Skill skill : skills3)
            skillIds.add(skill.getId());

        for (Skill skill : skills4)
            skillIds.add(skill.getId());

        for (Skill skill : skills5)
            skillIds.add(skill.getId());

        for (Skill skill : skills6)
            skillIds.add(skill.getId());

        for (Skill skill : skills7)
            skillIds.add(skill.getId());

        Log.e("SKILL","SKILLS   "+TextUtils.join(",", skillIds));
        return TextUtils.join(",", skillIds);
    }
}
