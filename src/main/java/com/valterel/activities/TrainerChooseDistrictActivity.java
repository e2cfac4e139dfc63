/*
 * Shows the district layout with a next button that opens VideoActivity. This screen stays on the
 * back stack beneath it.
 */
package com.valterel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;

public class TrainerChooseDistrictActivity extends BaseActivity {
    @Bind(R.id.nextBtn) protected Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);

        ButterKnife.bind(this);

        APIManager.getInstance().getMeTrainer();
        final Context self = this;

        this.nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Started with startActivity rather than for a result, so a 9999 result set by
              // VideoActivity is not delivered to this screen.
              self.startActivity(new Intent(self, VideoActivity.class));
            }
        });
    }
}
