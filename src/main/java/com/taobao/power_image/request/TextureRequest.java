/*
 * Draws the loaded bitmap once into a new SurfaceTexture from the engine's TextureRegistry, so
 * Dart can show it by textureId. The texture entry outlives stop() and is released only by
 * dispose(). toMap() adds the textureId once onLoaded has created one.
 */
package com.taobao.power_image.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.Map;

import io.flutter.view.TextureRegistry;

/**
 * A request whose image is drawn into a texture of the engine's TextureRegistry.
 */
public class TextureRequest extends PowerImageRequest {

    private final TextureRegistry textureRegistry;

    private TextureRegistry.SurfaceTextureEntry entry;

    /**
     * Stays -1 until onLoaded runs, which keeps textureId out of toMap() for requests that never
     * loaded.
     */
    private long textureId = -1;

    public TextureRequest(Map<String, Object> params, TextureRegistry textureRegistry) {
        super(params);
        this.textureRegistry = textureRegistry;
    }

    @Override
    protected boolean onLoaded(Bitmap bitmap) {
        entry = textureRegistry.createSurfaceTexture();
        textureId = entry.id();
        SurfaceTexture surfaceTexture = entry.surfaceTexture();
        // Sizes the buffer to the bitmap, so a 3x2 bitmap fills a 3x2 texture when drawn at the
        // origin.
        surfaceTexture.setDefaultBufferSize(bitmap.getWidth(), bitmap.getHeight());
        Surface surface = new Surface(surfaceTexture);
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawBitmap(bitmap, 0, 0, null);
            surface.unlockCanvasAndPost(canvas);
        } finally {
            surface.release();
        }
        return true;
    }

    @Override
    public boolean dispose() {
        super.dispose();
        if (null != entry) {
            entry.release();
            entry = null;
        }
        return true;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        if (textureId >= 0) {
            map.put("textureId", textureId);
        }
        return map;
    }
}
