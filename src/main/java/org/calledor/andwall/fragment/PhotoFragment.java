/*
 * Shows the user's photo collection in a pull-to-refresh list. Each load posts a "photo" request
 * with the stored uid, and a successful reply replaces the local Photo table and rebuilds the
 * adapter from the reply. A failure, whether it comes through the response callback or as a
 * failure message on mHandler, falls back to local(), which rebuilds the list from the Photo rows
 * the last success saved. onCreateView must run first, because query and local both use the views
 * and preferences it assigns. query runs on creation, on every swipe, and whenever refreshPhoto is
 * called on the public listener.
 */
package org.calledor.andwall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.adapter.RecyclerWallpaperAdapter;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ActivityResultListener;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.litepal.Photo;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;
import org.litepal.crud.DataSupport;

/**
 * 我的图集Fragment
 */
public class PhotoFragment extends Fragment {

    private RecyclerView wallpaperRecycler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Replaced by a new empty list at the start of every query and local call and then given to a
     * fresh adapter, so items from an earlier load never carry over.
     */
    private List<RecyclerWallpaperBean> mListWallpaper;
    /**
     * The private "user" preferences; query reads "uid" from them, and an empty string is sent
     * when no uid is stored.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only refreshPhoto has a body here; the other four callbacks do nothing in this fragment.
     */
    public ActivityResultListener listener = new ActivityResultListener() {
        @Override
        public void save() {

        }

        @Override
        public void login() {

        }

        @Override
        public void exit() {

        }

        @Override
        public void refreshWall() {

        }

        @Override
        public void refreshPhoto() {
            query();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                local();
                // Every failure path stops the spinner; without this it would keep spinning after
                // a pull-to-refresh that never got a reply.
                refreshLayout.setRefreshing(false);
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                local();
                refreshLayout.setRefreshing(false);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        // 设置字体
        TypefaceUtil.replaceFont(getActivity(), "font/Product Sans Regular.ttf");

        // Must be assigned before the query() call at the end of this method, because query reads
        // the uid from it.
        sharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        wallpaperRecycler = view.findViewById(R.id.wallpaper_recycler);
        // 添加预加载
        wallpaperRecycler.setItemViewCacheSize(6);
        refreshLayout = view.findViewById(R.id.refresh);
        // 获取主题强调色
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so typedValue.data holds the final color value and can go straight
        // to the refresh spinner.
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        refreshLayout.setColorSchemeColors(typedValue.data);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        wallpaperRecycler.setLayoutManager(layoutManager);

        // 设置下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                query();
            }
        });

        // 在线查询图集
        query();
        return view;
    }

    /**
     * 查询
     */
    private void query() {
        // A fresh list for each request, so a repeated refresh does not append to the previous
        // result.
        mListWallpaper = new ArrayList<>();
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.addRequestParam("type", "photo");
        String uid = sharedPreferences.getString("uid", "");
        httpRequest.addRequestParam("uid", uid);
        HttpPostUtil httpPostUtil = new HttpPostUtil(getActivity());
        // mHandler gets send and receive failures, and the callback below gets the parsed reply or
        // a failure code.
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse response) {
                // Clearing before saving makes the table mirror the latest reply exactly. For
                // example, five cached rows and a reply of three leave three rows, and an empty
                // reply leaves none.
                DataSupport.deleteAll(Photo.class);
                if (response.getMapList().size() > 0) {
                    for (int i = 0; i < response.getMapList().size(); i++) {
                        Photo photo = new Photo();
                        photo.setIdd(response.getMapList().get(i).get("id"));
                        photo.setUid(response.getMapList().get(i).get("uid"));
                        photo.setUserIcon(response.getMapList().get(i).get("userIcon"));
                        photo.setDescription(response.getMapList().get(i).get("description"));
                        photo.setCollection(response.getMapList().get(i).get("collection"));
                        photo.setImage(response.getMapList().get(i).get("image"));
                        photo.setTimes(response.getMapList().get(i).get("times"));
                        photo.setType(response.getMapList().get(i).get("type"));
                        photo.setIsCollection(response.getMapList().get(i).get("isCollection"));
                        photo.save();
                        // The flag is true only for the exact string "yes"; any other value, such
                        // as "no", builds the bean with false.
                        if (response.getMapList().get(i).get("isCollection").equals("yes")) {
                            mListWallpaper.add(new RecyclerWallpaperBean(response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"), true));
                        } else {
                            mListWallpaper.add(new RecyclerWallpaperBean(response.getMapList().get(i).get("type"),
                                    response.getMapList().get(i).get("id"),
                                    response.getMapList().get(i).get("uid"),
                                    response.getMapList().get(i).get("userIcon"),
                                    response.getMapList().get(i).get("image"),
                                    response.getMapList().get(i).get("description"),
                                    response.getMapList().get(i).get("collection"),
                                    response.getMapList().get(i).get("times"), false));
                        }
                    }
                    // 创建一个布局适配器，并传入数据
                    RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(mListWallpaper);
                    // 为RecyclerView设置适配器
                    wallpaperRecycler.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);
                } else {
                    // An empty list empties the recycler too.
                    wallpaperRecycler.setAdapter(new RecyclerWallpaperAdapter(mListWallpaper));
                    // With no rows in the reply, setting an adapter over the empty list clears the
                    // items still on screen.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void fail(String resCode, String resMsg) {
                // The fallback to cached rows that the handler also uses, so a callback failure
                // and a message failure show the same list.
                local();
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    /**
     * 本地图集
     */
    private void local() {
        // Reads only the local table, so it shows whatever the last successful query saved, or
        // nothing if none has run yet.
        mListWallpaper = new ArrayList<>();
        // Rows come back sorted by the times column in descending order, so list order follows
        // that column rather than server order.
        List<Photo> photos = DataSupport.select("*").order("times desc").find(Photo.class);
        for (Photo photo : photos) {
            // Same rule as the online path: only "yes" marks the bean as collected.
            if (photo.getIsCollection().equals("yes")) {
                mListWallpaper.add(new RecyclerWallpaperBean(photo.getType(),
                        photo.getIdd(),
                        photo.getUid(),
                        photo.getUserIcon(),
                        photo.getImage(),
                        photo.getDescription(),
                        photo.getCollection(),
                        photo.getTimes(), true));
            } else {
                mListWallpaper.add(new RecyclerWallpaperBean(photo.getType(),
                        photo.getIdd(),
                        photo.getUid(),
                        photo.getUserIcon(),
                        photo.getImage(),
                        photo.getDescription(),
                        photo.getCollection(),
                        photo.getTimes(), false));
            }

        }
        // 创建一个布局适配器，并传入数据
        RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(mListWallpaper);
        // 为RecyclerView设置适配器
        wallpaperRecycler.setAdapter(adapter);
    }
}
