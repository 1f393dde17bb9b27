/*
 * Shows the device's MediaStore images in a three-column grid and hands the chosen paths back to
 * the caller. onCreate reads the extras, builds the done button, fills images and only then
 * attaches the adapter and decides on the empty tip. selectedImages is shared by the click
 * handler, the done label and the adapter's check marks. In single-pick mode the first tap ends
 * the screen at once.
 */
package com.dalritec.core.media.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseActivity;

import org.json.JSONArray;

import java.util.ArrayList;

import unnamed.FragmentConfig;

/**
 * 相册选图：列出 MediaStore 里的图片（新的在前），extras "SelectOnce"（点一张即返回）、
 * "SelectMaxCount"（最多几张）、"SelectedImages"（已选路径）；返回的 "SelectedImages" 是
 * 路径的 JSON 数组字符串。
 */
public class BaseClassPhotoActivity<P extends FragmentConfig> extends BaseActivity<P> {
    public final ArrayList<String> images = new ArrayList<>();
    /**
     * Replaced in onCreate by a copy of the incoming list, so toggling never changes the caller's
     * list.
     */
    public ArrayList<String> selectedImages = new ArrayList<>();
    public boolean selectOnce;
    public int selectMaxCount;
    public TextView doneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.class_photo_title);
        setContentView(R.layout.activity_class_photo);
        Intent intent = getIntent();
        selectOnce = intent.getBooleanExtra("SelectOnce", false);
        // Nine is used when the caller sends no limit.
        selectMaxCount = intent.getIntExtra("SelectMaxCount", 9);
        if (intent.getStringArrayListExtra("SelectedImages") != null) {
            selectedImages = new ArrayList<>(intent.getStringArrayListExtra("SelectedImages"));
        }

        // The toolbar is passed only for layout params; attachToRoot is false because setRightView
        // adds the view.
        doneView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_class_photo_done, getRootContainer().getToolbar(), false);
        doneView.setVisibility(selectOnce ? View.GONE : View.VISIBLE);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithImages(selectedImages);
            }
        });
        getRootContainer().setRightView(doneView);
        // Must come after doneView is assigned, since updateDone writes to it.
        updateDone();

        // Runs before the adapter and the empty-tip check, which both read images.
        loadImages();
        RecyclerView grid = findViewById(R.id.photo_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new PhotoAdapter());
        findViewById(R.id.empty_tip).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void loadImages() {
        images.clear();
        // Only the DATA column is asked for, so getString(0) below is the file path; a null cursor
        // leaves images empty and the empty tip shows.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    public final void onImageClick(String path) {
        if (selectOnce) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWithImages(one);
            return;
        }
        // A selected path is always removed, even at the limit; a new one is refused once the
        // count reaches selectMaxCount, e.g. with 9 of 9 chosen a tenth tap only shows the toast.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else if (selectedImages.size() >= selectMaxCount) {
            showToast(getString(R.string.class_photo_max, selectMaxCount));
            return;
        } else {
            selectedImages.add(path);
        }
        updateDone();
    }

    public final void updateDone() {
        doneView.setText(getString(R.string.class_photo_done, selectedImages.size(), selectMaxCount));
        // With nothing chosen the button is disabled, so it cannot return an empty list.
        doneView.setEnabled(!selectedImages.isEmpty());
    }

    public final void finishWithImages(ArrayList<String> paths) {
        Intent data = new Intent();
        // The caller gets a string such as ["/a.jpg","/b.jpg"], not a string list extra.
        data.putExtra("SelectedImages", new JSONArray(paths).toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Reads the activity's images and selectedImages directly, so it has no list of its own.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_photo, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final String path = images.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The first decode only reads the size; e.g. a 4000 x 3000 photo gives 4000 / 240 =
            // 16, while anything under 240 px, or a file that cannot be read, gives 0 or less and
            // is raised to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 240);
            options.inJustDecodeBounds = false;
            ((ImageView) holder.itemView.findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeFile(path, options));
            holder.itemView.findViewById(R.id.photo_check).setSelected(selectedImages.contains(path));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(path);
                    // Rebinds the tapped cell so its check mark follows the new selection.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
