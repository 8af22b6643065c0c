/*
 * Shows one wallpaper whose details arrive as Intent extras, and lets the user set it as wallpaper
 * (tap), save it as a PNG (long press), favorite or unfavorite it, and read or post comments in a
 * bottom sheet. onCreate applies the window look and inflates the layout, then initView wires
 * every listener, reads the extras and starts three loads: favorite state, images through Glide,
 * and the comment list. Each server call goes through HttpPostUtil with mHandler, which reports
 * transport failures as toasts, plus a per-call ResponseHandler for the result. Saving runs on a
 * worker thread and reports back through handler. Both wallpaper actions depend on the bitmap
 * field, which stays null until Glide delivers the decoded image.
 */
package org.calledor.andwall.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.calledor.andwall.R;
import org.calledor.andwall.adapter.RecyclerCommentAdapter;
import org.calledor.andwall.bean.RecyclerCommentBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.StatusBarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class WallpaperActivity extends AppCompatActivity {

    /**
     * Drives the comment bottom sheet; its state callback in initView shows the comment button
     * when expanded and hides it when collapsed.
     */
    private BottomSheetBehavior behavior;
    private RecyclerView commentRecycler;

    private CircleImageView userIcon;
    /**
     * Filled from Intent extras in initView, and null for any extra that is absent. id is sent as
     * collectionId, commentId and notificationId, and type goes with every request.
     */
    private String description,collectionNum,times,id,type;
    private TextView userDescription,userCollectionNum,commentState;
    private String icon,wallpaper,uid,publicDir;
    private ImageView image,collection,send,clear;
    private FloatingActionButton comment;
    private EditText input;
    private ProgressBar loading;
    /**
     * Stays null until the Glide SimpleTarget in loadInfo fires. setWall shows a failure toast
     * while it is null, and saveWall quietly writes nothing.
     */
    private Bitmap bitmap;
    /**
     * The "first" file holds the one-time "tips" flag and is written through editor. The "user"
     * file holds the signed-in uid that every request sends.
     */
    private SharedPreferences sharedPreferences,userPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Each loadComment and addComment call replaces this with a new list, and the adapter is
     * rebuilt around the newest one.
     */
    private List<RecyclerCommentBean> mListCommentBean;
    private RecyclerCommentAdapter adapter;

    private int position;
    /**
     * Request code 1, used both for the permission request on tap and for startActivityForResult.
     * The long-press path uses the literal 2, and onRequestPermissionsResult switches on these two
     * values.
     */
    private final int SET_WALLPAPER = 1;
    private FloatingActionButton setWallpaper;
    private AlphaAnimation alphaAnimationShowIcon;
    /**
     * Mirrors the heart icon. load sets it from the server, a tap flips it at once, and a failed
     * add or del sets it back.
     */
    private boolean isFavoriteClicked = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A 1 is sent only by saveWall() after the file in obj is written, a 2 when writing
            // it failed. The broadcast asks the media scanner to index the new file so it shows up
            // in the gallery.
            if (msg.what == 1) {
                // obj is the File that saveWall just wrote and closed.
                Uri uri = Uri.fromFile((File) msg.obj);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);
                Toast.makeText(WallpaperActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2) {
                Toast.makeText(WallpaperActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies to the activity is already in place
        // when the layout is inflated.
        SetTheme.setTheme(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // LAYOUT_FULLSCREEN lets content draw behind the status bar, and the LIGHT flags
            // switch the bar icons to dark for a light background.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            StatusBarUtil.StatusBarLightMode(this, 1);
            StatusBarUtil.StatusBarLightMode(this, 2);
            StatusBarUtil.StatusBarLightMode(this, 3);
        }
        setContentView(R.layout.activity_wallpaper);
        TypefaceUtil.replaceFont(this,"font/Product Sans Regular.ttf");
        // editor and sharedPreferences point at the same "first" file, so the "tips" value written
        // below is what later launches read.
        editor = getSharedPreferences("first",MODE_PRIVATE).edit();
        sharedPreferences = getSharedPreferences("first",MODE_PRIVATE);
        userPreferences = getSharedPreferences("user",MODE_PRIVATE);

        //收藏的渐变效果
        alphaAnimationShowIcon = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimationShowIcon.setDuration(500);

        initView();

    }


    private void initView() {
        setWallpaper = findViewById(R.id.set_wallpaper);
        comment = findViewById(R.id.comment);
        image = findViewById(R.id.wallpaper);
        userIcon = findViewById(R.id.icon);
        userDescription = findViewById(R.id.description);
        commentState = findViewById(R.id.comment_state);
        userCollectionNum = findViewById(R.id.collection_num);
        collection = findViewById(R.id.collection);
        loading = findViewById(R.id.loading);
        // from() needs the bottom_sheet view to be a CoordinatorLayout child that carries a
        // BottomSheetBehavior, and throws otherwise.
        behavior=BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        commentRecycler = findViewById(R.id.comment_recycler);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(linearLayoutManager);


        // An absent key reads as 0, so the prompt shows only on the first open. Any nonzero value
        // hides it, and 100 is written before showing so the prompt will not come back even if the
        // activity is left mid-prompt.
        if(sharedPreferences.getInt("tips",0)==0){

            editor.putInt("tips",100);
            editor.apply();

            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(findViewById(R.id.set_wallpaper))
                    .setPrimaryText("点击即可设置壁纸，长按它以下载这张壁纸")
                    .setSecondaryText("上滑即可参与评论!")
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        }
                    })
                    .show();

        }



        // Only the expanded and collapsed states change the UI. The others are logged.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.e("Bottom Sheet Behaviour", "STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:

                        Log.e("Bottom Sheet Behaviour", "STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        //让收藏按钮出现
                        Log.e("Bottom Sheet Behaviour", "STATE_EXPANDED");
                        // Nothing in this class sets the button back to GONE, so the first
                        // expansion reveals it for good.
                        if(collection.getVisibility()==View.GONE){
                            collection.setVisibility(View.VISIBLE);
                        }
                        show(comment);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        hide(comment);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.e("Bottom Sheet Behaviour", "STATE_HIDDEN");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Each tap builds a new dialog and rebinds input, clear and send to its views.
        // addComment's success callback therefore clears whichever dialog was opened last.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BottomSheetDialog dialog = new BottomSheetDialog(WallpaperActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_comment, null);

                input = dialogView.findViewById(R.id.input);
                clear = dialogView.findViewById(R.id.clear);
                send = dialogView.findViewById(R.id.send);

                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        input.setText("");
                    }
                });

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only length is checked, so an all-space comment is still sent.
                        if(input.getText().toString().length() == 0){
                            Toast.makeText(WallpaperActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        }else{
                            addComment(input.getText().toString());
                        }
                    }
                });

                dialog.setContentView(dialogView);
                dialog.show();

                // Called after show() so the dialog window exists when its soft-input mode is set.
                showSoftInputFromWindow(WallpaperActivity.this,dialog,input);

            }
        });

        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs write access first. When it is missing, the permission result
                // callback resumes the action matching the request code: 1 runs setWall.
                if(ContextCompat.checkSelfPermission(WallpaperActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(WallpaperActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},SET_WALLPAPER);
                }else {
                    setWall();
                }
            }
        });

        setWallpaper.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(ContextCompat.checkSelfPermission(WallpaperActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    // Request code 2 makes onRequestPermissionsResult run saveWall once access is
                    // granted.
                    ActivityCompat.requestPermissions(WallpaperActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                }else {
                    saveWall();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and start setWall.
                return true;
            }
        });

        Intent intent = getIntent();
        position = intent.getIntExtra("position",-1);
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        uid = intent.getStringExtra("uid");
        icon = intent.getStringExtra("icon");
        wallpaper = intent.getStringExtra("wallpaper");
        description = intent.getStringExtra("description");
        collectionNum = intent.getStringExtra("collectionNum");
        times = intent.getStringExtra("times");

        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login is checked against "uid" in the "user" preferences, where sign-in stores
                // it; the uid that is sent comes from there too, with "-1" as the fallback.
                if(userPreferences.getString("uid","").length()!=0){

                    // The icon and flag change at once. The count only changes if the server call
                    // succeeds, and a failure turns the icon and flag back.
                    if(!isFavoriteClicked){
                        collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                        collection.startAnimation(alphaAnimationShowIcon);
                        collection.startAnimation(alphaAnimationShowIcon);
                        isFavoriteClicked = true;
                        //添加收藏
                        add(userPreferences.getString("uid","-1"),id,type);
                    }else{
                        collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                        collection.startAnimation(alphaAnimationShowIcon);
                        collection.startAnimation(alphaAnimationShowIcon);
                        //去掉收藏
                        del(userPreferences.getString("uid","-1"),id,type);
                        isFavoriteClicked = false;
                    }

                }else{
                    Toast.makeText(WallpaperActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Sent with "-1" when no one is signed in. The three loads run concurrently, and their
        // callbacks touch separate views.
        load(userPreferences.getString("uid","-1"),id,type);
        loadInfo();
        loadComment();

    }

    private void setWall() {
        // Each call inserts a new copy of the bitmap into MediaStore and hands its content URI to
        // an ACTION_ATTACH_DATA chooser, where the user picks the app that applies it.
        if(bitmap != null){
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("mimeType", "image/*");
            intent.setData(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null)));
            startActivityForResult(intent, SET_WALLPAPER);
        }else{
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveWall() {
        // Files go to Pictures/AndWall/<random UUID>.png. A fresh UUID each time means a save
        // never overwrites an earlier one.
        publicDir = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES))
                .toString();
        // Writing the file happens off the main thread. An exception is printed and reported to
        // the user through handler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A null bitmap sends no message, so the user sees neither toast.
                    if (bitmap != null) {
                        File file = new File(publicDir + "/AndWall/" + UUID.randomUUID().toString() + ".png");
                        // mkdir creates only the AndWall level. If the parent is missing or
                        // creation fails, createNewFile or the stream throws, and the catch posts
                        // failure 2.
                        if (!file.exists()) {
                            file.getParentFile().mkdir();
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            // PNG is lossless, so Bitmap.compress ignores the quality value of
                            // 100.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        // Posted only after the stream is closed, so the media scan triggered in
                        // handler sees the complete file.
                        final Message message = new Message();
                        message.what = 1;
                        message.obj = file;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();
    }

    private void loadInfo() {

        // The wallpaper URL is loaded twice: once straight into the ImageView at IMMEDIATE
        // priority, and once as a Bitmap that is kept for setting and saving.
        Glide.with(WallpaperActivity.this).load(icon).into(userIcon);
        Glide.with(this).load(wallpaper).priority(Priority.IMMEDIATE).into(image);
        Glide.with(this).load(wallpaper).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                // The progress bar hides only when the bitmap arrives, so on a failed load it
                // keeps spinning.
                loading.setVisibility(View.GONE);
            }
        });
        userDescription.setText(description);
        // This text is the count that add and del later parse and adjust, so it has to be an
        // integer string.
        userCollectionNum.setText(collectionNum);

    }

    private void addComment(final String userComment) {
        // Posts the comment to URL_COMMENT with CollectType "add". On success it clears the input,
        // reloads the full list rather than appending locally, and then sends a notification
        // carrying the same text.
        mListCommentBean = new ArrayList<>();
        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "add");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",userPreferences.getString("uid","-1"));
        request.addRequestParam("userComment",userComment);
        request.addRequestParam("commentId",id);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_COMMENT, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {

                input.setText("");
                loadComment();
                //添加通知
                addNotification(userComment,userPreferences.getString("uid","-1"));
            }

            @Override
            public void fail(String resultCode, String message) {

                Toast.makeText(WallpaperActivity.this, "评论失败", Toast.LENGTH_SHORT).show();

            }
        },true);

    }

    private void loadComment(){

        // Requests the comment list with CollectType "load" and an empty userComment. Each map in
        // the response becomes one RecyclerCommentBean built from its icon, name and userComment
        // entries, in server order.
        mListCommentBean = new ArrayList<>();
        mListCommentBean.clear();
        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "load");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",userPreferences.getString("uid","-1"));
        request.addRequestParam("userComment","");
        request.addRequestParam("commentId",id);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_COMMENT, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                if(response.getMapList().size()>0){
                    for(int i = 0; i< response.getMapList().size(); i++){
                        mListCommentBean.add(new RecyclerCommentBean(response.getMapList().get(i).get("icon"),
                                response.getMapList().get(i).get("name"),
                                response.getMapList().get(i).get("userComment")
                        ));
                    }
                    // With at least one comment the empty-state text hides. An empty list shows it
                    // instead.
                    commentState.setVisibility(View.GONE);
                }else{
                    commentState.setVisibility(View.VISIBLE);
                }
                // A new adapter is set even for an empty result, so a previously shown list is
                // replaced rather than left on screen.
                adapter = new RecyclerCommentAdapter(mListCommentBean);
                commentRecycler.setAdapter(adapter);

            }

            @Override
            public void fail(String resultCode, String message) {

            }
        },true);
    }

    /**
     * 添加收藏
     */
    private void add(String uid, String collectionId, String type) {

        // add, del and load share URL_COLLECTION, and the server tells them apart by CollectType.
        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "add");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",uid);
        request.addRequestParam("collectionId",collectionId);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_COLLECTION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {

                // Adjusts the displayed count locally instead of refetching it, e.g. "12" becomes
                // 13. Text that is not an integer makes parseInt throw inside this callback.
                int number = Integer.parseInt(userCollectionNum.getText().toString())+1;
                userCollectionNum.setText(number+"");

            }

            @Override
            public void fail(String resultCode, String message) {
                // Undoes the optimistic change made by the click handler. The count was never
                // raised, so it stays as it is.
                isFavoriteClicked = false;
                collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
            }
        },true);
    }

    /**
     * 删除收藏
     */
    private void del(String uid, String collectionId, String type) {

        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "del");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",uid);
        request.addRequestParam("collectionId",collectionId);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_COLLECTION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {

                // Local adjustment in the other direction, e.g. "12" becomes 11. There is no
                // floor, so "0" would show -1.
                int number = Integer.parseInt(userCollectionNum.getText().toString())-1;
                userCollectionNum.setText(number+"");

            }

            @Override
            public void fail(String resultCode, String message) {
                // Puts the heart back to filled, since the click handler had already cleared the
                // flag before the request failed.
                isFavoriteClicked = true;
                collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
            }
        },true);

    }

    /**
     * 加载收藏
     */
    private void load(String uid, String collectionId, String type) {

        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "load");
        request.addRequestParam("type",type);
        request.addRequestParam("uid",uid);
        request.addRequestParam("collectionId",collectionId);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_COLLECTION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {

                // Only the exact string "yes" counts as favorited. Any other value resets the flag
                // and shows the empty heart.
                if(response.getPropertyMap().get("type").equals("yes")){
                    isFavoriteClicked = true;
                    collection.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                }else{
                    isFavoriteClicked = false;
                    collection.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }

            }

            @Override
            public void fail(String resultCode, String message) {

            }
        },true);

    }

    private void addNotification(final String content , String uid) {

        // Sends the comment text with notificationId set to this wallpaper's id. Both callbacks
        // are empty, so the outcome never reaches the user.
        HttpRequest request = new HttpRequest();
        request.addRequestParam("CollectType", "add");
        request.addRequestParam("uid",uid);
        request.addRequestParam("type",type);
        request.addRequestParam("content",content);
        request.addRequestParam("notificationId",id);
        HttpPostUtil httpPostUtil = new HttpPostUtil(this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_NOTIFICATION, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {

            }

            @Override
            public void fail(String resultCode, String message) {

            }
        },true);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // reading index 0.
        switch (requestCode) {
            case SET_WALLPAPER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWall();
                } else {
                    Toast.makeText(WallpaperActivity.this, "未得到权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveWall();
                } else {
                    Toast.makeText(WallpaperActivity.this, "未得到权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Focus goes to editText first, then ALWAYS_VISIBLE asks for the keyboard when the dialog
     * window gains focus, so typing lands in the comment field.
     */
    public static void showSoftInputFromWindow(Activity activity, BottomSheetDialog dialog, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void show(final View view) {
        // Cancelling fires onAnimationCancel on a running hide listener, which sets its mCanceled
        // flag so that hide cannot turn the view INVISIBLE after this show begins.
        view.animate().cancel();
        view.setAlpha(0.0f);
        view.setScaleY(0.0f);
        view.setScaleX(0.0f);
        // Pops the view in from zero scale and alpha to full over 200 ms. setListener replaces the
        // listener left from any earlier hide, since animate() returns the same animator for the
        // view.
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(200)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

    }

    /**
     * Shrinks and fades from whatever state the view is in to zero over 200 ms. It does not reset
     * alpha first, so a half-shown view collapses from where it is.
     */
    private void hide(final View view) {
        view.animate().cancel();
        view.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // Kept per listener, so each hide call tracks only its own animation.
                    private boolean mCanceled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        mCanceled = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mCanceled)
                            return;
                        // INVISIBLE keeps the button's layout space, unlike GONE, so nothing
                        // around it shifts.
                        view.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * mHandler is built here, on the thread creating the activity. The constants for the two
     * failure kinds come from Constant, and the receive-failure toast appends msg.obj, so that
     * message must carry a non-null obj.
     */
    public WallpaperActivity() {
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == Constant.HANDLER_HTTP_SEND_FAIL){

                    Toast.makeText(WallpaperActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();

                }else if(msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL){

                    Toast.makeText(WallpaperActivity.this, "服务器不可用"+msg.obj.toString(), Toast.LENGTH_SHORT).show();

                }

            }
        };
    }

}
