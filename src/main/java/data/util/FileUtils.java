package data.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps a cache directory under a size limit.
 */
public class FileUtils {

    /**
     * When the files under dir add up to more than maxSize bytes, the oldest ones (by last
     * modified time) are deleted until the rest fit. Directories themselves are left in place.
     */
    public static void trimCache(File dir, long maxSize) {
        List<File> files = new ArrayList<>();
        collectFiles(dir, files);
        long total = 0;
        for (File file : files) total += file.length();
        if (total <= maxSize) return;
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxSize) break;
            long length = file.length();
            if (file.delete()) total -= length;
        }
    }

    private static void collectFiles(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collectFiles(child, files);
            else files.add(child);
        }
    }
}
