package com.valterel.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.valterel.application.FitiApplication;
import com.valterel.managers.PathUtils;

import java.util.Locale;

public class ImageHelper {

    /**
     * "skill_fat_loss.png" -> "skill_fat_loss": the extension dropped, lower-cased, and every
     * character outside [a-z0-9_] replaced by '_'.
     */
    public static String normalizedDrawableNameFromFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String name = dot >= 0 ? fileName.substring(0, dot) : fileName;
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * The R.drawable id of that name, 0 when there is none.
     */
    public static int drawableIdFromName(String name) {
        Context context = FitiApplication.getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The file path behind a picked Uri, as PathUtils gives it.
     */
    public static String getPath(Context context, Uri uri) {
        return PathUtils.getPath(context, uri);
    }

    /**
     * Loads url into target at width x height, cropped to fill it when centerCrop is set and fitted
     * inside otherwise. A resource id of 0 means no placeholder or error image.
     */
    public static void loadImage(Context context, String url, ImageView target, int width, int height,
                                 int placeholderResId, int errorResId, boolean centerCrop, Callback callback) {
        RequestCreator request = Picasso.with(context).load(url).resize(width, height);
        if (centerCrop) {
            request.centerCrop();
        } else {
            request.centerInside();
        }
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        }
        request.into(target, callback);
    }
}
