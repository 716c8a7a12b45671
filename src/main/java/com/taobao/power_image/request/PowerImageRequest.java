/*
 * Looks up an ImageSource in the shared SourceRegistry by imageType, loads src through it, and
 * lets a subclass's onLoaded hand the bitmap on. start() must run before toMap() can report a
 * size. Width and height are filled only when loading succeeded and onLoaded returned true. stop()
 * and dispose() drop the bitmap reference, and subclasses extend dispose() to free what onLoaded
 * made.
 */
package com.taobao.power_image.request;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import registry.ImageSource;
import registry.SourceRegistry;

/**
 * One image that Dart asked for: loaded through the source registered under its imageType.
 */
public abstract class PowerImageRequest {

    public final String requestId;

    protected final String imageType;

    protected final String src;

    /** The decoded image, until stop() or dispose() */
    protected Bitmap bitmap;

    private boolean loaded;

    private int width;

    private int height;

    /**
     * Reads the keys Dart sends. A missing key leaves its field null, and a null imageType later
     * makes start() find no source.
     */
    PowerImageRequest(Map<String, Object> params) {
        requestId = (String) params.get("uniqueKey");
        imageType = (String) params.get("imageType");
        src = (String) params.get("src");
    }

    /**
     * @return whether the image was loaded
     */
    public boolean start() {
        ImageSource source = SourceRegistry.getInstance().getSource(imageType);
        if (null == source) {
            return false;
        }
        try {
            bitmap = source.load(src);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A source gives null for data it cannot decode.
        if (null == bitmap) {
            return false;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        loaded = onLoaded(bitmap);
        return loaded;
    }

    /**
     * Hands the decoded image on; false when that fails.
     */
    protected boolean onLoaded(Bitmap bitmap) {
        return true;
    }

    public void stop() {
        bitmap = null;
    }

    public boolean dispose() {
        stop();
        return true;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uniqueKey", requestId);
        if (loaded) {
            map.put("width", width);
            map.put("height", height);
        }
        return map;
    }
}
