/*
 * Runs a two-part search, for users and for wallpapers, and shows the results in a grid and a
 * list. The last search term is kept in SharedPreferences and offered as a clickable history line.
 * The keyboard action, the search icon and the history line all call search. search clears both
 * lists, raises the searches counter and sends two requests through HttpPostUtil. Each request
 * keeps the counter value it started with, so a late answer to an older search is dropped. Once a
 * search has run, leaving the screen uses plain finish instead of the reverse transition.
 */
package org.calledor.andwall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.adapter.RecyclerPeopleAdapter;
import org.calledor.andwall.adapter.RecyclerWallpaperAdapter;
import org.calledor.andwall.bean.RecyclerPeopleBean;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.SetTheme;
import org.calledor.andwall.utils.StatusBarUtil;
import org.calledor.andwall.utils.TypefaceUtil;

public class SearchActivity extends AppCompatActivity{
    private ImageView search;
    private ImageView exit;
    private EditText searchBox;
    private TextView history;
    /**
     * Reads the "history" file, which holds one "history" key with the last saved term.
     * userPreferences supplies the "uid" sent with each search.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SharedPreferences userPreferences;

    //recyclerView数据
    private RecyclerView rvPeople,rvResult;   //recyclerView
    /**
     * These lists are handed to the adapters in initView and are then cleared and refilled in
     * place, so the adapters keep showing the same list objects.
     */
    private List<RecyclerPeopleBean> mListPeople;             // 加载People定义数据
    private List<RecyclerWallpaperBean> mListWallpaper;               //  加载Wallpaper定义数据
    private RecyclerPeopleAdapter adapterUser;                //  recyclerView适配器
    private RecyclerWallpaperAdapter adapterWall;                 //  recyclerView适配器

    /**
     * It starts true, so closing before any search plays the reverse shared-element transition.
     * search sets it to false, and nothing sets it back, so from then on exit and back use
     * finish().
     */
    private Boolean isFinishAfterTransition = true;     //是否用过渡动画结束
    /**
     * Example: search A sets it to 1 and search B sets it to 2. A's late answer still carries 1,
     * so it fails the current == searches test and is dropped.
     */
    private int searches = 0;     //第几次搜索，旧搜索迟到的结果不再加入列表

