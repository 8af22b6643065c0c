/*
 * Parses a JSON reply once, in the constructor, into resCode, resMsg, a flat string map from the
 * "property" object and one string map per entry of the "list" array. The getters return the live
 * map and list, not copies.
 */
package org.calledor.andwall.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  网络应答信息处理
 */
public class HttpResponse {

    /**
     * 应答状态
     */
    private String resCode = "";
    /**
     * 应答信息
     */
    private String resMsg = "";
    /**
     * 属性值
     */
    private HashMap<String,String> propertyMap = new HashMap<>();
    /**
     * 列表属性值
     */
    private ArrayList<HashMap<String,String>> mapList = new ArrayList<>();

    public HttpResponse(String jsonStr){
        try {
            JSONObject rootJson = new JSONObject(jsonStr);
            // getString throws when resCode is missing or the text is not valid JSON. The catch
            // then leaves all four fields at their empty defaults, because nothing after this line
            // can throw.
            this.resCode = rootJson.getString("resCode");
            // optString gives an empty string when resMsg is missing, so a reply without a message
            // still parses.
            this.resMsg = rootJson.optString("resMsg");
            JSONObject propertyJSON = rootJson.optJSONObject("property");
            if(propertyJSON != null){
                parseProperty(propertyJSON,propertyMap);
            }
            JSONArray listJsonArray = rootJson.optJSONArray("list");
            if (listJsonArray != null){
                parseList(listJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得属性
     */
    private void parseProperty(JSONObject jsonObject,HashMap<String,String> propertyMap){
        Iterator<String> iterator = jsonObject.keys();
        String childKey;
        while (iterator.hasNext()){
            childKey = iterator.next();
            // Every value is stored in its string form: numbers as text, nested objects and arrays
            // as JSON text, and JSON null as "null".
            propertyMap.put(childKey,jsonObject.opt(childKey).toString());
        }
    }

    /**
     * 取得列表属性
     */
    private void parseList(JSONArray listJsonArray){
        int listSize = listJsonArray.length();
        for (int i=0; i<listSize; i++){
            HashMap<String,String> propertyMap = new HashMap<>();
            try {
                // A non-object entry throws here and leaves its map empty, but the map is still
                // added, so list indexes stay aligned with the array. For example, [{"id":"1"}, 5]
                // gives two maps, the second empty.
                parseProperty(listJsonArray.getJSONObject(i),propertyMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mapList.add(propertyMap);
        }
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public HashMap<String, String> getPropertyMap() {
        return propertyMap;
    }

    public ArrayList<HashMap<String, String>> getMapList() {
        return mapList;
    }
}
