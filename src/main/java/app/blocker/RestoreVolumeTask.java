package app.blocker;

import android.media.AudioManager;

/**
 * Lowers the ring stream by 100 steps, and only in normal ringer mode. Failures are logged and
 * swallowed.
 */
public final class RestoreVolumeTask implements Runnable {
    @Override
    public void run() {
        if (BlockerService.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            int systemSdkVersion = android.os.Build.VERSION.SDK_INT;
            try {
                BlockerService.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, -100, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
