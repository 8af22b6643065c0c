package org.calledor.andwall.interfaces;

import org.calledor.andwall.network.HttpResponse;

/**
 * HTTP请求响应接口
 */
public interface ResponseHandler {

    // 成功
    void success(HttpResponse httpResponse);
    // 失败
    void fail(String resCode, String resMsg);
}
