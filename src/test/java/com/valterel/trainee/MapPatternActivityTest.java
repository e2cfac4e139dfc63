/*
 * Robolectric test of the trainers' map, opened from the home toolbar's map item. It adds two
 * trainers, reads the map's markers and taps the second one. It then checks that the trainer card,
 * the action bar title and the map's last child view all show that trainer, and that tapping the
 * card opens that trainer's page.
 */
package com.valterel.trainee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.valterel.R;
import com.valterel.bookingpage.TrainerActivity;
import com.valterel.homepage.trainee.MapPatternActivity;
import com.valterel.homepage.trainee.TraineeMainActivity;
import com.valterel.models.TrainerEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;

/** The trainers' map from the home toolbar. */
public class MapPatternActivityTest extends TraineeTestCase {

    /**
     * Returns the map's private markers field through reflection. getDeclaredField throws
     * NoSuchFieldException if TencentMap has no such field, and the cast to a list is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static List<Marker> markersOf(TencentMap map) throws Exception {
        Field field = TencentMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    @Test
    public void markerTapShowsTheTrainerWhoseCardOpensTheTrainerPage() throws Exception {
        // The near trainer sits a few metres from 31.23, 121.47. The far one is about 0.07 degrees
        // further in each direction.
        String near = "Trainer " + addTrainer("master", 31.2310, 121.4740, "500");
        String far = "Trainer " + addTrainer("heartier", 31.30, 121.55, "200");
        TraineeMainActivity home = homeListingTrainers();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuTraineeMain_mapItem));
        // The intent the menu item started is used to build and set up the map screen in this
        // test.
        MapPatternActivity map = Robolectric.buildActivity(MapPatternActivity.class, startedScreen()).setup().get();

        View card = map.findViewById(R.id.activityMapPattern_trainerInclude);
        TextView name = card.findViewById(R.id.adapterTrainersList_nameTextView);
        // Before any marker is tapped, the card shows the near trainer.
        waitUntil(() -> near.equals(name.getText().toString()));
        MapView mapView = map.findViewById(R.id.activityMapPattern_trainersMapView);
        List<Marker> markers = markersOf(mapView.getMap());
        assertEquals(2, markers.size());

        // The second marker belongs to the far trainer. Tapping it moves the card, the title and
        // the map's label to that trainer.
        markers.get(1).performClick();
        assertEquals(far, name.getText().toString());
        assertEquals(far, map.getSupportActionBar().getTitle().toString());
        // The map view's last child is a TextView that carries the tapped trainer's name.
        assertEquals(far, ((TextView) mapView.getChildAt(mapView.getChildCount() - 1)).getText().toString());
        card.performClick();
        Intent trainerPage = startedScreen();
        assertEquals(TrainerActivity.class.getName(), trainerPage.getComponent().getClassName());
        // The trainer page gets the whole TrainerEntity under the key "trainer_id", not an id
        // string.
        assertEquals(far, ((TrainerEntity) trainerPage.getSerializableExtra("trainer_id")).getName());
    }
}
