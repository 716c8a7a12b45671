/*
 * Registered in SourceRegistry; PowerImageRequest.start() calls load and catches its exceptions.
 */
package registry;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Loads the image that a request's src names; null when it cannot be decoded.
 */
public interface ImageSource {
    Bitmap load(String src) throws IOException;
}
