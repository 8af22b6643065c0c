/*
 * Lets the signed-in user change their nickname and avatar, or sign out. It starts from the name
 * and avatar URL kept in the "user" preferences, falling back to Constant.URL_ICON when no avatar
 * is stored. Picking a picture goes through onActivityResult, which copies it to a cache file and
 * sets iconPath. Save either resends the stored URL or first uploads that file with
 * UploadPostTask. Either way it calls alter, which writes the preferences and finishes only after
 * the server accepts. Connection and HTTP-status failures arrive on mHandler as toasts.
 */
package org.calledor.andwall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.calledor.andwall.R;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.interfaces.UploadListener;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.network.UploadPostTask;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * 修改头像和昵称，或退出登录；两者都返回RESULT_OK
 */
public class AlterActivity extends AppCompatActivity {
    /**
     * Request code for the image picker; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int CHOOSE_ICON = 1;
    private SharedPreferences sharedPreferences;
    private CircleImageView icon;
    private EditText name;
    private Button save, exit;
    /**
     * 新头像的本地文件，未选择时为null
     */
    private String iconPath;

    /**
     * Receives the failure messages that HttpPostUtil sends. HANDLER_HTTP_SEND_FAIL means no
     * connection. HANDLER_HTTP_RECEIVE_FAIL carries the HTTP status as obj, so a 500 shows
     * "服务器不可用500". Other message codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                Toast.makeText(AlterActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                Toast.makeText(AlterActivity.this, "服务器不可用" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetTheme.setTheme(this);
        setContentView(R.layout.activity_alter);
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        icon = findViewById(R.id.icon);
        name = findViewById(R.id.name);
        save = findViewById(R.id.save);
        exit = findViewById(R.id.exit);
        Glide.with(this).load(sharedPreferences.getString("userIcon", Constant.URL_ICON)).into(icon);
        name.setText(sharedPreferences.getString("userName", ""));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_ICON);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no new picture, the stored avatar URL is sent again, so alter always has a
                // URL to store and no upload happens.
                if (iconPath == null) {
                    alter(sharedPreferences.getString("userIcon", Constant.URL_ICON));
                    return;
                }
                // onSuccess passes the uploaded file's URL on to alter; progress reports are
                // ignored.
                new UploadPostTask(new UploadListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(String fileUrl) {
                        alter(fileUrl);
                    }

                    @Override
                    public void onFailed() {
                        // The toast is posted through runOnUiThread so it shows even if the task
                        // reports failure from a worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlterActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, iconPath).execute(Constant.URL_UPLOAD_ICON);
            }
        });
        // 退出登录
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within one editor, clear() takes effect before the puts regardless of call
                // order. So everything else is removed, and userPhone and uid remain as empty
                // strings.
                sharedPreferences.edit().clear().putString("userPhone", "").putString("uid", "").apply();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stores the name and the avatar's URL on the server, then in the "user" preferences.
     */
    private void alter(final String userIcon) {
        // The name is read at save time and captured as final together with userIcon. This way the
        // success callback stores exactly the values the server was sent.
        final String userName = name.getText().toString();
        HttpRequest request = new HttpRequest();
        request.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        request.addRequestParam("userName", userName);
        request.addRequestParam("userIcon", userIcon);
        new HttpPostUtil(this).sendHttpPostRequest(mHandler, Constant.URL_ALTER, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // Runs on the main thread because HttpPostUtil posts its callbacks there. On fail,
                // the preferences stay untouched and the screen stays open so the user can retry.
                sharedPreferences.edit().putString("userName", userName).putString("userIcon", userIcon).apply();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void fail(String code, String msg) {
                Toast.makeText(AlterActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result without data, leaves iconPath as it was.
        if (requestCode == CHOOSE_ICON && resultCode == RESULT_OK && data != null) {
            // 复制到缓存目录，得到可上传的文件
            Uri uri = data.getData();
            // The file has a fixed name in the cache directory, so each pick overwrites the
            // previous copy.
            File file = new File(getCacheDir(), "icon");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // iconPath is set only after the whole copy succeeded; an IOException goes
                // straight to the toast.
                iconPath = file.getPath();
                Glide.with(this).load(file).into(icon);
            } catch (IOException e) {
                Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
