/*
 * Keeps one process-wide product category tree built from a catalog zip in the SDK directory. init
 * stores the product name that the zip, its entries in the products folder and <name>.json all
 * share. It then calls RequestFacade.postCatalogMd5 if the zip exists, or postCatalogZip if it
 * does not. ensureCatalog unzips and reloads only when the cache check fails, so with a valid
 * cache the tree keeps whatever an earlier load built. Every path needs init to have set baseName
 * first; before that, file names are built from "null".
 */
package com.ralvitra.sdk.util;

import android.graphics.drawable.Drawable;

import com.ralvitra.sdk.domain.Category;
import com.ralvitra.sdk.manager.RequestFacade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog {

    private static final String logTag = ProductCatalog.class.getSimpleName();

    private static ProductCatalog instance = new ProductCatalog();

    /**
     * Static and shared by the singleton; every file name this class uses is built from it.
     */
    private static String baseName;

    private Category category = new Category();

    public static ProductCatalog getInstance() {
        return instance;
    }

    private String zipFileName() {
        return baseName + ".zip";
    }

    /**
     * Clears the old children first, so a parse that fails before any child is added leaves
     * children null instead of stale entries.
     */
    private void loadCatalog() {
        if (category.getChildren() != null) {
            category.getChildren().clear();
            category.setChildren(null);
        }

        if (FileUtils2.fileExists("products", baseName + ".json")) {
            String config = FileUtils2.readFileAsString("products",
                    baseName + ".json");
            if (config != null) {
                try {
                    JSONObject data = new JSONObject(config);
                    JSONArray dataArray = data.getJSONArray("data");
                    // Only the first element of data is read, and its children array becomes the
                    // root's direct children.
                    JSONObject categories = dataArray.getJSONObject(0);

                    parseCategory(categories.getJSONArray("children"), category);
                } catch (JSONException e) {
                    Log.e(logTag, e.getMessage());
                }
            }
        } else {
            Log.e(logTag, "Product catalog file not exist.");
        }
    }

    /**
     * The cache counts as valid only when three things hold: the zip opens, its entry count is no
     * more than the count FileUtils2.countFiles reports for the products folder, and
     * products/<name>.json exists. A missing, unreadable or mismatched zip gives false.
     */
    private boolean isCacheValid() {
        boolean result = false;

        // 压缩包、文件夹、配置文件的校验
        String zipFile = zipFileName();
        String configFile = baseName + ".json";
        File file = new File(SdkConstants.sdkDir + File.separator + zipFile);
        if (file.exists()) {
            ZipFile zf = null;
            try {
                try {
                    zf = new ZipFile(file);

                    long fileNum = zf.size();
                    long dirNum = FileUtils2.countFiles(new File(SdkConstants.sdkDir + File.separator + "products"), true);
                    File pic = new File(SdkConstants.sdkDir + File.separator + "products" + File.separator + configFile);
                    if (fileNum <= dirNum && pic.exists()) {
                        return true;
                    }
                } catch (ZipException e) {
                    Log.e(logTag, "zip文件已损坏，或不是zip文件");
                } catch (IOException e) {
                    Log.e(logTag, "读取zip文件出错");
                }
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached both on a count mismatch and after a zip error.
            Log.e(logTag, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
        }

        return result;
    }

    /**
     * An object fills in the given category's fields: "model" goes to type, and "icon" also loads
     * the drawable. An array creates one new child per element and appends it, creating the list
     * the first time it is needed. An object's own "children" key is not read, so a deeper level
     * only appears when an array sits directly inside an array. Null arguments are ignored.
     */
    public void parseCategory(Object json, Category category) throws JSONException {
        if (json != null && category != null) {
            if (json instanceof JSONObject) {
                JSONObject categoryObject = (JSONObject) json;

                if (categoryObject.has("desc")) {
                    category.setDesc(categoryObject.getString("desc"));
                }
                if (categoryObject.has("model")) {
                    category.setType(categoryObject.getString("model"));
                }
                if (categoryObject.has("icon")) {
                    category.setIconName(categoryObject.getString("icon"));
                    category.setIconDrawable(loadIcon(categoryObject.getString("icon")));
                }
                if (categoryObject.has("name")) {
                    category.setName(categoryObject.getString("name"));
                }
            } else if (json instanceof JSONArray) {
                JSONArray array = (JSONArray) json;

                for (int i = 0; i < array.length(); i++) {
                    Category subCategory = new Category();
                    parseCategory(array.get(i), subCategory);

                    if (category.getChildren() == null) {
                        category.setChildren(new ArrayList<Category>());
                    }
                    category.getChildren().add(subCategory);
                }
            }
        }
    }

    public void init(String productName) {
        baseName = productName;

        if (FileUtils2.fileExists("", zipFileName())) {
            RequestFacade.postCatalogMd5(baseName);
        } else {
            RequestFacade.postCatalogZip(baseName);
        }
    }

    /**
     * Looks in products/images. A null name or a missing file gives null, and
     * Drawable.createFromPath also returns null when the file cannot be decoded.
     */
    public Drawable loadIcon(String iconName) {
        Drawable icon = null;

        if (iconName != null) {
            File iconFile = FileUtils2.getFile("products" + File.separator + "images", iconName);
            if (iconFile != null) {
                icon = Drawable.createFromPath(iconFile.toString());
            }
        }

        return icon;
    }

    public void ensureCatalog() {
        if (!isCacheValid()) {
            unzipAndLoad();
        }
    }

    /**
     * An unzip IOException is only printed; loadCatalog still runs on whatever files the folder
     * already holds.
     */
    public void unzipAndLoad() {
        String zipfile = SdkConstants.sdkDir + File.separator + zipFileName();
        try {
            ZipUtil.unzipFile(zipfile, SdkConstants.sdkDir + File.separator + "products");
        } catch (IOException e) {
            e.printStackTrace();
        }

        loadCatalog();
    }

    public Category getCategory() {
        return category;
    }
}
