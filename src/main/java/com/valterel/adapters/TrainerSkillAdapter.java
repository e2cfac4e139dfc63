/*
 * Shows skills as icon buttons with titles and lets the user pick one skill, or several when
 * multi-select is allowed. Selection lives in mSelectedSkills, and updateIconWithSkill derives
 * each button's selected flag and its normal or "_active" drawable from that list. So each visual
 * change follows from editing the list first. Tapped buttons are also kept in mSelectedSkillBtns
 * so single-select mode can clear the earlier pick. Each tap is reported to the listener with the
 * skill and its resulting state, and setSkills must supply the skill list before the adapter is
 * shown.
 */
package com.valterel.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.utils.ImageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrainerSkillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<Skill> mSkills;
    /**
     * Holds the buttons selected by tapping, added and removed alongside mSelectedSkills. Skills
     * passed to the constructor have no entry here.
     */
    private List<AppCompatButton> mSelectedSkillBtns;
    private List<Skill> mSelectedSkills;
    private SkillIconClickListener mOnItemClickListener;

    private boolean mAllowsMultiSelect;

    public interface SkillIconClickListener {
        void skillIconClicked(Skill selectedSkill, boolean selected);
    }

    /**
     * Returns the live internal list rather than a copy, so it reflects taps made after the call.
     */
    public List<Skill> getSelectedSkills() {
        return mSelectedSkills;
    }


    public TrainerSkillAdapter( Context context, boolean allowsMultiSelect, SkillIconClickListener itemListener ) {
        this( context,
                allowsMultiSelect,
                null,
                itemListener );
    }


    public TrainerSkillAdapter( Context context,
                                boolean allowsMultiSelect,
                                List<Skill> selectedSkills,
                                SkillIconClickListener itemListener ) {
        mContext = context;
        mOnItemClickListener = itemListener;
        mSelectedSkillBtns = new ArrayList<>();
        // Copies the given selection so taps never modify the caller's list, and null means
        // nothing is selected.
        mSelectedSkills = selectedSkills == null ? new ArrayList<Skill>() : new ArrayList<Skill>( selectedSkills );
        mAllowsMultiSelect = allowsMultiSelect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {


        View rootView = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.adapter_trainer_skill,
                        parent, false );
        return new VHItem( rootView );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        if( holder instanceof  VHItem ) {
            final VHItem vh = (VHItem) holder;
            final Skill skill = getSkill( position );

            vh.mTxtSkill.setText(SkillUtils.localizedName(skill));
            updateIconWithSkill( vh.mIconSkill, skill );

            vh.mIconSkill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // updateIconWithSkill right after this resets the flag from mSelectedSkills,
                    // which has not changed yet. The button's final state is therefore decided by
                    // the list update below.
                    vh.mIconSkill.setSelected( !vh.mIconSkill.isSelected() );
                    updateIconWithSkill( vh.mIconSkill, skill );

                    if( mAllowsMultiSelect ) {
                        // contains and remove rely on Skill equality, and in multi-select a tap
                        // toggles the skill in or out.
                        if( mSelectedSkills.contains( skill ) ) {
                            mSelectedSkills.remove( skill );
                            mSelectedSkillBtns.remove( vh.mIconSkill );
                        } else {
                            mSelectedSkills.add( skill );
                            mSelectedSkillBtns.add( vh.mIconSkill );
                        }
                    } else {
                        // In single-select mode, tapping the skill that is already selected
                        // changes nothing, so it stays selected and the listener receives true.
                        if( !mSelectedSkills.contains( skill ) ) {

                            // Walks the tapped buttons and their skills in step, unselecting and
                            // redrawing each before the lists are cleared.
                            Iterator<AppCompatButton> iterBtn = mSelectedSkillBtns.iterator();
                            Iterator<Skill> iterSkill = mSelectedSkills.iterator();

                            while( iterBtn.hasNext() && iterSkill.hasNext() ) {
                                AppCompatButton selectedBtn = iterBtn.next();
                                Skill selectedSkill = iterSkill.next();
                                selectedBtn.setSelected( false );
                                mSelectedSkills.remove( selectedSkill );

                                updateIconWithSkill( selectedBtn, selectedSkill );
                            }

                            mSelectedSkills.clear();
                            mSelectedSkillBtns.clear();

                            // Example: with A selected, tapping B leaves mSelectedSkills as [B]
                            // and mSelectedSkillBtns as B's button only.
                            mSelectedSkills.add( skill );
                            mSelectedSkillBtns.add( vh.mIconSkill );
                            // Rebinds every row, which also redraws a selection given to the
                            // constructor, whose buttons were never tapped and so are not listed.
                            notifyDataSetChanged();
                        }
                    }

                    // Redraws after the list update, so the button's selected flag now matches
                    // whether the skill is in mSelectedSkills. That flag is what the listener
                    // receives.
                    updateIconWithSkill( vh.mIconSkill, skill );

                    if( mOnItemClickListener != null ) {
                        mOnItemClickListener.skillIconClicked( skill, vh.mIconSkill.isSelected() );
                    }
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void updateIconWithSkill(AppCompatButton iconSkill, Skill skill) {
        String iconName = ImageHelper.normalizedDrawableNameFromFileName( skill.getIcon() );

        // The list decides selection, not the button's prior state, which keeps a recycled button
        // consistent with the skill now bound to it.
        iconSkill.setSelected( mSelectedSkills.contains( skill ) );
        if( iconSkill.isSelected() ) {
            iconName = String.format( "%s_active", iconName );
        }

        int drawableId = ImageHelper.drawableIdFromName( iconName );
        // A zero id clears the background, so a recycled button does not keep a previous skill's
        // image.
        if( drawableId == 0 ) {
            iconSkill.setBackgroundDrawable( null );
        } else {
            iconSkill.setBackgroundResource( drawableId );
        }
    }

    @Override
    public int getItemCount() {
        // Reads mSkills directly, so setSkills has to run before the RecyclerView asks for a
        // count.
        return mSkills.size();
    }

    public Skill getSkill( int pos ) {
        return  ( ( pos < mSkills.size() ) ?  mSkills.get( pos ) : null );
    }

    public void setSkills( List<Skill> skills ) {
        mSkills = skills;
        // Keeps the caller's list rather than copying it, and rebinds every row.
        this.notifyDataSetChanged();
    }

    // View Holders
    public static class VHItem extends RecyclerView.ViewHolder {

        private AppCompatButton mIconSkill;
        private TextView mTxtSkill;

        VHItem( View itemView ) {
            super( itemView );

            mIconSkill = (AppCompatButton) itemView.findViewById( R.id.adapter_trainer_skill_icon );
            mTxtSkill = (TextView) itemView.findViewById( R.id.adapter_trainer_skill_title );
        }
    }
}
