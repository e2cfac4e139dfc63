/*
 * Collects trainer photos into 30 slots. Tapping a slot hands its index to the presenter's
 * selectMyImage, and the request code of each returning result is treated as the slot index. A
 * picked image with a data URI goes to a square crop, and the cropped bitmap is uploaded for that
 * slot. For a multi-item pick, clipData and multipleIndex walk the items, and each finished crop
 * starts the next item's crop at the next slot. Leaving needs totalPhotoCount to reach 30; the
 * next screen is chosen by the trainer's level type.
 */
package com.valterel.profilepage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.grouppage.groupspage.CreatePresenter;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.models.Trainer;
import com.valterel.models.TrainerEntity;
import com.valterel.utils.DebugLog;
import com.valterel.utils.ImageHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrainerPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used here only for selectMyImage and uriToBitmap.
     */
    private CreatePresenter mCreatePresenter = new CreatePresenter(null);
    /**
     * Items of the last multi-item pick still to be cropped. multipleIndex points at the next one
     * to read. Both go back to null and 0 when the walk ends.
     */
    private ClipData clipData;
    private int multipleIndex;
    /**
     * Number of slots counted as filled. It starts at the number of stored photo URLs and grows in
     * showImage.
     */
    private int totalPhotoCount;
    /**
     * Used both as the number of slots built and as the number of photos needed to go on.
     */
    private int MIN_PHOTOS_COUNT = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_photo);

        // Stored photo URLs fill the leading slots.
        List<String> images = APIManager.getInstance().getTrainerEntity().getMy_photos();
        initImages(images, R.id.activityTrainerPhoto_imageLayout);
        Toast.makeText(getBaseContext(),
                getString(R.string.please_least_select_30_photos)
                , Toast.LENGTH_LONG).show();

        Trainer me = APIManager.getInstance().getMeTrainer();
        setShowHome(me.getStatus() == 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999 && resultCode == 9999)
        {
            setResult(9999);
            finish();
        } else if (resultCode == Activity.RESULT_OK && data != null) {

            // A "data" bitmap is a finished crop, because crops ask for return-data. It shows once
            // its upload is saved. The next clip item then goes to the following slot,
            // requestCode + 1.
            Bitmap bmap = data.getParcelableExtra("data");
            if (bmap != null) {
                uploadImage(bmap, requestCode);
                handleMultipleImage(clipData, requestCode + 1);

            } else {
                handleSingleImage(data, requestCode);
                // A fresh pick replaces anything left from an earlier pick whose crop was
                // cancelled. Its clip data (there when it returned several items) is kept for the
                // later crop results, from its first item on.
                clipData = data.getClipData();
                multipleIndex = 0;
                handleMultipleImage(clipData, requestCode);
            }
        }
    }

    /**
     * Writes the bitmap to a temp file and uploads it as slot selectIndex. The slot shows the
     * bitmap only after the upload succeeded; a failure is told to the user.
     */
    private void uploadImage(final Bitmap bitmap, final int selectIndex) {
        File imageFile = PathUtils.writeBitmapToTempFile(this, bitmap);
        List<File> fileList = new ArrayList<>();
        fileList.add(imageFile);
        // selectIndex is passed to the upload as the slot number.
        APIManager.getInstance().postUploadTrainerPhoto(selectIndex, fileList, new APIManager.GenericCallback() {
            @Override
            public void success() {
                DebugLog.createLog();
                showImage(selectIndex, bitmap);
            }

            @Override
            public void error(Exception error) {
                DebugLog.createLog();
                Toast.makeText(TrainerPhotoActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts only when the intent carries a data URI. The square crop size is the shorter side of
     * the decoded bitmap: 3000x2000 gives 2000x2000. The crop is started with selectIndex as its
     * request code, so its result lands in the same slot. The bitmap is expected to be non-null.
     */
    private void handleSingleImage(final Intent data, int selectIndex) {
        if (data.getData() != null) {
            final Bitmap bitmap = mCreatePresenter.uriToBitmap(this, data);
            int bitmapSize;

            if (bitmap.getHeight() > bitmap.getWidth())
                bitmapSize = bitmap.getWidth();
            else
                bitmapSize = bitmap.getHeight();

            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            // The crop gets a file URI built from the path that ImageHelper resolves for the
            // picked URI.
            intent.setDataAndType(Uri.fromFile(new File(ImageHelper.getPath(getBaseContext(),
                    data.getData()))), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", bitmapSize);
            intent.putExtra("outputY", bitmapSize);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, selectIndex);
        }
    }

    /**
     * The walk ends once the slot index reaches 30, so extra items are dropped. Five items picked
     * from slot 27 fill only slots 27, 28 and 29.
     */
    private void handleMultipleImage(ClipData clipData, int selectIndex) {
        if (clipData != null && selectIndex < MIN_PHOTOS_COUNT) {
            // Every item has been used, so the walk state is reset.
            if (multipleIndex >= clipData.getItemCount()) {
                multipleIndex = 0;
                this.clipData = null;
                return;
            }
            Uri uri = clipData.getItemAt(multipleIndex).getUri();
            DebugLog.createLog("selectIndex: " + selectIndex);
            multipleIndex++;
            // An item with no URI starts no crop, so no result arrives to carry the walk on until
            // a new pick resets it.
            if (uri != null)
                handleSingleImage(new Intent().setData(uri), selectIndex);

        } else {
            multipleIndex = 0;
            this.clipData = null;
        }
    }

    /**
     * Shows the bitmap in slot index, adds one to totalPhotoCount unless the slot already showed a
     * photo (its number is shown), and reveals the next slot. index must be below 30.
     */
    private void showImage(int index, Bitmap bitmap) {
        LinearLayout itemsContainer = (LinearLayout) findViewById(R.id.activityTrainerPhoto_imageLayout);
        ImageView photoImage = (ImageView) itemsContainer.getChildAt(index).findViewById(R.id.utilTrainerPhotoItem_photoImageView);
        TextView tv = (TextView) itemsContainer.getChildAt(index).findViewById(R.id.utilTrainerPhotoItem_indexTextView);
        // A visible index label means the slot already held a photo. Replacing that photo does not
        // raise the count.
        if (tv.getVisibility() != View.VISIBLE)
            this.totalPhotoCount++;
        tv.setText(String.valueOf(index + 1));
        itemsContainer.getChildAt(index).findViewById(R.id.utilTrainerPhotoItem_indexTextView).setVisibility(View.VISIBLE);
        photoImage.setImageBitmap(bitmap);
        photoImage.setVisibility(View.VISIBLE);

        // display next ImageView
        if (index + 1 < MIN_PHOTOS_COUNT) {
            // This is skipped for the last slot, 29, because it has no next slot.
            photoImage = (ImageView) itemsContainer.getChildAt(index + 1).findViewById(R.id.utilTrainerPhotoItem_photoImageView);
            photoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs 30 counted photos. valueOf throws for a level type string that is not a LevelType
     * name. "trainer" goes to the certificates screen, and any other level goes to pricing.
     */
    public void onNextClicked(View v) {
        if (totalPhotoCount < MIN_PHOTOS_COUNT) {
            Toast.makeText(getBaseContext(),
                    getString(R.string.please_least_select_30_photos)
                    , Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent;
        TrainerEntity oldTrainer = APIManager.getInstance().getTrainerEntity();
        TrainerEntity.LevelType level = TrainerEntity.LevelType.valueOf(oldTrainer.getLevel_type());
        switch (level) {

            case trainer:
                intent = new Intent(this, TrainerCertsActivity.class);
                break;
            default:
                intent = new Intent(this, PriceActivity.class);
                break;
        }
        // Started with code 9999, so a 9999 result from the following steps closes this screen
        // too.
        startActivityForResult(intent, 9999);
    }

    private void initImages(List<String> images, int resId) {
        RelativeLayout rowLayout;
        ImageView image;
        LinearLayout itemsContainer;
        itemsContainer = (LinearLayout) findViewById(resId);
        itemsContainer.removeAllViews();
        this.totalPhotoCount = images.size();

        for (int i = 0; i < MIN_PHOTOS_COUNT; i++) {
            rowLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.util_trainer_photo_item, null);
            image = (ImageView) rowLayout.findViewById(R.id.utilTrainerPhotoItem_photoImageView);
            image.setOnClickListener(this);
            image.setTag(i);

            if (images.size() > i && images.get(i).contains("http://")) {
                // NO_CACHE makes Picasso skip its memory cache for these images.
                Picasso.with(this).load(images.get(i)).memoryPolicy(MemoryPolicy.NO_CACHE).into(image);
                TextView tv = (TextView) rowLayout.findViewById(R.id.utilTrainerPhotoItem_indexTextView);
                tv.setText(String.valueOf(i + 1));
                rowLayout.findViewById(R.id.utilTrainerPhotoItem_indexTextView).setVisibility(View.VISIBLE);
            }
            // With 5 stored photos, slots 0 to 5 stay visible (slot 5 as the next empty one) and
            // slots 6 to 29 are hidden. With none, only slot 0 shows.
            if (i > images.size())
                image.setVisibility(View.GONE);
            if (i == 0)
                image.setVisibility(View.VISIBLE);

            itemsContainer.addView(rowLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer slot index set in initImages.
        int index = (int) v.getTag();
        mCreatePresenter.selectMyImage(this, index);
    }
}
