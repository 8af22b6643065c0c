/*
 * Drives a profile screen: a header with avatar, name and wallpaper count, five icon tabs, and one
 * shared RecyclerView under a pull-to-refresh layout. onCreateView binds the views, then notLogged
 * or logged wires the header and tabs, depending on whether a userPhone is stored in the "user"
 * preferences. Each tab click sets status, blanks the list through refresh, swaps the layout
 * manager and calls a load method that posts an HttpRequest through HttpPostUtil. The
 * ResponseHandler callbacks build bean lists, attach a new adapter and stop the spinner. mHandler
 * receives the send and receive failure messages, and onActivityResult and the public listener
 * re-run the login check after sign-in or profile edits.
 */
package org.calledor.andwall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.activity.AlterActivity;
import org.calledor.andwall.activity.LoginActivity;
import org.calledor.andwall.activity.ThemeActivity;
import org.calledor.andwall.adapter.RecyclerNotificationAdapter;
import org.calledor.andwall.adapter.RecyclerPeopleAdapter;
import org.calledor.andwall.adapter.RecyclerWallpaperAdapter;
import org.calledor.andwall.bean.RecyclerNotificationBean;
import org.calledor.andwall.bean.RecyclerPeopleBean;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ActivityResultListener;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;

/**
 * The view fields are assigned only in onCreateView; notLogged, logged, refresh and the loaders
 * dereference them, so calls arriving through listener or onActivityResult assume the view already
 * exists.
 */
public class MyFragment extends Fragment {

    /**
     * Handle on the private "user" preferences file; the login check (userPhone), uid, userIcon,
     * userName and imgNum are all read from it.
     */
    private SharedPreferences sharedPreferences;//配置

    /**
     * Editor on the same "user" file; only getPerson writes through it, storing the fetched imgNum
     * with apply.
     */
    private SharedPreferences.Editor editor;//配置修改

    /**
     * Rebuilt by loadAttention on every load over that load's mListPeople.
     */
    private RecyclerPeopleAdapter adapterAttention;//关注适配

    /**
     * Backs the circle tab (type "circle") in loadPeople; a new adapter replaces it on each load.
     */
    private RecyclerWallpaperAdapter adapterPeople;//圈子适配

    /**
     * Built by loadMyself over mListWallpaper for the type "my" request.
     */
    private RecyclerWallpaperAdapter adapterMyself;//壁纸适配

    /**
     * Built by loadFavorite over mListWallpaper for the type "collection" request.
     */
    private RecyclerWallpaperAdapter adapterFavorite;//收藏适配

    /**
     * Built by loadNotification over mListNotification.
     */
    private RecyclerNotificationAdapter adapterNotification;//消息适配

    /**
     * Shared by the circle, my and collection tabs: each of their loaders replaces it with a new
     * list, while loadAttention clears it in place, which also empties any adapter still holding
     * this list.
     */
    private List<RecyclerWallpaperBean> mListWallpaper;//壁纸列表

    /**
     * Recreated on each loadAttention call and filled from the attention response.
     */
    private List<RecyclerPeopleBean> mListPeople;//关注列表

    /**
     * Recreated by loadNotification; the other loaders swap in a new empty list only when it
     * already exists, so it stays null until the notification tab has loaded once.
     */
    private List<RecyclerNotificationBean> mListNotification;//消息列表

    /**
     * Avatar; tapping it opens LoginActivity when logged out or AlterActivity when logged in.
     */
    private CircleImageView icon;

    private TextView name;

    /**
     * Shows the wallpaper count, e.g. "12张壁纸" for an imgNum of 12, and is blank when logged out.
     */
    private TextView number;

    /**
     * This and the next four icons are the tabs; logged() swaps each between its attrs drawable
     * (selected) and its black drawable when a tab is chosen.
     */
    private ImageView attention;

    private ImageView people;

    private ImageView myself;

    private ImageView favorite;

    private ImageView notification;

    /**
     * Opens ThemeActivity in both login states.
     */
    private ImageView settings;

    /**
     * The single list shared by all five tabs; each tab sets its own layout manager and adapter on
     * it.
     */
    private RecyclerView wallpaperRecycler;

    /**
     * Its spinner is started by logged() and by the user's pull, and stopped by each loader's
     * callbacks, by mHandler, or by onRefresh when status names no tab.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Selected tab: 1 attention, 2 people, 3 myself, 4 favorite, 5 notification, 0 while logged
     * out. onRefresh switches on it, and any other value just stops the spinner.
     */
    private int status = 1;

