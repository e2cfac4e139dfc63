/*
 * Backs the price list with one row per skill of the new trainer entity: an icon and name, a price
 * field capped by level, a group-size spinner, and switch-controlled site and equipment fields.
 * The constructor copies the stored site, equipment, group-size and price lists into four String
 * arrays, one slot per skill, and fills defaults for missing entries. Every row widget writes its
 * changes straight back into these arrays through listeners, and the getters hand the same arrays
 * to the activity. Rows are recycled, so each getView call rebinds the values and replaces the
 * listeners for the current position.
 */
package com.valterel.profilepage;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class PriceAdapter extends BaseAdapter {

    private Context context;
    private TrainerEntity newTrainer;
    private Trainer oldTrainer;
    /**
     * Each array has getCount() slots indexed by skill position; they are the only store of edits,
     * since a recycled row loses its text when it shows another skill.
     */
    private String[] spaceArray, equipmentArray, totalUserArray, priceArray;

    public PriceAdapter(Context context, TrainerEntity newTrainer, Trainer oldTrainer) {
        this.context = context;
        this.newTrainer = newTrainer;
        this.oldTrainer = oldTrainer;
        // getCount() reads newTrainer, so the field must be set before this call sizes the arrays.
        initEditArray(newTrainer);
    }

    private void initEditArray(TrainerEntity newTrainer) {
        // site
        List<String> siteList = newTrainer.getSkills_site_name_list();
        // A null or empty list gives every slot the default; for site and equipment that is "",
        // which later leaves their switches off.
        boolean noSiteList = siteList == null || siteList.size() <= 0;
        spaceArray = new String[getCount()];
        if (noSiteList) {
            addEmptyText(spaceArray, "");
        } else {
            addEditText(spaceArray, siteList, "");
        }
        // equipment
        List<String> equipmentList = newTrainer.getSkills_equipment_name_list();
        boolean noEquipmentList = equipmentList == null || equipmentList.size() <= 0;
        equipmentArray = new String[getCount()];
        if (noEquipmentList) {
            addEmptyText(equipmentArray, "");
        } else {
            addEditText(equipmentArray, equipmentList, "");
        }
        // total user
        List<String> totalUserList = newTrainer.getSkills_total_user_list();
        boolean noTotalUserList = totalUserList == null || totalUserList.size() <= 0;
        totalUserArray = new String[getCount()];
        if (noTotalUserList) {
            // "1-4" is the first spinner choice, so a missing group size shows the smallest range.
            addEmptyText(totalUserArray, "1-4");
        } else {
            addEditText(totalUserArray, totalUserList, "1-4");
        }
        // price
        List<String> priceList = newTrainer.getPrice_list();
        boolean noPriceList = priceList == null || priceList.size() <= 0;
        priceArray = new String[getCount()];
        if (noPriceList) {
            // A missing price starts at "0", which hasEmptyPrice in the activity counts as not yet
            // entered.
            addEmptyText(priceArray, "0");
        } else {
            addEditText(priceArray, priceList, "0");
        }
    }

    /**
     * Copies list entries by index and fills positions past the end of the list with defaultText;
     * entries beyond getCount() are dropped. For example, with 3 skills and prices ["100"], the
     * array becomes ["100", "0", "0"].
     */
    private void addEditText(String[] arr, List<String> list, String defaultText) {
        for (int i = 0; i < getCount(); i++) {
            boolean noData = list.size() <= i;
            if (noData) {
                arr[i] = defaultText;
            } else {
                arr[i] = list.get(i);
            }
        }
    }

    private void addEmptyText(String[] arr, String defaultText) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] = defaultText;
        }
    }

    @Override
    public int getCount() {
        // The row count comes from newTrainer's skills, but getView reads oldTrainer's skills at
        // the same position, so that list must have at least as many entries, in the same order.
        return newTrainer.getSkills().size();
    }

    @Override
    public String getItem(int position) {
        return newTrainer.getSkills().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row looks up its views once and stores them in its tag; a reused row takes them
        // back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_price_list, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything below runs for new and recycled rows alike, and rebinds each widget to this
        // position's array slots.
        initSkill(holder, oldTrainer.getSkills().get(position));
        initPeopleSpinner(holder, position);
        initPriceEdit(holder, oldTrainer.getLevel_type(), position);
        initSwitch(holder, position);
        initSpaceEdit(holder, position);
        initEquipmentEdit(holder, position);
        return convertView;
    }

    private void initEquipmentEdit(ViewHolder holder, final int skillPosition) {
        // The previous watcher is removed before setText. Otherwise, filling in this position's
        // text would be written into the slot of the position the row showed before.
        holder.equipmentEdit.removeTextChangedListener((TextWatcher) holder.equipmentEdit.getTag());
        holder.equipmentEdit.setText(equipmentArray[skillPosition]);
        addTextChanged(equipmentArray, holder.equipmentEdit, skillPosition);
    }

    private void initSpaceEdit(final ViewHolder holder, final int skillPosition) {
        holder.spaceEdit.removeTextChangedListener((TextWatcher) holder.spaceEdit.getTag());
        holder.spaceEdit.setText(spaceArray[skillPosition]);
        addTextChanged(spaceArray, holder.spaceEdit, skillPosition);
    }

    /**
     * Each keystroke is copied into arr at this row's position, so the arrays always hold the
     * latest text without any save step. The watcher is kept as the field's tag, so that a
     * recycled row can remove it before it shows another position.
     */
    private void addTextChanged(final String[] arr, EditText edit, final int skillPosition) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                arr[skillPosition] = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edit.addTextChangedListener(watcher);
        edit.setTag(watcher);
    }

    private void initSwitch(final ViewHolder holder, final int skillPosition) {
        // The listeners are replaced before the initial setChecked calls below, so any change
        // those calls trigger acts on this position. Turning a switch off hides its field and
        // clears the slot, so a hidden field is sent as "".
        holder.spaceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.spaceEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.spaceEdit.setVisibility(View.GONE);
                    spaceArray[skillPosition] = "";
                }
            }
        });
        holder.equipmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.equipmentEdit.setVisibility(View.VISIBLE);
                } else {
                    holder.equipmentEdit.setVisibility(View.GONE);
                    equipmentArray[skillPosition] = "";
                }
            }
        });
        // The switch state is rebuilt from the array, not kept from the row, so a skill with site
        // text keeps its switch on after its row is recycled.
        boolean noSpace = spaceArray.length <= 0 || spaceArray[skillPosition] == null || spaceArray[skillPosition].isEmpty();
        if (noSpace) {
            holder.spaceSwitch.setChecked(false);
            holder.spaceEdit.setVisibility(View.GONE);
        } else {
            holder.spaceSwitch.setChecked(true);
            holder.spaceEdit.setVisibility(View.VISIBLE);
        }
        boolean noEquipment = equipmentArray.length <= 0 || equipmentArray[skillPosition] == null || equipmentArray[skillPosition].isEmpty();
        if (noEquipment) {
            holder.equipmentSwitch.setChecked(false);
            holder.equipmentEdit.setVisibility(View.GONE);
        } else {
            holder.equipmentSwitch.setChecked(true);
            holder.equipmentEdit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caps the stored price by level: trainer at most 9999, master at most 200, heartier and
     * unknown levels always 0. For example, a master with "350" stored is shown and kept as "200".
     * Text that is not a number, such as a cleared price, counts as 0.
     */
    private void initPriceEdit(ViewHolder holder, String levelType, final int skillPosition) {
        String price = priceArray[skillPosition];
        TrainerEntity.LevelType level = TrainerEntity.LevelType.getLevelType(levelType);
        switch (level) {
            case trainer:
                int trainerMaxPrice = 9999;
                // setRegion attaches the price watcher before setText below, so the text written
                // here also passes through afterTextChanged and is stored in priceArray.
                setRegion(holder.priceEdit, trainerMaxPrice, skillPosition);
                int trainerPrice = 0;
                try {
                    // Integer.valueOf also throws NumberFormatException for null, so a missing
                    // slot falls back to 0 as well.
                    trainerPrice = Integer.valueOf(price);
                } catch (NumberFormatException ex) {
                }
                boolean isOverTrainerPrice = trainerPrice > trainerMaxPrice;
                if (isOverTrainerPrice) {
                    holder.priceEdit.setText(String.valueOf(trainerMaxPrice));
                    priceArray[skillPosition] = String.valueOf(trainerMaxPrice);
                } else {
                    // Writing the parsed value back normalises the slot, for example "0120"
                    // becomes "120".
                    holder.priceEdit.setText(String.valueOf(trainerPrice));
                    priceArray[skillPosition] = String.valueOf(trainerPrice);
                }
                break;
            case master:
                int masterMaxPrice = 200;
                setRegion(holder.priceEdit, masterMaxPrice, skillPosition);
                int masterPrice = 0;
                try {
                    masterPrice = Integer.valueOf(price);
                } catch (NumberFormatException ex) {
                }
                boolean isOverMasterPrice = masterPrice > masterMaxPrice;
                if (isOverMasterPrice) {
                    holder.priceEdit.setText(String.valueOf(masterMaxPrice));
                    priceArray[skillPosition] = String.valueOf(masterMaxPrice);
                } else {
                    holder.priceEdit.setText(String.valueOf(masterPrice));
                    priceArray[skillPosition] = String.valueOf(masterPrice);
                }
                break;
            case heartier:
                int heartierFree = 0;
                // A cap of 0 means any typed value above 0 is reset to "0" by the watcher, with a
                // toast.
                setRegion(holder.priceEdit, heartierFree, skillPosition);
                holder.priceEdit.setText(String.valueOf(heartierFree));
                priceArray[skillPosition] = String.valueOf(heartierFree);
                break;
            default: // unknown
                int defaultPrice = 0;
                setRegion(holder.priceEdit, defaultPrice, skillPosition);
                holder.priceEdit.setText(String.valueOf(defaultPrice));
                priceArray[skillPosition] = String.valueOf(defaultPrice);
                break;
        }
    }

    /**
     * Wires the price field to priceArray with a ceiling of maxMark; a maxMark of -1 turns the
     * ceiling off.
     */
    private void setRegion(final EditText edit, final int maxMark, final int skillPosition) {
        // A recycled row still holds the watcher of the position it showed before.
        edit.removeTextChangedListener((TextWatcher) edit.getTag());
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start > 1) {
                    if (maxMark == -1) {
                        return;
                    }
                    int num = 0;
                    try {
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException ex) {
                    }
                    if (num > maxMark) {
                        String maxText = String.valueOf(maxMark);
                        edit.setText(maxText);
                        priceArray[skillPosition] = maxText;
                    } else if (num < 0) {
                        s = String.valueOf(0);
                    }
                    priceArray[skillPosition] = String.valueOf(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-null edit stores the raw text first; text above maxMark then shows a
                // toast and is replaced by the cap. With a cap of 200, typing "250" stores "250",
                // then setText("200") re-enters this method, which stores "200" and stops because
                // 200 is not above the cap.
                if (s != null && !s.equals("")) {
                    priceArray[skillPosition] = String.valueOf(s);
                    if (maxMark == -1) {
                        return;
                    }
                    int markVal = 0;
                    try {
                        // Text that is not a number parses as 0 here, so it is never capped and
                        // stays stored as typed.
                        markVal = Integer.parseInt(s.toString());
                    } catch (NumberFormatException ex) {
                    }

                    if (markVal > maxMark) {
                        Toast.makeText(context, context.getString(R.string.price_cannot_exceed) + maxMark, Toast.LENGTH_SHORT).show();
                        edit.setText(String.valueOf(maxMark));
                        priceArray[skillPosition] = String.valueOf(maxMark);
                    }

                }
            }
        };
        edit.addTextChangedListener(watcher);
        edit.setTag(watcher);
    }

    private void initSkill(ViewHolder holder, Skill skill) {
        // The "_active" variant of the skill's icon is used. A lookup result of 0 clears the
        // image, so a recycled row does not keep the previous skill's icon.
        String iconName = ImageHelper.normalizedDrawableNameFromFileName(skill.getIcon());
        int drawableId = ImageHelper.drawableIdFromName(String.format("%s_active", iconName));
        if (drawableId == 0) {
            holder.skillImage.setImageDrawable(null);
        } else {
            holder.skillImage.setImageResource(drawableId);
        }
        holder.skillText.setText(SkillUtils.localizedName(skill));
    }

    /**
     * The stored group size is matched against four fixed labels; anything else, including null,
     * selects "1-4".
     */
    private void initPeopleSpinner(ViewHolder holder, final int skillPosition) {
        final List<String> list = new ArrayList<>();
        list.add("1-4");
        list.add("5-10");
        list.add("11-15");
        list.add("15-20");
        String totalUserText = totalUserArray[skillPosition];
        if (list.contains(totalUserText)) {
            totalUserText = totalUserArray[skillPosition];
        } else {
            totalUserText = list.get(0);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.peopleSpinner.setAdapter(adapter);
        int index = list.indexOf(totalUserText);
        holder.peopleSpinner.setSelection(index);
        holder.peopleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each choice is stored as its label, such as "5-10", which is the form in which
                // the activity sends the array.
                totalUserArray[skillPosition] = list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks each widget up once per inflated row; getView keeps the holder in the row's tag.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.skillImage = (ImageView) convertView.findViewById(R.id.adapterPriceList_skillImageView);
        holder.skillText = (TextView) convertView.findViewById(R.id.adapterPriceList_skillTextView);
        holder.priceEdit = (EditText) convertView.findViewById(R.id.adapterPriceList_priceEditText);
        holder.peopleSpinner = (Spinner) convertView.findViewById(R.id.adapterPriceList_peopleSpinner);
        holder.spaceSwitch = (Switch) convertView.findViewById(R.id.adapterPriceList_siteSwitch);
        holder.equipmentSwitch = (Switch) convertView.findViewById(R.id.adapterPriceList_equipmentSwitch);
        holder.spaceEdit = (EditText) convertView.findViewById(R.id.adapterPriceList_siteEditText);
        holder.equipmentEdit = (EditText) convertView.findViewById(R.id.adapterPriceList_equipmentEditText);
    }

    /**
     * The getters return the live arrays, not copies, so later edits in the list still show
     * through them.
     */
    public String[] getSpaceArray() {
        return spaceArray;
    }

    public String[] getEquipmentArray() {
        return equipmentArray;
    }

    public String[] getTotalUserArray() {
        return totalUserArray;
    }

    public String[] getPriceArray() {
        return priceArray;
    }

    /**
     * Holds one row's widgets. The price, site and equipment fields also use their own tags to
     * keep their current TextWatcher.
     */
    private static class ViewHolder {
        ImageView skillImage;
        TextView skillText;
        EditText priceEdit, spaceEdit, equipmentEdit;
        Switch spaceSwitch, equipmentSwitch;
        Spinner peopleSpinner;
    }
}
