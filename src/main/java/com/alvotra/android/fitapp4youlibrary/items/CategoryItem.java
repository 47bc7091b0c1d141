/*
 * Serializable holder for one category, with plain getters and setters and no validation.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * A schedule category; image is the full URL of its icon.
 */
public class CategoryItem implements Serializable {

    private int mId;
    /**
     * The owning gym's id as an int; like mId, it reads 0 until set.
     */
    private int mGymId;
    private String mName;
    /**
     * Kept as the string given to setImage; nothing here builds or checks the URL.
     */
    private String mImage;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getGymId() {
        return mGymId;
    }

    public void setGymId(int gymId) {
        this.mGymId = gymId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }
}
