/*
 * Shows a seek bar with five labels and treats the progress values 0, 10, 20, 30 and 40 as five
 * choices. When the user releases the thumb, the progress is rounded to the nearest ten and
 * getChoosedTime highlights the matching label by color and size. The label text and the rounded
 * value then go to the registered callback, which is left to move the bar. The same styling runs
 * once during construction and whenever setProgress is called, while setSeekBar and setChoosedTime
 * only move the bar.
 */
package com.telmetix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmetix.R;
import com.telmetix.util.CustomLog;

public class CloseTimeWidget extends RelativeLayout {

	private RelativeLayout relativeLayout;
	private SeekBar seekBar;
	private TextView textView0, textView1, textView2, textView3, textView4;
	private CloseTimeWidgetCallback callback;
	/**
	 * Label text sizes, in the scaled-pixel units that setTextSize uses by default: min for
	 * unselected labels, max for the selected one.
	 */
	private int min;
	private int max;

	/**
	 * Both methods are called together, only on thumb release: getTime gets the selected label
	 * text, and setSeekBar gets the bar and the progress rounded to the nearest ten.
	 */
	public interface CloseTimeWidgetCallback {
		void getTime(String time);
		void setSeekBar(SeekBar seekBar, int progress);
	}

	public CloseTimeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CloseTimeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CloseTimeWidget(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		min = 15;
		max = 18;
		// Inflated without a parent, so the root element's layout_ attributes are dropped; addView
		// then attaches it with default parameters.
		relativeLayout = (RelativeLayout) View.inflate(context, R.layout.close_time_widget, null);
		seekBar = (SeekBar) relativeLayout.findViewById(R.id.close_time_seekbar);
		textView0 = (TextView) relativeLayout.findViewById(R.id.time_text_0);
		textView1 = (TextView) relativeLayout.findViewById(R.id.time_text_1);
		textView2 = (TextView) relativeLayout.findViewById(R.id.time_text_2);
		textView3 = (TextView) relativeLayout.findViewById(R.id.time_text_3);
		textView4 = (TextView) relativeLayout.findViewById(R.id.time_text_4);
		// Must run after the findViewById calls, because addListener styles the labels immediately
		// through getChoosedTime.
		addListener();
		addView(relativeLayout);
	}

