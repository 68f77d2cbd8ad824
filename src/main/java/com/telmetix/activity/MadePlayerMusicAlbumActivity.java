/*
 * Lets the user build a music postcard around a track handed over from the player. The track fills
 * a list and a bottom summary bar, and a cover photo can be picked from the gallery or taken with
 * the camera, then cropped to 2:3. On confirm the cover is uploaded, or a fixed default cover name
 * is used, and the album is submitted with its name, description and comma-joined track codes. The
 * photo flow shares imageUri, mCurrentPhotoFile, mConfirmedPhotoFile and photo across activity
 * results. A successful submit opens MusicAlbumActivity in save or save-and-share mode.
 */
package com.telmetix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.BaseActivity;
import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.adapter.MadePlayerMusicAlbumMusicListAdapter;
import com.telmetix.business.AsyncLoader;
import com.telmetix.business.KukeLoaderManager;
import com.telmetix.business.KukeManager;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.DialogUtils;
import com.telmetix.utils.FileUtils;
import com.telmetix.util.StringUtil;
import com.telmetix.util.AndroidUtils;
import com.telmetix.widget.KKMarqueeTextView;
import com.telmetix.widget.swipeMenuListView.SwipeMenuListView;
import com.milara.soap.SoapClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 制作明信片VIEW
 */
public class MadePlayerMusicAlbumActivity extends BaseActivity
{
    /**
     * Request code for the crop step. Both the gallery pick and the crop started after a camera
     * shot report back under it, so onActivityResult handles their output in one branch.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    /**
     * Request code for the raw camera capture, whose result only starts the crop step and shows
     * nothing by itself.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private LinearLayout backLayout;
    /**
     * 确定按钮
     */
    private TextView completeButton;
    /**
     * 明信片logo图片
     */
    private ImageView albumImg;

    /**
     * 明信片名字
     */
    private EditText albumName;

    /**
     * 明信片描述
     */
    private EditText albumDesc;

    /**
     * 添加图片布局
     */
    private LinearLayout addPicLayout;
    /**
     * Bottom bar summarising the first selected track: its name, plus a marquee line with work and
     * artist, both filled in showMusicListLayout.
     */
    private RelativeLayout bottomMusicLayout;
    private TextView bottomMusicName;
    private KKMarqueeTextView bottomMusicDesc;
    private ImageView bottomMusicOption;
    /**
     * List of selected tracks; setListViewHeight sets its height by hand from the adapter's row
     * count.
     */
    private SwipeMenuListView musicListListView;
    private MadePlayerMusicAlbumMusicListAdapter musiclistAdapter;

    /**
     * Tracks chosen for the postcard; here it is filled only by initData, with the single track
     * from the player. It feeds the adapter, the bottom bar, the lcodes sent on submit and the
     * index used by playMusic.
     */
    private List<MusicInfo> selectedMusicInfoList = new ArrayList<MusicInfo>();

    /**
     * Track read from the "musicFromPlayer" extra. When the extra is missing it is null, the list
     * stays empty and checkComplete later refuses to submit.
     */
    private MusicInfo musicInfo;

    private String currentPlayImageUrl;

