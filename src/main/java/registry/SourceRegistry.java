/*
 * Process-wide singleton, created on the first getInstance(), that maps imageType names to image
 * sources.
 */
package registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The image sources by the name of the imageType they serve.
 */
public class SourceRegistry {

    private static class SingletonHolder {
        private static final SourceRegistry instance = new SourceRegistry();
    }

    /**
     * Thread-safe map; registering a name again replaces its source.
     */
    private final Map<String, ImageSource> sources = new ConcurrentHashMap<>();

    private SourceRegistry() {
    }

    public static SourceRegistry getInstance() {
        return SingletonHolder.instance;
    }

    public void register(ImageSource source, String name) {
        sources.put(name, source);
    }

    public ImageSource getSource(String name) {
        // ConcurrentHashMap.get throws on a null key, so a null name returns null here instead.
        return null == name ? null : sources.get(name);
    }
}
