/*
 * Runs on the main-looper Handler via PushClient.postResult and hands the unchecked response value
 * to the ResultCallback, skipping a null callback.
 */
package app.update;

public class ResultPoster implements Runnable {
    public final PushClient.ResultCallback callback;
    public final Object value;

    public ResultPoster(PushClient self, PushClient.ResultCallback callback, Object value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        if (callback != null) {
            //noinspection unchecked
            callback.onResult(value);
        }
    }
}
