/*
 * Shows a waiting screen where two ball images loop along fixed paths while a background thread
 * ticks about once per second. On the third tick a busy-network dialog appears, and on the fifth
 * the screen opens RecommendActivity and finishes. The worker thread and the main-thread handler
 * share the volatile flag. onDestroy clears that flag so the loop ends and late ticks are ignored,
 * then cancels the running animators.
 */
package com.telmetix;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.utils.DpAndPxUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Init Wisdom Mode
 */
public class WisdomModeActivity extends Activity {
	// Show time,weather located
	private TextView mTime;
	private TextView mWeather;
	private TextView mLocation;
	// Dynamic Image
	private ImageView mBallTwo;
	private ImageView mBallThree;

	/**
	 * Written on the main thread and read by the worker loop; volatile makes the write from
	 * onDestroy visible to that loop.
	 */
	private volatile boolean flag = true;

	/**
	 * Tick count, incremented only by the worker thread and handed to the handler as the message's
	 * what value.
	 */
	private int i = 0;

	AlertDialog.Builder builder;
	ObjectAnimator animator1;
	ObjectAnimator animator2;
	ObjectAnimator animator3;
	ObjectAnimator animator4;
	ObjectAnimator animator5;
	ObjectAnimator animator6;
	ObjectAnimator animator7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wisdom_mode);
		// findViewById
		initView();
		// init Data
		initData();
	}

	private void initView() {
		mTime = (TextView) findViewById(R.id.textview_wm_timereading);
		mWeather = (TextView) findViewById(R.id.textview_wm_weatherreading);
		mLocation = (TextView) findViewById(R.id.textview_wm_locationreading);

		mBallTwo = (ImageView) findViewById(R.id.imageview_wm_ballTwo);
		mBallThree = (ImageView) findViewById(R.id.imageview_wm_ballThree);

	}

	private void initData() {
			translationAnim(mBallThree);
			translationAnim(mBallTwo);
			countFiveSencond();
	}

	public void translationAnim(View view) {
		float curTranslationX, curTranslationY;
		curTranslationX = view.getTranslationX();
		// Each ball gets an X and a Y animator with four keyframes that start and end at its
		// current offset, so every 7000 ms cycle returns to where it began.
		curTranslationY = view.getTranslationY();// Initial offset of the two points
		switch (view.getId()) {
		case R.id.imageview_wm_ballThree:
			// Ball three moves right 91dp while rising 227dp, crosses to -91dp at that height,
			// then comes back.
			animator1 = ObjectAnimator.ofFloat(view, "translationX", new float[] { curTranslationX, DpAndPxUtils.dipToPx(this, 91.0F),
					DpAndPxUtils.dipToPx(this, -91.0F), curTranslationX });
			animator2 = ObjectAnimator.ofFloat(view, "translationY", new float[] { curTranslationY, DpAndPxUtils.dipToPx(this, -227.0F),
					DpAndPxUtils.dipToPx(this, -227.0F), curTranslationY });
			// Integer.MAX_VALUE repeats keep the loop going until onDestroy cancels it; X and Y
			// share one duration so they stay in step.
			animator1.setDuration(7000).setRepeatCount(Integer.MAX_VALUE);
			animator2.setDuration(7000).setRepeatCount(Integer.MAX_VALUE);

			animator1.start();
			animator2.start();
			break;
		case R.id.imageview_wm_ballTwo:
			animator3 = ObjectAnimator.ofFloat(view, "translationX", new float[] { curTranslationX,
					DpAndPxUtils.dipToPx(this, 152.0F), DpAndPxUtils.dipToPx(this, 76.0F), curTranslationX });
			// Y holds still for the first leg, so ball two slides right 152dp before rising 242dp
			// on its way back to 76dp.
			animator4 = ObjectAnimator.ofFloat(view, "translationY", new float[] { curTranslationY, curTranslationY,
					DpAndPxUtils.dipToPx(this, -242.0F), curTranslationY });
			animator3.setDuration(7000).setRepeatCount(Integer.MAX_VALUE);
			animator4.setDuration(7000).setRepeatCount(Integer.MAX_VALUE);

			animator3.start();
			animator4.start();
			break;
		}
	}

	/**
	 * Monitor whether in five seconds After the jump
	 */
	private void countFiveSencond() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sleeping before sending means the first message carries 1, after about one
				// second.
				while (flag) {
					SystemClock.sleep(1000);
					i += 1;
					Message msg = mHandler.obtainMessage(i);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops ticks that were already queued when onDestroy cleared the flag.
			if (!flag) {
				return;
			}
			switch (msg.what) {
			// Tick 3 is handled before tick 4, so builder is already set when case 4 uses it.
			case 3:
				popupDiaglog();
				break;
			case 4:
				builder.setCancelable(true);
				break;
			case 5:
				// skipActivity calls finish, and the resulting onDestroy clears flag, which ends
				// the counting loop.
				skipActivity();
				break;
			}
		}
	};

	/**
	 * Pop-up dialog box
	 */
	private void popupDiaglog() {
		builder = new AlertDialog.Builder(this);
		builder.setMessage("网络繁忙，请稍后...");
		builder.create().show();
	}

	/**
	 * Turn Page
	 */
	private void skipActivity() {
		Intent intent = new Intent(this, RecommendActivity.class);
		startActivity(intent);
		// Runs right after startActivity so the fade animations apply to this transition.
		overridePendingTransition(R.anim.alpha_activity_show, R.anim.alpha_activity_disappear);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the counting thread
		flag = false;
		animator1.cancel();
		animator2.cancel();
		animator3.cancel();
		animator4.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
