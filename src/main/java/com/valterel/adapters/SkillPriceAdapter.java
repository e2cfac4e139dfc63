/*
 * Shows one row per skill with its name, active icon and an editable price, and reads the edited
 * prices back. Each row view is built once per position and cached in mRowViews. Its EditText is
 * kept in editTexts at the same index and tagged with the skill id. getPriceList then walks these
 * fields in index order and merges positive entries into the shared price map.
 */
package com.valterel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkillPriceAdapter extends ArrayAdapter<Skill> {

    private Map<String, Integer> priceMAP;
    private List<Skill> mSkills;
    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * Indexed by list position but sized from the price map, so the map is expected to hold one
     * entry per skill, keyed by skill id.
     */
    private View[] mRowViews;
    private EditText[] editTexts;


    /**
     * Returns one string per index up to priceMAP.size(). When a row's field holds a value above
     * 0, that text is used and written back into priceMAP under the row's skill id. Otherwise,
     * including rows never shown (null field) and cleared fields, the stored price for
     * mSkills.get(i) is used.
     */
    public List<String> getPriceList() {
        List<String> newPriceList = new ArrayList<>();
        Log.e("price size", "" + priceMAP.size());

        int size = priceMAP.size();
        for (int i = 0; i < size; i++) {


            // Worked case: with map {a=100, b=200}, row 0 (tag a) showing "150" and row 1 never
            // shown, the result is ["150", "200"] and the map holds a=150.
            if (editTexts[i] != null && editTexts[i].length() > 0 && Integer.valueOf(editTexts[i].getText().toString().trim()) > 0) {
                newPriceList.add(editTexts[i].getText().toString());

                // The tag is the skill id set in getView, so this rewrites the price of the row's
                // own skill. getPriceMAP hands out this same map, so it reflects typed prices only
                // after getPriceList has run.
                priceMAP.remove(editTexts[i].getTag());
                priceMAP.put((String) editTexts[i].getTag(), Integer.valueOf(editTexts[i].getText().toString().trim()));

            } else {
                newPriceList.add(Integer.toString(priceMAP.get(mSkills.get(i).getId())));
            }

        }
        Log.e("newPriceList", "" + newPriceList.size());
        return newPriceList;
    }


    public Map<String, Integer> getPriceMAP() {
        return priceMAP;
    }


    public SkillPriceAdapter(Context context, List<Skill> skills, Map<String, Integer> prices) {
        super( context, 0, skills );
        this.priceMAP = prices;
        editTexts = new EditText[priceMAP.size()];
        mRowViews = new View[priceMAP.size()];
        mSkills = skills;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Skill skill = getItem(position);

        // The recycled convertView is ignored. Each position keeps its own view, so text typed
        // into its EditText survives scrolling and can later be read by getPriceList.
        if (mRowViews[position] == null) {

            LinearLayout v = new LinearLayout(mContext);
            v.addView(mInflater.inflate(R.layout.item_skill_price, parent, false));

            TextView tvName = (TextView) v.findViewById(R.id.skill_name);
            ImageView skillIcon = (ImageView) v.findViewById(R.id.skill_icon);
            editTexts[position] = (EditText) v.findViewById(R.id.priceET);
            tvName.setText(SkillUtils.localizedName(skill));
            // Fills the field from the map only once. Later redraws return the cached view and
            // leave the user's input untouched.
            editTexts[position].setText(Integer.toString(priceMAP.get(skill.getId())));
            editTexts[position].setTag(skill.getId());

            String iconName = ImageHelper.normalizedDrawableNameFromFileName(skill.getIcon());
            int drawableId = ImageHelper.drawableIdFromName(String.format("%s_active", iconName));
            if (drawableId == 0) {
                skillIcon.setImageDrawable(null);
            } else {
                skillIcon.setImageResource(drawableId);
            }

            mRowViews[position] = v;
        }

        return mRowViews[position];
    }


}
