/*
 * Shows the "hot" wallpaper set in a swipe-to-refresh list, using the same flow as AllFragment but
 * with its own Hot table as the cache. onCreateView builds the views and calls query(), which
 * posts type "hot" together with the stored uid. A successful reply replaces every Hot row and
 * shows the entries in the order received. A failed one, whether through fail() or a message to
 * mHandler, shows the cached rows through local(), sorted by times descending. No adapter or
 * outside listener is kept as a field here.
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
import org.calledor.andwall.interfaces.ResponseHandler;
import org.calledor.andwall.litepal.Hot;
import org.calledor.andwall.network.HttpRequest;
import org.calledor.andwall.network.HttpResponse;
import org.calledor.andwall.utils.HttpPostUtil;
import org.calledor.andwall.utils.TypefaceUtil;
import org.litepal.crud.DataSupport;

/**
 * query() and local() use refreshLayout and wallpaperRecycler, which are set only in onCreateView,
 * so neither may run before the view exists.
 */
public class HotFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView wallpaperRecycler;
    /**
     * query() and local() each replace this with a new list, so it is never appended to across
     * loads.
     */
    private List<RecyclerWallpaperBean> mListWallpaper;
    private SharedPreferences sharedPreferences;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constant.HANDLER_HTTP_SEND_FAIL) {
                local();
                refreshLayout.setRefreshing(false);
            } else if (msg.what == Constant.HANDLER_HTTP_RECEIVE_FAIL) {
                local();
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The uid sent with each request comes from the "user" preferences opened here, before any
        // view is built.
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        final View view = inflater.inflate(R.layout.fragment_hot, container, false);
        TypefaceUtil.replaceFont(getActivity(), "font/Product Sans Regular.ttf");
        refreshLayout = view.findViewById(R.id.refresh);
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        refreshLayout.setColorSchemeColors(typedValue.data);
        wallpaperRecycler = view.findViewById(R.id.wallpaper_recycler);
        // Keeps up to six off-screen item views for direct reuse before recycling them into the
        // pool.
        wallpaperRecycler.setItemViewCacheSize(6);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        wallpaperRecycler.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                query();
            }
        });
        // Every creation of the view triggers a fresh load, not only a swipe.
        query();
        return view;
    }


    private void query() {
        // The spinner starts here. Success, fail() and both handler failure codes each turn it
        // off.
        refreshLayout.setRefreshing(true);
        mListWallpaper = new ArrayList<>();
        HttpRequest httpRequest = new HttpRequest();
        // This "hot" type is the only difference from the request that AllFragment sends.
        httpRequest.addRequestParam("type", "hot");
        httpRequest.addRequestParam("uid", sharedPreferences.getString("uid", ""));
        HttpPostUtil httpPostUtil = new HttpPostUtil(getActivity());
        // mHandler is handed over so that transport failures come back as messages to it, while
        // server-side failures arrive through fail() below.
        httpPostUtil.sendHttpPostRequest(mHandler, Constant.URL_LOAD_WALL, httpRequest, new ResponseHandler() {
            @Override
            public void success(HttpResponse httpResponse) {
                // Replace the cached hot wallpapers with the server's list
                DataSupport.deleteAll(Hot.class);
                // The Hot table is cleared even for an empty response. The list on screen is then
                // emptied too.
                if (httpResponse.getMapList().size() > 0) {
                    // Each entry is saved to the Hot table and added to the list in one pass. The
                    // screen follows the reply's order, whereas local() later shows the same rows
                    // sorted by times.
                    for (int i = 0; i < httpResponse.getMapList().size(); i++) {
                        Hot hot = new Hot();
                        hot.setIdd(httpResponse.getMapList().get(i).get("id"));
                        hot.setUid(httpResponse.getMapList().get(i).get("uid"));
                        hot.setUserIcon(httpResponse.getMapList().get(i).get("userIcon"));
                        hot.setDescription(httpResponse.getMapList().get(i).get("description"));
                        hot.setCollection(httpResponse.getMapList().get(i).get("collection"));
                        hot.setImage(httpResponse.getMapList().get(i).get("image"));
                        hot.setTimes(httpResponse.getMapList().get(i).get("times"));
                        hot.setType(httpResponse.getMapList().get(i).get("type"));
                        hot.setIsCollection(httpResponse.getMapList().get(i).get("isCollection"));
                        hot.save();
                        // Only the exact value "yes" sets the collected flag to true. The bean's
                        // arguments run type, id, uid, userIcon, image, description, collection
                        // and times, then the flag.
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
                    // A new adapter for each load replaces the old one along with its data.
                    RecyclerWallpaperAdapter recyclerAdapter = new RecyclerWallpaperAdapter(mListWallpaper);
                    wallpaperRecycler.setAdapter(recyclerAdapter);
                    refreshLayout.setRefreshing(false);
                } else {
                    // Same ending as the branch above, with the list still empty.
                    wallpaperRecycler.setAdapter(new RecyclerWallpaperAdapter(mListWallpaper));
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void fail(String code, String msg) {
                local();
                // Shows the request JSON, then the code, then the message, one per line, while the
                // user is still on the screen.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), httpRequest.getJsonStr() + "\n" + code + "\n" + msg, Toast.LENGTH_SHORT).show();
                }
                refreshLayout.setRefreshing(false);
            }
        }, true);
    }

    // Shows the hot wallpapers cached in the local database
    private void local() {
        mListWallpaper = new ArrayList<>();
        for (Hot hot :
                DataSupport.select("*").order("times desc").find(Hot.class)) {
            // Applies the same "yes" rule as query(), so a cached list marks the same items as
            // collected as the live one.
            if (hot.getIsCollection().equals("yes")) {
                mListWallpaper.add(new RecyclerWallpaperBean(hot.getType(),
                        hot.getIdd(), hot.getUid(), hot.getUserIcon(), hot.getImage(),
                        hot.getDescription(), hot.getCollection(),
                        hot.getTimes(), true));
            } else {
                mListWallpaper.add(new RecyclerWallpaperBean(hot.getType(),
                        hot.getIdd(), hot.getUid(), hot.getUserIcon(), hot.getImage(),
                        hot.getDescription(), hot.getCollection(),
                        hot.getTimes(), false));
            }
        }
        // The adapter is kept only as a local variable here. The spinner is left for the caller,
        // which stops it right after this call.
        RecyclerWallpaperAdapter adapter = new RecyclerWallpaperAdapter(mListWallpaper);
        wallpaperRecycler.setAdapter(adapter);
    }

}
