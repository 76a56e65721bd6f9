/*
 * Starts the system camera, gallery and crop screens for a profile picture and turns drawables
 * into bitmaps. Camera and crop output go to files in the image directory, exposed through a
 * FileProvider whose authority is the package name plus .fileprovider. sTempFilePath is shared
 * static state: the path of the last temp file made, so the photo can be found after the camera
 * returns.
 */
package com.obvera.mh.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Avatar picking (camera 5, gallery 6, crop 7 as request codes) and bitmaps from drawables.
 */
public class ImageUtils {

    // 最近一次拍照或裁剪保存的图片路径, 没有时为""
    public static String sTempFilePath = "";

    public static void selectPicFromCamera(Activity activity) {
        // The path is recorded before the camera starts because ACTION_IMAGE_CAPTURE with
        // EXTRA_OUTPUT writes the photo to that URI instead of returning it in the result.
        File file = getTempFile(activity, 1);
        Uri uri = getFileProviderUri(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs these grants to write into the content URI of an app-private file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 5);
    }

    public static void selectPicFromGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // A gallery pick writes no file; the chosen image's URI comes back in the result intent.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, 6);
    }

    public static Uri getFileProviderUri(Context context, File file) {
        // The authority must match the provider declared for this app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Square crop written to FileUtils.getFilePath(activity, 1) + "crop_photo".
     */
    public static void cropImage(Activity activity, Uri uri) {
        File out = new File(FileUtils.getFilePath(activity, 1), "crop_photo");
        Uri outUri = getFileProviderUri(activity, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data false the crop result is written to the output file, not returned as a
        // bitmap inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // ClipData carries the output URI so that the grant flags reach the crop app along with
        // it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 7);
    }

    /**
     * A new file in the directory of the given type; it becomes sTempFilePath.
     */
    public static File getTempFile(Context context, int type) {
        File file = new File(FileUtils.getFilePath(context, type), "temp_" + System.currentTimeMillis() + ".jpg");
        sTempFilePath = file.getAbsolutePath();
        return file;
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Draws any drawable (bitmap, shape or vector) into a new bitmap of its intrinsic size, at
     * least 1 x 1 pixel.
     */
    public static Bitmap getBitmapFromDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Drawables with no intrinsic size, such as plain colours, report -1; max(1, ...) keeps
        // createBitmap from failing on that.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
