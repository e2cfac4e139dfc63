/*
 * Exercises a group's detail screen from two sides. The owning trainer posts a track, then likes
 * and comments on it, and a trainee joins the trainer's group and opens the trainer's profile.
 * Screens are reached by clicking through the group list and following the activity each click
 * starts. Results are checked both on screen and on the group as the service returns it through
 * group(groupId). Likes, comments and returning to the screen all trigger reloads that rebuild the
 * track rows, so the tests wait for new rows and read them fresh instead of keeping old views.
 */
package com.valterel.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.grouppage.GroupActivity;
import com.valterel.grouppage.groupspage.CreateTrackActivity;
import com.valterel.grouppage.groupspage.DetailGroupsActivity;
import com.valterel.grouppage.groupspage.DetailTrackActivity;
import com.valterel.grouppage.groupspage.TrainerDetailActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.TrackEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A group's detail: joining it, its tracks with likes and comments, its trainer. */
public class GroupDetailTest extends GroupsTestCase {

    @Test
    public void ownerPostsTrackThenLikesAndCommentsOnIt() throws Exception {
        trainer();
        String groupId = createGroup("Runners", "user");
        View page = page(openGroups().get(), 1);
        clickGroup(page, groupId);
        // The controller is kept so the screen can later be cycled as if the user came back to it.
        ActivityController<DetailGroupsActivity> controller = follow(DetailGroupsActivity.class);
        DetailGroupsActivity detail = controller.get();
        // The owner is not offered the join button.
        assertEquals(View.GONE, detail.findViewById(R.id.activityDetailGroups_sendButton).getVisibility());

        detail.findViewById(R.id.activityDetailGroups_tracksInclude).findViewById(R.id.includeEditUtil_addImageView).performClick();
        CreateTrackActivity post = follow(CreateTrackActivity.class).get();
        edit(post, R.id.activityCreateTrack_textInclude).setText("Ran 10k");
        // The second image slot is clicked and pick supplies one image, which the saved track's
        // single image confirms.
        post.findViewById(R.id.activityCreateTrack_2imageView).performClick();
        pick(post);
        post.findViewById(R.id.activityCreateTrack_sendButton).performClick();
        // Sending opens a dialog and the editor stays open behind it, while the track with its
        // text and one image is already on the service.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // the WeChat share dialog stays on the screen until the user confirms it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(post.isFinishing());
        TrackEntity track = group(groupId).getTracks().get(0);
        assertEquals("Ran 10k", track.getText());
        assertEquals(1, track.getImages().size());

        // Cycling through pause, stop, restart, start and resume is the detail screen being
        // returned to, after which its one track row appears.
        controller.pause().stop().restart().start().resume();
        LinearLayout tracks = detail.findViewById(R.id.activityDetailGroups_tracksLayout);
        waitUntil(() -> tracks.getChildCount() == 1);
        View row = tracks.getChildAt(0);
        assertEquals("Ran 10k", ((TextView) row.findViewById(R.id.utilTracksItem_trackTextView)).getText().toString());
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.utilTracksItem_imageLayout)).getChildCount());
        row.findViewById(R.id.utilTracksItem_likeImageView).performClick();
        // the rows are built again when the like comes back (a reload from the restart may come first)
        waitUntil(() -> "1".equals(((TextView) tracks.getChildAt(0)
                .findViewById(R.id.utilTracksItem_likeCountTextView)).getText().toString()));
        // The row is read again after the wait, because the row clicked before has been replaced.
        View liked = tracks.getChildAt(0);
        assertEquals(detail.getString(R.string.successfully_like), ShadowToast.getTextOfLatestToast());
        // A second like on a track already liked gives the your_are_clicked toast.
        liked.findViewById(R.id.utilTracksItem_likeImageView).performClick();
        assertEquals(detail.getString(R.string.your_are_clicked), ShadowToast.getTextOfLatestToast());

        liked.findViewById(R.id.utilTracksItem_commentImageView).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.customDialogCommentUtil_commentEditText)).setText("Nice pace");
        comment.findViewById(R.id.customDialogCommentUtil_confirmButton).performClick();
        waitUntil(() -> detail.getString(R.string.successfully_post).equals(ShadowToast.getTextOfLatestToast()));
        // the detail loads again after the comment: let that answer arrive
        long reloaded = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > reloaded);

        // The first row is fetched again after the reload; clicking it opens the track view
        // read-only, with the send button hidden and the one comment shown.
        tracks.getChildAt(0).performClick();
        DetailTrackActivity view = follow(DetailTrackActivity.class).get();
        assertEquals("Ran 10k", edit(view, R.id.activityCreateTrack_textInclude).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.activityCreateTrack_sendButton).getVisibility());
        LinearLayout comments = view.findViewById(R.id.activityCreateTrack_commentListLayout);
        assertEquals(1, comments.getChildCount());
        assertEquals("Nice pace", ((TextView) comments.getChildAt(0).findViewById(R.id.utilCommentItem_commentTextView)).getText().toString());
    }

    @Test
    public void traineeJoinsTrainersGroupAndViewsTheTrainer() throws Exception {
        // trainer() returns the trainer's phone, which forms the name "Trainer <phone>" checked on
        // the profile screen.
        String trainerPhone = trainer();
        String groupId = createGroup("Runners", "user");
        newProcess();
        trainee();
        GroupActivity groups = openGroups().get();
        // The trainee reaches the group from page 2 of the group screen.
        clickGroup(page(groups, 2), groupId);
        DetailGroupsActivity detail = follow(DetailGroupsActivity.class).get();
        View join = detail.findViewById(R.id.activityDetailGroups_sendButton);
        View addTrack = detail.findViewById(R.id.activityDetailGroups_tracksInclude).findViewById(R.id.includeEditUtil_addImageView);
        // Before joining, a non-member sees join and no add-track button; after joining, the two
        // swap.
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals(View.GONE, addTrack.getVisibility());

        join.performClick();
        View members = detail.findViewById(R.id.activityDetailGroups_membersListView);
        waitUntil(() -> members.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.successfully_join), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, join.getVisibility());
        assertEquals(View.VISIBLE, addTrack.getVisibility());
        // The group's members start empty, so the first one is the trainee who just joined.
        assertEquals(APIManager.getInstance().getUserid(), group(groupId).getMembers().get(0).getUser_id());

        // The profile area opens the detail screen of the group's trainer.
        detail.findViewById(R.id.activityDetailGroups_profileLayout).performClick();
        TrainerDetailActivity trainer = follow(TrainerDetailActivity.class).get();
        assertEquals("Trainer " + trainerPhone, ((TextView) trainer.findViewById(R.id.activityTrainerDetail_nameTextView)).getText().toString());
    }
}
