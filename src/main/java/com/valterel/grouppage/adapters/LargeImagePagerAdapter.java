/*
 * Gives a ViewPager one full-size page per url. Each page is a new ImageView that Picasso fills,
 * scaled to fit inside the page while keeping its aspect ratio.
 */
package com.valterel.grouppage.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Full-size pages of the given image urls.
 */
public class LargeImagePagerAdapter extends PagerAdapter {

    private List<String> mUrls;
    private Context mContext;

    public LargeImagePagerAdapter(List<String> urls, Context context) {
        this.mUrls = urls;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int index) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(mContext).load(mUrls.get(index)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The ImageView itself is the key object the pager keeps. That is why isViewFromObject
        // compares by identity and destroyItem casts the object back to a View to remove it.
        return imageView;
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