    /**
     * Local player for previewing a track: created with the activity, reset before each new source
     * in playMusic and released in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_made_music_album);

        musicInfo = (MusicInfo) getIntent().getSerializableExtra("musicFromPlayer");

        bitmap = null;

        // initView must run first because it creates the adapter that showMusicListLayout fills
        // from initData, and the views that addListener wires.
        initView();
        initData();
        addListener();
    }

    @Override
    protected void onDestroy()
    {
        // Releasing frees the player's native resources, so nothing plays after this point.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }

        // Recycling the decoded cover frees its pixel memory, and clearing the field stops later
        // code from drawing the recycled bitmap.
        if (photo != null)
        {
            photo.recycle();
            photo = null;
        }

        super.onDestroy();
    }

    private void initView()
    {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);

        completeButton = (TextView) findViewById(R.id.made_music_album_complete);

        albumImg = (ImageView) findViewById(R.id.made_music_album_img);

        albumName = (EditText) findViewById(R.id.made_music_album_name);
        albumDesc = (EditText) findViewById(R.id.made_music_album_desc);

        addPicLayout = (LinearLayout) findViewById(R.id.made_music_album_addpic_layout);

        bottomMusicLayout = (RelativeLayout) findViewById(R.id.made_music_album_bottom_music_layout);
        bottomMusicName = (TextView) findViewById(R.id.made_music_album_bottom_music_name);
        bottomMusicDesc = (KKMarqueeTextView) findViewById(R.id.made_music_album_bottom_music_desc);

        musicListListView = (SwipeMenuListView) findViewById(R.id.made_music_album_musiclist_listview);

        initMusicListView();
    }

    private void initMusicListView()
    {
        musiclistAdapter = new MadePlayerMusicAlbumMusicListAdapter(MadePlayerMusicAlbumActivity.this);

        musicListListView.setAdapter(musiclistAdapter);

        // Called here while the adapter is still empty, so the list starts at the fixed 50 dp
        // allowance before any track is set.
        setListViewHeight();
    }

    private void setListViewHeight()
    {
        // Each row is counted as 50 dp tall. If dip2px gives 100 for 50 and the divider is 2
        // pixels, three rows total 3 × (2 + 100) + 100 = 406 pixels; the last 100 is an extra 50
        // dp allowance.
        int height = AndroidUtils.dip2px(TelmeTixApplication.getInstance(), 50);
        if (musiclistAdapter != null)
        {
            int totalHeight = 0;
            for (int i = 0; i < musiclistAdapter.getCount(); i++)
            {
                totalHeight = totalHeight + musicListListView.getDividerHeight() + height;
            }
            totalHeight += AndroidUtils.dip2px(TelmeTixApplication.getInstance(), 50);
            // The computed height goes into the list's own layout params, so the list is sized to
            // fit every row.
            ViewGroup.LayoutParams params = musicListListView.getLayoutParams();
            params.height = totalHeight;
            musicListListView.setLayoutParams(params);
            musiclistAdapter.notifyDataSetChanged();
        }
    }

    private void initData()
    {
        // With no track from the player nothing is filled in. The bottom bar keeps its layout
        // default, because the hide branch in showMusicListLayout is not reached.
        if (musicInfo != null)
        {
            selectedMusicInfoList.clear();
            selectedMusicInfoList.add(musicInfo);
            showMusicListLayout();
        }
    }

    private void showMusicListLayout()
    {
        // The adapter receives the list itself, then the height is recomputed for the new row
        // count.
        musiclistAdapter.setData(selectedMusicInfoList);
        setListViewHeight();
        if (selectedMusicInfoList.size() > 0)
        {
            // Only the first track drives the bottom bar, whatever the list length.
            MusicInfo sInfo = selectedMusicInfoList.get(0);
            String ctitle = sInfo.getCtitle();
            String title = sInfo.getTitle();
            if (StringUtil.isNullString(ctitle))
            {
                ctitle = "";
            }
            if (StringUtil.isNullString(title))
            {
                title = "";
            }

            // Null parts were turned into empty strings so the concatenation never contains
            // "null". Title "Ave Maria" with ctitle "圣母颂" gives "Ave Maria圣母颂"; two empty parts
            // give "", which falls back to the unknown label.
            String singleMusicName = title + ctitle;
            if (StringUtil.isNullString(singleMusicName) || "".equals(singleMusicName))
            {
                singleMusicName = getResources().getString(R.string.unknow);
            }
            bottomMusicName.setText(singleMusicName);

            String artist = sInfo.getArtist();
            String workTitle = sInfo.getWorkTitle();
            String workCtitle = sInfo.getWorkCtitle();

            if (StringUtil.isNullString(workTitle))
            {
                workTitle = "";
            }

            if (StringUtil.isNullString(workCtitle))
            {
                workCtitle = "";
            }

            // The two trailing spaces separate the work name from the artist label that follows it
            // in the marquee text.
            String workName = workTitle + workCtitle + "  ";
            if (StringUtil.isNullString(workName) || "".equals(workName))
            {
                workName = getResources().getString(R.string.unknow) + "  ";
            }

            if (StringUtil.isNullString(artist) || "".equals(artist))
            {
                artist = getResources().getString(R.string.unknow);
            }

            // The marquee reads work label, work name, two spaces, artist label, artist, with a
            // missing artist shown as the unknown string.
            bottomMusicDesc.setText(getResources().getString(R.string.workname) + workName
                    + getResources().getString(R.string.artist) + artist);
        }
        else
        {
            // An empty list hides the bar instead of leaving stale text in it.
            bottomMusicLayout.setVisibility(View.GONE);
        }
    }

    private void addListener()
    {
        backLayout.setOnClickListener(listener);
        completeButton.setOnClickListener(listener);
        addPicLayout.setOnClickListener(listener);
    }

    /**
     * One shared listener dispatches on view id for the back, confirm and add-picture views.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back_layout:
                    onBackLayoutClick();
                    break;

                case R.id.made_music_album_complete:
                    updateImg();
                    break;

                case R.id.made_music_album_addpic_layout:// 添加图片
                    doPickPhotoAction();
                    break;
            }
        }
    };

    protected void onBackLayoutClick()
    {
        // Leaving discards the edits, so the user must confirm: the right button finishes the
        // activity, and the left one only closes the dialog.
        DialogUtils.OnTwoButtonDialog(MadePlayerMusicAlbumActivity.this, "提示",
                "直接返回将不会保存您编辑的内容,确定返回吗?", "取消", "确定",
                new DialogUtils.OnCommonTwoButtonClickListener()
                {
                    @Override
                    public void onRightButtonClick()
                    {
                        MadePlayerMusicAlbumActivity.this.finish();
                    }

                    @Override
                    public void onLeftButtonClick()
                    {
                    }
                }).show();
    }

    /**
     * 上传封面图片
     */
    protected void updateImg()
    {
        // Nothing is uploaded or submitted unless at least one track is selected; checkComplete
        // shows the error dialog itself.
        if (checkComplete())
        {
            // 如果没选择封面图片，就使用默认图片
            if (albumImg.getBackground() == null)
            {
                // A fixed cover name is submitted directly, skipping the upload. The background
                // only becomes non-null in onActivityResult, once a picked or cropped photo
                // decodes.
                onComplete("55f74f71-a58b-4f52-9c53-88edafa9da51.jpg");
            }
            else
            {
                // The upload sends the file's name as a parameter and the file under the "image"
                // key. mCurrentPhotoFile is the file behind the displayed cover, because a
                // cancelled pick restores it from mConfirmedPhotoFile.
                String param[] = { mCurrentPhotoFile.getName() };
                Map<String, File> files = new HashMap<String, File>();
                files.put("image", mCurrentPhotoFile);
                KukeManager.uploadMusicAlbumImg(this, param, files, new KukeLoaderManager.MyAsyncLoaderCallBack()
                {
                    @Override
                    public void refereshView(ResultInfo object)
                    {
                        // On success the result object is the stored cover name, which is passed
                        // to onComplete. A failed or null result ends with a network error dialog
                        // and no album is created.
                        if (object != null && object.isSuccess())
                        {
                            String coverImg = (String) object.getObject();
                            onComplete(coverImg);
                        }
                        else
                        {
                            DialogUtils.oneButtonDialog(MadePlayerMusicAlbumActivity.this,
                                    getResources().getString(R.string.internet_error), null);
                        }
                    }
                });
            }
        }
    }

