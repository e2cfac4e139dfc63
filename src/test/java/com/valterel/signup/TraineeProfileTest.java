/*
 * Walks a new trainee through completing the profile and choosing interests, then checks what the
 * server saved. The profile screen is built directly with the extra that login and sign-up put on
 * it. The skills screen is taken from its started intent with startedFor, and returnResults hands
 * the results back so that both screens finish. Uploads and saves answer asynchronously, so the
 * test polls the APIManager flag and the refreshed profile.
 */
package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.valterel.R;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TraineeEntity;
import com.valterel.profilepage.TraineeCompleteProfileActivity;
import com.valterel.profilepage.TraineeEditSkillActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class TraineeProfileTest extends SignupTestCase {

    @Test
    public void newTraineeCompletesProfileAndInterests() throws Exception {
        String phone = newPhone();
        signUpTrainee(phone, "secret1", "");
        logIn(phone, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraineeCompleteProfileActivity.class)
                .putExtra("EXTRA_SHOULD_HIDE_BACK_UP", true);
        TraineeCompleteProfileActivity profile =
                Robolectric.buildActivity(TraineeCompleteProfileActivity.class, intent).setup().get();
        // The trainer type row is hidden for trainees, and female is the default gender.
        assertEquals(View.GONE, profile.findViewById(R.id.activityTrainerCompleteProfile_trainerTypeLayout).getVisibility());
        assertTrue(((RadioButton) profile.findViewById(R.id.radioFemale)).isChecked());

        type(profile, R.id.name_txt, "Xiao Ming");
        // Next checks the fields in order: the image first, then the email.
        click(profile, R.id.nextBtn);
        assertEquals(profile.getString(R.string.please_upload_your_image), toast());
        click(profile, R.id.cameraImage);
        pick(profile, galleryFile("me.png"));
        // The image upload sets this flag when it finishes.
        waitUntil(() -> APIManager.getInstance().isNeedRefreshNavigation());
        click(profile, R.id.nextBtn);
        assertEquals(profile.getString(R.string.please_enter_your_email), toast());
        type(profile, R.id.activityTrainerCompleteProfile_emailEditText, "ming@example.com");
        click(profile, R.id.radioMale);
        click(profile, R.id.nextBtn);

        TraineeEditSkillActivity skills = startedFor(profile, TraineeEditSkillActivity.class);
        click(skills, R.id.nextBtn);
        assertEquals(skills.getString(R.string.min_1_skill), toast());
        RecyclerView systemic = (RecyclerView) skills.findViewById(R.id.recycler_view0);
        // Lets the skill list load before its first holder is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        systemic.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_trainer_skill_icon).performClick();
        click(skills, R.id.nextBtn);
        assertEquals(TraineeMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        returnResults(profile, skills);

        waitUntil(() -> {
            refreshMe();
            // The one chosen skill is saved asynchronously, so the profile is refreshed on each
            // poll.
            return APIManager.getInstance().getMeTrainee().getSkills().size() == 1;
        });
        TraineeEntity me = APIManager.getInstance().getTraineeEntity();
        assertEquals("Xiao Ming", me.getName());
        assertEquals("ming@example.com", me.getEmail());
        assertEquals("M", me.getGender());
        // The uploaded image is stored as an http URL.
        assertTrue(me.getProfile().startsWith("http://"));
    }
}
