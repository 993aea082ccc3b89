package app.blocker.core.util.storage;

import android.content.Context;

import java.io.File;

/**
 * Picks the folder used for rule export and as the file picker's start folder. Callers set
 * context before each call.
 */
public class StorageHelper {
    public static Context context;

    /**
     * Returns the first writable app storage folder with at least minFreeBytes usable, external
     * storage first; the internal files folder otherwise.
     */
    public static String getStoragePath(long minFreeBytes) {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && dir.canWrite() && dir.getUsableSpace() >= minFreeBytes) {
                return dir.getPath();
            }
        }
        return context.getFilesDir().getPath();
    }
}
