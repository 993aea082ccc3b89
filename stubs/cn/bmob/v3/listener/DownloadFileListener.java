package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK (not served): called on the main thread with the percentage and speed
 * (bytes/s) while copying, then with the saved path, or with e on failure.
 */
public abstract class DownloadFileListener {
    public abstract void done(String savePath, BmobException e);

    public abstract void onProgress(Integer value, long networkSpeed);
}
