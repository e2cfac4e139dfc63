/*
 * Lets a trainer set a price, a group size and optional site and equipment text for each skill,
 * then sends them to the server. onCreate first refreshes the signed-in user through APIManager,
 * and only on success builds the list. The list's PriceAdapter holds every edited value in four
 * arrays indexed by skill position. The Next button checks those prices, copies the arrays into a
 * new TrainerEntity for a patch request and then opens the trainer home screen.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;

import java.util.Arrays;
import java.util.List;

public class PriceActivity extends BaseActivity {

    private PriceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);
        // The list is built only after the refresh succeeds, so adapter stays null until then; on
        // failure a toast shows the error and the list stays empty.
        requestTrainerData();
    }

    private void requestTrainerData() {
        APIManager.getInstance().refreshMe(new APIManager.GenericCallback() {
            @Override
            public void success() {
                initPriceList();
            }

            @Override
            public void error(Exception error) {
                Toast.makeText(PriceActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports true when any price is null, empty or at most 0, so ["120", "0"] gives true.
     * Heartier trainers skip the check because PriceAdapter sets all their prices to 0.
     */
    private boolean hasEmptyPrice() {
        boolean hasEmpty = false;
        TrainerEntity entity = APIManager.getInstance().getTrainerEntity();
        List<String> priceList = Arrays.asList(adapter.getPriceArray());
        if (TrainerEntity.LevelType.valueOf(entity.getLevel_type()) != TrainerEntity.LevelType.heartier) {
            for (String s : priceList) {
                if (s == null || s.isEmpty() || Integer.valueOf(s) <= 0) {
                    hasEmpty = true;
                    break;
                }
            }
        }
        return hasEmpty;
    }

    private void initPriceList() {
        ListView listView = (ListView) findViewById(R.id.activityPrice_priceListView);
        RelativeLayout head = (RelativeLayout) View.inflate(this, R.layout.activity_price_head, null);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // the first list position but is not part of the adapter.
        listView.addHeaderView(head);
        TrainerEntity newTrainer = APIManager.getInstance().getTrainerEntity();
        DebugLog.createLog(APIManager.getInstance().getPlainGson().toJson(newTrainer));
        Trainer oldTrainer = APIManager.getInstance().getMeTrainer();
        // newTrainer supplies the row count and the stored values, while oldTrainer supplies the
        // skill icons, names and level that the rows display.
        adapter = new PriceAdapter(this, newTrainer, oldTrainer);
        listView.setAdapter(adapter);
    }

    public void onNextClicked(View v) {
        // Without a loaded price list there are no prices yet.
        if (adapter == null || hasEmptyPrice()) {
            Toast.makeText(getBaseContext(),
                    getString(R.string.please_enter_price), Toast.LENGTH_SHORT).show();
        } else {
            TrainerEntity newTrainer = new TrainerEntity(false);
            // Arrays.asList wraps each adapter array rather than copying it, so the lists hold
            // whatever the rows last wrote, including defaults such as "1-4" and "0".
            List<String> siteList = Arrays.asList(adapter.getSpaceArray());
            List<String> equipmentList = Arrays.asList(adapter.getEquipmentArray());
            List<String> totalUserList = Arrays.asList(adapter.getTotalUserArray());
            List<String> priceList = Arrays.asList(adapter.getPriceArray());
            newTrainer.setSkills_site_name_list(siteList);
            newTrainer.setSkills_equipment_name_list(equipmentList);
            newTrainer.setSkills_total_user_list(totalUserList);
            newTrainer.setPrice_list(priceList);
            // No callback is given, and the screen switches right after this call returns, with no
            // check that the update succeeded.
            APIManager.getInstance().patchUpdateTrainer(newTrainer, null, null);
            if (newTrainer != null) {
                startActivity(new Intent(this, TrainerMainActivity.class));
                // The caller receives result code 9999 once this screen finishes.
                setResult(9999);
                finish();
            }
        }
    }
}
