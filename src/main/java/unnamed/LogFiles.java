package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's log files: those in the log folder that ApiManager writes to, newest first. They are
 * read off the main thread; the callback may come on any thread.
 */
public final class LogFiles {

    public interface Callback {
        void onResult(List<Item> logFileItems);
    }

    public static final class Item {
        public final String name;
        public final String path;
        public final long modified;

        public Item(File file) {
            name = file.getName();
            path = file.getAbsolutePath();
            modified = file.lastModified();
        }
    }

    private LogFiles() {
    }

    /** The log folder, or null when ApiManager has none. */
    public static File getLogFolder() {
        ApiManager api = ApiManager.getInstance();
        if (api.provider == null || api.context == null) return null;
        String folder = api.provider.getLogFolder(api.context.getPackageName());
        if (TextUtils.isEmpty(folder)) return null;
        // The app names a path relative to its own storage.
        File dir = new File(folder);
        return dir.isAbsolute() ? dir : new File(api.context.getFilesDir(), folder);
    }

    public static void getLogFileItems(final Callback callback) {
        new Thread(() -> {
            List<Item> items = new ArrayList<>();
            File folder = getLogFolder();
            File[] files = folder == null ? null : folder.listFiles(File::isFile);
            if (files != null) {
                for (File file : Arrays.asList(files)) items.add(new Item(file));
                Collections.sort(items, (a, b) -> Long.compare(b.modified, a.modified));
            }
            callback.onResult(items);
        }, "LogFiles").start();
    }
}
