/*
 * Fills a right-pane song list and opens the player for a tapped song. With arguments, it takes
 * the sub-child list of entry id from the passed list. Without them, it fetches the catalog with
 * Volley, parses it with Gson as a list of LeftInfo, and takes the sub-children of the first child
 * of the entry at index 4. Either way the songs go into subList, which the adapter shows. A tap
 * hands subList and the position to MusicPlayer and to the application and sets five preference
 * flags to false. When the view is destroyed, the tagged request is cancelled and the queue is
 * stopped.
 */
package com.telmetix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telmetix.TelmeTixApplication;
import com.telmetix.MusicPlayer;
import com.telmetix.R;
import com.telmetix.adapter.RightMusicLibraryAdapter;
import com.telmetix.javabeans.LeftInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间音乐库（右侧）
 *
 */
public class TimeFragmentR extends Fragment {

    private ListView mLv_time;
    private RightMusicLibraryAdapter adapter;
    /**
     * The one list shared by the adapter, the player intent and the application; it is only ever
     * added to in place.
     */
    private List<LeftInfo.ChildrenEntity.SubChildEntity> subList;
    private List<LeftInfo.ChildrenEntity> list;
    /**
     * Index into list, read from the "id" argument.
     */
    private int mId;

    /**
     * Built anew in each onActivityCreated and stopped in onDestroyView.
     */
    private RequestQueue mRequest;

    // 音乐库歌曲列表全局变量
    private TelmeTixApplication application;

    // 持久化存储
    private SharedPreferences mSp;
    // 歌曲列表url
    private String url = "http://musicapi.example/music/catalog/customizeSongList/musicLibrary";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeright, null);

        // 持久化存储
        mSp = getActivity().getSharedPreferences("normal",
                Activity.MODE_PRIVATE);

        return view;
    }

    /**
     * Runs after onCreateView, so mSp is already set and this fragment's view is in the activity's
     * hierarchy for findViewById.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 音乐库歌曲列表全局变量
        application = (TelmeTixApplication) getActivity().getApplication();
        // 初始化list
        subList = new ArrayList<>();
        // 初始化请求队列
        mRequest = Volley.newRequestQueue(getActivity());
        // 获取参数
        Bundle bundle = getArguments();
        // When arguments exist, "list" must be present and "id" must be a valid index into it.
        if (bundle != null) {
            mId = bundle.getInt("id");
            list = (List<LeftInfo.ChildrenEntity>) bundle.getSerializable("list");
            // 初始化界面
            initRight();
        } else {
            // 没有参数时从网络加载
            initDown();
        }

        // 注册控件
        mLv_time = (ListView) getActivity()
                .findViewById(R.id.lv_fl_timeright);

        // 设置适配器
        adapter = new RightMusicLibraryAdapter(subList, getActivity());
        // subList is already filled in the argument path; the network path calls
        // notifyDataSetChanged once its response arrives.
        mLv_time.setAdapter(adapter);

        // 设置条目的监听
        mLv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 开启播放界面
                Intent intent = new Intent(getActivity(), MusicPlayer.class);

                // 传递播放位置参数
                Bundle bundle = new Bundle();
                // The player gets the tapped position together with subList, which is always an
                // ArrayList here, so the Serializable cast holds.
                bundle.putInt("pos", position);
                // 传递全局变量
                bundle.putSerializable("list", (Serializable) subList);
                // The same position and list object also go to the application.
                application.setPosition(position);
                application.setList(subList);
                intent.putExtras(bundle);
                startActivity(intent);

                // 清除播放来源标记
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean("isRecommend", false);
                editor.putBoolean("isMenu", false);
                editor.putBoolean("isSingle", false);
                editor.putBoolean("isDown", false);
                editor.putBoolean("isCustom", false);
                // commit writes the five false flags before returning.
                editor.commit();
            }
        });
    }

    // 根据传入的参数显示右侧列表
    private void initRight() {
        // list.get throws IndexOutOfBoundsException when mId is outside the range of list.
        List<LeftInfo.ChildrenEntity.SubChildEntity> subChild = list.get(
                mId).getSubChild();
        subList.addAll(subChild);
    }

    // 从网络加载歌曲列表
    @SuppressWarnings("unchecked")
    private void initDown() {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread, after onActivityCreated has
                        // assigned adapter.
                        Gson gson = new Gson();
                        List<LeftInfo> list = gson.fromJson(response,
                                new TypeToken<List<LeftInfo>>() {
                                }.getType());
                        // Takes the entry at index 4 and its first child; a response with fewer
                        // entries or no children throws here.
                        LeftInfo leftInfo = list.get(4);
                        List<LeftInfo.ChildrenEntity.SubChildEntity> subChild = leftInfo.getChildren()
                                .get(0).getSubChild();
                        subList.addAll(subChild);

                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "error....", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // The tag lets onDestroyView cancel exactly this fragment's requests with cancelAll(this).
        request.setTag(this);
        mRequest.add(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late replies are dropped and the queue's threads end with the view.
        mRequest.cancelAll(this);
        // A stopped queue is never reused: onActivityCreated builds a new one with
        // Volley.newRequestQueue.
        mRequest.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with StatService.onResume below, marking when this page stops being shown.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
