package cn.bmob.v3.datatype;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

/**
 * Stand-in for the Bmob SDK (not served): a file column. The stored file is {@code url} read as a
 * path under the LocalStore folder; download copies it to the cache dir's bmob/ folder.
 */
public class BmobFile implements Serializable {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public void download(final DownloadFileListener listener) {
        BmobException error = null;
        File dest = null;
        try {
            File src = new File(LocalStore.dir(), url);
            dest = new File(new File(Bmob.getApplicationContext().getCacheDir(), "bmob"), filename);
            dest.getParentFile().mkdirs();
            long total = src.length(), done = 0, start = System.currentTimeMillis();
            int last = -1;
            // The copy runs on the calling thread, and only the progress and done callbacks are
            // posted, unlike the Bmob SDK, whose download fetches the file over the network in the
            // background.
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = (int) (done * 100 / Math.max(total, 1));
                    final long speed = done * 1000 / Math.max(System.currentTimeMillis() - start, 1);
                    if (percent != last) LocalStore.post(() -> listener.onProgress(percent, speed));
                    last = percent;
                }
            }
        } catch (BmobException e) {
            error = e;
        } catch (IOException e) {
            error = new BmobException(9015, e.toString());
        }
        final BmobException e = error;
        final String path = e == null ? dest.getAbsolutePath() : null;
        LocalStore.post(() -> listener.done(path, e));
    }
}
