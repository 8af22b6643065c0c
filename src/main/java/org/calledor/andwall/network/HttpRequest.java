/*
 * Builds a JSON request body shaped as {"requestCode": code, "requestParam": {name: value, ...}}
 * from one code and string parameters.
 */
package org.calledor.andwall.network;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    /**
     * 请求代码
     */
    private String requestCode = "";
    /**
     * 请求参数
     */
    private HashMap<String, String> requestParam = new HashMap<>();

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public void addRequestParam(String paramCode, String paramValue) {
        // Adding the same name twice keeps only the last value.
        this.requestParam.put(paramCode, paramValue);
    }

    public String getJsonStr() {
        // 创建根对象
        JSONObject rootJson = new JSONObject();
        JSONObject paramJson = new JSONObject(requestParam);
        try {
            // The code stays an empty string unless setRequestCode was called; PhotoFragment only
            // adds parameters.
            rootJson.put("requestCode", requestCode);
            rootJson.put("requestParam", paramJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  rootJson.toString();
    }
}
