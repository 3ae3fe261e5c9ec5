/*
 * A replacement for the maker's own image picker (not served by any registry): a small working
 * picker that lets the user choose one image through the system's picker and hands its file path
 * back. A content:// image is copied into the app's cache dir, as the app reads the picture from
 * a file.
 */
package com.pelrotro.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrotro.imagepicker.model.Picker_Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class KDImagePicker {

    /** Kept for getImages, which reads the picked content through it. */
    private static Context appContext;
    private final Activity activity;
    private String imageTitle;

    private KDImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static KDImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new KDImagePicker(activity);
    }

    // The system's picker returns as soon as one image is chosen, shows no folder list of its own
    // and offers the camera where the device's picker does, so these settings need no more.
    public KDImagePicker returnAfterFirst(boolean returnAfterFirst) {
        return this;
    }

    public KDImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public KDImagePicker folderTitle(String folderTitle) {
        return this;
    }

    public KDImagePicker single() {
        return this;
    }

    public KDImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public KDImagePicker imageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
        return this;
    }

    /** Opens the system's picker for one image; the result comes to the activity's onActivityResult. */
    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (imageTitle != null) intent.putExtra(Intent.EXTRA_TITLE, imageTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked image of a picker result, as a file path; empty when nothing was picked. */
    public static List<Picker_Image> getImages(Intent data) {
        List<Picker_Image> images = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return images;
        if ("file".equals(uri.getScheme())) {
            images.add(new Picker_Image(uri.getPath()));
            return images;
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) return images;
            File copy = File.createTempFile("picked", ".img", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            images.add(new Picker_Image(copy.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return images;
    }
}
