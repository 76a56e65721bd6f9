/*
 * Static helpers for files under the SDK directory on external storage and for app-private
 * internal files. fileExists also accepts a trimmed or ".png" variant of a name, and
 * openFileStream and readFileAsString build on it. loadBitmap first asks BitmapCache using folder
 * plus name. On a miss it decodes the file from the SD card, with a sample size chosen from the
 * file's length, and caches the result. saveStream writes a downloaded stream into the SDK
 * directory and reports progress to the request.
 */
package com.ralvitra.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ralvitra.sdk.request2.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils2 {
    private static final String TAG = FileUtils2.class.getSimpleName();

    /**
     * Counts a directory's entries, subdirectories included, and adds each subdirectory's own
     * count; when recursive is false, one is taken off per subdirectory. Example: two files plus
     * one folder holding three files give 3 + 3 = 6 when recursive and 3 + 3 - 1 = 5 otherwise. A
     * path that is not a directory, or cannot be listed, gives 0.
     */
    public static long countFiles(File file, boolean recursive) {
        long files;
        long length;

        length = 0;

        File[] subFiles = file.listFiles();

        if (subFiles == null) {
            length = 0;
        } else {

            files = subFiles.length;

            for (int index = 0; index < subFiles.length; ++index) {

                if (subFiles[index].isDirectory()) {
                    files += countFiles(subFiles[index], recursive);

                    if (recursive == false)
                        files -= 1;
                }
            }

            length = files;

        }

        return length;
    }

    /**
     * Returns null when the file cannot be opened or decoded, and the failure is only printed.
     * Decoding goes through the file descriptor using the options from createSampleOptions.
     */
    private static Bitmap decodeBitmap(File file) {

        Bitmap bitmap = null;

        // When the image file is larger than a certain size, we should load a
        // sampled image.
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, createSampleOptions(file.length()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Picks a downsampling factor from the file's byte size, not from the image dimensions. Under
     * 200 KB keeps full size; a 500 KB file, for example, gets inSampleSize 4, which decodes about
     * a quarter of the width and height. Files of 1 MB or more get 8.
     */
    private static BitmapFactory.Options createSampleOptions(long fileSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (fileSize < 200 * 1024) {
            options.inSampleSize = 1;
        } else if (fileSize < 300 * 1024) {
            options.inSampleSize = 2;
        } else if (fileSize < 800 * 1024) {
            options.inSampleSize = 4;
        } else if (fileSize < 1024 * 1024) {
            options.inSampleSize = 6;
        } else {
            options.inSampleSize = 8;
        }

        return options;
    }

    /**
     * Uses the resources of the context stored in SdkManager, so setContext must have run first.
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(SdkManager.getInstance().getContext().getResources(), bitmap);
    }

    /**
     * 写入一个流到SD卡的指定文件夹（应用程序目录）中
     *
     * @param contentLength
     * @param is
     * @param request
     * @throws IOException
     */
    public static void saveStream(long contentLength, InputStream is, BaseRequest request) throws IOException {
        // The target is sdkDir/fileName, or sdkDir/picType/fileName when the request carries a
        // picture type. That folder is created first, and if creation fails the method returns
        // without reading the stream.
        String absolutePath = SdkConstants.sdkDir + File.separator;

        if (request.getPicType() == null) {
            absolutePath = absolutePath + request.getFileName();
        } else {
            File fFile = new File(absolutePath + request.getPicType());

            if (!fFile.isDirectory()) {
                if (!fFile.mkdirs()) {
                    Log.i(TAG, "Create folder failed!" + request.getPicType());
                    return;
                }
            }
            absolutePath = absolutePath + request.getPicType() + File.separator + request.getFileName();
        }

        File target = new File(absolutePath);
        // An existing file at this path is truncated when it is opened.
        FileOutputStream fos = new FileOutputStream(target);
        boolean complete = false;
        try {
            byte[] buffer = new byte[512];
            long total = 0;
            int count = 0;
            int progress = 0;
            // An unknown length (-1) is replaced by 10000 so the percentage below has a nonzero
            // divisor; progress is then measured against that figure.
            if (contentLength == -1)
                contentLength = 10000;

            while ((count = is.read(buffer)) != -1) {
                if (request != null) {
                    total += count;

                    // 计算写入进度
                    int progress2 = (int) ((total / (float) contentLength) * 100);

                    // Reports only when progress has risen by more than 5 points since the last
                    // report. With contentLength 100000, after 6144 bytes progress2 is 6, and 6 -
                    // 0 > 5 fires onProgress(6); the next report waits for 12.
                    if ((progress2 - progress) > 5) {

                        progress = progress2;

                        request.onProgress(progress2);
                    }
                }

                fos.write(buffer, 0, count);
            }
            complete = true;
        } finally {
            fos.close();
            // A partial file would pass for a finished download later.
            if (!complete) {
                target.delete();
            }
        }
    }

    /**
     * Copies the stream one byte at a time into a file in the app's private internal storage, and
     * MODE_PRIVATE replaces any existing file of that name. The input stream is left open.
     */
    public static void writeInternalFile(String filename, InputStream stream) throws IOException {

        FileOutputStream fos = SdkManager.getInstance().getContext().openFileOutput(filename, Context.MODE_PRIVATE);

        try {
            int ch = stream.read();
            while (ch != -1) {
                fos.write(ch);
                ch = stream.read();
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Returns true when the SDK root directory already exists or was just created. Returns false
     * when external storage is not mounted or creation fails. mkdir creates only the last path
     * segment, so its parent must already exist.
     */
    public static boolean initSdkDirectory() {
        boolean result = false;
        if (!isSdCardMounted()) {
            Log.e(TAG, "sd卡不存在", true);
        } else {
            new File(SdkConstants.sdkDir);

            File f = new File(SdkConstants.sdkDir);

            if (!f.isDirectory()) {
                if (!f.mkdir()) {
                    Log.e(TAG, "创建sdk文件根目录失败", true);
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks up to three names in order and returns at the first that exists: the exact name under
     * sdkDir/folderName, then the name returned by DataUtil.trimImageExtension, then that trimmed
     * name plus ".png" when the original lacks ".png". A null fileName gives false, and mount
     * state is not checked here.
     */
    public static boolean fileExists(String folderName, String fileName) {
        boolean result = false;

        if (fileName == null) {
            return false;
        }

        String absolutePath = SdkConstants.sdkDir;

        if (folderName != null) {
            absolutePath += (File.separator + folderName);
        }

        if (new File(absolutePath, fileName).exists()) {
            return true;
        }

        String fileNameExceptExtension = DataUtil.trimImageExtension(fileName);

        if (new File(SdkConstants.sdkDir + File.separator + folderName, fileNameExceptExtension).exists()) {
            return true;
        }

        String png = ".png";
        if (!fileName.contains(png)) {
            fileNameExceptExtension = fileNameExceptExtension + png;

            if (new File(SdkConstants.sdkDir + File.separator + folderName, fileNameExceptExtension).exists()) {
                return true;
            }
        }

        return result;
    }

    /**
     * Unlike fileExists, this checks only the exact name; null comes back when storage is
     * unmounted or the file is absent.
     */
    public static File getFile(String folderName, String fileName) {
        File file = null;

        if (isSdCardMounted()) {
            File file2 = new File(SdkConstants.sdkDir + File.separator + folderName, fileName);
            if (file2.exists()) {
                file = file2;
            }
        }

        return file;
    }

    /**
     * 判断SD卡是否已挂载
     *
     * @return
     */
    public static boolean isSdCardMounted() {
        // Only the fully mounted state counts, so a read-only mount returns false.
        String storage = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();

        return state.equals(storage);
    }

    /**
     * 加载指定的SD卡上的文件
     *
     * @param directory
     * @param filename
     * @return
     */
    public static String readFileAsString(String directory, String filename) {

        // Null means storage is unmounted or fileExists found nothing; an empty string means
        // reading failed after that check passed.
        String res = null;
        if (isSdCardMounted() && fileExists(directory, filename)) {
            res = "";
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(SdkConstants.sdkDir + File.separator + directory
                        + File.separator + filename);
                // The buffer is sized by available() and filled by a single read, then decoded as
                // UTF-8.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                res = EncodingUtils.getString(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return res;

    }

    public static FileInputStream openFileStream(String folder, String filename) throws FileNotFoundException {
        // Returns null rather than throwing for unmounted storage or a missing file. Because
        // fileExists also accepts trimmed or ".png" names while the exact name is opened here,
        // FileNotFoundException can still be thrown.
        if (!isSdCardMounted() || !fileExists(folder, filename)) {
            return null;
        }

        return new FileInputStream(SdkConstants.sdkDir + File.separator + folder + File.separator + filename);
    }

    /**
     * A null bitmap from loadBitmap is still wrapped, so the returned drawable is never null.
     */
    public static Drawable loadDrawable(String folder, String name) {
        Bitmap bitmap = loadBitmap(folder, name);

        return toDrawable(bitmap);
    }

    public static Bitmap loadBitmap(String folder, String name) {
        if (name == null) {
            return null;
        }
        // The cache key joins folder and name with no separator, so "icons" and "a.png" give
        // "iconsa.png".
        Bitmap bitmap = BitmapCache.getInstance().get(folder + name);

        if (bitmap == null) {
            // 缓存中没有时从SD卡加载文件
            File file = FileUtils2.getFile(folder, name);

            if (file == null) {
                return null;
            }

            bitmap = decodeBitmap(file);

            // 加载成功则加入缓存
            if (bitmap != null)
                BitmapCache.getInstance().put(bitmap, folder + name);
        }

        return bitmap;
    }
}
