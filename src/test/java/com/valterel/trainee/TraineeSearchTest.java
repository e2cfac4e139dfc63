package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;

import com.valterel.R;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.models.TrainerEntity;

import org.junit.Test;

/** The home's trainer search, on a backend of its own that lists more trainers than one page holds. */
public class TraineeSearchTest extends TraineeTestCase {

    @Test
    public void searchResultsAreNotExtendedWithTheTabsNextPage() throws Exception {
        for (int i = 0; i < 15; i++) {
            addTrainer("master", 0, 0, "300");
        }
        String name = "Trainer " + addTrainer("master", 31.2310, 121.4740, "300");
        TraineeMainActivity activity = homeListingTrainers();
        ListView list = activity.findViewById(R.id.fragmentSortList_trainerListView);

        ((SearchView) activity.findViewById(R.id.activityGroups_trainerSearchView)).setQuery(name.substring(8), true);
        waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        // The only row, the last, is bound; a next page of the tab's list would arrive before /me.
        refreshMe();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, ((TrainerEntity) list.getAdapter().getItem(0)).getName());
    }
}