	private void addListener() {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int position = seekBar.getProgress();
				CustomLog.i("position-======-" + position);
				String currentTime = getChoosedTime();
				// Label styling has already happened above; without a callback nothing is reported
				// and the bar stays where it was released.
				if (callback != null) {
					callback.getTime(currentTime);
					callback.setSeekBar(seekBar, getIntegerProgress(position));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		getChoosedTime();
	}
	
	/**
	 * Sets the raw progress without restyling the labels; call setProgress afterwards to update
	 * them.
	 */
	public void setSeekBar(int position) {
		seekBar.setProgress(position);
	}
	
	public void setProgress() {
		getChoosedTime();
	}
	
	// 四舍五入到最近的整十
	private int getIntegerProgress(int mProgress) {
		// Rounds half up to a multiple of ten: 24 gives 20, 25 gives 30 and 37 gives 40. The
		// zero-remainder branch gives the same value as the last branch.
		int mIntegerProgress = 0;
		int digit = mProgress / 10; 
		int remainder = mProgress % 10; 
		if (remainder == 0) { 
			mIntegerProgress = digit * 10;
		} else if (remainder >= 5) {
			mIntegerProgress = (digit + 1) * 10;
		} else {
			mIntegerProgress = digit * 10;
		}
		return mIntegerProgress;
	}
	
	public String getChoosedTime() {
		// Returned unchanged, with the labels left as they were, when the rounded progress is
		// outside 0 to 40; for example, progress 45 rounds to 50 if the bar allows it.
		String result = "off";
		int blue_color_end = getResources().getColor(R.color.blue_color_end);
		int setting_time_color = getResources().getColor(R.color.setting_time_color);
		int position = seekBar.getProgress();
		int positionInteger = getIntegerProgress(position);
		// Each case reads one label, colors and enlarges it, and resets the other four, so exactly
		// one label stands out afterwards.
		switch (positionInteger) {
			case 0:
				result = textView0.getText().toString();
				textView0.setTextColor(blue_color_end);
				/*--使其他文字变色--*/
				textView1.setTextColor(setting_time_color);
				textView2.setTextColor(setting_time_color);
				textView3.setTextColor(setting_time_color);
				textView4.setTextColor(setting_time_color);
				
				/*--使选中文字变大，其他文字变小--*/
				textView0.setTextSize(max);
				textView1.setTextSize(min);
				textView2.setTextSize(min);
				textView3.setTextSize(min);
				textView4.setTextSize(min);
				
				break;
			case 10:
				result = textView1.getText().toString();
				textView1.setTextColor(blue_color_end);
				
				textView0.setTextColor(setting_time_color);
				textView2.setTextColor(setting_time_color);
				textView3.setTextColor(setting_time_color);
				textView4.setTextColor(setting_time_color);
				
				textView1.setTextSize(max);
				
				textView0.setTextSize(min);
				textView2.setTextSize(min);
				textView3.setTextSize(min);
				textView4.setTextSize(min);
				
				break;
			case 20:
				result = textView2.getText().toString();
				textView2.setTextColor(blue_color_end);
				
				textView1.setTextColor(setting_time_color);
				textView0.setTextColor(setting_time_color);
				textView3.setTextColor(setting_time_color);
				textView4.setTextColor(setting_time_color);
				
				textView2.setTextSize(max);
				
				textView1.setTextSize(min);
				textView0.setTextSize(min);
				textView3.setTextSize(min);
				textView4.setTextSize(min);
				
				break;
			case 30:
				result = textView3.getText().toString();
				textView3.setTextColor(blue_color_end);
				
				textView1.setTextColor(setting_time_color);
				textView2.setTextColor(setting_time_color);
				textView0.setTextColor(setting_time_color);
				textView4.setTextColor(setting_time_color);
				
				textView3.setTextSize(max);
				
				textView1.setTextSize(min);
				textView2.setTextSize(min);
				textView0.setTextSize(min);
				textView4.setTextSize(min);
				
				break;
			case 40:
				result = textView4.getText().toString();
				textView4.setTextColor(blue_color_end);
				
				textView1.setTextColor(setting_time_color);
				textView2.setTextColor(setting_time_color);
				textView3.setTextColor(setting_time_color);
				textView0.setTextColor(setting_time_color);
				
				textView4.setTextSize(max);
				
				textView1.setTextSize(min);
				textView2.setTextSize(min);
				textView3.setTextSize(min);
				textView0.setTextSize(min);
				
				break;
			default:
				break;
		}
		return result;
	}

	public void setChoosedTime(String timeMsg) {
		// Compares against the labels in order, so the first equal text wins. With no match the
		// bar is left alone, and a null argument throws.
		if (timeMsg.equals(textView0.getText().toString())) {
			seekBar.setProgress(0);
		} else if (timeMsg.equals(textView1.getText().toString())) {
			seekBar.setProgress(10);
		} else if (timeMsg.equals(textView2.getText().toString())) {
			seekBar.setProgress(20);
		} else if (timeMsg.equals(textView3.getText().toString())) {
			seekBar.setProgress(30);
		}else if (timeMsg.equals(textView4.getText().toString())) {
			seekBar.setProgress(40);
		}
	}

	public void setTimes(String[] arr) {
		// Only an array of exactly six entries is applied, and only its first five fill the
		// labels; any other length changes nothing.
		if (arr.length == 6) {
			textView0.setText(arr[0]);
			textView1.setText(arr[1]);
			textView2.setText(arr[2]);
			textView3.setText(arr[3]);
			textView4.setText(arr[4]);
		}
	}
	
	public void setCallBack(CloseTimeWidgetCallback callback) {
		// Replaces any earlier callback; null stops reporting.
		this.callback = callback;
	}

}
