/*
 * Shows a full-width, focusable popup whose inflated layout hosts a newly added ClassifyFragment
 * in pop_content, over a translucent black background, and closes it when a touch is released
 * above the pop_layout panel.
 */
package com.telmetix.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telmetix.R;
import com.telmetix.fragment.ClassifyFragment;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	public SelectPicPopupWindow(Activity context) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);

		// The fragment is added through the given Activity's fragment manager, so pop_content must
		// be found in the activity's view hierarchy when the transaction runs.
		FragmentManager fragmentManager = context.getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// 注意FragmentTransaction.replace()与FragmentTransaction.add()的区别
		ft.add(R.id.pop_content, new ClassifyFragment());
		ft.commit();

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The touch Y is relative to mMenuView, and pop_layout's top is its offset within
				// that view, so releasing above the panel dismisses the window.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the popup's root view, including those
				// that do not dismiss it.
				return true;
			}
		});

	}

}