        @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL){
                Toast.makeText(SearchActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
            }else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL){
                Toast.makeText(SearchActivity.this,"服务器不可用"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    };
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here super.onCreate runs before the theme is set. The theme still comes before
        // setContentView, where the layout is inflated.
        SetTheme.setTheme(SearchActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else {
            StatusBarUtil.StatusBarLightMode(this, 1);
            StatusBarUtil.StatusBarLightMode(this, 2);
            StatusBarUtil.StatusBarLightMode(this, 3);
        }
        setContentView(R.layout.activity_search);
        TypefaceUtil.replaceFont(this, "font/Product Sans Regular.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
    }

    private void initView() {
        searchBox = findViewById(R.id.search_box);
        history = findViewById(R.id.history);
        exit = findViewById(R.id.exit);
        search = findViewById(R.id.search_icon);
        sharedPreferences = getSharedPreferences("history",Activity.MODE_PRIVATE);
        userPreferences = getSharedPreferences("user",Activity.MODE_PRIVATE);
        // This editor writes to the same "history" file that sharedPreferences reads, so a term
        // saved through it is shown by loadHistory.
        editor = getSharedPreferences("history",Activity.MODE_PRIVATE).edit();
        rvPeople = findViewById(R.id.search_people);
        rvResult = findViewById(R.id.search_result);
        // People results show in a two-column grid, and wallpaper results show in a single
        // vertical list.
        GridLayoutManager peopleManager = new GridLayoutManager(this,2);
        rvPeople.setLayoutManager(peopleManager);
        LinearLayoutManager resultManager = new LinearLayoutManager(this);
        rvResult.setLayoutManager(resultManager);

        // Shows the stored term at once if one exists. loadHistory never hides the view, so with
        // nothing stored the layout's own visibility stays as it is.
        loadHistory();

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishAfterTransition){
                    supportFinishAfterTransition();
                }else {
                    finish();
                }
            }
        });
        //点击搜索框显示历史记录
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHistory();
            }
        });

        //监听搜索框回车
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Soft keyboards send IME_ACTION_SEARCH, and a hardware enter key arrives as
                // IME_NULL with a KeyEvent. Any other action returns false, so the default
                // handling continues.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_NULL){
                    return false;
                }else if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN){
                    //硬件键盘回车按下和抬起各调用一次，只在按下时搜索
                    return true;
                }else {
                    // The trimmed text is what gets searched, but the untrimmed text is what gets
                    // saved as history. Input made only of spaces counts as empty and only shows
                    // the toast.
                    String s = searchBox.getText().toString().trim();
                    if (s.equals("")){
                        Toast.makeText(SearchActivity.this,"请输入搜索关键字",Toast.LENGTH_SHORT).show();
                        return true;
                    }else {
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null){
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        // History is saved before the search runs, so tapping the search box again
                        // during or after the search shows this term.
                        saveHistory(searchBox.getText().toString());
                        search(s);
                        return true;
                    }
                }
            }
        });

        //点击历史记录搜索
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches the shown history text as it is and does not save it again, since it
                // was loaded from the stored term.
                search(history.getText().toString());
            }
        });

        //点击搜索图标搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is saved, but search is called either way, so an empty box
                // reaches the toast in search. This path does not trim, so input made only of
                // spaces passes the length check.
                if (searchBox.getText().length() != 0){
                    saveHistory(searchBox.getText().toString());
                }
                search(searchBox.getText().toString());
            }
        });

        //recyclerView
        mListPeople = new ArrayList<>();
        mListWallpaper = new ArrayList<>();
        adapterUser = new RecyclerPeopleAdapter(mListPeople);
        rvPeople.setAdapter(adapterUser);
        adapterWall = new RecyclerWallpaperAdapter(mListWallpaper);
        rvResult.setAdapter(adapterWall);
    }

    //调用弹出键盘
    public static void showSoftInputFromWindow(Activity activity, EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void search(String s){
        // An empty term shows a toast and leaves the lists, the counter and the transition flag
        // unchanged.
        if (s.length() != 0){
            isFinishAfterTransition = false;
            // The history line is hidden 380 ms later rather than at once. The Handler is created
            // on the calling thread and posts back to its looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    history.setVisibility(View.GONE);
                }
            }, 380);
            // Both lists are emptied and their adapters notified before new requests go out, so
            // results from an older search are never shown next to those of the new one.
            mListWallpaper.clear();
            adapterWall.notifyDataSetChanged();
            mListPeople.clear();
            adapterUser.notifyDataSetChanged();
            // The increment must happen before searchPeople and searchResult, because each copies
            // the counter into its own current value when it sends.
            searches++;
            this.searchPeople(s);
            this.searchResult(s);
        }else {
            Toast.makeText(this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
        }
    }

    //保存历史记录
    private void saveHistory(String history) {
        // Overwrites the single stored term, so only the latest search is kept. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        editor.putString("history",history);
        editor.apply();
    }

    //加载历史记录
    private void loadHistory(){
        // getString returns "" when nothing is stored, which fails the length test and leaves the
        // view untouched.
        if (sharedPreferences.getString("history","").length() != 0){
            history.setVisibility(View.VISIBLE);
            history.setText(sharedPreferences.getString("history",""));
        }
    }

    //搜索people
    private void searchPeople(String s){
        mListPeople.clear();
        HttpRequest request = new HttpRequest();
        // The request carries type "user", the term and the uid from the "user" preferences.
        // searchResult sends the same fields with type "wall" to the same URL.
        request.addRequestParam("type","user");
        request.addRequestParam("searchContent",s);
        request.addRequestParam("uid",userPreferences.getString("uid",""));
        // Snapshot of the counter for this request, compared with searches when the answer
        // arrives.
        final int current = searches;
        HttpPostUtil httpPostUtil = new HttpPostUtil(SearchActivity.this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_SEARCH, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // Rows are used only if this is still the newest search and the answer has at
                // least one row. Otherwise the grid stays empty from the clear in search.
                if (current == searches && httpResponse.getMapList().size() > 0){
                    for (int i = 0; i < httpResponse.getMapList().size(); i++){
                        Boolean attention = Boolean.FALSE;
                        // Only the exact value "yes" sets the attention flag; any other value
                        // leaves it false.
                        if (httpResponse.getMapList().get(i).get("attentionU").equals("yes")){
                            attention = Boolean.TRUE;
                        }
                        // Each row's uidU, userIconU, userNameU and imgNumU values, in that order,
                        // become a RecyclerPeopleBean.
                        mListPeople.add(new RecyclerPeopleBean(httpResponse.getMapList().get(i).get("uidU"),httpResponse.getMapList().get(i).get("userIconU") , httpResponse.getMapList().get(i).get("userNameU"), httpResponse.getMapList().get(i).get("imgNumU"), attention));
                    }
                    adapterUser.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String code, String msg) {

            }
        },true);
    }

    //搜索result
    private void searchResult(String s){
        mListWallpaper.clear();
        HttpRequest request = new HttpRequest();
        request.addRequestParam("type","wall");
        request.addRequestParam("searchContent",s);
        request.addRequestParam("uid",userPreferences.getString("uid",""));
        final int current = searches;
        HttpPostUtil httpPostUtil = new HttpPostUtil(SearchActivity.this);
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_SEARCH, request, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // Same guard as for people: a stale or empty answer leaves the wallpaper list as
                // search left it.
                if (current == searches && httpResponse.getMapList().size() > 0){
                    for (int i = 0; i < httpResponse.getMapList().size(); i++){
                        // The nine constructor arguments are the row's type, id, uid, userIcon,
                        // image, description, collection and times values, followed by false.
                        mListWallpaper.add(new RecyclerWallpaperBean(
                                httpResponse.getMapList().get(i).get("type"),
                                httpResponse.getMapList().get(i).get("id"),
                                httpResponse.getMapList().get(i).get("uid"),
                                httpResponse.getMapList().get(i).get("userIcon"),
                                httpResponse.getMapList().get(i).get("image"),
                                httpResponse.getMapList().get(i).get("description"),
                                httpResponse.getMapList().get(i).get("collection"),
                                httpResponse.getMapList().get(i).get("times"),false));
                    }
                    adapterWall.notifyDataSetChanged();
                    // Shows how many wallpapers the list now holds after this answer.
                    Toast.makeText(SearchActivity.this,"数据："+mListWallpaper.size(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void fail(String code, String msg) {

            }
        },true);
    }

    @Override
    public void onBackPressed() {
        // Same choice as the exit icon: the reverse transition plays only before the first search.
        if (isFinishAfterTransition){
            supportFinishAfterTransition();
        }else {
            finish();
        }
    }
}