    /**
     * Holds "-1" when the preferences have no uid entry.
     */
    private String uid;

    /**
     * Public so other code can call it: login() switches to the logged-in view, save() re-runs the
     * userPhone check so a profile change is reflected, and refreshPhoto, refreshWall and exit do
     * nothing here.
     */
    public ActivityResultListener listener = new ActivityResultListener() {

        @Override
        public void refreshPhoto() {}

        @Override
        public void refreshWall() {}

        @Override
        public void login() {
            // logged() re-reads uid and the profile fields, so it picks up what the sign-in
            // stored.
            logged();
        }

        @Override
        public void save() {
            // An empty or missing userPhone means logged out; e.g. a stored "" value yields
            // notLogged(), any non-empty value yields logged().
            if(sharedPreferences.getString("userPhone", "").length() == 0)
                notLogged();
            else
                logged();

        }

        @Override
        public void exit() {}
    };

    /**
     * Handler() without a Looper binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs on that thread; the lint warning about an inner Handler holding the
     * fragment is suppressed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Send and receive failures are handled the same way: the list shows an empty adapter
            // and the spinner stops; any other message code is ignored.
            if (message.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                refresh();
                refreshLayout.setRefreshing(false);
            } else if (message.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                refresh();
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Returns the inflated profile layout after binding every view, choosing the login state and
     * installing the settings and pull-to-refresh listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        TypefaceUtil.replaceFont(getActivity(), "font/Product Sans Regular.ttf");
        // Preferences must be bound before the login check below, and every view must be found
        // before notLogged or logged touches it.
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.name);
        number = view.findViewById(R.id.number);
        attention = view.findViewById(R.id.attention);
        people = view.findViewById(R.id.people);
        myself = view.findViewById(R.id.myself);
        favorite = view.findViewById(R.id.favorite);
        notification = view.findViewById(R.id.notification);
        settings = view.findViewById(R.id.settings);
        wallpaperRecycler = view.findViewById(R.id.wallpaper_recycler);
        // Keeps up to six off-screen item views ready for reuse before they go to the shared pool.
        wallpaperRecycler.setItemViewCacheSize(6);
        refreshLayout = view.findViewById(R.id.refresh);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so typedValue.data ends up holding the
        // theme's accent color, which tints the refresh spinner.
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        refreshLayout.setColorSchemeColors(typedValue.data);
        // The uid is read here and again in logged(), with "-1" as the default. getPerson and
        // loadAttention use this cached value. The other loaders reread "uid" from preferences on
        // every call, with "" as the default.
        uid = sharedPreferences.getString("uid", "-1");
        //判断是否登录，已登录与未登录设置不同
        if(sharedPreferences.getString("userPhone", "").length() == 0)
            notLogged();
        else
            logged();
        //设置主题
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ThemeActivity.class));
            }
        });
        //刷新数据
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads without calling refresh(), so the old rows stay visible until the
                // loader attaches its new adapter.
                switch (status) {
                    case 1:
                        attention();
                        break;
                    case 2:
                        people();
                        break;
                    case 3:
                        myself();
                        break;
                    case 4:
                        favorite();
                        break;
                    case 5:
                        notification();
                        break;
                    default:
                        refreshLayout.setRefreshing(false);
                        break;
                }

            }
        });
        return view;
    }

    //未登录时的设置
    private void notLogged(){
        // The logged-out view shows the default icon and a login prompt. Every tab icon leads to
        // login instead of loading data, and a pull to refresh only stops the spinner.
        Glide.with(getActivity()).load(R.drawable.usericon).into(icon);
        name.setText("点击头像登录");
        // Clearing the count text drops any figure shown while logged in.
        number.setText("");
        status = 0;
        // Request code 1 is handled in onActivityResult, where RESULT_OK leads to logged().
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 1);
            }
        });
        // Every tab uses the same request code 1, so a successful login started from any tab ends
        // in the same logged() path.
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });
        people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });

        myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        });
    }
    //已登陆时
    private void logged(){
        // The spinner starts here; the myself() load below stops it when its response or failure
        // arrives, while getPerson never touches it.
        refreshLayout.setRefreshing(true);
        // A sign-in during this run has stored a new uid.
        uid = sharedPreferences.getString("uid", "-1");
        // getPerson's success sets the count text and stores imgNum, so the stored value shown
        // below is what an earlier fetch saved.
        getPerson(uid);
        // Falls back to Constant.URL_ICON when no userIcon is stored.
        Glide.with(getActivity()).load(sharedPreferences.getString("userIcon", Constant.URL_ICON)).into(icon);
        name.setText(sharedPreferences.getString("userName", "未知"));
        //壁纸数
        if(sharedPreferences.getString("imgNum", "null").equals("null")){
            number.setText(sharedPreferences.getString("imgNum", "未知"));
        }else{
            number.setText(sharedPreferences.getString("imgNum", "0") + "张壁纸");
        }
        // Marks the my tab as the default and loads it; the notification icon gets its active
        // drawable here, while the tab handlers reset it to the none variant. status is set to 3
        // right after the load starts.
        myself.setImageResource(R.drawable.ic_all_out_attrs_24dp);
        notification.setImageResource(R.drawable.ic_notifications_active_black_24dp);
        myself();
        status = 3;
        // Request code 2 returns to onActivityResult, which re-runs the userPhone check on
        // RESULT_OK.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(getActivity(), AlterActivity.class), 2);
            }
        });

        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab handler follows the same order: highlight its own icon with the attrs
                // drawable and reset the other four to black, set status so a later pull reloads
                // this tab, blank the list with refresh(), then load.
                attention.setImageResource(R.drawable.ic_people_attrs_24dp);

                people.setImageResource(R.drawable.ic_group_work_black_24dp);
                myself.setImageResource(R.drawable.ic_all_out_black_24dp);
                favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                notification.setImageResource(R.drawable.ic_notifications_none_black_24dp);
                status = 1;
                // Blanking first keeps the previous tab's rows from showing under the new layout
                // manager until the new adapter is attached.
                refresh();
                attention();
            }
        });

        people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                people.setImageResource(R.drawable.ic_group_work_attrs_24dp);

                attention.setImageResource(R.drawable.ic_people_black_24dp);
                myself.setImageResource(R.drawable.ic_all_out_black_24dp);
                favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                notification.setImageResource(R.drawable.ic_notifications_none_black_24dp);
                status = 2;
                refresh();
                people();
            }
        });

        myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myself.setImageResource(R.drawable.ic_all_out_attrs_24dp);

                attention.setImageResource(R.drawable.ic_people_black_24dp);
                people.setImageResource(R.drawable.ic_group_work_black_24dp);
                favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                notification.setImageResource(R.drawable.ic_notifications_none_black_24dp);
                status = 3;
                refresh();
                myself();
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favorite.setImageResource(R.drawable.ic_favorite_attrs_24dp);
                attention.setImageResource(R.drawable.ic_people_black_24dp);
                people.setImageResource(R.drawable.ic_group_work_black_24dp);
                myself.setImageResource(R.drawable.ic_all_out_black_24dp);
                notification.setImageResource(R.drawable.ic_notifications_none_black_24dp);
                status = 4;
                refresh();
                favorite();
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notification.setImageResource(R.drawable.ic_notifications_none_attrs_24dp);
                favorite.setImageResource(R.drawable.ic_favorite_black_24dp);
                attention.setImageResource(R.drawable.ic_people_black_24dp);
                people.setImageResource(R.drawable.ic_group_work_black_24dp);
                myself.setImageResource(R.drawable.ic_all_out_black_24dp);
                status = 5;
                refresh();
                notification();
            }
        });
    }

    private void attention(){
        // Two-column grid for the attention entries; every other tab uses a vertical linear list.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        wallpaperRecycler.setLayoutManager(layoutManager);
        loadAttention();
    }

    /**
     * people, myself, favorite and notification differ only in the loader they call; each installs
     * a new vertical LinearLayoutManager first.
     */
    private void people(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        loadPeople();
    }

