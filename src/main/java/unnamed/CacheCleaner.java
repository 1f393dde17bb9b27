package unnamed;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Empties the image caches (memory and disk) once the cache folder is cleared.
 */
public final class CacheCleaner {
    private static final CacheCleaner INSTANCE = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearCaches();
        }
    }
}
