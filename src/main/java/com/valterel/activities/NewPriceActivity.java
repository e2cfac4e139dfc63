/*
 * Lets a trainer set one price per skill and then uploads those prices. initUI adds a row per
 * skill with a name, an icon and a price field, prefilled from the certificate whose id matches
 * the skill id. When the next button is tapped, each certificate that has a URL is uploaded with
 * the price from the field tagged with its id. The activity then opens the trainer home screen and
 * finishes with result 9999.
 */
package com.valterel.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.managers.APIManager;
import com.valterel.models.Certificate;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.models.Trainer;
import com.valterel.utils.ImageHelper;
import com.valterel.views.ThemeColoredButton;

import java.util.ArrayList;
import java.util.List;

public class NewPriceActivity extends BaseActivity {
    /**
     * Container to which initUI adds one inflated row per skill.
     */
    LinearLayout addLL;
    @Bind(R.id.nextBtn)
    protected ThemeColoredButton nextBtn;
    /**
     * One price field per skill, in the order of trainer.getSkills(); a field gets the skill id as
     * its tag only when some certificate id matches that skill.
     */
    private EditText[] editTexts;
    private Trainer trainer;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);

        ButterKnife.bind(this);
        addLL = (LinearLayout) findViewById(R.id.addLL);

        trainer = APIManager.getInstance().getMeTrainer();

        initUI(trainer.getSkills());
        final Context self = this;

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Certificate> certificates = new ArrayList<>(trainer.getSkillCerts());
                Log.e("aAAAAAAAAA", certificates.size() + "");

                // Only certificates with a URL are uploaded. Each one gets the price typed in its
                // skill's row (200 when that row is empty) in all four price slots and "1" for
                // equipment and space. The list is a copy, because each upload adds to the
                // trainer's certificates.
                for (Certificate certificate : certificates) {
                    if (certificate.getUrl() != null) {
                        int price = 200;
                        for (EditText editText : editTexts) {
                            if (certificate.getId().equals(editText.getTag()) && editText.length() > 0) {
                                // The loop does not stop at the first match, so a later field with
                                // the same tag overrides an earlier one.
                                price = Integer.valueOf(editText.getText().toString());
                            }
                        }
                        certificate.setPrice_1(price);
                        certificate.setPrice_2(price);
                        certificate.setPrice_3(price);
                        certificate.setPrice_4(price);
                        certificate.setIs_equipment("1");
                        certificate.setIs_space("1");
                        // Both callbacks are empty, so the screen moves on without waiting for any
                        // upload to finish.
                        APIManager.getInstance().uploadPriceData(certificate.getSkill(), certificate, new APIManager.GenericCallback() {
                            @Override
                            public void success() {

                            }

                            @Override
                            public void error(Exception error) {

                            }
                        });
                    }
                }
                // If no current trainer is available, the screen stays open and no result is set.
                Trainer me = APIManager.getInstance().getMeTrainer();
                if (me != null) {
                    self.startActivity(new Intent(self, TrainerMainActivity.class));
                    setResult(9999);
                    finish();
                }
            }
        });
    }

    /**
     * Row i of the layout and editTexts[i] both follow the skill list's order. A field is
     * prefilled from getPrice_1 of the certificate whose id equals the skill id. The icon is the
     * drawable named after the skill icon file plus "_active", and an id of 0 means no such
     * drawable, so the icon is cleared.
     */
    private void initUI(List<Skill> skills) {
        editTexts = new EditText[skills.size()];
        String skillKeyName, skillIconKeyName;
        int idRes, i = 0;
        for (Skill skill : skills) {
            View additem = View.inflate(this, R.layout.item_skill_price, null);
            TextView tvName = (TextView) additem.findViewById(R.id.skill_name);
            ImageView skillIcon = (ImageView) additem.findViewById(R.id.skill_icon);
            editTexts[i] = (EditText) additem.findViewById(R.id.priceET);
            tvName.setText(SkillUtils.localizedName(skill));
            List<Certificate> certificates = trainer.getSkillCerts();
            for (Certificate certificate : certificates) {
                if (certificate.getId().equals(skill.getId())) {
                    editTexts[i].setText(Integer.toString(certificate.getPrice_1()));
                    editTexts[i].setTag(skill.getId());
                }
            }
            skillIconKeyName = ImageHelper.normalizedDrawableNameFromFileName(skill.getIcon());
            skillKeyName = String.format("%s_active", skillIconKeyName);
            idRes = ImageHelper.drawableIdFromName(skillKeyName);
            if (idRes == 0) {
                skillIcon.setImageDrawable(null);
            } else {
                skillIcon.setImageResource(idRes);
            }
            addLL.addView(additem);
            i++;
        }
    }
}
