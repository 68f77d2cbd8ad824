/*
 * Draws a Gallery as a coverflow turned on its side: onDraw shifts the canvas and rotates it by
 * -90 degrees so the strip runs vertically, and getChildStaticTransformation gives each child a
 * matrix that tilts it about the Y axis and sets its depth by its distance from the centre kept in
 * mCoveflowCenter. Vertical drags become single D-pad steps in onScroll and selection changes on
 * release in onTouchEvent, while flings are ignored. onDraw picks its sizes from the window width
 * read through the context passed to setContext.
 */
package com.telmetix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.telmetix.activity.FMActivity;
import com.telmetix.util.CommonUtils;

public class KKFMImageGalleryFlow extends Gallery {
	/**
	 * Graphics Camera used for transforming the matrix of ImageViews
	 */
	private Camera mCamera = new Camera();

	/**
	 * Adapter position captured at ACTION_DOWN, so the release step moves one item from where the
	 * touch started.
	 */
	private int selectedItemPosition;
	/**
	 * The maximum angle the Child ImageView will be rotated by
	 */
	private int mMaxRotationAngle = 30;

	/**
	 * The maximum zoom on the centre Child
	 */
	private int mMaxZoom = -100;

	/**
	 * The Centre of the Coverflow
	 */
	private int mCoveflowCenter;
	private float lastY = 0;
	private float currentY = 0f;
	private float lastX = 0;
	private float currentX = 0f;
	private boolean scrollStepped = false;
	private Context context;

	public KKFMImageGalleryFlow(Context context) {
		super(context);
		// Without this flag the Gallery never calls getChildStaticTransformation, so no tilt or
		// depth is applied.
		this.setStaticTransformationsEnabled(true);
	}

