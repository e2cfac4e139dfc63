/*
 * Checks the trainer list's paging of 15 rows. Thirty-one trainers are placed at 0.001-degree
 * steps north of the trainee's fix. Binding the last row of a page is what asks for the next page,
 * and binding the same row again or the final row must not ask for more. The set of names then
 * shows that no trainer was listed twice.
 */
package com.valterel.trainee;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.valterel.R;
import com.valterel.managers.APIManager;
import com.valterel.models.TrainerEntity;

import org.junit.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The trainer list loads its pages of 15 as the last row comes into view. */
public class TrainerPagesTest extends TraineeTestCase {

    @Test
    public void theLastRowLoadsEachNextPageOnce() throws Exception {
        for (int i = 0; i < 31; i++) {
            String phone = newPhone();
            signUpTrainer(phone, "secret1");
            logIn(phone, "secret1");
            HashMap<String, String> map = new HashMap<>();
            map.put("level_type", "trainer");
            map.put("latitude", String.valueOf(31.2 + i * 0.001));
            map.put("longitude", "121.47");
            APIManager.getInstance().patchMeTrainer(map);
        }
        signUpTrainee();
        grantLocation();
        ListView list = startAsTrainee().findViewById(R.id.fragmentSortList_trainerListView);
        simulateLocation(31.2, 121.47);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        ListAdapter rows = list.getAdapter();

        // Binding row 14, the last of the first page, loads the second page (15 + 15 = 30).
        rows.getView(14, null, list);
        waitUntil(() -> rows.getCount() == 30);
        rows.getView(29, null, list);
        // Binding row 29 twice must load the third page once; its single trainer brings the count
        // to 31, not 32.
        rows.getView(29, null, list);
        waitUntil(() -> rows.getCount() == 31);
        rows.getView(30, null, list);
        // After row 30 is bound, refreshMe makes a round trip, after which any extra page would
        // already have been added.
        refreshMe();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((TrainerEntity) rows.getItem(i)).getName());
        }
        assertEquals(31, names.size());
        assertEquals(31, rows.getCount());
    }
}
