/*
 * Checks the trainer profile screen as a trainee sees it: header, price, skills with their
 * equipment and the book button. It also covers opening the screen from a search result and the
 * comments built from rated classes. Accounts come from the BookingTestCase helpers, and any data
 * the screen reads is created through APIManager. The screen is then opened either through
 * openTrainerFromList or directly with a TrainerEntity extra. Assertions read the views it fills
 * and wait where content arrives asynchronously.
 */
package com.valterel.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.bookingpage.BookingActivity;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;
import com.valterel.views.HorizontalListView;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainerActivityTest extends BookingTestCase {

    @Test
    public void traineeOpensTrainerFromHomeListSeesSkillEquipmentAndGoesToBooking() throws Exception {
        setUpTrainer();
        signUpTraineeWith(newPhone(), "");
        TrainerActivity activity = openTrainerFromList();

        // The action bar title carries the trainer's name; the price check uses contains, so
        // currency text around 120 does not matter.
        assertEquals("Coach Li", activity.getSupportActionBar().getTitle().toString());
        TextView price = (TextView) activity.findViewById(R.id.activityTrainer_summaryInclude)
                .findViewById(R.id.adapterTrainersList_priceTextView);
        assertTrue(price.getText().toString(), price.getText().toString().contains("120"));

        // A RecyclerView only creates its child views during layout, so the list is measured and
        // laid out by hand at 1000 x 300 px; without this, getChildAt(0) would be null.
        RecyclerView skills = (RecyclerView) activity.findViewById(R.id.trainer_skills_list);
        skills.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        skills.layout(0, 0, 1000, 300);
        assertEquals(2, skills.getAdapter().getItemCount());
        // Clicking the first skill's icon fills the equipment list for that skill, which holds two
        // items with "Sports shoes" first.
        skills.getChildAt(0).findViewById(R.id.adapter_trainer_skill_icon).performClick();
        ListAdapter equipment = ((HorizontalListView) activity.findViewById(R.id.viewTrainerSkills_equipmentListView)).getAdapter();
        assertEquals(2, equipment.getCount());
        // getView(0, null, null) inflates a fresh row, so no parent or recycled view is needed to
        // read the name.
        assertEquals("Sports shoes", ((TextView) equipment.getView(0, null, null)
                .findViewById(R.id.adapterEquipmentList_nameTextView)).getText().toString());

        activity.findViewById(R.id.trainer_btn_book).performClick();
        Intent booking = started(BookingActivity.class);
        // The trainer travels as a Serializable TrainerEntity under the "trainer_id" key, and its
        // id must equal the trainer's.
        assertEquals(trainerId, ((TrainerEntity) booking.getSerializableExtra("trainer_id")).get_id());
    }

    /** A search result, which the home list did not store, opens with its map before the device has a location fix. */
    @Test
    public void trainerFoundBySearchOpensWithTheMapBeforeAnyLocationFix() throws Exception {
        setUpTrainer();
        // The trainee's phone is another device, which never stored this trainer.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "default0").delete();
        Field realms = Realm.class.getDeclaredField("instances");
        realms.setAccessible(true);
        ((Map<?, ?>) realms.get(null)).clear();
        signUpTraineeWith(newPhone(), "");
        List<TrainerEntity> found = call(l -> APIManager.getInstance().getSearchTrainers("Coach Li", l, FAIL));
        // The search may return several trainers, so the one with this trainer's id is picked;
        // get() fails the test if none matches.
        TrainerEntity trainer = found.stream().filter(t -> trainerId.equals(t.get_id())).findFirst().get();

        // The entity goes straight in as EXTRA_TRAINER_ENTITY, the way a search result opens the
        // screen, instead of through openTrainerFromList.
        TrainerActivity activity = Robolectric.buildActivity(TrainerActivity.class,
                new Intent().putExtra(TrainerActivity.EXTRA_TRAINER_ENTITY, trainer)).setup().get();
        assertEquals("Coach Li", activity.getSupportActionBar().getTitle().toString());
        // The distance view inside the map view shows that the map's info window was built without
        // waiting for a location.
        assertNotNull(activity.findViewById(R.id.mapview).findViewById(R.id.info_window_trainer_detail_distance));
    }

    /** Rated classes show as comments: the first three at once, the rest behind "more comments". */
    @Test
    public void ratedClassesShowAsCommentsThreeBeforeMore() throws Exception {
        setUpTrainer();
        // Three hours on day(1) hold the five 30-minute bookings from 09:00 to 11:30.
        call(l -> APIManager.getInstance().patchTrainerSchedule("{\"my_schedule_list\":{\"" + day(1)
                + "\":[\"09:00-12:00\"]},\"myWeeklyScheduleList\":[]}", l, FAIL));
        signUpTraineeWith(newPhone(), trainerInviteCode);
        // This 09:00 booking is never confirmed or rated, so it must add no comment: only the four
        // in rated do.
        book(day(1), "09:00", 30, "common");
        String[] rated = {book(day(1), "09:30", 30, "common"), book(day(1), "10:00", 30, "common"),
                book(day(1), "10:30", 30, "common"), book(day(1), "11:00", 30, "common")};
        // The trainer confirms the four; the trainee then moves each through inprogress and
        // completed before rating it.
        logIn(trainerPhone, PASSWORD);
        for (String id : rated) {
            setStatus(id, "confirmed");
        }
        logIn(traineePhone, PASSWORD);
        for (int i = 0; i < rated.length; i++) {
            setStatus(rated[i], "inprogress");
            setStatus(rated[i], "completed");
            HashMap<String, String> rating = new HashMap<>();
            rating.put("stars", "4");
            rating.put("comment", "Class " + i);
            rating.put("private_feedback", "");
            // done is an array so the anonymous callback can set it; error turns a failed rating
            // into an AssertionError.
            boolean[] done = new boolean[1];
            APIManager.getInstance().rateBooking(rated[i], rating, new APIManager.GenericCallback() {
                public void success() { done[0] = true; }
                public void error(Exception error) { throw new AssertionError(error); }
            });
            waitUntil(() -> done[0]);
        }

        TrainerActivity activity = openTrainerFromList();
        LinearLayout comments = (LinearLayout) activity.findViewById(R.id.activityTrainer_ratingLayout);
        // One row per rated booking arrives, in the order they were rated, "Class 0" to "Class 3".
        waitUntil(() -> comments.getChildCount() == 4);
        View more = activity.findViewById(R.id.activityTrainer_moreCommentButton);
        assertEquals(View.VISIBLE, more.getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals("Class " + i, ((TextView) comments.getChildAt(i).findViewById(R.id.utilRatingItem_commentTextView)).getText().toString());
            // Rows 0 to 2 start VISIBLE and row 3 GONE; the first click on more shows row 3 and a
            // second click hides it again.
            assertEquals("row " + i, i < 3 ? View.VISIBLE : View.GONE, comments.getChildAt(i).getVisibility());
        }
        more.performClick();
        assertEquals(View.VISIBLE, comments.getChildAt(3).getVisibility());
        more.performClick();
        assertEquals(View.GONE, comments.getChildAt(3).getVisibility());
    }
}