	public KKFMImageGalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public KKFMImageGalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		int i = view.getLeft() + view.getWidth() / 2;
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		final int childWidth = child.getWidth();
		final int childCenter = getCenterOfView(child);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Log.v("tag", "childTag :" + child.getTag() + "getChildStaticTransformation>>>>>>>>>>>>>>>>>>>childCenter" + childCenter + ">>>>>"
				+ Math.abs(((mCoveflowCenter - childCenter) / (childWidth))));
		// Only a child whose centre lands exactly on the strip centre is drawn flat.
		if (childCenter == mCoveflowCenter) {
			transformImageBitmap(child, t, 0);
		} else {
			int rotationAngle = 0;
			// A positive difference means the child sits left of centre, so it is turned by
			// +mMaxRotationAngle and children on the right by the negative angle.
			if ((mCoveflowCenter - childCenter) > 0) {
				rotationAngle = mMaxRotationAngle;
			} else {
				rotationAngle = -mMaxRotationAngle;
			}
			// Integer division yields 0 only when the offset is under half a child width; with
			// width 200 and offset 60, 60 / 100 is 0, and the angle becomes 60 / 200 * 30 = 9.
			if (Math.abs((mCoveflowCenter - childCenter) / (childWidth / 2)) == 0) {
				// Within half a child width of the centre: scale the angle by the offset
				rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		// Returning true makes the Gallery apply the matrix set in t.
		return true;

	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		// save and restore bracket the camera changes so each child starts from an untouched
		// camera rather than piling up earlier rotations.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();

		final int imageWidth = child.getWidth();

		final int imageHeight = child.getHeight();

		final int childCenter = getCenterOfView(child);

		final int size = Math.abs(childCenter - mCoveflowCenter);
		Log.e("", "size : " + size + " ; position : " + child.getTag());
		if (size == 0) {
			// A depth of -50 brings the centred child nearer the camera than the -10 used for the
			// rest, so it is drawn larger.
			mCamera.translate(0.0f, 0.0f, -50.0f);
		} else {
			mCamera.translate(0.0f, 0.0f, -10.0f);
		}
		mCamera.rotateY(rotationAngle);

		mCamera.getMatrix(imageMatrix);
		// Moving the origin to the child's centre before the camera matrix and back afterwards
		// makes the rotation pivot on the child's middle, not its top-left corner.
		imageMatrix.preTranslate(-imageWidth / 2, -imageHeight / 2);
		imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);

		mCamera.restore();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void onDraw(Canvas canvas) {
		// A reported width of "720" selects a smaller canvas shift and a steeper 40 degree tilt;
		// any other value uses the 30 degree settings.
		if ("720".equals(CommonUtils.getWindowWidth(context))) {
			canvas.translate(-200, 600);
			mMaxRotationAngle = 40;
			mMaxZoom = -120;
		} else {
			canvas.translate(-300, 900);
			mMaxRotationAngle = 30;
			mMaxZoom = -100;
		}
		// The -90 degree turn is what makes the horizontal Gallery appear as a vertical strip.
		canvas.rotate(-90);
		super.onDraw(canvas);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The strip is drawn turned, so vertical movement over 100 pixels maps to one D-pad step,
		// once per drag.
		int isUp = scrollStepped ? 0 : isScrollUp(e1, e2);
		if (isUp == 1) {
			scrollStepped = true;
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else if (isUp == -1) {
			scrollStepped = true;
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return false;
	}

	/**
	 * 
	 * @param e1
	 * @param e2
	 * @return 1上，-1下，0无效
	 */
	private int isScrollUp(MotionEvent e1, MotionEvent e2) {
		if (e1 != null && e2 != null) {
			float e = e1.getY() - e2.getY();
			// Start Y minus current Y; a start of 400 and a current 250 give 150, above 100, so 1
			// is returned and onScroll sends DPAD_LEFT. A missing event gives 0.
			if (e > 100)
				return 1;
			if (e < -100)
				return -1;
		}
		return 0;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Returning false without calling super leaves flings unhandled, so only the stepped
		// scrolling moves the strip.
		return false;
	}

	/**
	 * 传进来当前界面。
	 * 
	 * @param fmActivity
	 */
	public void setContext(FMActivity fmActivity) {
		this.context = fmActivity;

	}

	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isCanSlipe = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			lastX = ev.getX();
			scrollStepped = false;
			selectedItemPosition = this.getSelectedItemPosition();
			// ACTION_DOWN falls through to here after recording its state, so the Gallery also
			// receives the down event.
			default:
			isCanSlipe = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			currentY = ev.getY();
			currentX = ev.getX();
			float y = lastY - currentY;
			float x = lastX - currentX;
			Log.e("", "y : " + y + " ; x : " + x);
			// A release within 50 pixels of the start on both axes ends here without passing
			// ACTION_UP to the Gallery, and false is returned.
			if (y > -50 && y < 50 && x > -50 && x < 50) {
				
				isCanSlipe = false;
				break;
			}
			// A finger moving up by over 50 pixels steps back one item, and moving down steps
			// forward, on SDK 16 and below; later versions only forward the event.
			if (y > 50) {
				if (Build.VERSION.SDK_INT <= 16) {
					setSelection(selectedItemPosition - 1);
				}
				isCanSlipe = super.onTouchEvent(ev);
			} else if (y < -50) {
				if (Build.VERSION.SDK_INT <= 16) {
					setSelection(selectedItemPosition + 1);
				}
				isCanSlipe = super.onTouchEvent(ev);
			}else{
				isCanSlipe = super.onTouchEvent(ev);
			}
			
			break;
		}
		return isCanSlipe;
		
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selectedPos = getSelectedItemPosition();
		// With three children the order is reversed, 2, 1, 0, when the selected position is 0, so
		// child 0 is drawn on top.
		if (childCount <= 2) {
			return super.getChildDrawingOrder(childCount, i);
		} else if (childCount == 3) {
			if (selectedPos < childCount / 2) {
				return childCount - i - 1;
			} else {
				return i;
			}
		} else if (childCount == 4) {
			// With four children the order becomes 0, 3, 2, 1 for selections below 2, drawing
			// child 1 last, or 0, 1, 3, 2 otherwise, drawing child 2 last.
			if (selectedPos < childCount / 2) {
				return i >= 1 ? childCount - i : i;
			} else {
				return i >= childCount / 2 ? childCount - i + 1 : i;
			}
		} else {
			// With five children the order is 0, 1, 4, 3, 2, so the middle child is drawn last and
			// sits above its neighbours.
			return i >= childCount / 2 ? childCount - i - 1 + childCount / 2
					: i;
		}
	}
}