    private void myself(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        loadMyself();
    }

    private void favorite(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        loadFavorite();
    }

    private void notification(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        loadNotification();
    }

    private void loadAttention(){
        // A new list is made on each load, so the previous adapterAttention keeps its old list;
        // the clear() right after acts on an already empty list.
        mListPeople = new ArrayList<>();
        mListPeople.clear();
        if (mListWallpaper != null) {
            mListWallpaper.clear();
        }
        if (mListNotification != null) {
            mListNotification = new ArrayList<>();
            mListNotification.clear();
        }
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "load");
        // type "load" with attentionId "all" requests the whole attention list for the cached uid,
        // which is "-1" when none is stored.
        httpRequest.addRequestParam("attentionId", "all");
        httpRequest.addRequestParam("uid", uid);
        // mHandler is passed along for the send and receive failure messages it handles.
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_ATTENTION, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                // Both branches attach a new adapter, so an empty response still replaces the
                // blank list with an empty attention list.
                if(response.getMapList().size() > 0){
                    for (int i = 0; i < response.getMapList().size(); i++) {
                        // Each row map supplies uid, userIcon, userName and imgNum; the final true
                        // is passed for every entry of this list.
                        mListPeople.add(new RecyclerPeopleBean(response.getMapList().get(i).get("uid"), response.getMapList().get(i).get("userIcon"), response.getMapList().get(i).get("userName"), response.getMapList().get(i).get("imgNum"), true));
                    }
                    adapterAttention = new RecyclerPeopleAdapter(mListPeople);
                    wallpaperRecycler.setAdapter(adapterAttention);
                } else {
                    adapterAttention = new RecyclerPeopleAdapter(mListPeople);
                    wallpaperRecycler.setAdapter(adapterAttention);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void fail(String code, String msg) {

                // On failure mListPeople is the list made at the start of this load, so the tab
                // shows it and the spinner stops.
                adapterAttention = new RecyclerPeopleAdapter(mListPeople);
                wallpaperRecycler.setAdapter(adapterAttention);
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    private void loadPeople(){
        if(mListNotification != null){
            mListNotification = new ArrayList<>();
            mListNotification.clear();
        }
        // A new list per load, so adapters from earlier loads keep their own lists.
        mListWallpaper = new ArrayList<>();
        mListWallpaper.clear();
        //发送请求
        HttpRequest httpRequest = new HttpRequest();
        // Posts type "circle" to URL_LOAD_WALL; loadMyself and loadFavorite post to the same URL
        // with "my" and "collection" and parse the reply the same way.
        httpRequest.addRequestParam("type", "circle");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        //发送请求
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                if (response.getMapList().size() > 0) {
                    for(int i = 0; i < response.getMapList().size(); i++){
                        // Only an exact "yes" in isCollection sets the bean's last argument to
                        // true; any other value, e.g. "no", gives false. Both branches pass the
                        // same eight fields in the same order.
                        if(response.getMapList().get(i).get("isCollection").equals("yes")){
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    true));
                        }else{
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    false));
                        }
                    }
                    // Empty and non-empty replies both end with a fresh adapter, so the blank list
                    // from refresh() is replaced on success.
                    adapterPeople = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterPeople);
                } else {
                    adapterPeople = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterPeople);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void fail(String code, String msg) {
                // On failure the tab shows the list made at the start of this load.
                adapterPeople = new RecyclerWallpaperAdapter(mListWallpaper);
                wallpaperRecycler.setAdapter(adapterPeople);
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    /**
     * Same steps as loadPeople with type "my", keeping the adapter in adapterMyself; it is also
     * the load that logged() runs first, and its callbacks stop logged()'s spinner.
     */
    private void loadMyself(){
        if(mListNotification != null){
            mListNotification = new ArrayList<>();
            mListNotification.clear();
        }
        mListWallpaper = new ArrayList<>();
        mListWallpaper.clear();
        //发送请求
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "my");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        //发送请求
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                if (response.getMapList().size() > 0) {
                    for(int i = 0; i < response.getMapList().size(); i++){
                        if(response.getMapList().get(i).get("isCollection").equals("yes")){
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    true));
                        }else{
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    false));
                        }
                    }

                    adapterMyself = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterMyself);
                } else {
                    adapterMyself = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterMyself);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void fail(String code, String msg) {
                adapterMyself = new RecyclerWallpaperAdapter(mListWallpaper);
                wallpaperRecycler.setAdapter(adapterMyself);
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    /**
     * Same steps as loadPeople with type "collection"; each reply row still carries its own
     * isCollection flag, which decides the bean's last argument.
     */
    private void loadFavorite(){
        if(mListNotification != null){
            mListNotification = new ArrayList<>();
            mListNotification.clear();
        }
        mListWallpaper = new ArrayList<>();
        mListWallpaper.clear();
        //发送请求
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "collection");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        //发送请求
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                if (response.getMapList().size() > 0) {
                    for(int i = 0; i < response.getMapList().size(); i++){
                        if(response.getMapList().get(i).get("isCollection").equals("yes")){
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    true));
                        }else{
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"),
                                    false));
                        }
                    }

                    adapterFavorite = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterFavorite);
                } else {
                    adapterFavorite = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapterFavorite);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void fail(String code, String msg) {
                adapterFavorite = new RecyclerWallpaperAdapter(mListWallpaper);
                wallpaperRecycler.setAdapter(adapterFavorite);
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    //加载消息
    private void loadNotification(){
        // mListNotification is always replaced here, while mListWallpaper is replaced only when it
        // is already non-null.
        mListNotification = new ArrayList<>();
        mListNotification.clear();
        if (mListWallpaper != null) {
            mListWallpaper = new ArrayList<>();
            mListWallpaper.clear();
        }
        //发送请求
        HttpRequest httpRequest = new HttpRequest();
        // The action goes in CollectType "loadNew"; the three other keys are sent empty.
        httpRequest.addRequestParam("CollectType", "loadNew");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        httpRequest.addRequestParam("type", "");
        httpRequest.addRequestParam("content", "");
        httpRequest.addRequestParam("notificationId", "");
        //发送请求
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_NOTIFICATION, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                if (response.getMapList().size() > 0) {
                    for(int i = 0; i < response.getMapList().size(); i++){
                        // Each row gives icon, name, content, type and notificationId to the bean
                        // in that order.
                        mListNotification.add(new RecyclerNotificationBean(
                                response.getMapList().get(i).get("icon"),
                                response.getMapList().get(i).get("name"),
                                response.getMapList().get(i).get("content"),
                                response.getMapList().get(i).get("type"),
                                response.getMapList().get(i).get("notificationId"))
                        );
                    }

                    adapterNotification = new RecyclerNotificationAdapter(mListNotification);
                    wallpaperRecycler.setAdapter(adapterNotification);
                } else {
                    adapterNotification = new RecyclerNotificationAdapter(mListNotification);
                    wallpaperRecycler.setAdapter(adapterNotification);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void fail(String code, String msg) {
                adapterNotification = new RecyclerNotificationAdapter(mListNotification);
                wallpaperRecycler.setAdapter(adapterNotification);
                refreshLayout.setRefreshing(false);
            }
        }, true);

        // Set once the post call returns, over mListWallpaper; whichever of this adapter and the
        // callback's notification adapter is attached last is what the list shows.
        RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(mListWallpaper);
        wallpaperRecycler.setAdapter(adapter);
    }

    /**
     * Posts the given uid to URL_PERSON and reads imgNum from the reply's property map rather than
     * from its row list.
     */
    private void getPerson(String uid){
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("uid", uid);
        //发送请求
        new HttpPostUtil(getActivity()).sendHttpPostRequest(mHandler, Constant.URL_PERSON, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                // Shows e.g. "15张壁纸" for an imgNum of 15; the same value is saved so the next
                // logged() can show it before this request answers.
                number.setText(response.getPropertyMap().get("imgNum") + "张壁纸");

                editor.putString("imgNum", response.getPropertyMap().get("imgNum"));
                editor.apply();
            }

            // A failure leaves the count text that logged() set from preferences.
            @Override
            public void fail(String code, String msg) {
            }
        }, true);
    }

    /**
     * Blanks the list by attaching an adapter over a new empty list; the tab handlers and mHandler
     * call it, and the lists held by the loaders are left alone.
     */
    private void refresh(){
        List<RecyclerWallpaperBean> list = new ArrayList<>();
        RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(list);
        wallpaperRecycler.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 1 comes from the LoginActivity launches and code 2 from the avatar's AlterActivity
        // launch; any other code, or a result other than RESULT_OK, changes nothing.
        switch (requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK) {
                    logged();
                }
                break;
            case 2:
                if(resultCode == Activity.RESULT_OK) {

                    // After a profile edit the userPhone check runs again: an empty userPhone
                    // switches to the logged-out view, otherwise logged() reloads name, icon and
                    // the default tab.
                    if(sharedPreferences.getString("userPhone", "").length() == 0)
                        notLogged();
                    else
                        logged();
                }
                break;
            default:
                break;
        }
    }
}
