/*
 * Screen for composing a card from up to five cover images, a title, a content text capped at 80
 * characters, and a list of added music. Picked images arrive through onNewIntent as a "paths"
 * list with code 100. They fill a fixed five-slot list that drives the thumbnail strip, and the
 * last picked image is shown in the large preview. The music list is backed by
 * application.postMusicList and is rebuilt or refreshed in onResume. Confirming copies the text
 * and paths into application fields before opening MakePostCardModeActivity. Backing out asks
 * first, then clears the application's shared selection collections and finishes.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.activity.postcard.PhotoWallActivity;
import com.telmetix.activity.postcard.SDCardImageLoader;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.adapter.MakeAddMusicAdapter;
import com.telmetix.adapter.MakePostCardPreviewAdapter;
import com.telmetix.data.MusicInfo;
import com.telmetix.listener.FmDetailsOnItemClickListener;
import com.telmetix.listener.MakePostCardPreviewDeleteClickListener;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.CustomToast;
import com.telmetix.util.DialogUtils;
import com.telmetix.widget.GradientTextView;
import com.telmetix.widget.HorizontalNewListView;
import com.telmetix.widget.MyScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:制作卡片
 */
public class MakePostCardActivity extends Activity implements View.OnClickListener,
        MakePostCardPreviewDeleteClickListener, FmDetailsOnItemClickListener {
    /**
     * Points at the most recently created instance; it is assigned in onCreate.
     */
    public static MakePostCardActivity instance = null;
    private TelmeTixApplication application;
    private ImageButton main_title_user, main_title_setting;
    private GradientTextView main_title_message;
    private RelativeLayout postcard_preview_rl;
    private ImageView postcard_preview_iv, postcard_preview_iv_shade, postcard_preview_add;
    private EditText postcard_et_title, postcard_et_content;
    private HorizontalNewListView postcard_preview_listview;
    private MyScrollListView postcard_music_list;
    private SDCardImageLoader loader;
    // 添加音乐
    private TextView postcard_add_music, tv_num;
    /**
     * Maximum content length; tv_num shows how many characters are left out of this.
     */
    private final int num = 80;
    /**
     * Always holds five entries: picked paths first, then "" placeholders, so the strip adapter
     * always draws five slots.
     */
    private List<String> imagePathList;
    private MakePostCardPreviewAdapter adapter;
    /**
     * Only the picked cover paths, without placeholders; its size decides whether the confirm
     * button may continue.
     */
    private List<String> paths = new ArrayList<>();
    private MakeAddMusicAdapter makeAddMusicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_postcard);
        application = (TelmeTixApplication) getApplication();
        instance = this;
        // Views must be looked up first, because setupView, init and addListener all dereference
        // the fields filled here.
        findViewById();
        setupView();
        init();
        addListener();
    }

    private void findViewById() {
        postcard_preview_rl = (RelativeLayout) findViewById(R.id.postcard_preview_rl);
        postcard_preview_listview = (HorizontalNewListView) findViewById(R.id.postcard_preview_listview);
        postcard_music_list = (MyScrollListView) findViewById(R.id.postcard_music_list);
        postcard_preview_iv = (ImageView) findViewById(R.id.postcard_preview_iv);
        postcard_preview_iv_shade = (ImageView) findViewById(R.id.postcard_preview_iv_shade);
        postcard_preview_add = (ImageView) findViewById(R.id.postcard_preview_add);
        // 添加音乐
        postcard_add_music = (TextView) findViewById(R.id.postcard_add_music);
        main_title_user = (ImageButton) findViewById(R.id.main_title_user);
        main_title_setting = (ImageButton) findViewById(R.id.main_title_setting);
        main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
        tv_num = (TextView) findViewById(R.id.textcum);
        postcard_et_title = (EditText) findViewById(R.id.postcard_et_title);
        postcard_et_content = (EditText) findViewById(R.id.postcard_et_content);
        postcard_et_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count, for example 75 characters gives "5"; at 81 it briefly gives
                // "-1" until the trim below runs.
                int number = num - s.length();
                tv_num.setText("" + number);
                selectionStart = postcard_et_content.getSelectionStart();
                selectionEnd = postcard_et_content.getSelectionEnd();
                // temp is the sequence last seen by onTextChanged, so this checks the length after
                // the edit.
                if (temp.length() > num) {
                    // Deletes from the character before the cursor through the selection end; for
                    // a single typed character with no selection, that removes just that
                    // character.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    // setText fires this watcher again, so the counter is recomputed for the
                    // trimmed text.
                    postcard_et_content.setText(s);
                    postcard_et_content.setSelection(tempSelection);
                }
            }
        });
    }

    private void init() {
        main_title_user.setImageResource(R.drawable.postcard_close);
        main_title_setting.setImageResource(R.drawable.right_icon);
        main_title_message.setText(getString(R.string.make_postcard_message));
        postcard_preview_iv_shade.setImageResource(R.drawable.postcard_shade);
        postcard_preview_add.setVisibility(View.VISIBLE);
    }

    private void setupView() {
        loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
        ScreenUtils.initScreen(this);
        imagePathList = new ArrayList<>();
        // Five empty slots, so the strip shows five placeholders before any image is picked.
        for (int i = 0; i < 5; i++) {
            imagePathList.add("");
        }
        adapter = new MakePostCardPreviewAdapter(this, imagePathList, this);
        postcard_preview_listview.setAdapter(adapter);
        // Converts 30 dp to pixels despite the variable name; the preview is then a square one
        // margin narrower than the screen. For example, a width of 1080 and 90 from dip2px give a
        // 990 by 990 preview and a 990 by 198 strip, one fifth per thumbnail.
        int px2dip = AndroidUtils.dip2px(this, 30);
        int width = ScreenUtils.getScreenW() - px2dip;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, width);
        postcard_preview_rl.setLayoutParams(param);
        LinearLayout.LayoutParams param_lv = new LinearLayout.LayoutParams(width, width / 5);
        postcard_preview_listview.setLayoutParams(param_lv);
    }

    private void addListener() {
        postcard_preview_add.setOnClickListener(this);
        main_title_user.setOnClickListener(this);
        main_title_setting.setOnClickListener(this);
        postcard_add_music.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.postcard_preview_add:
                // Reports an analytics event each time the add-cover button opens the photo
                // picker.
                MobclickAgent.onEvent(MakePostCardActivity.this, "makeMusicCard");
                Intent intent = new Intent(this, PhotoWallActivity.class);
                startActivity(intent);
                break;
            case R.id.postcard_add_music:
                Intent mIntent = new Intent(this, PopFragment.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_below_in, R.anim.alpha_out);
                break;
            case R.id.main_title_user:
                back();
                break;
            case R.id.main_title_setting:
                // Covers chosen but no music blocks continuing; with no covers at all, control
                // falls through to the missing-cover toast instead.
                if (application.postMusicList.size() == 0 && paths.size() != 0) {
                    CustomToast.showToast(this, "还未添加歌曲哦~", 1000);
                    return;
                }
                if (paths.size() != 0) {
                    // The next screen reads these application fields; mClipPaths receives a
                    // reference to this same list, not a copy.
                    application.CardDec = postcard_et_content.getText().toString();
                    application.CardName = postcard_et_title.getText().toString();
                    application.mClipPaths = paths;
                    Intent mIntent1 = new Intent(this, MakePostCardModeActivity.class);
                    startActivity(mIntent1);
                } else {
                    CustomToast.showToast(this, "还未添加封面哦~", 1000);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (loader == null) {
            loader = new SDCardImageLoader(
                    ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
        }
        // A missing extra yields -1, and only code 100 is acted on.
        int code = intent.getIntExtra("code", -1);
        if (code == 100) {
            imagePathList.clear();
            // The delivered list replaces paths, and the slots are rebuilt as picks followed by
            // padding; for example, 3 paths plus 2 "" entries. With 5 or more paths the padding
            // loop adds nothing.
            paths = intent.getStringArrayListExtra("paths");
            imagePathList.addAll(0, paths);
            for (int i = 0; i < 5 - paths.size(); i++) {
                imagePathList.add("");
            }
            // The add button is hidden once all five slots hold an image.
            if (paths.size() == 5) {
                postcard_preview_add.setVisibility(View.GONE);
            } else {
                postcard_preview_add.setVisibility(View.VISIBLE);
            }
            if (paths.size() > 0) {
                // The most recently picked image, the last in the list, becomes the large preview;
                // the tag is set before loading.
                String path = paths.get(paths.size() - 1);
                postcard_preview_iv.setTag(path);
                loader.loadImage(2, path, postcard_preview_iv);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeletePreviewClick(String deletedPath) {
        // Removes the path from the shared selection map as well, so the picker no longer counts
        // it as selected.
        application.selectedMap.remove(deletedPath);
        imagePathList.remove(deletedPath);
        paths.remove(deletedPath);
        // remove drops the first matching entry, and appending "" restores the five-slot size with
        // the gap moved to the end.
        imagePathList.add("");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // At least one slot is now free, so adding is allowed again.
        postcard_preview_add.setVisibility(View.VISIBLE);
        String imagePath;
        // Scans from the end for the last non-empty slot and shows it; when every slot is empty
        // the preview bitmap is cleared, matching the state before any cover was picked.
        for (int i = imagePathList.size() - 1; i >= 0; i--) {
            imagePath = imagePathList.get(i);
            if (i == 0 && imagePath.equals("")) {
                postcard_preview_iv.setImageBitmap(null);
            } else if (!imagePath.equals("")) {
                postcard_preview_iv.setTag(imagePath);
                loader.loadImage(2, imagePath, postcard_preview_iv);
                break;
            }
        }
    }

    @Override
    public void onPreviewClick(String previewPath) {
        // Tapping an empty placeholder slot does nothing.
        if (!previewPath.equals("")) {
            postcard_preview_iv.setTag(previewPath);
            loader.loadImage(2, previewPath, postcard_preview_iv);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The adapter is built on the first resume over the shared postMusicList; later resumes,
        // such as returning from PopFragment, only refresh it so music added elsewhere appears.
        if (makeAddMusicAdapter != null) {
            makeAddMusicAdapter.notifyDataSetChanged();
        } else {
            makeAddMusicAdapter = new MakeAddMusicAdapter(MakePostCardActivity.this,
                    application.postMusicList, MakePostCardActivity.this);
            postcard_music_list.setAdapter(makeAddMusicAdapter);
        }

    }

    @Override
    public void onItemCollectClick(MusicInfo mMusicInfo) {
        // Removes the music item from all three shared collections: the map by its lcode, and the
        // two lists by the object itself.
        application.selectedMusicMap.remove(mMusicInfo.getLcode());
        application.postMusicList.remove(mMusicInfo);
        application.selectedMusicList.remove(mMusicInfo);
        if (makeAddMusicAdapter != null) {
            makeAddMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemPlayClick(int position) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key, not auto-repeats, opens the exit dialog and
        // consumes the event; any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return false;
    }

    private void back() {
        // The left button only closes the dialog, while the right button discards the card.
        DialogUtils.OnTwoButtonDialog(this, "卡片尚未保存，确定要退出吗？"
                , getString(R.string.cancel), getString(R.string.back_t)
                , new DialogUtils.OnCommonTwoButtonClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        // The shared image and music selections are cleared so the next card
                        // starts empty; the text fields and mClipPaths are left as they are.
                        application.selectedMap.clear();
                        application.selectedMusicList.clear();
                        application.selectedMusicMap.clear();
                        application.postMusicList.clear();
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.slide_below_out);
                    }

                    @Override
                    public void onLeftButtonClick() {

                    }
                }).show();
    }
}
