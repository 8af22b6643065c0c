/*
 * Callbacks UploadPostTask uses for progress, the response body on success, and failure.
 */
package org.calledor.andwall.interfaces;

/**
 * 上传监听
 */
public interface UploadListener {

    void onProgress(int progress);

    void onSuccess(String fileUrl);

    void onFailed();
}