    protected void onComplete(final String coverImg)
    {
        // Track codes are joined with commas and no trailing separator: codes A1 and B2 give
        // "A1,B2", while a single code gives just that code.
        String lcodes = "";
        for (int i = 0; i < selectedMusicInfoList.size(); i++)
        {
            lcodes += selectedMusicInfoList.get(i).getLcode() + (i == selectedMusicInfoList.size() - 1 ? "" : ",");
        }

        String name = albumName.getText().toString();
        String desc = albumDesc.getText().toString();

        // Parameter order is name, description, cover, codes, play type "0"; an empty name falls
        // back to the default title and an empty description is sent as "".
        String[] param =
        { TextUtils.isEmpty(name) ? "我的音乐明信片" : name, TextUtils.isEmpty(desc) ? "" : desc, coverImg ,lcodes, "0"};

        // 提交添加明信片请求
        KukeManager.addMusicAlbum(this, param, new KukeLoaderManager.MyAsyncLoaderCallBack()
        {
            // A successful result carries the new album id. A null result means the request itself
            // failed; any other failure shows the server's error message.
            @Override
            public void refereshView(ResultInfo object)
            {
                if (object != null && object.isSuccess())
                {
                    String albumId = (String) object.getObject();
                    showCompleteDialog(albumId, coverImg);
                }
                else
                {
                    if (object == null)
                    {
                        DialogUtils.oneButtonDialog(MadePlayerMusicAlbumActivity.this,
                                getResources().getString(R.string.internet_error), null);
                    }
                    else
                    {
                        DialogUtils.oneButtonDialog(MadePlayerMusicAlbumActivity.this, object.getErrorMessage(), null);
                    }
                }
            }
        });
    }

