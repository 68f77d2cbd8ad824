/*
 * Lets the user frame up to five chosen photos inside a fixed crop square, saves each crop to a
 * file and sends the saved paths on to MakePostCardActivity. The paths arrive in the "paths" extra
 * and are padded with empty strings to five slots for the thumbnail strip. The first image shown
 * sets up a ClipView overlay and a matrix that fits it to the crop; drag and pinch edit that
 * matrix, and on release it is rescaled and pushed to cover the frame. Switching thumbnails first
 * screenshots the crop for the image on screen. On finish, images never opened are cropped from
 * their top-left corner. pathFlag and isPosition name the image on screen, and mClipBitmaps maps
 * each source path to its saved crop file.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmetix.R;
import com.telmetix.activity.postcard.SDCardImageLoader;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.adapter.PreviewClipAdapter;
import com.telmetix.util.AndroidUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.utils.FileUtils;
import com.telmetix.widget.ClipView;
import com.telmetix.widget.GradientTextView;
import com.telmetix.widget.HorizontalNewListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClipPictureActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	private ImageView srcPic; // 原图
	private HorizontalNewListView preview_clip_listview; // listview
	private ClipView clipview;
	/**
	 * Maps bitmap pixels to srcPic coordinates; it is kept across image switches, so each new
	 * image starts from the previous image's framing.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at touch down or second-finger down; moves rebuild the matrix from it plus
	 * the total offset, so offsets do not pile up from event to event.
	 */
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * True until initClipView adds the overlay once; it then decides whether a loaded image goes
	 * through initClipView or initViewBitmap.
	 */
	private boolean isFlag = true;
	private float scaleSaved;
	private PreviewClipAdapter adapter;
	private int width;
	private int isShow = 0;
	private final int CONSTANT = 0;
	private final int CONSTANT_1 = 1;
	private Bitmap bitmap;
	private Map<String, String> mClipBitmaps = new HashMap<String, String>();// 保存剪切成功的位图
	private Map<String, Integer> mClipPositions = new HashMap<String, Integer>();// 保存图片位置
	private int isPosition = 0; // 保存当前图片路径在图片字符串数组中的位置，默认为0
	private List<String> pathStrs = new ArrayList<String>();//保存没剪切的图片集合
	private List<Integer> pathPositions = new ArrayList<Integer>();//保存没剪切图片的位置
	private SDCardImageLoader loader;
	private String pathFlag = "";
	private GradientTextView main_title_button;
	private GradientTextView main_title_message;
	private ImageButton main_title_user;
	private List<String> imagePathList;

	// 每处理完一张未剪切的图片就移出集合，全部处理完后跳转
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both message codes do the same thing: drop the path from pathStrs and, once it is
			// empty, move on to MakePostCardActivity.
			case 0: {
				String path = (String) msg.obj;
				pathStrs.remove(path);
				if (pathStrs.isEmpty()) {
					loadMake();
				}
				break;
			}
			case 1: {
				String path1 = (String) msg.obj;
				pathStrs.remove(path1);
				if (pathStrs.isEmpty()) {
					loadMake();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_clip);
		findView();
		setUpView();
		setListener();
	}

	private void getBitMapDatas() {
		Intent intent = getIntent();

		if (loader == null) {
			loader = new SDCardImageLoader(500, 500);
		}
		// Only code 100 is handled; with any other code there is no adapter, no strip content and
		// no image.
		if (intent.getIntExtra("code", -1) == 100) {
			// 选择照片
			imagePathList = new ArrayList<String>();
			imagePathList.clear();
			List<String> paths = intent.getStringArrayListExtra("paths");
			imagePathList.addAll(0, paths);
			// Pads to five slots; for example, 2 paths give 3 empty strings. With five or more
			// paths nothing is added.
			for (int i = 0; i < 5 - paths.size(); i++) {
				imagePathList.add("");
			}
			adapter = new PreviewClipAdapter(this, imagePathList);
			preview_clip_listview.setAdapter(adapter);
			if (paths.size() > 0) {
				String path = paths.get(0);
				pathFlag = path;
				
				isPosition = 0;
				getBitMap(path, 0);
			}

		}
	}

	/**
	 * 
	 * 初始图片
	 */
	private void getBitMap(final String path, final int position) {
		// loadDrawable returns a cached bitmap at once or null, and later calls back. On a cache
		// hit isShow becomes 1, so a later callback for this call returns early and the image is
		// not set up twice; it is reset here so each new call can show its image.
		isShow = CONSTANT;
		Bitmap drawable = loader.loadDrawable(CONSTANT_1, path, new SDCardImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable) {
				if (imageDrawable != null) {
					if (isShow==1) {
						return;
					}
					bitmap = imageDrawable;
					isShow = CONSTANT;
					// Only the first image ever takes the initClipView branch; every later one
					// goes through initViewBitmap, which saves the crop of the image it replaces.
					if (isFlag) {
						initClipView();
					} else {
						initViewBitmap(path, position);
					}
				}
			}
		});

		if (drawable != null) {
			bitmap = drawable;
			isShow = CONSTANT_1;
			if (isFlag) {
				initClipView();
			} else {
				initViewBitmap(path, position);
			}
		}
	}

	/**
	 * 替换底层图片路径
	 */
	private void initViewBitmap(final String path, final int position) {
		CustomLog.i("isPosition-==" + isPosition);
		// Order matters: the screen still shows the previous image, so its crop is captured and
		// stored under the old pathFlag and isPosition before both are switched to the new image.
		File file = FileUtils.saveImg(getBitmap(), isPosition);
		CustomLog.i("pathFlag--"+pathFlag);
		CustomLog.i("name--"+file.getAbsolutePath());
		mClipBitmaps.put(pathFlag, file.getAbsolutePath());
		mClipPositions.put(pathFlag, isPosition);
		isPosition = position;
		pathFlag = path;

		// The new bitmap is measured through the matrix left by the previous image, then scaled so
		// its shorter side becomes 640. For example, a mapped 1280 x 960 gives sc = 640 / 960 and
		// ends up about 853 x 640.
		RectF rectF = getMatrixRectF();
		float kuan = rectF.width();
		float longs = rectF.height();
		float sc = 640F / kuan;
		if(kuan>longs){
			sc = 640F / longs;
		}
		matrix.postScale(sc, sc);
		checkMatrixBounds();
		srcPic.setImageMatrix(matrix);
		srcPic.setImageBitmap(bitmap);
	}

	private void setListener() {
		srcPic.setOnTouchListener(this);
		preview_clip_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping the slot already on screen does nothing, and empty padding slots are
				// ignored.
				if (isPosition != position) {
					String path = imagePathList.get(position);
					if (!path.equals("")) {
						getBitMap(path, position);
					}

				}
			}
		});
		main_title_user.setOnClickListener(this);
		main_title_button.setOnClickListener(this);
	}

	private void findView() {
		srcPic = (ImageView) findViewById(R.id.src_pic);
		preview_clip_listview = (HorizontalNewListView) findViewById(R.id.preview_clip_listview);
		main_title_user = (ImageButton) findViewById(R.id.main_title_user);
		main_title_button = (GradientTextView) findViewById(R.id.main_title_button);
		main_title_message = (GradientTextView) findViewById(R.id.main_title_message);
	}

	private void setUpView() {
		main_title_user.setImageResource(R.drawable.user_btn_nav_back);
		main_title_button.setText(getString(R.string.postcard_message_finish));
		main_title_message.setText(getString(R.string.clip_postcard_message));
		ScreenUtils.initScreen(ClipPictureActivity.this);
		int with = AndroidUtils.dip2px(this, 10f);
		 // The strip spans the screen width minus 10 dp and is one fifth of that tall; the same
		 // width / 5 is given to ClipView as its bottom height.
		 width = ScreenUtils.getScreenW() - with;
		preview_clip_listview.setLayoutParams(new LinearLayout.LayoutParams(width, width / 5));
		getBitMapDatas();
	}

	private void initClipView() {
		if (bitmap == null) {
			// Falls back to a placeholder picture when nothing was loaded, so the clip setup
			// always has a bitmap to measure.
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
		}
		if (clipview == null) {
			clipview = new ClipView(this);
		}

		clipview.setCustomTopBarHeight(AndroidUtils.dip2px(this, 50f));
		clipview.setCustomBottomHeight(width / 5);
		// Clip geometry is only known once ClipView has drawn. The listener removes itself on the
		// first draw, so the initial fit runs once.
		clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {
			public void onDrawCompelete() {
				clipview.removeOnDrawCompleteListener();
				int clipHeight = clipview.getClipHeight();
				int clipWidth = clipview.getClipWidth();
				int midX = clipview.getClipLeftMargin() + (clipWidth / 2);
				int midY = clipview.getClipTopMargin() + (clipHeight / 2);
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// Fits the image's shorter side to the clip. For example, a 1000 x 800 image with
				// a 640 clip gives sc = 640 / 800 = 0.8, so 800 x 640.
				float sc = clipWidth * 1F / imageWidth ;
				if(imageWidth>imageHeight){
					sc = clipHeight * 1F / imageHeight;
				}
				float px = imageWidth * sc / 2;
				float py = clipview.getCustomTopBarHeight() + imageHeight * sc / 2;

				srcPic.setScaleType(ImageView.ScaleType.MATRIX);
				matrix.postScale(sc, sc);
				// The translation moves the centre of the scaled image (px, py, with py offset by
				// the top bar height) onto the clip centre (midX, midY).
				float dx = midX - px;
				float dy = midY - py;
				matrix.postTranslate(dx, dy);
				srcPic.setImageMatrix(matrix);
				srcPic.setImageBitmap(bitmap);
			}
		});
		if (isFlag) {
			addContentView(clipview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			isFlag = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;

		// Masking drops the pointer index bits, so second-finger down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// 在两个点按在一起时刻
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mode == ZOOM) {
				RectF rectF = getMatrixRectF();
				// After a pinch, an image narrower or shorter than 640 is scaled so its shorter
				// side becomes 640. For example, 500 x 400 gives sc = 1.6 and 800 x 640.
				if (rectF.width() < 640 || rectF.height() < 640) {
					float kuan = rectF.width();
					float longs = rectF.height();
					float sc = 640F / kuan;
					if(kuan>longs){
						sc = 640F / longs;
					}
					matrix.postScale(sc, sc);
				}
			}
			
			// 手指离开屏幕
			checkMatrixBounds();
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					 float sc = newDist / oldDist;
					scaleSaved = sc;
					matrix.postScale(sc, sc, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * 两指间距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it must only run while two fingers are down, as in the
		// pointer-down and zoom-move cases.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 缩放中间点
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 获取截图
	 * 
	 * @return
	 */
	private Bitmap getBitmap() {
		// Captures the whole window and cuts out the clip rectangle. The visible frame's top (the
		// status bar height) is added to the clip's top margin because the decor view's drawing
		// cache starts at the window top.
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Bitmap finalBitmap = Bitmap.createBitmap(view.getDrawingCache(), clipview.getClipLeftMargin(), clipview.getClipTopMargin() + statusBarHeight, clipview.getClipWidth(),
				clipview.getClipHeight());

		view.destroyDrawingCache();
		return finalBitmap;
	}

	private RectF getMatrixRectF() {
		// Returns the image's bounds in view coordinates under the current matrix, or an empty
		// rect when there is no bitmap yet.
		Matrix matriX = matrix;
		RectF rect = new RectF();
		if (bitmap != null) {
			rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matriX.mapRect(rect);
		}
		return rect;
	}

	private void checkMatrixBounds() {
		RectF rect = getMatrixRectF();
		
		float deltaX = 0, deltaY = 0;
		int clipTopMargin = AndroidUtils.dip2px(this, 50f);
		// The crop frame is a 640 px square centred horizontally: left edge (screenW - 640) / 2 in
		// integer division, right edge 640 further. For example, a 720 px screen gives edges at 40
		// and 680.
		int clipTopMargin1 = ScreenUtils.getScreenW() - 640;
		// The frame's top sits halfway in the height left after the top bar, the strip (width /
		// 5), the square and 13 px; the bottom is 640 below it.
		int clipTopMargin2 = (ScreenUtils.getScreenH() - clipTopMargin - width / 5 - 640 - 13) / 2;
		float clipTopMargin3 = clipTopMargin1 / 2 + 640;
		float clipTopMargin4 = clipTopMargin2 + 640;
		CustomLog.i(rect.left+"=="+rect.top+"="+rect.bottom+"="+rect.right);
		// Each edge that leaves a gap inside the frame yields a shift that closes it; for example,
		// rect.left = 100 on a 720 px screen gives deltaX = 40 - 100 = -60. When both edges on one
		// axis leave a gap, the later check wins.
		if (rect.top > clipTopMargin2) {
			deltaY = -rect.top + clipTopMargin2;
		}
		if (rect.bottom < clipTopMargin4) {
			deltaY = clipTopMargin4 - rect.bottom;
		}
		if (rect.left > clipTopMargin1 / 2) {
			deltaX = -rect.left + clipTopMargin1 / 2;
		}
		if (rect.right < clipTopMargin3) {
			deltaX = clipTopMargin3 - rect.right;
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_user:
			finish();
			break;
		case R.id.main_title_button:
			saveClipBitmaps();

			break;
		default:
			break;
		}
	}

	private void loadMake() {
		// 跳转到制作明信片
		ArrayList<String> selectImagePaths = getSelectImagePaths();
		Intent intent = new Intent();
		intent.setClass(this, MakePostCardActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With no saved crops getSelectImagePaths returns null, and the intent carries code 101
		// with a null list; otherwise it carries code 100 and the crop file paths.
		intent.putExtra("code", selectImagePaths != null ? 100 : 101);
		intent.putStringArrayListExtra("paths", selectImagePaths);
		startActivity(intent);
		finish();
	}

	/**
	 * 保存所有剪切好的位图
	 */
	private void saveClipBitmaps() {
		// 先保存屏幕上当前图片的剪切（保留用户的取景），如 initViewBitmap 所做
		if (clipview != null && !pathFlag.equals("")) {
			File file = FileUtils.saveImg(getBitmap(), isPosition);
			mClipBitmaps.put(pathFlag, file.getAbsolutePath());
			mClipPositions.put(pathFlag, isPosition);
		}
		// 检测当前是否全部已经剪切 如果全部剪切则不需要进行下面操作
		for (int i = 0; i < imagePathList.size(); i++) {
			String path = imagePathList.get(i);
			if (mClipBitmaps.get(path) == null && !path.equals("")) {
				pathStrs.add(path);
				// Stores the slot index, e.g. index 0 gives 0. This becomes the
				// file number passed to FileUtils.saveImg.
				pathPositions.add(i);
			}
		}
		for (int i = 0; i < pathStrs.size(); i++) {// 对没剪切图片进行剪切
			CustomLog.e("i===" + i);
			String path = pathStrs.get(i);
			CustomLog.e("path===" + path);
			int pathPosition = pathPositions.get(i);
			// Uses the loader's overload without a callback; an image it returns as null gets no
			// crop and is left out of the result.
			Bitmap drawable = loader.loadDrawable(CONSTANT_1, path);
			if (drawable != null) {
				bitmap = drawable;
				ClipBitmap(bitmap, path, pathPosition);
			}
		}
		// Runs straight after the loop, so the next screen opens with whatever crops were saved by
		// then.
		loadMake();
	}

	/**
	 * 获取存储裁剪后位图 保存路径的位置 pathStrs(没有剪切的集合)
	 * 
	 * @return 如果为空则返回null;如果不为空则返回所有存储在sd裁剪好的路径
	 */
	private ArrayList<String> getSelectImagePaths() {
		if (mClipBitmaps.size() == CONSTANT) {
			return null;
		} else {
			ArrayList<String> selectedImageList = new ArrayList<String>();
			// Walks all slots of imagePathList, keeping the crops
			// in slot order.
			for (int i = 0; i < imagePathList.size(); i++) {
				// Walks the slots in order, so the crop files keep the thumbnail order; slots
				// whose path has no saved crop are skipped.
				if (mClipBitmaps.get(imagePathList.get(i)) != null) {
					selectedImageList.add(mClipBitmaps.get(imagePathList.get(i)));
				}
			}
			return selectedImageList;
		}
	}

	/**
	 * 对未进行剪切的位图进行剪切
	 * 
	 * @param bitmap
	 *            原图位图
	 * @param path
	 *            位图保存的SD卡地址
	 * @param position
	 *            当前要剪切位图的位置
	 */
	private void ClipBitmap(Bitmap bitmap, String path, int position) {
		// Takes a square of side min(width, height) from the top-left corner and scales it to 640.
		// For example, 1200 x 900 gives a 900 square at 640 / 900, and 800 x 1000 gives an 800
		// square at 0.8; both end at 640 x 640.
		int kuan = bitmap.getWidth();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = 640F / width;
		if(width>height){
			kuan = height;
			scale = 640F / height;
		}
		 Matrix matrix = new Matrix();
		 matrix.postScale(scale, scale);
		 Bitmap dst=Bitmap.createBitmap(bitmap, 0, 0, kuan, kuan, matrix, true);
		 
		 // The file is numbered by the slot index, the same number initViewBitmap and
		 // saveClipBitmaps pass for on-screen crops.
		 File file = FileUtils.saveImg(dst, position);
		 mClipBitmaps.put(path, file.getAbsolutePath());
		 mClipPositions.put(path, position);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics SDK can track how long this screen is
		// shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
