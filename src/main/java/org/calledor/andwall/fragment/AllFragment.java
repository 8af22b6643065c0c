/*
 * Lists the wallpapers of type "wall" in a swipe-to-refresh RecyclerView. It fetches them from the
 * server with a POST that carries the user's uid from the "user" preferences. onCreateView sets up
 * the views and makes the first query(); swiping down or an outside call to refreshWall runs it
 * again. A successful reply replaces every Wallpaper row in the LitePal database and shows the
 * reply's entries in the order received. Any failure, whether reported to fail() or as a message
 * to mHandler, falls back to local(), which shows the cached rows sorted by the times column.
 */
package org.calledor.andwall.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.calledor.andwall.R;
import org.calledor.andwall.adapter.RecyclerWallpaperAdapter;
import org.calledor.andwall.bean.RecyclerWallpaperBean;
import org.calledor.andwall.constant.Constant;
import org.calledor.andwall.interfaces.ActivityResultListener;
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.litepal.Wallpaper;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;
import org.litepal.crud.DataSupport;

/**
 * query() and local() both use refreshLayout and wallpaperRecycler, which are assigned only in
 * onCreateView, so neither may run before the view has been created.
 */
public class AllFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView wallpaperRecycler;
    /**
     * Public callback object for code outside this fragment. Only refreshWall does anything, by
     * running query() again; save, exit, refreshPhoto and login are left empty here.
     */
    public ActivityResultListener listener = new ActivityResultListener() {
        @Override
        public void refreshWall() {
            query();
        }

        @Override
        public void save() {

        }

        @Override
        public void exit() {

        }

        @Override
        public void refreshPhoto() {

        }

        @Override
        public void login() {

        }
    };
    /**
     * Every load creates a new adapter instead of updating this one, so the RecyclerView always
     * gets a complete new data set.
     */
    private RecyclerWallpaperAdapter adapter;
    /**
     * query() and local() each rebuild this from scratch. The success callback adds to whichever
     * list the field holds when the reply arrives.
     */
    private List<RecyclerWallpaperBean> mListWallpaper;
    /**
     * Opened in onCreateView. query() reads the stored uid from it and sends an empty string when
     * none is saved.
     */
    private SharedPreferences sharedPreferences;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both transport failures fall back to the cached list and stop the spinner that
            // query() started. The toast needs the activity, which is gone once the user has left.
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                local();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshLayout.setRefreshing(false);
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                local();
                if (getActivity() != null) {
                    // msg.obj must be non-null here, because toString() is called on it to build
                    // the text.
                    Toast.makeText(getActivity(), "服务器不可用" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        TypefaceUtil.replaceFont(getActivity(), "font/Product Sans Regular.ttf");
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        wallpaperRecycler = view.findViewById(R.id.wallpaper_recycler);

        // Keeps up to six off-screen item views ready for direct reuse before they go back to the
        // shared pool.
        wallpaperRecycler.setItemViewCacheSize(6);
        refreshLayout = view.findViewById(R.id.refresh);
        TypedValue typedValue = new TypedValue();
        // Looks up the theme's accent colour. With resolveRefs set to true, references are
        // followed to the final value, which then colours the refresh spinner.
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        refreshLayout.setColorSchemeColors(typedValue.data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                query();
            }
        });
        // A load runs every time the view is created, not only when the user swipes.
        query();
        return view;
    }

    private void query() {
        // Shows the spinner at once. Success, fail() and both handler failure codes each turn it
        // off again.
        refreshLayout.setRefreshing(true);
        // Starts with an empty list before sending, so entries never pile up across refreshes.
        mListWallpaper = new ArrayList<>();
        HttpRequest httpRequest = new HttpRequest();
        // The "type" value chooses the wallpaper set. HotFragment sends the same request with
        // "hot" instead.
        httpRequest.addRequestParam("type", "wall");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        HttpPostUtil httpPostUtil = new HttpPostUtil(getActivity());
        // Both fragments post to the same URL. mHandler is passed in so that transport failures
        // can reach it as messages.
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {

                // Replace the cached wallpapers with the server's list
                DataSupport.deleteAll(Wallpaper.class);
                // The cache is cleared even when the server returns no entries. In that case the
                // list on screen is emptied too.
                if (httpResponse.getMapList().size() > 0) {
                    // Each entry is written to the database and turned into a list item in the
                    // same pass. The screen therefore follows the reply's order, while local()
                    // later shows the same rows sorted by times descending.
                    for (int i = 0; i < httpResponse.getMapList().size(); i++) {
                        Wallpaper wallpaper = new Wallpaper();
                        wallpaper.setIdd(httpResponse.getMapList().get(i).get("id"));
                        wallpaper.setUid(httpResponse.getMapList().get(i).get("uid"));
                        wallpaper.setUserIcon(httpResponse.getMapList().get(i).get("userIcon"));
                        wallpaper.setDescription(httpResponse.getMapList().get(i).get("description"));
                        wallpaper.setCollection(httpResponse.getMapList().get(i).get("collection"));
                        wallpaper.setImage(httpResponse.getMapList().get(i).get("image"));
                        wallpaper.setTimes(httpResponse.getMapList().get(i).get("times"));
                        wallpaper.setType(httpResponse.getMapList().get(i).get("type"));
                        wallpaper.setIsCollection(httpResponse.getMapList().get(i).get("isCollection"));
                        wallpaper.save();
                        // Only the exact string "yes" marks an entry as collected; any other value
                        // gives false. The bean's arguments run in this order: type, id, uid,
                        // userIcon, image, description, collection, times, then the flag.
                        if (httpResponse.getMapList().get(i).get("isCollection").equals("yes")) {
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    httpResponse.getMapList().get(i).get("type"), httpResponse.getMapList().get(i).get("id"),
                                    httpResponse.getMapList().get(i).get("uid"), httpResponse.getMapList().get(i).get("userIcon"),
                                    httpResponse.getMapList().get(i).get("image"), httpResponse.getMapList().get(i).get("description"),
                                    httpResponse.getMapList().get(i).get("collection"), httpResponse.getMapList().get(i).get("times"),
                                    true));
                        } else {
                            mListWallpaper.add(new RecyclerWallpaperBean(
                                    httpResponse.getMapList().get(i).get("type"), httpResponse.getMapList().get(i).get("id"),
                                    httpResponse.getMapList().get(i).get("uid"), httpResponse.getMapList().get(i).get("userIcon"),
                                    httpResponse.getMapList().get(i).get("image"), httpResponse.getMapList().get(i).get("description"),
                                    httpResponse.getMapList().get(i).get("collection"), httpResponse.getMapList().get(i).get("times"),
                                    false));
                        }
                    }
                    // Both branches end the same way, with a new adapter and the spinner stopped.
                    // Only whether the list was filled differs.
                    adapter = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void fail(String code, String msg) {
                // Falls back to the cache just as the handler does. The toast puts the request
                // JSON, the code and the message on separate lines.
                local();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), httpRequest.getJsonStr() + "\n" + code + "\n" + msg, Toast.LENGTH_SHORT).show();
                }
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }


    // Shows the wallpapers cached in the local database
    private void local() {
        mListWallpaper = new ArrayList<>();
        for (Wallpaper wallpaper :
                DataSupport.select("*").order("times desc").find(Wallpaper.class)) {
            // Uses the same "yes" rule as query(), so a list loaded from the cache marks the same
            // items as collected as a live one would.
            if (wallpaper.getIsCollection().equals("yes")) {
                mListWallpaper.add(new RecyclerWallpaperBean(wallpaper.getType(),
                        wallpaper.getIdd(), wallpaper.getUid(), wallpaper.getUserIcon(),
                        wallpaper.getImage(),
                        wallpaper.getDescription(), wallpaper.getCollection(),
                        wallpaper.getTimes(), true));
            } else {
                mListWallpaper.add(new RecyclerWallpaperBean(wallpaper.getType(),
                        wallpaper.getIdd(), wallpaper.getUid(), wallpaper.getUserIcon(),
                        wallpaper.getImage(),
                        wallpaper.getDescription(), wallpaper.getCollection(),
                        wallpaper.getTimes(), false));
            }
        }
        // Unlike query(), this does not touch the spinner. Each caller stops it itself right after
        // calling local().
        adapter = new RecyclerWallpaperAdapter(mListWallpaper);
        wallpaperRecycler.setAdapter(adapter);
    }
}
