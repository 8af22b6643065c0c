/*
 * Shows one user's profile: the avatar, name and picture count passed in the intent, that user's
 * wallpapers, and a follow button for the signed-in user. When no name is passed, the name and
 * count are fetched from the server instead. Every request goes through HttpPostUtil: transport
 * and server failures come back as messages to mHandler, which shows a toast, and replies come
 * back to a ResponseHandler that updates the views. The follow state lives in isAttention.
 * queryAttention sets it first, and addAttention or delAttention change it only after the server
 * confirms, so the button label and the state move together.
 */
package org.calledor.andwall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.adapter.RecyclerWallpaperAdapter;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.StatusBarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

public class PersonActivity extends AppCompatActivity {
    private CircleImageView icon;
    private TextView name, number;
    private SharedPreferences sharedPreferences;
    /**
     * uidData is the profile owner from the intent; uid is the signed-in user from preferences, or
     * "-1" when none is stored.
     */
    private String uidData, iconData, nameData, numberData, uid;
    private Button attention;
    private ImageView back;
    private boolean isAttention;
    /**
     * Holds the last server answer about the follow state; only isAttention drives what a click
     * does.
     */
    private Boolean attentionData;
    private RecyclerView wallpaperRecycler;
    private List<RecyclerWallpaperBean> mListWallpaper;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                Toast.makeText(PersonActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                Toast.makeText(PersonActivity.this, "服务器不可用" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTheme.setTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            StatusBarUtil.StatusBarLightMode(this, 1);
            StatusBarUtil.StatusBarLightMode(this, 2);
            StatusBarUtil.StatusBarLightMode(this, 3);
        }
        setContentView(R.layout.activity_person);
        // The preferences must be open before initView, which reads the signed-in uid from them.
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        TypefaceUtil.replaceFont(this,"font/Product Sans Regular.ttf");
        initView();
    }

    private void initView() {
        icon = findViewById(R.id.icon);
        name = findViewById(R.id.name);
        number = findViewById(R.id.number);
        attention = findViewById(R.id.attention);
        back = findViewById(R.id.back);
        wallpaperRecycler = findViewById(R.id.wallpaper_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        wallpaperRecycler.setLayoutManager(layoutManager);
        Intent intent = getIntent();
        uidData = intent.getStringExtra("uid");
        iconData = intent.getStringExtra("icon");
        nameData = intent.getStringExtra("name");
        numberData = intent.getStringExtra("number");
        // With the "-1" default, a visitor who is not signed in never matches the profile id, so
        // the follow button stays visible and the click handler's own check shows the sign-in hint
        // instead.
        uid = sharedPreferences.getString("uid", "-1");
        Glide.with(this).load(iconData).into(icon);
        // A missing name extra triggers a server lookup; otherwise the number extra is shown with
        // a suffix appended, without any request.
        if (nameData == null) {
            getPerson(uidData);
        } else {
            name.setText(nameData);
            number.setText(numberData + "张图片");
        }
        // The query is sent even on one's own profile; its callback then leaves the label alone.
        queryAttention(uid, uidData);
        // The intent must carry a "uid" extra; a null here throws before any listener is set. On
        // one's own profile the follow button is removed.
        if (uidData.equals(uid)) {
            attention.setVisibility(View.GONE);
        }
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing stored uid means nobody is signed in and blocks the request.
                if (sharedPreferences.getString("uid", "").length() == 0) {
                    Toast.makeText(PersonActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    // isAttention mirrors the follow state shown on the button, so a click
                    // unfollows when it is set and follows otherwise.
                    if (isAttention) {
                        delAttention(uid, uidData);
                    } else {
                        addAttention(uid, uidData);
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Started last, after the layout manager is set, so the adapter can be attached as soon as
        // the reply arrives.
        query();
    }

    /**
     * The parameter is the profile owner's id, not the signed-in uid; on failure only the name is
     * cleared and the count keeps whatever it showed.
     */
    private void getPerson(String uid) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("uid", uid);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_PERSON, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                name.setText(response.getPropertyMap().get("userName"));
                number.setText(response.getPropertyMap().get("imgNum") + "张壁纸");
            }

            @Override
            public void fail(String errCode, String errMsg) {
                name.setText("");
            }
        }, true);
    }

    /**
     * A server "type" of "yes" means already following. The label and isAttention change only on
     * someone else's profile, and they are always set together.
     */
    private void queryAttention(final String uid, final String uidData) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "query");
        httpRequest.addRequestParam("attentionId", uidData);
        httpRequest.addRequestParam("uid", uid);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                // The reply must contain "type", or this throws; any value other than "yes" counts
                // as not following.
                if (response.getPropertyMap().get("type").equals("yes")) {
                    attentionData = true;
                    if (!uidData.equals(uid)) {
                        if (attentionData) {
                            attention.setText("已关注");
                            isAttention = true;
                        } else {
                            attention.setText("关注");
                            isAttention = false;
                        }
                    }
                } else {
                    attentionData = false;
                    if (!uidData.equals(uid)) {
                        if (attentionData) {
                            attention.setText("已关注");
                            isAttention = true;
                        } else {
                            attention.setText("关注");
                            isAttention = false;
                        }
                    }
                }
            }

            @Override
            public void fail(String errCode, String errMsg) {
                // A failed query shows an error label and resets isAttention, so the next click
                // tries to follow.
                attentionData = false;
                if (!uidData.equals(uid)) {
                    attention.setText("错误");
                    isAttention = false;
                }
            }
        }, true);
    }

    private void query() {
        // A new list is built on every call. The request asks for type "my" with the owner's uid,
        // so it lists that user's uploads, not the viewer's.
        mListWallpaper = new ArrayList<>();
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "my");
        httpRequest.addRequestParam("uid", uidData);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                // An adapter is attached only when the reply has at least one row, so an empty
                // reply leaves the list blank. For example, three rows become three beans in
                // server order, each created with false as its last argument.
                if (response.getMapList().size() > 0) {
                    for (int i = 0; i < response.getMapList().size(); i++) {
                        mListWallpaper.add(new RecyclerWallpaperBean(
                                response.getMapList().get(i).get("type"),
                                response.getMapList().get(i).get("id"),
                                response.getMapList().get(i).get("uid"),
                                response.getMapList().get(i).get("userIcon"),
                                response.getMapList().get(i).get("image"),
                                response.getMapList().get(i).get("description"),
                                response.getMapList().get(i).get("collection"),
                                response.getMapList().get(i).get("times"),
                                false
                        ));
                    }
                    RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapter);
                }
            }

            @Override
            public void fail(String errCode, String errMsg) {

            }
        }, true);
    }

    /**
     * The label and isAttention flip only after the server confirms. On failure both stay as they
     * were.
     */
    private void delAttention(String uid, String attentionId) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "del");
        httpRequest.addRequestParam("uid", uid);
        httpRequest.addRequestParam("attentionId", attentionId);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                attention.setText("关注");
                isAttention = false;
            }

            @Override
            public void fail(String errCode, String errMsg) {
            }
        }, true);
    }

    /**
     * The mirror of delAttention: after the server confirms, the label shows the followed state
     * and isAttention becomes true, so the next click unfollows; on failure both stay as they
     * were.
     */
    private void addAttention(String uid, String attentionId) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "add");
        httpRequest.addRequestParam("uid", uid);
        httpRequest.addRequestParam("attentionId", attentionId);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                attention.setText("已关注");
                isAttention = true;
            }

            @Override
            public void fail(String errCode, String errMsg) {
            }
        }, true);
    }
}
