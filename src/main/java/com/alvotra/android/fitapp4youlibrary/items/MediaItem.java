/*
 * Base media record: three type constants name the recognised kinds, and the other fields hold the
 * preview, the resource and the video links, all stored and returned unchanged.
 */
package com.alvotra.android.fitapp4youlibrary.items;

import java.io.Serializable;

/**
 * An image or video (youtube, vimeo) shown in a gallery, pager or share. Superclass of EventItem.
 */
public class MediaItem implements Serializable {

    /**
     * Starts as "" rather than null, so calling equals on getType() does not throw for an item
     * whose type was never set; setType(null) undoes this.
     */
    private String mType = "";
    private String mPreview;
    private String mResource;
    private String mResourceCode;
    private String mYoutubeLink;
    private String mVideoLink;

    /**
     * Compare getType() with these constants using equals; any other string, including the initial
     * "", matches none of them.
     */
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_YOUTUBE = "youtube";
    public static final String TYPE_VIMEO = "vimeo";

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getPreview() {
        return mPreview;
    }

    public void setPreview(String preview) {
        this.mPreview = preview;
    }

    public String getResource() {
        return mResource;
    }

    public void setResource(String resource) {
        this.mResource = resource;
    }

    public String getResourceCode() {
        return mResourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.mResourceCode = resourceCode;
    }

    public String getYoutubeLink() {
        return mYoutubeLink;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.mYoutubeLink = youtubeLink;
    }

    public String getVideoLink() {
        return mVideoLink;
    }

    public void setVideoLink(String videoLink) {
        this.mVideoLink = videoLink;
    }
}
