/*
 * One node of a category tree: each node carries name, type, description, icon name and icon
 * drawable, and its children are Category objects of the same shape.
 * RalvitraSDKListener.onDownloadProductCatalogInfo delivers the root.
 */
package com.ralvitra.sdk.domain;

import android.graphics.drawable.Drawable;

import java.util.List;

public class Category {

    /**
     * Child categories
     */
    private List<Category> children;
    /**
     * Description
     */
    private String desc;
    /**
     * Icon drawable
     */
    private Drawable iconDrawable;
    /**
     * Icon name
     */
    private String iconName;
    /**
     * Name
     */
    private String name;

    /**
     * Type
     */
    private String type;

    public List<Category> getChildren() {
        return children;
    }

    public String getDesc() {
        return desc;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getIconName() {
        return iconName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up here.
     * Children stay null until this is called.
     */
    public void setChildren(List<Category> children) {
        this.children = children;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
