/*
 * Sends form-encoded POST requests through OkHttp to a push endpoint keyed by a shared token, and
 * delivers the outcome on the main thread. send enqueues the call with a ResponseCallback, which
 * runs on an OkHttp thread and calls postResult or postError. Those wrap the callback in a
 * ResultPoster or ErrorPoster and post it to the main-looper Handler. getInstance creates one
 * shared instance, whose static token is used when building each URL.
 */
package app.update;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PushClient {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully constructed instance.
     */
    public volatile static PushClient instance;
    public OkHttpClient client;
    public Handler handler;
    private static final MediaType FORM_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static String token = "";

    //构造器
    public PushClient(Context context, String token) {

        //初始化okhttpClient

        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).build();

        // The main looper makes posted callbacks run on the UI thread rather than on OkHttp's
        // worker thread.
        handler = new Handler(context.getMainLooper());

        // Static, so any construction replaces the token for all sends; getInstance passes it only
        // on first creation, and later tokens are ignored.
        PushClient.token = token;
    }

    //单例模式
    public static PushClient getInstance(Context appContext, String token) {
        PushClient inst = instance;
        if (inst == null) {
            synchronized (PushClient.class) {
                inst = instance;
                if (inst == null) {
                    instance = inst = new PushClient(appContext.getApplicationContext(), token);
                }
            }
        }
        return inst;
    }

    public interface ResultCallback<T> {
        /**
         * 调用进行回调
         *
         * @param result 返回内容
         */
        void onResult(T result);

        /**
         * 请求失败时回调onError
         *
         * @param message 错误内容
         */
        void onError(String message);
    }

    /**
     * @param title    未使用
     * @param method   仅method==2时发送POST请求(param放在Form表单提交)，其余返回null
     * @param param    表单参数
     * @param callback 回调
     */
    public <T> Call send(String title, int method, Map<String, String> param, ResultCallback<T> callback) {
        try {
            Call send_call = null;
            //创建请求对象
            Request request;
            //创建请求体
            FormBody body;

            // Any other method value builds no request and returns null.
            if (method == 2) {
                //Form表单构造
                FormBody.Builder builder = new FormBody.Builder();
                for (String key : param.keySet()) {
                    builder.add(key, param.get(key));
                }
                body = builder.build();
                String serverUrl = "https://sc.ftqq.com/" + token + ".send";
                //创建请求对象
                request = new Request.Builder().addHeader("Content-type", "application/x-www-form-urlencoded")
                        .url(serverUrl).post(body).build();
                //异步请求
                send_call = client.newCall(request);

                //后台执行、异步请求
                send_call.enqueue(new ResponseCallback(this, callback));
            }
            // The returned Call lets the caller cancel; the result itself arrives only through the
            // callback.
            return send_call;
        } catch (Exception e) {
            // Any exception while building, such as from a null param map, is logged, and send
            // returns null as if no request was made.
            Log.e("RequestServerChen", e.toString());
        }
        return null;
    }

    public static void postError(PushClient self, String message, ResultCallback callback) {
        self.handler.post(new ErrorPoster(self, callback, message));
    }

    public static void postResult(PushClient self, Object value, ResultCallback callback) {
        self.handler.post(new ResultPoster(self, callback, value));
    }
}
