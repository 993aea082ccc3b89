/*
 * Result callback for each push send from the call-state listener; the receiver argument is not
 * stored.
 */
package app.blocker;

import app.update.PushClient;

public class UploadCallback implements PushClient.ResultCallback<String> {

    public UploadCallback(CallStateReceiver receiver) {}

    @Override
    public void onResult(String response) {
    }

    @Override
    public void onError(String error) {
    }
}
