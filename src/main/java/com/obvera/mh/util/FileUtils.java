/*
 * Builds app-private directory paths by type and prepares or writes single files. File failures
 * come back as false rather than as exceptions. getFilePath prefers external app storage, falls
 * back to internal storage and tries to create the directory before returning it.
 */
package com.obvera.mh.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * An existing app-private directory for the given type, ending with a separator.
     * 1 images, 2 sleep reports, 3 firmware, 4 downloads.
     */
    public static String getFilePath(Context context, int type) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the
        // internal-storage fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String name;
        switch (type) {
            case 1:
                name = "image";
                break;
            case 2:
                name = "report";
                break;
            case 3:
                name = "firmware";
                break;
            // Type 4 and any other number land in the download directory.
            default:
                name = "download";
                break;
        }
        File dir = new File(base, name);
        // The result of mkdirs is ignored; it is false both on failure and when the directory
        // already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Deletes the file if present, creates its parent directories and an empty file.
     */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = new File(filePath);
        // An old file that cannot be deleted makes the whole call fail instead of leaving stale
        // content behind.
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the content as UTF-8, appending or replacing.
     */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append false an existing file is truncated; try-with-resources closes the writer
        // even when write throws.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
