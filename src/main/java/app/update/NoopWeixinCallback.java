/*
 * Discards both the result and the error of a push, so WeixinNotifier's sends report nothing.
 */
package app.update;

public class NoopWeixinCallback implements PushClient.ResultCallback {
    public NoopWeixinCallback(WeixinNotifier weixinNotifier) {
    }

    @Override
    public void onResult(Object result) {
    }

    @Override
    public void onError(String error) {
    }
}
