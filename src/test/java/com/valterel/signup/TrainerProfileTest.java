package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valterel.R;
import com.valterel.activities.NewPriceActivity;
import com.valterel.activities.VideoActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.profilepage.PriceActivity;
import com.valterel.profilepage.TrainerCertsActivity;
import com.valterel.profilepage.TrainerCompleteProfileActivity;
import com.valterel.profilepage.TrainerEditEducationActivity;
import com.valterel.profilepage.TrainerEditSkillsActivity;
import com.valterel.profilepage.TrainerEditSummaryActivity;
import com.valterel.profilepage.TrainerPhotoActivity;
import com.valterel.profilepage.TrainerRegisterActivity;
import com.valterel.profilepage.TrainerWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class TrainerProfileTest extends SignupTestCase {

    @Test
    public void newTrainerCompletesTheWizardFromWelcomeToMain() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrainerWelcomeActivity.class)
                .putExtra("EXTRA_SHOULD_HIDE_BACK_UP", true);
        TrainerWelcomeActivity welcome = Robolectric.buildActivity(TrainerWelcomeActivity.class, intent).setup().get();

        click(welcome, R.id.nextBtn);
        TrainerRegisterActivity register = startedFor(welcome, TrainerRegisterActivity.class);
        type(register, R.id.activityTrainerRegister_nameEditText, "Coach Zhang");
        type(register, R.id.activityTrainerRegister_phoneEditText, phone);
        clickNext(register);
        waitUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);

        TrainerCompleteProfileActivity basics = startedFor(register, TrainerCompleteProfileActivity.class);
        click(basics, R.id.cameraImage);
        pick(basics, galleryFile("avatar.png"));
        waitUntil(() -> APIManager.getInstance().isNeedRefreshNavigation());
        type(basics, R.id.name_txt, "Coach Zhang");
        click(basics, R.id.activityTrainerCompleteProfile_trainerButton);
        click(basics, R.id.nextBtn);

        VideoActivity video = startedFor(basics, VideoActivity.class);
        assertEquals(View.GONE, video.findViewById(R.id.skipBtn).getVisibility());
        click(video, R.id.upload_btn);
        pick(video, galleryFile("intro.mp4"));
        waitUntil(() -> shadowOf(video).peekNextStartedActivityForResult() != null);

        TrainerEditSummaryActivity summary = startedFor(video, TrainerEditSummaryActivity.class);
        type(summary, R.id.bio_txt, "Ten years of strength training.");
        click(summary, R.id.nextBtn);

        TrainerEditEducationActivity education = startedFor(summary, TrainerEditEducationActivity.class);
        type(education, R.id.activityEditEducation_heightEditText, "180");
        type(education, R.id.activityEditEducation_weightEditText, "80");
        type(education, R.id.activityEditEducation_weeklyTrainingCountEditText, "5");
        type(education, R.id.activityEditEducation_seniorityEditText, "10");
        type(education, R.id.activityEditEducation_successCaseEditText, "Many");
        type(education, R.id.activityEditEducation_trainingExperienceEditText, "Gym");
        type(education, R.id.activityEditEducation_certificateEditText, "NSCA");
        clickNext(education);

        TrainerEditSkillsActivity skills = startedFor(education, TrainerEditSkillsActivity.class);
        RecyclerView systemic = (RecyclerView) skills.findViewById(R.id.recycler_view0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        systemic.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_trainer_skill_icon).performClick();
        click(skills, R.id.nextBtn);

        TrainerPhotoActivity photos = startedFor(skills, TrainerPhotoActivity.class);
        ViewGroup slots = (ViewGroup) photos.findViewById(R.id.activityTrainerPhoto_imageLayout);
        slots.getChildAt(0).findViewById(R.id.utilTrainerPhotoItem_photoImageView).performClick();
        Uri[] picked = new Uri[30];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = galleryFile("photo" + i + ".png");
        }
        pick(photos, picked);
        for (int i = 0; i < 30; i++) {
            ShadowActivity.IntentForResult crop = shadowOf(photos).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            assertEquals(i, crop.requestCode);
            shadowOf(photos).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        }
        clickNext(photos);

        TrainerCertsActivity certs = startedFor(photos, TrainerCertsActivity.class);
        assertFalse(certs.findViewById(R.id.cardview).isClickable());
        ListView certRows = (ListView) certs.findViewById(R.id.certsView);
        certRows.performItemClick(certRows.getAdapter().getView(0, null, certRows), 0, 0);
        pick(certs, galleryFile("cert.png"));
        waitUntil(() -> certs.findViewById(R.id.cardview).isClickable());
        click(certs, R.id.nextBtn);

        PriceActivity price = startedFor(certs, PriceActivity.class);
        ListView priceRows = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        waitUntil(() -> priceRows.getChildCount() > 1);
        type(price, R.id.adapterPriceList_priceEditText, "500");
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        returnResults(welcome, register, basics, video, summary, education, skills, photos, certs, price);

        waitUntil(() -> "500".equals(refreshedMe().getPrice_list().isEmpty() ? null : refreshedMe().getPrice_list().get(0)));
        TrainerEntity me = APIManager.getInstance().getTrainerEntity();
        assertEquals("Coach Zhang", me.getName());
        assertEquals("trainer", me.getLevel_type());
        assertEquals("Ten years of strength training.", me.getBio());
        assertEquals(30, me.getMy_photos().size());
        assertEquals(1, me.getSkills().size());
        assertFalse(me.getProfile().isEmpty());
        assertFalse(me.getVideo().isEmpty());
        assertEquals(1, APIManager.getInstance().getMeTrainer().getSkillCerts().size());
    }

    /** Back is held on the welcome screen only when login or sign-up opened it (the main screen's PROFILE does not). */
    @Test
    public void welcomeHoldsBackOnlyAfterLoginOrSignUp() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrainerWelcomeActivity.class)
                .putExtra("EXTRA_SHOULD_HIDE_BACK_UP", true);
        TrainerWelcomeActivity afterLogin = Robolectric.buildActivity(TrainerWelcomeActivity.class, intent).setup().get();
        afterLogin.onBackPressed();
        assertFalse(afterLogin.isFinishing());
        click(afterLogin, R.id.skipBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        TrainerWelcomeActivity fromMain = start(TrainerWelcomeActivity.class);
        fromMain.onBackPressed();
        assertTrue(fromMain.isFinishing());
    }

    /** The price step shows a row per skill and uploads the price typed in it for the skill's certificate. */
    @Test
    public void newPriceStepUploadsTheTypedPrice() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> skills = new HashMap<>();
        skills.put("skills", "systemic-training");
        APIManager.getInstance().patchMeTrainer(skills);
        waitUntil(() -> refreshedMe().getSkills().size() == 1);
        File cert = new File(galleryFile("cert.png").getPath());
        await(cb -> APIManager.getInstance().uploadSkillCert(APIManager.getInstance().getMeTrainer().getSkills().get(0), cert, cb));
        refreshMe();

        NewPriceActivity price = start(NewPriceActivity.class);
        assertEquals("0", text(price, R.id.priceET));
        type(price, R.id.priceET, "350");
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> {
            refreshMe();
            return APIManager.getInstance().getMeTrainer().getSkillCerts().get(0).getPrice_1() == 350;
        });
    }

    /** An upload that the server refuses (an empty video file) is shown as an error, and the wizard stays on the video step. */
    @Test
    public void refusedVideoUploadStaysOnTheVideoStep() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        VideoActivity video = start(VideoActivity.class);
        click(video, R.id.upload_btn);
        File empty = new File(video.getCacheDir(), "empty.mp4");
        assertTrue(empty.createNewFile());
        pick(video, Uri.fromFile(empty));
        waitUntil(() -> toast() != null);
        assertNull(shadowOf(video).peekNextStartedActivityForResult());
    }

    /** A heartier fills only height, weight and weekly count, and its prices are 0; a master also needs seniority and experience. */
    @Test
    public void educationAndPricesFollowTheLevel() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> level = new HashMap<>();
        level.put("level_type", "master");
        level.put("skills", "systemic-training");
        APIManager.getInstance().patchMeTrainer(level);
        TrainerEditEducationActivity education = start(TrainerEditEducationActivity.class);
        assertEquals(View.GONE, education.findViewById(R.id.activityEditEducation_certificateEditText).getVisibility());
        type(education, R.id.activityEditEducation_heightEditText, "170");
        type(education, R.id.activityEditEducation_weightEditText, "60");
        type(education, R.id.activityEditEducation_weeklyTrainingCountEditText, "3");
        clickNext(education);
        assertEquals(education.getString(R.string.please_enter_your_all_education), toast());
        assertEquals(null, shadowOf(education).peekNextStartedActivityForResult());

        level.remove("skills");
        level.put("level_type", "heartier");
        APIManager.getInstance().patchMeTrainer(level);
        education = start(TrainerEditEducationActivity.class);
        assertEquals(View.GONE, education.findViewById(R.id.activityEditEducation_seniorityEditText).getVisibility());
        type(education, R.id.activityEditEducation_heightEditText, "170");
        type(education, R.id.activityEditEducation_weightEditText, "60");
        type(education, R.id.activityEditEducation_weeklyTrainingCountEditText, "3");
        clickNext(education);
        startedFor(education, TrainerEditSkillsActivity.class);

        PriceActivity price = start(PriceActivity.class);
        ListView priceRows = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        waitUntil(() -> priceRows.getChildCount() > 1);
        assertEquals("0", text(price, R.id.adapterPriceList_priceEditText));
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> Arrays.asList("0").equals(refreshedMe().getPrice_list()));
    }

    private static TrainerEntity refreshedMe() {
        refreshMe();
        return APIManager.getInstance().getTrainerEntity();
    }

    private static void clickNext(Activity activity) {
        View next = withText(activity.getWindow().getDecorView(), "Next");
        assertTrue(next != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