    private void showCompleteDialog(String albumId, final String CoverImg)
    {
        // The album is built locally from the server id and the current form fields. The cover
        // becomes a full URL by prefixing URLConstant.MUSICALBUMIMGURL, and the name and
        // description fall back the same way as in onComplete.
        final MusicAlbum album = new MusicAlbum();
        album.setId(albumId);
        album.setCoverImg(URLConstant.MUSICALBUMIMGURL + CoverImg);
        album.setName(TextUtils.isEmpty(albumName.getText().toString()) ? "我的音乐明信片" : albumName.getText()
                .toString());
        album.setAlbumDesc(TextUtils.isEmpty(albumDesc.getText().toString()) ? "" : albumDesc.getText().toString());

        // 提示制作完成，选择保存或保存并分享
        DialogUtils.OnTwoButtonDialog(MadePlayerMusicAlbumActivity.this, "完成", "明信片制作成功!", "保存", "保存并分享",
                new DialogUtils.OnCommonTwoButtonClickListener()
                {
                    @Override
                    public void onRightButtonClick()
                    {
                        // The right button is "保存并分享": type 2 is passed along with the cover URL
                        // under "bitmap".
                        Intent intent = new Intent();
                        intent.setClass(MadePlayerMusicAlbumActivity.this, MusicAlbumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("album", album);
                        bundle.putInt("type", 2);
                        bundle.putString("bitmap",URLConstant.MUSICALBUMIMGURL + CoverImg);
                        // CLEAR_TOP removes any activities above an existing MusicAlbumActivity in
                        // the task. This activity then finishes, so back does not return to the
                        // editor.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void onLeftButtonClick()
                    {
                        // The left button is "保存": type 1 is passed, without the cover URL.
                        Intent intent = new Intent();
                        intent.setClass(MadePlayerMusicAlbumActivity.this, MusicAlbumActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("album", album);
                        bundle.putInt("type", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        finish();
                    }
                }).show();
    }

    private boolean checkComplete()
    {
        // 检测打开的单曲是否为空
        if (selectedMusicInfoList != null && !selectedMusicInfoList.isEmpty())
        {
            return true;
        }
        else
        {
            DialogUtils.oneButtonDialog(MadePlayerMusicAlbumActivity.this,
                    getResources().getString(R.string.made_music_album_music_wrong), null);
            return false;
        }
    }

    /**
     * 点击添加图片
     */
    protected void doPickPhotoAction()
    {
        // Position 0 opens the gallery. Position 1 takes a photo only when external storage is
        // mounted; otherwise that choice does nothing.
        DialogUtils.showChooseImageDialog(this, new DialogUtils.DialogChooseImageOnClickListener()
        {

            @Override
            public void OnDialogButtonClick(int position)
            {
                switch (position)
                {
                    case 0:
                        doPickPhotoFromGallery();
                        break;
                    case 1:
                        String externalStorageState = android.os.Environment.getExternalStorageState();
                        if (externalStorageState.equals(android.os.Environment.MEDIA_MOUNTED))
                        {
                            doTakePhoto();
                        }
                        break;
                }
            }
        });
    }

    /**
     * imageUri and mCurrentPhotoFile name where the crop writes its output. mConfirmedPhotoFile
     * remembers the last file whose image was actually shown, and photo holds the displayed
     * bitmap.
     */
    private Uri imageUri;
    private Bitmap photo;
    private Bitmap bitmap;
    private File mCurrentPhotoFile;
    private File mConfirmedPhotoFile;

    protected void doPickPhotoFromGallery()
    {
        try
        {
            // The image folder must exist before the picker can write its cropped output into the
            // new file.
            FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
            // 打开图库选择图片并裁剪
            mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());
            imageUri = Uri.fromFile(mCurrentPhotoFile);
            final Intent intent = getPhotoPickIntent(imageUri);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (Exception e)
        {
            // Any failure, including having no activity to handle the pick, ends in a toast and
            // starts no request.
            Toast.makeText(this, "图片未找到 ", Toast.LENGTH_LONG).show();
        }
    }

    private Intent getPhotoPickIntent(Uri uri)
    {
        // The pick carries crop extras asking for a 2:3 aspect, 600 by 900 pixels and JPEG output.
        // With return-data false the image arrives through the uri given as EXTRA_OUTPUT, not
        // inside the result intent.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 900);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case PHOTO_PICKED_WITH_DATA:

                    if (mCurrentPhotoFile != null)
                    {
                        // Some pickers report the saved path in a "filePath" extra. Then that file
                        // is decoded and becomes mCurrentPhotoFile, so the upload sends it;
                        // otherwise the crop output at imageUri is read.
                        String filePath = data != null ? data.getStringExtra("filePath") : null;

                        if (filePath != null)
                        {
                            photo = BitmapFactory.decodeFile(filePath);
                            mCurrentPhotoFile = new File(filePath);
                        }
                        else
                        {
                            photo = decodeUriAsBitmap(imageUri); // decode bitmap
                        }
                    }

                    // Only a decoded bitmap becomes the cover and confirms its file; if decoding
                    // yields null, the previous cover stays on screen.
                    if (photo != null)
                    {
                        albumImg.setBackgroundDrawable(new BitmapDrawable(photo));
                        mConfirmedPhotoFile = mCurrentPhotoFile;
                    }
                    break;
                case CAMERA_WITH_DATA:
                    // The camera wrote its shot into mCurrentPhotoFile. Cropping that file reports
                    // back under the pick code, where the shot is displayed.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
            }
        }
        else
        {
            // On cancel or failure the file pointer rolls back to the last confirmed one, so
            // updateImg uploads the image that is actually shown.
            mCurrentPhotoFile = mConfirmedPhotoFile;
        }
    }

    private Bitmap decodeUriAsBitmap(Uri uri)
    {
        Bitmap bitmap = null;
        try
        {
            // Returns null when the stream cannot be opened; decodeStream also returns null for
            // data it cannot decode.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into mCurrentPhotoFile, or into a new timestamped file when none is
     * set. PNG is lossless, so the quality value 90 has no effect. Any existing file is deleted
     * first, and I/O errors are only logged.
     */
    private void saveImg(Bitmap image)
    {
        try
        {
            FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
            if (mCurrentPhotoFile == null)
            {
                mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());
            }
            else
            {
                mCurrentPhotoFile = new File(mCurrentPhotoFile.getAbsolutePath());
            }
            if (mCurrentPhotoFile.exists())
            {
                mCurrentPhotoFile.delete();
            }
            FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName()
    {
        Date date = new Date(System.currentTimeMillis());
        // Names have one-second resolution, so two files created within the same second get the
        // same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd_HH_mm_ss");
        return dateFormat.format(date) + ".jpg";
    }

    protected void doCropPhoto(File f)
    {
        try
        {
            // 启动gallery去剪辑这个照片
            imageUri = Uri.fromFile(f);
            // The same uri is both the crop's input and its output, so the crop overwrites the
            // camera file and the pick branch reads it back through imageUri.
            final Intent intent = getCropImageIntent(imageUri);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "未找到图片", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getCropImageIntent(Uri photoUri)
    {
        // Uses the same 2:3, 600 by 900 JPEG crop settings as the gallery pick, so covers from
        // either source have the same shape.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 900);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    protected void doTakePhoto()
    {
        try
        {
            FileUtils.createFolder(GlobalContanst.IMG_FOLDER_PATH);
            // 启动相机拍照
            mCurrentPhotoFile = new File(GlobalContanst.IMG_FOLDER_PATH, getPhotoFileName());

            // EXTRA_OUTPUT makes the camera save the full image into the file instead of returning
            // a thumbnail.
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
        catch (ActivityNotFoundException e)
        {
            // Only a missing camera activity is caught here.
            Toast.makeText(this, "图片未找到", Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getTakePickIntent(File f)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * The first pass reads only the bounds. The sample size is the width divided by 100: a
     * 720-pixel-wide image gives 7, which the decoder rounds down to the power of two 4, so the
     * result is 180 pixels wide. A width under 200 gives 0 or 1, and both decode at full size.
     */
    private Bitmap getDefaultBitmap()
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.musicalbum_default_bg, options);
        final int imageWidth = options.outWidth;
        // 按宽度缩小到约100像素
        int scaleFactor = 100;
        int sample = imageWidth / scaleFactor;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(getResources(), R.drawable.musicalbum_default_bg, options);
    }

    public void playMusic(int position)
    {
        // The app-wide player engine is stopped first so the preview does not play over it.
        if (application.getPlayerEngineInterface().isPlaying())
        {
            application.getPlayerEngineInterface().stop();
        }
        // 如果播放为空，创建新的播放
        if (mediaPlayer == null)
        {
            mediaPlayer = new MediaPlayer();
        }
        else
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            // reset returns a used player to the idle state that setDataSource requires; a newly
            // created player is already idle.
            mediaPlayer.reset();
        }

        // position indexes selectedMusicInfoList. The play address is fetched in the loader's
        // background step, and playback starts in onPostExecute.
        new CheckUrl(selectedMusicInfoList.get(position)).execute();
    }

    // 播放单曲
    private class CheckUrl extends AsyncLoader<String, String, String>
    {
        private MusicInfo music;

        public CheckUrl(MusicInfo music)
        {
            super(MadePlayerMusicAlbumActivity.this);
            this.music = music;
        }

        /**
         * Builds the request from the app code, a verification code derived from the track's
         * lcode, the lcode itself, the item code and the device id. It then calls the play-path
         * SOAP service and reads "playAddress" from the JSON reply. Any exception, an empty reply
         * or an empty address yields null.
         */
        @Override
        protected String doInBackground(String... params)
        {
            String result = null;

            Map<String, String> map = new HashMap<String, String>();
            map.put("code", GlobalContanst.CODE);
            map.put("vcode", CommonUtils.getPlayVcode(music.getLcode()));
            map.put("lcode", music.getLcode());
            map.put("itemcode", music.getItemCode());
            map.put("snid", CommonUtils.getDeviceId());

            try
            {
                String resultTmp = SoapClient.execute(URLConstant.GETMUSICPLAYPATH, map);
                if (!StringUtil.isNullString(resultTmp))
                {
                    JSONObject object = new JSONObject(resultTmp);

                    // optString returns an empty string when the key is missing, and the next
                    // check turns that into null.
                    result = object.optString("playAddress");

                    if (StringUtil.isNullString(result))
                    {
                        result = null;
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Null or empty means no address was obtained, so only a toast is shown and nothing
            // plays.
            if (result == null || result.equals(""))
            {
                // 获取单曲播放链接失败
                Toast.makeText(TelmeTixApplication.getInstance(), "获取单曲地址失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                try
                {
                    mediaPlayer.setDataSource(result);
                    // prepare is the blocking variant, so start runs only once the source is
                    // ready. Any failure is only logged and nothing plays.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (SecurityException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // The base class's post-execute step runs last, after playback has started or the
            // failure has been reported.
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The system back key goes through the same discard confirmation as the on-screen back
        // button.
        onBackLayoutClick();
    }

}
