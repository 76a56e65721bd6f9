package com.ralvitra.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    private static final String TAG = ZipUtil.class.getSimpleName();

    public static void unzip(InputStream input, String destPath) throws IOException {
        long start = System.currentTimeMillis();

        File dir = new File(destPath);
        if (!dir.exists()) {
            boolean createResult = dir.mkdirs();
            Log.e(TAG, "create zip output folder[" + destPath + "]:" + createResult);
        }

        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(input);
            ZipEntry zipEntry;
            String szName;
            FileOutputStream fileOutputStream;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (szName.contains(File.separator)) {
                    new File(destPath + File.separator + szName.substring(0, szName.indexOf(File.separator))).mkdirs();
                }
                if (zipEntry.isDirectory()) {
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(destPath + File.separator + szName);
                    folder.mkdirs();
                } else {
                    szName = DataUtil.trimImageExtension(szName);
                    File file = new File(destPath + File.separator + szName);
                    // skip entries that would be written outside the target folder
                    if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        Log.e(TAG, "skip zip entry outside output folder:" + szName);
                        continue;
                    }
                    if (!file.createNewFile()) {
                        file.delete();
                        file.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, len);
                            fileOutputStream.flush();
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }

            long finish = System.currentTimeMillis();
            Log.i(TAG, "unzip consume time:" + (finish - start) + "ms");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file unzip failure:file not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "file unzip failure:file io exception");
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        }
    }

    public static void unzipFile(String filePath, String destPath) throws IOException {
        Log.i(TAG, "unzip file:" + filePath);
        InputStream inputStream = new FileInputStream(filePath);
        unzip(inputStream, destPath);
    }

}
