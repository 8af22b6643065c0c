/*
 * Posts a JSON body built from HttpRequest to a URL through one shared OkHttp client and reports
 * the outcome in two ways. Connection failures and non-200 statuses go as Message codes to the
 * caller's Handler. Any 200 answer is parsed into HttpResponse and dispatched on the main thread.
 * A resCode of RES_CODE_SUCCESS reaches success, and anything else reaches fail with resCode and
 * resMsg.
 */
package org.calledor.andwall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;

/**
 * 发送HTTP POST请求：请求体是HttpRequest的JSON，应答由HttpResponse解析
 */
public class HttpPostUtil {

    /**
     * 服务器表示成功的resCode
     */
    public static final String RES_CODE_SUCCESS = "0";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single static client serves every instance, so all requests share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    // 主线程，回调在这里执行
    private final Handler mainHandler;

    public HttpPostUtil(Context context) {
        // Built on the context's main looper, so the ResponseHandler callbacks can touch views.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * A failed connection sends HANDLER_HTTP_SEND_FAIL to handler, a status other than 200
     * HANDLER_HTTP_RECEIVE_FAIL with the status as obj. Otherwise responseHandler gets success,
     * or fail(resCode, resMsg), on the main thread. Every caller asks for an asynchronous call.
     */
    public void sendHttpPostRequest(final Handler handler, String url, HttpRequest httpRequest,
                                    final ResponseHandler responseHandler, boolean async) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, httpRequest.getJsonStr())).build();
        // enqueue runs the call on OkHttp's threads, which is why the results are handed off to
        // Handlers rather than returned.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(Constant.HANDLER_HTTP_SEND_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    // The status becomes obj, as an Integer. The unread body is closed before the
                    // message is sent.
                    Message message = Message.obtain(handler, Constant.HANDLER_HTTP_RECEIVE_FAIL, response.code());
                    response.close();
                    message.sendToTarget();
                    return;
                }
                // The body is read and parsed on the network thread, so the main thread only
                // dispatches.
                final HttpResponse httpResponse = new HttpResponse(response.body().string());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling equals on the constant means a missing resCode counts as a
                        // failure instead of throwing.
                        if (RES_CODE_SUCCESS.equals(httpResponse.getResCode())) {
                            responseHandler.success(httpResponse);
                        } else {
                            responseHandler.fail(httpResponse.getResCode(), httpResponse.getResMsg());
                        }
                    }
                });
            }
        });
    }
}
