/*
 * Checks the app's JSON request and response classes without any UI, then drives HttpPostUtil
 * against the server. post wraps each call with a main-looper Handler and a ResponseHandler that
 * both write to one list. It waits until that list is non-empty, so each case shows which path its
 * outcome took: success, fail, or a Handler message.
 */
package org.calledor.andwall;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.calledor.andwall.AppTestSupport.serverUrl;
import static org.calledor.andwall.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The request and answer formats every screen rests on, and HttpPostUtil's routes to its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void requestJsonHoldsCodeAndLastValueOfEachParam() throws Exception {
        HttpRequest request = new HttpRequest();
        // The same key is added twice: only the second value survives, and requestParam keeps a
        // single entry.
        request.addRequestParam("uid", "1");
        request.addRequestParam("uid", "2");
        JSONObject json = new JSONObject(request.getJsonStr());
        assertEquals("", json.getString("requestCode"));
        assertEquals("2", json.getJSONObject("requestParam").getString("uid"));
        assertEquals(1, json.getJSONObject("requestParam").length());
    }

    @Test
    public void responseParsingKeepsDefaultsAndAlignsTheList() {
        // With resCode absent, the resMsg and property that are present are not taken either, and
        // everything stays at its empty default.
        HttpResponse missingCode = new HttpResponse("{\"resMsg\":\"m\",\"property\":{\"a\":\"b\"}}");
        assertEquals("", missingCode.getResCode());
        assertEquals("", missingCode.getResMsg());
        assertTrue(missingCode.getPropertyMap().isEmpty());

        HttpResponse malformed = new HttpResponse("not json");
        assertEquals("", malformed.getResCode());
        assertTrue(malformed.getMapList().isEmpty());

        // Values come back as strings: 12 as "12", null as "null", and an object as its JSON text.
        // The non-object 7 in the list becomes an empty map, so the three entries keep their
        // positions.
        HttpResponse response = new HttpResponse("{\"resCode\":\"0\",\"property\":{\"imgNum\":12,\"x\":null,"
                + "\"o\":{\"k\":1}},\"list\":[{\"id\":\"1\"},7,{\"id\":2}]}");
        assertEquals("0", response.getResCode());
        assertEquals("12", response.getPropertyMap().get("imgNum"));
        assertEquals("null", response.getPropertyMap().get("x"));
        assertEquals("{\"k\":1}", response.getPropertyMap().get("o"));
        assertEquals(3, response.getMapList().size());
        assertTrue(response.getMapList().get(1).isEmpty());
        assertEquals("2", response.getMapList().get(2).get("id"));
    }

    /**
     * Posts to the URL and records which callback or Handler message came back.
     */
    private static List<String> post(String url, HttpRequest request) throws Exception {
        List<String> outcome = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records msg.what and whether a payload was attached.
                outcome.add("message " + msg.what + " " + (msg.obj != null));
            }
        };
        new HttpPostUtil(RuntimeEnvironment.getApplication()).sendHttpPostRequest(handler, url, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // Also records whether success ran on the main thread, along with the imgNum
                // property.
                outcome.add("success " + (Looper.myLooper() == Looper.getMainLooper()) + " " + httpResponse.getPropertyMap().get("imgNum"));
            }

            @Override
            public void fail(String resCode, String resMsg) {
                outcome.add("fail " + resCode + " " + resMsg);
            }
        }, true);
        // Runs the main looper until the first outcome arrives.
        waitUntil(() -> !outcome.isEmpty());
        return outcome;
    }

    @Test
    public void postUtilRoutesEachOutcomeToItsCallback() throws Exception {
        String phone = AppTestSupport.newAccount();
        HttpRequest person = new HttpRequest();
        person.addRequestParam("uid", AppTestSupport.uidOf(phone));
        // The new account was registered with imgNum "0", so success reports 0, on the main
        // thread.
        assertEquals("[success true 0]", post(serverUrl() + "servlet/Person", person).toString());

        HttpRequest unknown = new HttpRequest();
        unknown.addRequestParam("uid", "no such user");
        // An unknown uid gets resCode 1 and the server's message through fail.
        assertEquals("[fail 1 用户不存在]", post(serverUrl() + "servlet/Person", unknown).toString());

        // A missing servlet routes to the receive-fail message with a payload, and a refused
        // connection to the send-fail message without one.
        assertEquals("[message " + Constant.HANDLER_HTTP_RECEIVE_FAIL + " true]",
                post(serverUrl() + "servlet/NoSuchServlet", person).toString());
        assertEquals("[message " + Constant.HANDLER_HTTP_SEND_FAIL + " false]",
                post("http://127.0.0.1:1/AndWall/servlet/Person", person).toString());
    }
}
