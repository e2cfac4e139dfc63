/*
 * Lets a trainer pick skills in eight categories, saves the picks, and moves on to the photo step.
 * onCreate builds one three-column grid adapter per category through getAdapter. Each adapter is
 * preselected with the trainer's current skills in that category. The next button joins all
 * selected skill ids into one comma-separated "skills" patch and then opens TrainerPhotoActivity
 * with request code 9999. When a 9999 result comes back, it is passed up and this screen closes,
 * so the chain of steps finishes together.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.adapters.TrainerSkillAdapter;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.models.Trainer;
import com.valterel.views.ThemeColoredButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrainerEditSkillsActivity extends BaseActivity {

    /**
     * One adapter per category, set only in onCreate: 0 systemic, 1 workouts, 2 dance, 3 yoga, 4
     * ball, 5 martial, 6 inout, 7 strength. getSkills reads all eight, so it relies on onCreate
     * having run.
     */
    private TrainerSkillAdapter mAdapter1;
    private TrainerSkillAdapter mAdapter2;
    private TrainerSkillAdapter mAdapter3;
    private TrainerSkillAdapter mAdapter4;
    private TrainerSkillAdapter mAdapter5;
    private TrainerSkillAdapter mAdapter6;
    private TrainerSkillAdapter mAdapter7;
    private TrainerSkillAdapter mAdapter0;

    @Bind(R.id.nextBtn)protected ThemeColoredButton nextBtn;
    @Bind(R.id.recycler_view1)protected RecyclerView recyclerView1;
    @Bind(R.id.recycler_view2)protected RecyclerView recyclerView2;
    @Bind(R.id.recycler_view3)protected RecyclerView recyclerView3;
    @Bind(R.id.recycler_view4)protected RecyclerView recyclerView4;
    @Bind(R.id.recycler_view5)protected RecyclerView recyclerView5;
    @Bind(R.id.recycler_view6)protected RecyclerView recyclerView6;
    @Bind(R.id.recycler_view7)protected RecyclerView recyclerView7;
    @Bind(R.id.scrollView)protected ScrollView scrollView;

    /**
     * Marks as selected the skills of the cached current trainer that fall under category, and
     * lists every skill in that category. The click listener is empty, so the selection is kept
     * inside the adapter and read later through getSelectedSkills.
     */
    private TrainerSkillAdapter getAdapter(RecyclerView recyclerView, String category) {
        Trainer me = APIManager.getInstance().getMeTrainer();
        List<Skill> selectedSkills = SkillUtils.skillsUnderCategory(me.getSkills(), category);

        TrainerSkillAdapter adapter = new TrainerSkillAdapter(this, true, selectedSkills,
                new TrainerSkillAdapter.SkillIconClickListener() {
                    @Override
                    public void skillIconClicked(Skill skill, boolean selected) {

                    }
                });
        adapter.setSkills(APIManager.getInstance().allSkillsInCategory(category));

        // With 3 columns, a category with 7 skills fills rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        return adapter;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skills);
        // Binding must come before the getAdapter calls, because they use recyclerView1 to
        // recyclerView7.
        ButterKnife.bind(this);

        // recycler_view0 is not bound by ButterKnife, so it is found directly. The layout must
        // hold a RecyclerView there for the cast to work.
        mAdapter0 = getAdapter((RecyclerView)findViewById(R.id.recycler_view0), "systemic");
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
                // getSkills returns an empty string only when no category has a selected skill.
                // The user then sees a toast and stays on this screen.
                if (getSkills().length() == 0)
                {
                    Toast.makeText(TrainerEditSkillsActivity.this
                            , getString(R.string.min_1_skill), Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // The photo step opens as soon as the patch is issued, without waiting for its
                // outcome.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("skills", getSkills());
                APIManager.getInstance().patchMeTrainer(params);

                startActivityForResult(new Intent(getBaseContext(), TrainerPhotoActivity.class), 9999);
            }
        });

        // Lets the ScrollView take focus before its descendants.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

        Trainer me = APIManager.getInstance().getMeTrainer();
        // The home button shows only when the trainer's status is 1.
        setShowHome(me.getStatus() == 1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes the current trainer each time the screen starts. Both callbacks are empty, so
        // the result leaves the adapters built in onCreate untouched.
        APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(Exception e) {
            }
        });
    }

    /**
     * Collects ids category by category, 0 to 7, each in its adapter's order. Duplicates are kept.
     * For example, systemic ids 4 and 9 plus yoga id 12 give "4,9,12".
     */
    private String getSkills() {
        List<Skill> mSkills0 = mAdapter0.getSelectedSkills();
        List<Skill> mSkills1 = mAdapter1.getSelectedSkills();
        List<Skill> mSkills2 = mAdapter2.getSelectedSkills();
        List<Skill> mSkills3 = mAdapter3.getSelectedSkills();
        List<Skill> mSkills4 = mAdapter4.getSelectedSkills();
        List<Skill> mSkills5 = mAdapter5.getSelectedSkills();
        List<Skill> mSkills6 = mAdapter6.getSelectedSkills();
        List<Skill> mSkills7 = mAdapter7.getSelectedSkills();

        List<String> allSkills = new ArrayList<>();

        for(Skill s : mSkills0)
            allSkills.add(s.getId());

        for(Skill s : mSkills1)
            allSkills.add(s.getId());

        for(Skill s : mSkills2)
            allSkills.add(s.getId());
        for(Skill s : mSkills3)
            allSkills.add(s.getId());
        for(Skill s : mSkills4)
            allSkills.add(s.getId());
        for(Skill s : mSkills5)
            allSkills.add(s.getId());
        for(Skill s : mSkills6)
            allSkills.add(s.getId());
        for(Skill s : mSkills7)
            allSkills.add(s.getId());
        return TextUtils.join(",", allSkills);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must be 9999: the code this screen used when it started the photo step, and
        // the result a later step sets.
        if (requestCode == 9999 && resultCode == 9999)
        {
            setResult(9999);
            finish();
        }
    }
}
