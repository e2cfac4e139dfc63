/*
 * Edits the trainer's bio. The text field starts with the cached trainer's bio. The next button
 * saves non-empty text as the "bio" patch and opens the education step with request code 9999. A
 * 9999 result coming back from that chain is passed up, and this screen closes.
 */
package com.valterel.profilepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Trainer;
import com.valterel.utils.ViewUtils;
import com.valterel.views.ThemeColoredButton;

import java.util.HashMap;

public class TrainerEditSummaryActivity extends BaseActivity {
    @Bind(R.id.nextBtn)protected ThemeColoredButton nextBtn;
    @Bind(R.id.bio_txt)protected EditText bioTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_summary);
        ButterKnife.bind(this);

        Trainer me = APIManager.getInstance().getMeTrainer();
        bioTxt.setText(me.getBio());
        // Places the cursor after the prefilled text, so typing adds to the end of it.
        ViewUtils.moveCursorToEnd(bioTxt);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bio = bioTxt.getText().toString();

                // Only an exactly empty bio is rejected. Text that is only spaces passes.
                if (bio.isEmpty())
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.please_enter_your_summary)
                            , Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(TrainerEditSummaryActivity.this, TrainerEditEducationActivity.class);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("bio", bio);
                // The patch is issued and the next screen opens without waiting for the patch's
                // result.
                APIManager.getInstance().patchMeTrainer(params);

                startActivityForResult(intent, 9999);
            }
        });

        // The home button shows only when the trainer's status is 1.
        setShowHome(me.getStatus() == 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must be 9999, the request code used above.
        if (requestCode == 9999 && resultCode == 9999)
        {
            setResult(9999);
            finish();
        }
    }
}
