/*
 * Exercises the trainer profile screens. One test runs the full wizard: welcome, register, basics,
 * video, summary, education, skills, photos, certificates and prices. The others run single steps
 * under particular levels, account types and failures. Each test signs up and logs in a fresh
 * trainer and sets level or skills through patchMeTrainer when it needs them. It then opens a
 * screen directly, or takes the next one from the intent the last screen started for result, using
 * startedFor. Server work answers asynchronously, so tests poll with waitUntil and re-read the
 * profile through refreshedMe. Photo crops are answered by hand with bitmaps, and some Next
 * buttons are found by their text through clickNext.
 */
package com.valterel.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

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
import com.valterel.utils.FitiLoadingHUD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import backend.Backend;

public class TrainerProfileTest extends SignupTestCase {

    @Test
    public void newTrainerCompletesTheWizardFromWelcomeToMain() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        // The extra is the one that login and sign-up set, which also makes this screen hold back.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrainerWelcomeActivity.class)
                .putExtra("EXTRA_SHOULD_HIDE_BACK_UP", true);
        TrainerWelcomeActivity welcome = Robolectric.buildActivity(TrainerWelcomeActivity.class, intent).setup().get();

        click(welcome, R.id.nextBtn);
        // Every wizard step is started for result with request code 9999, which startedFor
        // asserts.
        TrainerRegisterActivity register = startedFor(welcome, TrainerRegisterActivity.class);
        type(register, R.id.activityTrainerRegister_nameEditText, "Coach Zhang");
        type(register, R.id.activityTrainerRegister_phoneEditText, phone);
        clickNext(register);
        // Register calls the server first, so the next step starts only after its reply.
        waitUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);

        TrainerCompleteProfileActivity basics = startedFor(register, TrainerCompleteProfileActivity.class);
        click(basics, R.id.cameraImage);
        pick(basics, galleryFile("avatar.png"));
        waitUntil(() -> APIManager.getInstance().isNeedRefreshNavigation());
        type(basics, R.id.name_txt, "Coach Zhang");
        // Picks the trainer type; the saved level is checked as trainer at the end.
        click(basics, R.id.activityTrainerCompleteProfile_trainerButton);
        click(basics, R.id.nextBtn);

        VideoActivity video = startedFor(basics, VideoActivity.class);
        // Inside the wizard the video step offers no skip.
        assertEquals(View.GONE, video.findViewById(R.id.skipBtn).getVisibility());
        click(video, R.id.upload_btn);
        pick(video, galleryFile("intro.mp4"));
        // The next step starts once the video upload finishes.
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
        // Gives the skill list a second to load before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        systemic.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_trainer_skill_icon).performClick();
        click(skills, R.id.nextBtn);

        TrainerPhotoActivity photos = startedFor(skills, TrainerPhotoActivity.class);
        ViewGroup slots = (ViewGroup) photos.findViewById(R.id.activityTrainerPhoto_imageLayout);
        // Tapping the first slot opens the chooser; thirty files are picked at once, and pick
        // wraps them in a ClipData.
        slots.getChildAt(0).findViewById(R.id.utilTrainerPhotoItem_photoImageView).performClick();
        Uri[] picked = new Uri[30];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = galleryFile("photo" + i + ".png");
        }
        pick(photos, picked);
        // The screen asks for one crop per picked file, with the slot index 0 to 29 as request
        // code, and each crop is answered in turn with a 20 by 20 bitmap in the data extra.
        for (int i = 0; i < 30; i++) {
            ShadowActivity.IntentForResult crop = shadowOf(photos).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            assertEquals(i, crop.requestCode);
            shadowOf(photos).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        }
        // Uploads finish asynchronously, and a slot counts once its index label shows.
        waitUntil(() -> shownPhotos(slots) == 30);
        clickNext(photos);

        TrainerCertsActivity certs = startedFor(photos, TrainerCertsActivity.class);
        // Next stays disabled until a certificate is uploaded.
        assertFalse(certs.findViewById(R.id.cardview).isClickable());
        ListView certRows = (ListView) certs.findViewById(R.id.certsView);
        // Taps row 0 with a view made by its adapter; the chooser this opens is answered by pick.
        certRows.performItemClick(certRows.getAdapter().getView(0, null, certRows), 0, 0);
        pick(certs, galleryFile("cert.png"));
        waitUntil(() -> certs.findViewById(R.id.cardview).isClickable());
        click(certs, R.id.nextBtn);

        PriceActivity price = startedFor(certs, PriceActivity.class);
        ListView priceRows = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        // Waits until the price rows are laid out; the first price field in the activity is then
        // the one typed into.
        waitUntil(() -> priceRows.getChildCount() > 1);
        type(price, R.id.adapterPriceList_priceEditText, "500");
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Every screen must have finished, and results go back from the price screen to the
        // welcome screen.
        returnResults(welcome, register, basics, video, summary, education, skills, photos, certs, price);

        // Guards against an empty list, since get(0) would throw while the save is still pending.
        waitUntil(() -> "500".equals(refreshedMe().getPrice_list().isEmpty() ? null : refreshedMe().getPrice_list().get(0)));
        TrainerEntity me = APIManager.getInstance().getTrainerEntity();
        assertEquals("Coach Zhang", me.getName());
        assertEquals("trainer", me.getLevel_type());
        assertEquals("Ten years of strength training.", me.getBio());
        // Thirty photos, one skill and one skill certificate must reach the server.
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
        // Opened as after login: back is ignored, and skip goes on to the main screen.
        TrainerWelcomeActivity afterLogin = Robolectric.buildActivity(TrainerWelcomeActivity.class, intent).setup().get();
        afterLogin.onBackPressed();
        assertFalse(afterLogin.isFinishing());
        click(afterLogin, R.id.skipBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Without the extra, as when opened from the main screen, back finishes the welcome
        // screen.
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
        // The patch is confirmed through the refreshed profile before the certificate is uploaded
        // for its one skill.
        waitUntil(() -> refreshedMe().getSkills().size() == 1);
        File cert = new File(galleryFile("cert.png").getPath());
        // The certificate is uploaded through await before the price screen opens, so that screen
        // has a row to price.
        await(cb -> APIManager.getInstance().uploadSkillCert(APIManager.getInstance().getMeTrainer().getSkills().get(0), cert, cb));
        refreshMe();

        NewPriceActivity price = start(NewPriceActivity.class);
        // The price field starts at 0 until a price is typed.
        assertEquals("0", text(price, R.id.priceET));
        type(price, R.id.priceET, "350");
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> {
            refreshMe();
            // The typed price goes to the skill certificate's first price, and the profile is
            // refreshed on each poll.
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
        // createNewFile makes the file with zero bytes and fails the assert if the file already
        // exists.
        File empty = new File(video.getCacheDir(), "empty.mp4");
        assertTrue(empty.createNewFile());
        pick(video, Uri.fromFile(empty));
        // The refusal arrives as a toast, and no next step is started.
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
        // For a master with one skill the certificate field is hidden, and seniority and
        // experience are still required.
        level.put("skills", "systemic-training");
        APIManager.getInstance().patchMeTrainer(level);
        TrainerEditEducationActivity education = start(TrainerEditEducationActivity.class);
        assertEquals(View.GONE, education.findViewById(R.id.activityEditEducation_certificateEditText).getVisibility());
        type(education, R.id.activityEditEducation_heightEditText, "170");
        type(education, R.id.activityEditEducation_weightEditText, "60");
        type(education, R.id.activityEditEducation_weeklyTrainingCountEditText, "3");
        // Only three fields are filled, so Next refuses with a toast and starts nothing.
        clickNext(education);
        assertEquals(education.getString(R.string.please_enter_your_all_education), toast());
        assertEquals(null, shadowOf(education).peekNextStartedActivityForResult());

        // The skills key is dropped so that this patch changes only the level.
        level.remove("skills");
        level.put("level_type", "heartier");
        APIManager.getInstance().patchMeTrainer(level);
        education = start(TrainerEditEducationActivity.class);
        // For heartier the seniority field is hidden, and the same three fields are enough to
        // reach the skills step.
        assertEquals(View.GONE, education.findViewById(R.id.activityEditEducation_seniorityEditText).getVisibility());
        type(education, R.id.activityEditEducation_heightEditText, "170");
        type(education, R.id.activityEditEducation_weightEditText, "60");
        type(education, R.id.activityEditEducation_weeklyTrainingCountEditText, "3");
        clickNext(education);
        startedFor(education, TrainerEditSkillsActivity.class);

        PriceActivity price = start(PriceActivity.class);
        ListView priceRows = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        waitUntil(() -> priceRows.getChildCount() > 1);
        // Each price row of a heartier starts at 0, and the saved list holds just that one 0 for
        // the one skill.
        assertEquals("0", text(price, R.id.adapterPriceList_priceEditText));
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> Arrays.asList("0").equals(refreshedMe().getPrice_list()));
    }

    /** A refused registration shows the server's message and keeps the form. */
    @Test
    public void registrationRefusedOrWithTheServerDownStaysOnTheForm() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        TrainerRegisterActivity register = start(TrainerRegisterActivity.class);
        type(register, R.id.activityTrainerRegister_phoneEditText, phone);
        clickNext(register);
        // A missing name is refused with a message that arrives asynchronously, and no next step
        // starts.
        waitUntil(() -> "Please enter your name and phone number".equals(toast()));
        assertNull(shadowOf(register).peekNextStartedActivityForResult());

        type(register, R.id.activityTrainerRegister_nameEditText, "Coach Zhang");
        // With the name filled in, the Backend being down is what keeps the form; a second of real
        // time passes before the check.
        Backend.setDown(true);
        clickNext(register);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(register).peekNextStartedActivityForResult());
    }

    /** A photo counts once its upload is saved and a replaced one not again; a pick after a cancelled crop crops only itself. */
    @Test
    public void photosCountOncePerSlot() throws Exception {
        newMasterTrainer();
        TrainerPhotoActivity photos = start(TrainerPhotoActivity.class);
        ViewGroup slots = (ViewGroup) photos.findViewById(R.id.activityTrainerPhoto_imageLayout);

        // Picks three files into slot 0: a is cropped into slot 0 and the crop for b is cancelled.
        tapSlot(slots, 0);
        pick(photos, galleryFile("a.png"), galleryFile("b.png"), galleryFile("c.png"));
        crop(photos, 0);
        ShadowActivity.IntentForResult cancelled = shadowOf(photos).getNextStartedActivityForResult();
        shadowOf(photos).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // Only the cropped a counts after the cancel.
        waitUntil(() -> shownPhotos(slots) == 1);
        tapSlot(slots, 1);
        pick(photos, galleryFile("d.png"));
        // The next crop requested is for d, so nothing from the cancelled pick is still waiting.
        assertTrue(shadowOf(photos).peekNextStartedActivityForResult().intent.getData().getPath().endsWith("d.png"));
        crop(photos, 1);
        // No crop is left over once d is in slot 1.
        assertNull(shadowOf(photos).getNextStartedActivityForResult());

        tapSlot(slots, 0);
        pick(photos, galleryFile("e.png"));
        // Replacing slot 0 shows the new bitmap, compared by identity, and must not add to the
        // count.
        Bitmap replaced = crop(photos, 0);
        ImageView first = (ImageView) slots.getChildAt(0).findViewById(R.id.utilTrainerPhotoItem_photoImageView);
        waitUntil(() -> ((BitmapDrawable) first.getDrawable()).getBitmap() == replaced);
        // Twenty-seven more files fill slots 2 to 28, for 29 photos in all.
        tapSlot(slots, 2);
        Uri[] picked = new Uri[27];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = galleryFile("more" + i + ".png");
        }
        pick(photos, picked);
        // Each crop request must carry its slot number as the request code.
        for (int i = 2; i < 29; i++) {
            crop(photos, i);
        }
        waitUntil(() -> shownPhotos(slots) == 29);
        clickNext(photos);
        // With 29 photos, Next starts no step.
        assertNull(shadowOf(photos).getNextStartedActivityForResult());
    }

    /** An enterprise trainer may go on after uploading one of two certificates. */
    @Test
    public void enterpriseTrainerGoesOnWithSomeCertificates() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> level = new HashMap<>();
        level.put("level_type", "trainer");
        level.put("skills", "fat-loss,boxing");
        APIManager.getInstance().patchMeTrainer(level);
        // The Backend marks the account as enterprises, and with that Next is usable before any
        // certificate is uploaded.
        Backend.setAccountType(APIManager.getInstance().getUserid(), "enterprises");
        waitUntil(() -> refreshedMe().getSkills().size() == 2);
        TrainerCertsActivity certs = start(TrainerCertsActivity.class);
        assertTrue(certs.findViewById(R.id.cardview).isClickable());
        ListView certRows = (ListView) certs.findViewById(R.id.certsView);
        // One of the two skills gets a certificate.
        certRows.performItemClick(certRows.getAdapter().getView(0, null, certRows), 0, 0);
        pick(certs, galleryFile("cert.png"));
        // Waits until the loading view that FitiLoadingHUD keeps in a static field is gone, so the
        // upload has finished before the check.
        waitUntil(() -> ReflectionHelpers.getStaticField(FitiLoadingHUD.class, "waitLoadingView") == null);
        assertTrue(certs.findViewById(R.id.cardview).isClickable());
        click(certs, R.id.nextBtn);
        startedFor(certs, PriceActivity.class);
    }

    /** Price rows keep their own venue, equipment and price while the list reuses their views; equipment can be entered. */
    @Test
    public void priceRowsKeepTheirValuesWhileScrolling() {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        HashMap<String, String> level = new HashMap<>();
        level.put("level_type", "trainer");
        level.put("skills", "systemic-training,functional-training,fat-loss,muscle-building,boxing");
        APIManager.getInstance().patchMeTrainer(level);
        // Prices are set up through patchUpdateTrainer, and its error callback fails the test.
        TrainerEntity prices = new TrainerEntity(false);
        prices.setPrice_list(Arrays.asList("100", "200", "300", "400", "500"));
        // A one-element array lets the lambda record that the callback ran.
        final boolean[] done = new boolean[1];
        APIManager.getInstance().patchUpdateTrainer(prices, r -> done[0] = true, e -> { throw new AssertionError(e); });
        waitUntil(() -> done[0] && refreshedMe().getSkills().size() == 5);

        PriceActivity price = start(PriceActivity.class);
        ListView rows = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        waitUntil(() -> rows.getChildCount() > 1);
        // Child 1 is the row edited below: its price is cleared, and its site and equipment are
        // switched on and named.
        View row = rows.getChildAt(1);
        ((TextView) row.findViewById(R.id.adapterPriceList_priceEditText)).setText("");
        row.findViewById(R.id.adapterPriceList_siteSwitch).performClick();
        ((TextView) row.findViewById(R.id.adapterPriceList_siteEditText)).setText("Century Park");
        row.findViewById(R.id.adapterPriceList_equipmentSwitch).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.adapterPriceList_equipmentEditText).getVisibility());
        ((TextView) row.findViewById(R.id.adapterPriceList_equipmentEditText)).setText("Mats");
        // Scrolls to the end and back so the list reuses row views; position 5 being the last
        // visible one confirms the end was reached.
        scroll(rows, 1);
        assertEquals(5, rows.getLastVisiblePosition());
        scroll(rows, -1);
        row = rows.getChildAt(1);
        // The cleared price comes back as 0 after the row's view was reused.
        assertEquals("0", ((TextView) row.findViewById(R.id.adapterPriceList_priceEditText)).getText().toString());
        ((TextView) row.findViewById(R.id.adapterPriceList_priceEditText)).setText("150");
        click(price, R.id.nextBtn);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitUntil(() -> Arrays.asList("150", "200", "300", "400", "500").equals(refreshedMe().getPrice_list()));
        TrainerEntity me = APIManager.getInstance().getTrainerEntity();
        // The site and equipment lists hold one entry per skill, empty for rows left untouched.
        assertEquals(Arrays.asList("Century Park", "", "", "", ""), me.getSkills_site_name_list());
        assertEquals(Arrays.asList("Mats", "", "", "", ""), me.getSkills_equipment_name_list());

        price = start(PriceActivity.class);
        ListView again = (ListView) price.findViewById(R.id.activityPrice_priceListView);
        waitUntil(() -> again.getChildCount() > 1);
        row = again.getChildAt(1);
        // Reopening shows the saved equipment: the switch is on and the field is visible with
        // Mats.
        assertTrue(((Switch) row.findViewById(R.id.adapterPriceList_equipmentSwitch)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.adapterPriceList_equipmentEditText).getVisibility());
        assertEquals("Mats", ((TextView) row.findViewById(R.id.adapterPriceList_equipmentEditText)).getText().toString());
    }

    /** When the profile can't be loaded the price screen says why, and Next asks for prices. */
    @Test
    public void priceScreenWithoutProfileSaysWhy() {
        // Logged out, the screen can't load the profile: it toasts, and Next asks for prices
        // without starting anything.
        APIManager.getInstance().logout();
        PriceActivity price = start(PriceActivity.class);
        waitUntil(() -> toast() != null);
        click(price, R.id.nextBtn);
        assertEquals(price.getString(R.string.please_enter_price), toast());
        assertNull(nextStarted());
    }

    /**
     * Refreshes the cached profile and returns it, so pollers read fresh values.
     */
    private static TrainerEntity refreshedMe() {
        refreshMe();
        return APIManager.getInstance().getTrainerEntity();
    }

    /** Scrolls the list as a finger does, half a screen at a time, to its end (direction 1) or its start (-1). */
    private static void scroll(ListView list, int direction) {
        for (int i = 0; i < 20; i++) {
            // Twenty steps of half the list's height, idling after each so the list lays out and
            // recycles rows; with a height of 800, each step moves 400 pixels, ten screens in all.
            list.scrollListBy(direction * list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tapSlot(ViewGroup slots, int slot) {
        // Taps the photo view of the given slot, which opens the chooser that pick answers.
        slots.getChildAt(slot).findViewById(R.id.utilTrainerPhotoItem_photoImageView).performClick();
    }

    /** Answers the crop started last, for that slot, with a cropped bitmap. */
    private static Bitmap crop(Activity photos, int slot) {
        // Asserts a crop request for that slot and answers it; the bitmap is returned so the
        // caller can compare it by identity.
        ShadowActivity.IntentForResult crop = shadowOf(photos).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(slot, crop.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(photos).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        return bitmap;
    }

    /**
     * Counts the slots whose index label is visible, which is how a saved photo shows.
     */
    private static int shownPhotos(ViewGroup slots) {
        int shown = 0;
        for (int i = 0; i < slots.getChildCount(); i++) {
            if (slots.getChildAt(i).findViewById(R.id.utilTrainerPhotoItem_indexTextView).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }

    private static void clickNext(Activity activity) {
        // Finds the first TextView in the window that reads Next, then waits six seconds, as click
        // does, before tapping and idling.
        View next = withText(activity.getWindow().getDecorView(), "Next");
        assertTrue(next != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
