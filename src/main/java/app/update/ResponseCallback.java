package app.update;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp calls these off the main thread. Results go through PushClient's handler so
 * ResultCallback runs on the main looper.
 */
public class ResponseCallback implements Callback {
    public final PushClient owner;
    public final PushClient.ResultCallback callback;

    public ResponseCallback(PushClient owner, PushClient.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PushClient.postError(owner, "访问失败", callback);
        Log.e("RequestServerChen", e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx response is closed and reported as an error without reading the body.
        // string() consumes the body, so it can be read only once.
        if (response.isSuccessful()) {
            //获得返回体
            String resStr = response.body().string();
            Log.i("RequestServerChen", "response ----->" + resStr);
            PushClient.postResult(owner, resStr, callback);
        } else {
            response.close();
            PushClient.postError(owner, "服务器错误", callback);
        }
    }
}
