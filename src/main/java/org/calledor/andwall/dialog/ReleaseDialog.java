/*
 * Lets the user pick an image on the device and share it as a wallpaper or a photo, chosen by the
 * integer "release" extra of the launching intent. Picking goes through a storage-permission
 * check, the system content picker and a path lookup that stores the file path in imagePath.
 * Sharing is two calls in order: the file is uploaded first, and only the URI that the upload
 * reports back is then posted to the release servlet with the user's uid, icon and typed
 * description. Progress shows on the floating button, and network failures reach the activity
 * through mHandler.
 */
package org.calledor.andwall.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;

import org.calledor.andwall.R;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.interfaces.UploadListener;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.network.UploadPostTask;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.SnackbarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * Implements FABProgressListener so the progress circle around the complete button can report the
 * end of its final animation.
 */
public class ReleaseDialog extends Activity implements FABProgressListener {
    private SharedPreferences sharedPreferences;
    private ImageView image, addImage;
    private TextView title;
    private EditText titleInput;
    private Button cancel;
    private FloatingActionButton complete;
    /**
     * Absolute file path of the chosen image; it stays null until a pick resolves to a path, and
     * the complete button refuses to share while it is null.
     */
    private String imagePath;
    private FABProgressCircle fabProgress;
    /**
     * Request code that ties the picker result in onActivityResult back to openAlbum.
     */
    public static final int CHOOSE_PHOTO = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                Toast.makeText(ReleaseDialog.this, "请检查网络", Toast.LENGTH_SHORT).show();
                fabProgress.hide();
            }else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                Toast.makeText(ReleaseDialog.this, "服务器不可用" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                fabProgress.hide();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        // Runs before super.onCreate and setContentView, so any theme it applies is in place
        // before the layout is inflated.
        SetTheme.setDialogTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dialog);
        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        getWindow().setAttributes(p);     //设置生效
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        // The "user" preferences supply uid and userIcon for the release request; a missing key is
        // sent as the literal string "null".
        sharedPreferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        title = findViewById(R.id.title);
        titleInput = findViewById(R.id.title_input);
        image = findViewById(R.id.image);
        addImage = findViewById(R.id.add_image);
        cancel = findViewById(R.id.cancel);
        complete = findViewById(R.id.complete);
        fabProgress = findViewById(R.id.fab_progress);

        // A missing or zero "release" extra means wallpaper, and any other value means photo. The
        // complete button repeats this test, so an extra of 1 both titles the dialog for photos
        // and routes the share to uploadPhoto.
        if (getIntent().getIntExtra("release", 0) == 0){
            title.setText("分享壁纸");
        }else title.setText("分享摄影");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When write storage permission is missing, it is requested with code 1 and
                // onRequestPermissionsResult opens the album once it is granted; otherwise the
                // album opens at once.
                if (ContextCompat.checkSelfPermission(ReleaseDialog.this, Manifest.permission.
                        WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReleaseDialog.this, new String[]{Manifest.
                            permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    openAlbum();
                }
            }
        });
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // imagePath can still be null after a pick when no path could be resolved; in that
                // case the snackbar is shown instead of uploading.
                if (imagePath != null) {
                    if (getIntent().getIntExtra("release", 0) == 0){
                        uploadWallpaper();
                    }else uploadPhoto();
                } else {
                    new SnackbarUtil(ReleaseDialog.this, v, "请选择一张壁纸");
                }
            }
        });
    }

    /**
     * Shows progress, uploads the file, and posts the release request only from the upload's
     * success callback, so the release never runs without the uploaded URI. Both upload and
     * release failures hide the progress circle.
     */
    private void uploadWallpaper(){
        fabProgress.show();
        uploadImage(imagePath, Constant.URL_UPLOAD_WALL, new UploadListener() {
            @Override
            public void onSuccess(String uri){
                HttpRequest httpRequest = new HttpRequest();
                httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", "null"));
                httpRequest.addRequestParam("userIcon", sharedPreferences.getString("userIcon", "null"));
                httpRequest.addRequestParam("description", titleInput.getText().toString());
                httpRequest.addRequestParam("collection", "0");
                httpRequest.addRequestParam("image", uri);
                httpRequest.addRequestParam("type", "wall");
                HttpPostUtil httpPostUtil = new HttpPostUtil(ReleaseDialog.this);
                httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_RELEASE, httpRequest, new ResponseHandler() {
                    @Override
                    public void success(HttpResponse httpResponse) {
                        // Starts the circle's closing animation, then returns RESULT_OK with type
                        // wall so the caller can tell which kind was shared.
                        fabProgress.beginFinalAnimation();
                        Toast.makeText(ReleaseDialog.this, "分享成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("type", "wall");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void fail(String code, String msg) {
                        fabProgress.hide();
                        Toast.makeText(ReleaseDialog.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
            @Override
            public void onProgress(int progress){

            }
            @Override
            public void onFailed(){
                fabProgress.hide();
            }
        });
    }

    /**
     * Same sequence as uploadWallpaper, differing only in the upload URL and in the type value
     * photo, which is sent to the release servlet and returned in the result intent.
     */
    private void uploadPhoto(){
        fabProgress.show();
        uploadImage(imagePath, Constant.URL_UPLOAD_PHOTO, new UploadListener() {
            @Override
            public void onSuccess(String uri){
                HttpRequest httpRequest = new HttpRequest();
                httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", "null"));
                httpRequest.addRequestParam("userIcon", sharedPreferences.getString("userIcon", "null"));
                httpRequest.addRequestParam("description", titleInput.getText().toString());
                httpRequest.addRequestParam("collection", "0");
                httpRequest.addRequestParam("image", uri);
                httpRequest.addRequestParam("type", "photo");
                HttpPostUtil httpPostUtil = new HttpPostUtil(ReleaseDialog.this);
                httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_RELEASE, httpRequest, new ResponseHandler() {
                    @Override
                    public void success(HttpResponse httpResponse) {
                        fabProgress.beginFinalAnimation();
                        Toast.makeText(ReleaseDialog.this, "分享成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("type", "photo");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void fail(String code, String msg) {
                        fabProgress.hide();
                        Toast.makeText(ReleaseDialog.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
            @Override
            public void onProgress(int progress){

            }
            @Override
            public void onFailed(){
                fabProgress.hide();
            }
        });
    }

    /**
     * Starts a new UploadPostTask for each upload, giving it the listener and file path through
     * the constructor and the target URL as the execute argument.
     */
    private void uploadImage(final String path, String url, UploadListener listener){
        UploadPostTask uploadPostTask = new UploadPostTask(listener, path);
        uploadPostTask.execute(url);
    }

    private void openAlbum() {
        // ACTION_GET_CONTENT with an image MIME type lets any installed picker return a URI, which
        // onActivityResult turns into a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PHOTO); //打开相册
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, from the add-image click, is handled. A denied result, or an empty
        // grantResults array from an interrupted request, shows a toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "未得到权限", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful CHOOSE_PHOTO result is processed, so a cancelled pick leaves any
        // earlier imagePath and preview untouched. From KitKat on, the picker may return document
        // URIs, which need the extra decoding in handleImageOnKitKat.
        switch (requestCode) {
            case CHOOSE_PHOTO: //对返回的图片进行处理
                if(resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data);
                    } else {
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Before KitKat, the returned URI is queried directly for its data column.
     */
    private void handleImageBeforeKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        imagePath = getImagePath(uri, null);
        displayImage(imagePath);
        this.imagePath = imagePath;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data){
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri
                    .getAuthority())){
                Uri contentUri = ContentUris.withAppendedId(Uri.parse(
                        "content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())){
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())){
            imagePath = uri.getPath();
        }
        // Runs even when no path was found, so imagePath is overwritten with null and the complete
        // button asks for an image again.
        displayImage(imagePath);
        this.imagePath = imagePath;
    }

    private void displayImage(String imagePath) {
        image.setVisibility(View.VISIBLE);
        Glide.with(this).load(imagePath).into(image);
    }

    /**
     * Reads the MediaStore DATA column of the first row matching the selection. It returns null
     * when the query gives no cursor or no rows, and closes any cursor it receives.
     */
    private String getImagePath(Uri uri, String selection){
        String path = null;
        //通过Uri和selection来读取图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null){
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onFABProgressAnimationEnd(){
        new SnackbarUtil(this, fabProgress, "分享成功");
        setResult(RESULT_OK);
        finish();
    }
}
