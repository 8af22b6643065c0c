/*
 * Signs a user in by phone number and password. Empty fields stop at a snackbar. Otherwise the
 * phone and the MD5 hex of the password are posted to URL_LOGIN. On success, five account fields
 * from the response's property map are copied into the "user" preferences and the screen finishes
 * with RESULT_OK. A server rejection shows its resMsg in a snackbar, and connection or status
 * failures show as toasts from mHandler. The floating button opens registration.
 */
package org.calledor.andwall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.calledor.andwall.R;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.MD5Utils;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.SnackbarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * 登录：成功后把账号信息存入"user"配置，返回RESULT_OK
 */
public class LoginActivity extends AppCompatActivity {
    private EditText phone, password;
    private Button go;
    private FloatingActionButton fab;

    /**
     * Same failure mapping as in AlterActivity: no connection, or a non-200 status appended to the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                Toast.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                Toast.makeText(LoginActivity.this, "服务器不可用" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTheme.setTheme(this);
        setContentView(R.layout.activity_login);
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        initView();
    }

    private void initView() {
        phone = findViewById(R.id.user_phone);
        password = findViewById(R.id.et_password);
        go = findViewById(R.id.et_go);
        fab = findViewById(R.id.fab);
        // 注册：FAB作为共享元素过渡到RegisterActivity
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button's own transition name is used for the shared-element
                // animation into RegisterActivity.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        LoginActivity.this, fab, ViewCompat.getTransitionName(fab));
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class), options.toBundle());
            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only empty fields are rejected; a phone or password made of spaces is still
                // sent.
                if (phone.getText().toString().length() == 0 || password.getText().toString().length() == 0) {
                    new SnackbarUtil(LoginActivity.this, v, "手机号和密码不能为空");
                    return;
                }
                HttpRequest request = new HttpRequest();
                request.addRequestParam("userPhone", phone.getText().toString());
                // The password is sent as its 32-character MD5 hex, never as typed.
                request.addRequestParam("userPass", MD5Utils.md5Password(password.getText().toString()));
                new HttpPostUtil(LoginActivity.this).sendHttpPostRequest(mHandler, Constant.URL_LOGIN, request, new ResponseHandler() {
                    @Override
                    public void success(HttpResponse httpResponse) {
                        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                        // Each of these keys is copied from the response's property map into
                        // "user", which AlterActivity and the My tab read later.
                        for (String key : new String[]{"userPhone", "uid", "userName", "userIcon", "imgNum"}) {
                            editor.putString(key, httpResponse.getPropertyMap().get(key));
                        }
                        editor.apply();
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void fail(String code, String msg) {
                        // The server's message is appended; a resMsg of "手机号或密码错误" shows
                        // "登录失败：手机号或密码错误".
                        new SnackbarUtil(LoginActivity.this, v, "登录失败：" + msg);
                    }
                }, true);
            }
        });
    }
}
