/*
 * Receives the result of a push-client request: the success handler casts the response to a String
 * and drops it, and the error handler takes no action.
 */
package app.rules.sync;

import app.update.PushClient;

import zhs.betale.ccCallBlockerN.service.DelCallLogNumber;

public class CallLogDeleteHandler implements PushClient.ResultCallback {
    public CallLogDeleteHandler(DelCallLogNumber service) {

    }

    @Override
    public void onResult(Object response) {
        // A response that is not a String makes this cast throw ClassCastException; a null
        // response passes through.
        String deleteResult = (String) response;
    }

    @Override
    public void onError(String errorMsg) {
    }
}
