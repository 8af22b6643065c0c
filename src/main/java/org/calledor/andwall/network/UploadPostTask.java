/*
 * AsyncTask that posts the file at path as the multipart form field "file" to the URL passed as
 * the first execute argument. The request is enqueued on OkHttp, so onFailed and onSuccess come
 * from OkHttp's callback thread, while progress goes through publishProgress to the main thread.
 */
package org.calledor.andwall.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.calledor.andwall.interfaces.UploadListener;

/**
 * 异步执行图片上传
 */
public class UploadPostTask extends AsyncTask<String, Integer, String> {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;

    private String path;

    /**
     * 服务器文件地址
     */
    private String iconUrl;
    private int mProgress;
    private UploadListener listener;

    public UploadPostTask(UploadListener listener, String path) {
        this.listener = listener;
        this.path = path;

    }

    @Override
    protected String doInBackground(String... url) {
        String toUrl = url[0];
        File file = new File(path);
        // A missing file sends nothing and calls no listener method.
        if (file.exists()) {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            Request request = new Request.Builder().url(toUrl).post(builder.build()).build();
            Call call = mOkHttpClient.newCall(request);
            // 异步请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("Constraints", "failure upload!");
                    listener.onFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status carries no file address.
                    if (!response.isSuccessful()) {
                        // Closing releases the connection, because the body is not read on this
                        // path.
                        response.close();
                        listener.onFailed();
                        return;
                    }
                    Log.e("Constraints", "success upload!");
                    // string() reads the whole body and closes it; that text is what onSuccess
                    // receives as the file address.
                    iconUrl = response.body().string();
                    listener.onSuccess(iconUrl);

                }
            });
            publishProgress(3);
        }
        return iconUrl;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread and forwards only the first published value.
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if ("".equals(result)) {
        }
    }
}
