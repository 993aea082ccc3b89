/*
 * Carries an error message to a ResultCallback; PushClient.postError posts it to the main-looper
 * Handler, and a null callback is skipped.
 */
package app.update;

public class ErrorPoster implements Runnable {
    public final PushClient.ResultCallback callback;
    public final String message;

    public ErrorPoster(PushClient self, PushClient.ResultCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
