/*
 * Lists skills in rows that show each skill's name and active icon, plus whether a certificate for
 * it exists. A plus marker shows when none exists, and an uploaded marker and an edit icon show
 * when one does. Certificates are matched to skills by id, both in getView and in
 * allCertificatesUploaded. setSkillCerts replaces the certificate list that both of these read.
 */
package com.valterel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;
import com.valterel.models.Certificate;
import com.valterel.models.Skill;
import com.valterel.models.SkillUtils;
import com.valterel.utils.ImageHelper;

import io.realm.RealmList;

import java.util.List;

public class SkillCertAdapter extends ArrayAdapter<Skill> {

    private List<Certificate> mCerts;
    private List<Skill> mSkills;
    public SkillCertAdapter(Context context, List<Skill> skills, List<Certificate> certs) {
        super( context, 0, skills );
        mCerts = certs;
        mSkills = skills;
    }

    /**
     * Scans linearly and compares skill ids with equals, so distinct Skill objects with the same
     * id count as matched. An empty certificate list gives false.
     */
    private boolean hasSkillCertForSkill(Skill skill) {

        for (Certificate c : mCerts) {

            if (c.getSkill().getId().equals(skill.getId())) {
                return true;
            }

        }

        return false;
    }

    /**
     * True only when every skill has a matching certificate, so an empty skill list gives true.
     */
    public boolean allCertificatesUploaded() {

        for (Skill skill : mSkills) {

            if (!hasSkillCertForSkill(skill)) {
                return false;
            }

        }

        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Skill skill = getItem(position);

        // A recycled row may be passed in, so every visibility below is set on each call to clear
        // the state left by the previous skill.
        if( convertView == null ) {
            convertView = LayoutInflater.from( getContext() ).inflate( R.layout.item_skill_cert, parent, false );
        }

        TextView tvName = (TextView) convertView.findViewById( R.id.skill_name );
        ImageView skillIcon = (ImageView) convertView.findViewById( R.id.skill_icon );
        ImageView certEdit = (ImageView) convertView.findViewById( R.id.cert_edit );


        tvName.setText(SkillUtils.localizedName(skill));

        View certUploaded = convertView.findViewById(R.id.cert_uploaded);
        View certPlus = convertView.findViewById( R.id.cert_plus );
        boolean uploaded = hasSkillCertForSkill(skill);
        certPlus.setVisibility(!uploaded ? View.VISIBLE : View.GONE);
        certUploaded.setVisibility(uploaded ? View.VISIBLE : View.GONE);
        certEdit.setVisibility(uploaded ? View.VISIBLE : View.GONE);

        String iconName = ImageHelper.normalizedDrawableNameFromFileName( skill.getIcon() );
        int drawableId = ImageHelper.drawableIdFromName( String.format( "%s_active", iconName ) );
        // A zero id clears the icon, so a recycled row never keeps an older skill's image.
        if( drawableId == 0 ) {
            skillIcon.setImageDrawable( null );
        } else {
            skillIcon.setImageResource( drawableId );
        }

        return convertView;
    }

    /**
     * Replaces the list that matching reads, and rows and allCertificatesUploaded use it from
     * their next call.
     */
    public void setSkillCerts(RealmList<Certificate> skillCerts) {
        mCerts = skillCerts;
    }

}
