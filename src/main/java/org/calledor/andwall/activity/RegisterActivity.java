/*
 * Shows a registration card that opens with a circular reveal after the shared-element enter
 * transition, and closes with the reverse reveal before leaving. On API 21 and above, onCreate
 * registers the enter transition, and the end of that transition starts animateRevealShow. The
 * floating button and the back key both go through animateRevealClose, which finally calls the
 * inherited back handling. The go button checks the phone and both passwords, hashes the password
 * with MD5Utils and posts it with three other fields to the register URL through HttpPostUtil. Its
 * results come back through the ResponseHandler callbacks and mHandler.
 */
package org.calledor.andwall.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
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
import org.calledor.andwall.utils.StatusBarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

public class RegisterActivity extends AppCompatActivity {
//    Animation,CircularReveal
    private FloatingActionButton fab;
    private CardView cvAdd;
//    注册
    private EditText phone,password,repeatPassword;
    private Button go;
    /**
     * Request values, filled in only just before the register request is built and read nowhere
     * else in this class.
     */
    private String userPhone,userPass,userIcon,imgNum;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL){
                Toast.makeText(RegisterActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL){
                // msg.obj must not be null for this code, because toString is called on it.
                Toast.makeText(RegisterActivity.this,"服务器不可用"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are set before super.onCreate and setContentView, so the
        // window is already configured when the layout is inflated.
        SetTheme.setTranslucentTheme(RegisterActivity.this);
        // On API 23 and above the decor view gets the fullscreen-layout and light-bar flags
        // directly. Below that, StatusBarUtil.StatusBarLightMode is called with 1, 2 and 3 in
        // turn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            StatusBarUtil.StatusBarLightMode(this, 1);
            StatusBarUtil.StatusBarLightMode(this, 2);
            StatusBarUtil.StatusBarLightMode(this, 3);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        // Below API 21 no enter transition or reveal is set up, so the card keeps whatever
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ShowEnterAnimation();// 显示过渡效果
        }
        initView();
    }

    private void initView() {
        fab = findViewById(R.id.fab);
        cvAdd = findViewById(R.id.cv_add);
        // The button acts only on API 21 and above; on older versions a click does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    animateRevealClose();// 隐藏过渡效果
                }
            }
        });

//        注册
        go = findViewById(R.id.et_go);
        phone = findViewById(R.id.user_phone);
        password = findViewById(R.id.et_password);
        repeatPassword = findViewById(R.id.et_repeat_password);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // This check rejects an empty phone, an empty password or a repeated password
                // shorter than 5 characters. The next check requires both passwords to be equal,
                // so any password that passes is at least 5 characters long. Example:
                // "abcd"/"abcd" fails here, and "abcde"/"abcdf" fails the equality check.
                if(phone.getText().toString().length() == 0 || password.getText().toString().length() == 0 || repeatPassword.getText().toString().length() < 5){
                    new SnackbarUtil(RegisterActivity.this,v,"手机号不能为空，密码不得少于5位");
                }else {
                    if(password.getText().toString().equals(repeatPassword.getText().toString())){
                        userPhone = phone.getText().toString();
                        // Only the MD5 hash of the password goes into the request. The icon URL
                        // and an image count of "0" are fixed values for every new account.
                        userPass = MD5Utils.md5Password(password.getText().toString());
                        userIcon = Constant.URL_ICON;
                        imgNum = "0";
                        HttpRequest request = new HttpRequest();
                        request.addRequestParam("userPhone",userPhone);
                        request.addRequestParam("userPass",userPass);
                        request.addRequestParam("userIcon",userIcon);
                        request.addRequestParam("imgNum",imgNum);
                        HttpPostUtil httpPostUtil = new HttpPostUtil(RegisterActivity.this);
                        // The clicked view v is captured so that both callbacks can anchor their
                        // snackbars to it.
                        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_REGISTER, request, new ResponseHandler() {
                            @Override
                            public void success(HttpResponse httpResponse) {
                                new SnackbarUtil(RegisterActivity.this,v,"注册成功");
                                // On success the activity closes right after the snackbar is
                                // created. A failure keeps the form open with its input, so the
                                // user can retry.
                                finish();
                            }
                            @Override
                            public void fail(String code,String msg) {
                                new SnackbarUtil(RegisterActivity.this,v,"注册失败");
                            }
                        },true);
                    }else{
                        new SnackbarUtil(RegisterActivity.this,v,"请核对密码");
                    }
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void ShowEnterAnimation() {
        // The inflated transition becomes the shared-element enter transition. Its listener hides
        // the card while the shared element moves, then reveals the card when the move ends.
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.fabtransition);
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                cvAdd.setVisibility(View.GONE);
            }
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself before starting the reveal, so a later run of the
                // same transition object will not reveal the card again.
                transition.removeListener(this);
                animateRevealShow();
            }
            @Override
            public void onTransitionCancel(Transition transition) {

            }
            @Override
            public void onTransitionPause(Transition transition) {

            }
            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateRevealShow() {
        // The circle is centred at the card's top middle and grows from half the FAB width to the
        // card's height. Example: a 600×800 px card and a 112 px FAB give centre (300, 0) and a
        // radius growing from 56 to 800 px over 500 ms, speeding up as it goes.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth()/2,0, fab.getWidth() / 2, cvAdd.getHeight());
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                // The card was set GONE when the transition started, so it has to become visible
                // as the reveal begins, or the animation would play on a hidden view.
                cvAdd.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        mAnimator.start();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void animateRevealClose() {
        // This mirrors animateRevealShow, with the same centre, duration and interpolator, but the
        // radius shrinks from the card height to half the FAB width.
        Animator mAnimator = ViewAnimationUtils.createCircularReveal(cvAdd, cvAdd.getWidth() / 2, 0, cvAdd.getHeight(), fab.getWidth() / 2);
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The card is hidden only once the circle has fully shrunk, so it does not
                // reappear at full size when the clip ends.
                cvAdd.setVisibility(View.INVISIBLE);
                super.onAnimationEnd(animation);
                fab.setImageResource(R.drawable.ic_add_white_24dp);
                // This calls the inherited back handling directly. Calling this class's
                // onBackPressed would start animateRevealClose again and never leave.
                RegisterActivity.super.onBackPressed();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        mAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // On API 21 and above, back first plays the closing reveal, and the end of that animation
        // performs the real back navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animateRevealClose();
        }else {
            super.onBackPressed();
        }
    }
}
