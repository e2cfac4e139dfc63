/*
 * Supplies one page per banner to a ViewPager, inflating an image view for each page and loading
 * its picture from the banner's address. Tapping a page opens the event detail screen when the
 * banner has an event id, or else a link screen with the banner's link; when it has neither, the
 * tap does nothing. Each page is the inflated view itself, and destroyItem and isViewFromObject
 * rely on that.
 */
package com.valterel.grouppage.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valterel.R;
import com.valterel.grouppage.GroupPresenter;
import com.valterel.grouppage.activitiespage.DetailActivitiesActivity;
import com.valterel.grouppage.groupspage.DetailPresenter;
import com.valterel.homepage.trainee.BannerLinkDetail;
import com.valterel.models.ActivitiesEntity;
import com.valterel.models.GroupBannersEntity;
import com.valterel.utils.StringUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerImageAdapter extends PagerAdapter {

    private List<GroupBannersEntity> mBannerList;
    private Context mContext;
    /**
     * Extra key under which the banner's link is passed to BannerLinkDetail.
     */
    public static final String BUNDLE_STRING_LINK = "BUNDLE_STRING_LINK";

    public BannerImageAdapter(Context context, List<GroupBannersEntity> bannerList) {
        this.mBannerList = bannerList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_banner_image, container, false);

        ImageView iv = (ImageView) view.findViewById(R.id.adapterBannerImage_imageView);
        // Images without an http or https scheme are not requested, so the ImageView keeps the
        // layout's default content.
        if (mBannerList.get(index).getImage().contains("http://") || mBannerList.get(index).getImage().contains("https://")) {
            Picasso.with(mContext)
                    .load(mBannerList.get(index).getImage())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(iv);
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is looked up at tap time from the captured index, so it reflects the
                // list contents at that moment.
                GroupBannersEntity entity = mBannerList.get(index);
                //是否有event id
                if (!StringUtils.isEmpty(entity.getEvent_id())) {
                    // Only the id is filled in on the new entity, and DetailActivitiesActivity
                    // receives it together with the recommend page type.
                    ActivitiesEntity eventEntity = new ActivitiesEntity();
                    eventEntity.set_id(entity.getEvent_id());
                    mContext.startActivity(new Intent(mContext, DetailActivitiesActivity.class)
                            .putExtra(DetailPresenter.BundleType.SERIALIZABLE_EVENT_ENTITY.name(), eventEntity)
                            .putExtra(DetailPresenter.BundleType.STRING_PAGE_TYPE.name(), GroupPresenter.TabType.recommend.name())
                    );
                } else if (!StringUtils.isEmpty(entity.getLink())) {//是否有link
                    mContext.startActivity(new Intent(mContext, BannerLinkDetail.class)
                            .putExtra(BUNDLE_STRING_LINK, entity.getLink()));
                }

            }
        });

        // The page must be added to the container here. The same view is returned as the page key,
        // which matches the identity check in isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
