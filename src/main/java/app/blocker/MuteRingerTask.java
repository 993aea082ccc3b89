package app.blocker;

import android.media.AudioManager;

/**
 * Mutes the ring stream, and only in normal ringer mode. Failures are logged and swallowed.
 */
public final class MuteRingerTask implements Runnable {
    @Override
    public void run() {
        if (BlockerService.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                BlockerService.audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
