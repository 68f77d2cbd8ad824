/*
 * Times requests to one fixed URL through KukeUrlAsyncTask and KukeClientAsyncTask and shows the
 * response size in bytes and the elapsed time in a toast. Each Once button sends a single request.
 * The three chain buttons send up to ten requests: a Handler runnable starts one request, and that
 * request's success callback posts the next run 100 ms later, so only one request is in flight at
 * a time. Each chain's counter, byte total and start time are fields of its click listener and are
 * reset on every click.
 */
package com.milara.testtools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.milara.testtools.net.KukeListener;
import com.milara.testtools.net.KukeUrlAsyncTask;
import com.milara.testtools.utils.KukeClientAsyncTask;
import com.milara.testtools.utils.UIUtils;

public class MainActivity extends Activity {

	/**
	 * The one endpoint that every button requests.
	 */
	private static final String HTTP_WWW_26825_COM_URL_028_HTM = "http://services.example/api/recommend/getRecommendList";
	private Button httpUrlNone, httpUrlOnce, httpUrlServal, httpClientNone,
			httpClientOnce, httpClientServal;
	/**
	 * Both handlers are created with the activity on the main thread, so the runnables they post
	 * run on the UI thread.
	 */
	Handler httpUrlServalHandler = new Handler();
	Handler httpUrlNoneHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		
		// Must come after initView, because the listeners are attached to the button fields that
		// initView fills.
		addListener();
	}

	private void addListener() {
		httpUrlOnce.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("null")
			@Override
			public void onClick(View v) {
				// The start is taken before the task is built, so the measured time covers task
				// setup, the network round trip and delivery of the callback.
				final long httpUrlOnceStartTime = SystemClock.uptimeMillis();
				new KukeUrlAsyncTask(MainActivity.this)
						.execute(
								HTTP_WWW_26825_COM_URL_028_HTM,
								null,
								new KukeListener.SuccessListener<String>() {

									@Override
									public void onSucessResponse(String response) {
										// A null response counts as a failure: a toast is shown
										// and nothing is timed.
										if (response == null) {
											UIUtils.showToast(MainActivity.this, "请求失败");
											return;
										}
										Log.d("MainActivity", "hUrlOnce=========" + response);
										// This is the byte length after encoding in the platform
										// charset, so it can differ from the character count.
										long httpUrlTotalLength = response.getBytes().length;
										long httpUrlOnceEndTime = SystemClock.uptimeMillis();
										long durationTime = (httpUrlOnceEndTime - httpUrlOnceStartTime);
										UIUtils.showToast(
												MainActivity.this,
												"totalLength=" + httpUrlTotalLength + ";durationTime="
														+ durationTime + "毫秒");
									}
								});
			}
		});
		
		httpUrlServal.setOnClickListener(new View.OnClickListener() {
			// These fields belong to the listener object, so they survive between runnable runs
			// and between callbacks.
			long httpUrlServalTotalLength,httpUrlServalStartTime;
			int httpUrlServalCount;
			Runnable httpUrlServalRunnable;
			private KukeUrlAsyncTask kukeUrlAsyncTask;
			@Override
			public void onClick(View v) {
				httpUrlServalTotalLength = 0;
				httpUrlServalCount = 0;
				httpUrlServalStartTime = SystemClock.uptimeMillis();
				
				httpUrlServalRunnable = new Runnable() {
					
					@Override
					public void run() {
						// The pre-increment comes before the check, so runs number 1 to 10. Run 10
						// sends the last request, and run 11 would send nothing.
						Log.d("Count", "httpUrlServalCount=" + ++httpUrlServalCount);
						if (httpUrlServalCount <= 10) {
							new KukeUrlAsyncTask(MainActivity.this)
							.execute(
									HTTP_WWW_26825_COM_URL_028_HTM,
									null,
									new KukeListener.SuccessListener<String>() {

										@Override
										public void onSucessResponse(String response) {
											if (response == null) {
												UIUtils.showToast(MainActivity.this, "请求失败");
												return;
											}
											httpUrlServalTotalLength += response.getBytes().length;
											// Because the next run is posted only from this
											// callback, the counter still holds this request's
											// number, so a value of 10 marks the last response.
											if (httpUrlServalCount == 10) {
												long httpUrlServalEndTime = SystemClock.uptimeMillis();
												// A fixed 900 ms is subtracted from the elapsed
												// uptime: start 1000 and end 4500 give 2600.
												long durationTime = httpUrlServalEndTime - httpUrlServalStartTime-900;
												UIUtils.showToast(
														MainActivity.this,
														"totalLength=" + httpUrlServalTotalLength + ";durationTime="
																+ durationTime + "毫秒");
											}
											if (httpUrlServalCount < 10) {
												// The next request is scheduled only after a
												// successful response; a null response returns above
												// and ends the chain with no summary toast.
												httpUrlServalHandler.postDelayed(httpUrlServalRunnable, 100);
											}
										}
									});
						}
					}
				};
				// A zero delay still queues the first run, so onClick returns before any request
				// starts.
				httpUrlServalHandler.postDelayed(httpUrlServalRunnable, 0);
			}
		});
		
		httpUrlNone.setOnClickListener(new View.OnClickListener() {
			long httpUrlNoneTotalLength,httpUrlNoneStartTime;
			int httpUrlNoneCount;
			Runnable httpUrlNoneRunnable;
			@Override
			public void onClick(View v) {
				httpUrlNoneTotalLength = 0;
				httpUrlNoneCount = 0;
				httpUrlNoneStartTime = SystemClock.uptimeMillis();
				
				httpUrlNoneRunnable = new Runnable() {
					
					@Override
					public void run() {
						Log.d("Count", "httpUrlServalCount=" + ++httpUrlNoneCount);
						if (httpUrlNoneCount <= 10) {
							// Same chain as the serial URL button, except that execute also
							// receives a trailing false argument.
							new KukeUrlAsyncTask(MainActivity.this)
							.execute(
									HTTP_WWW_26825_COM_URL_028_HTM,
									null,
									new KukeListener.SuccessListener<String>() {

										@Override
										public void onSucessResponse(String response) {
											if (response == null) {
												UIUtils.showToast(MainActivity.this, "请求失败");
												return;
											}
											httpUrlNoneTotalLength += response.getBytes().length;
											if (httpUrlNoneCount == 10) {
												long httpUrlNoneEndTime = SystemClock.uptimeMillis();
												long durationTime = httpUrlNoneEndTime - httpUrlNoneStartTime-900;
												UIUtils.showToast(
														MainActivity.this,
														"totalLength=" + httpUrlNoneTotalLength + ";durationTime="
																+ durationTime + "毫秒");
											}
											if (httpUrlNoneCount < 10) {
												httpUrlNoneHandler.postDelayed(httpUrlNoneRunnable, 100);
											}
										}
									}, false);
						}
					}
				};
				httpUrlNoneHandler.postDelayed(httpUrlNoneRunnable, 0);
			}
		});
		
		httpClientOnce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final long httpClientOnceStartTime = SystemClock.uptimeMillis();
				// Same single timed request as httpUrlOnce, but sent through KukeClientAsyncTask.
				new KukeClientAsyncTask(MainActivity.this)
				.execute(
						HTTP_WWW_26825_COM_URL_028_HTM,
						null,
						new KukeListener.SuccessListener<String>() {

							@Override
							public void onSucessResponse(String response) {
								if (response == null) {
									UIUtils.showToast(MainActivity.this, "请求失败");
									return;
								}
								long httpClientOnceTotalLength = response.getBytes().length;
								long httpClientOnceEndTime = SystemClock.uptimeMillis();
								long durationTime = (httpClientOnceEndTime - httpClientOnceStartTime);
								UIUtils.showToast(
										MainActivity.this,
										"totalLength=" + httpClientOnceTotalLength + ";durationTime="
												+ durationTime + "毫秒");
							}
						});
			}
		});
		httpClientServal.setOnClickListener(new View.OnClickListener() {

			long httpClientServalTotalLength,httpClientServalStartTime;
			int httpClientServalCount;
			private long httpClientServalLength;
			Runnable httpClientServalRunnable;
			@SuppressWarnings("null")
			@Override
			public void onClick(View v) {
				httpClientServalLength = 0;
				httpClientServalCount = 0;
				httpClientServalTotalLength = 0;
				httpClientServalStartTime = SystemClock.uptimeMillis();
				// Logs the reset value, 0, before the first run increments it.
				Log.d("Count", "httpClientServalCount=" + httpClientServalCount);
				httpClientServalRunnable = new Runnable() {
					
					@Override
					public void run() {
						Log.d("Count", "httpClientServalCount=" + ++httpClientServalCount);
						if (httpClientServalCount <= 10) {
							new KukeClientAsyncTask(MainActivity.this)
							.execute(
									HTTP_WWW_26825_COM_URL_028_HTM,
									null,
									new KukeListener.SuccessListener<String>() {

										@Override
										public void onSucessResponse(String response) {
											if (response == null) {
												UIUtils.showToast(MainActivity.this, "请求失败");
												return;
											}
											httpClientServalTotalLength += response.getBytes().length;
											if (httpClientServalCount == 10) {
												long httpClientServalEndTime = SystemClock.uptimeMillis();
												long durationTime = httpClientServalEndTime - httpClientServalStartTime-900;
												UIUtils.showToast(
														MainActivity.this,
														"totalLength=" + httpClientServalTotalLength + ";durationTime="
																+ durationTime + "毫秒");
											}
											if (httpClientServalCount < 10) {
												// This chain is driven by httpUrlServalHandler, the
												// same main-thread handler the serial URL button
												// uses.
												httpUrlServalHandler.postDelayed(httpClientServalRunnable, 100);
											}
										}
									});
						}
					}
				};
				// Posts the first run with no delay, which queues it just as postDelayed with 0
				// does.
				httpUrlServalHandler.post(httpClientServalRunnable);
			}
		});
	}

	/**
	 * Looks up the six buttons from activity_main; this must run after setContentView.
	 */
	private void initView() {
		httpUrlNone = (Button) findViewById(R.id.httpUrl_None_Inte);
		httpUrlOnce = (Button) findViewById(R.id.httpUrl_Once);
		httpUrlServal = (Button) findViewById(R.id.httpUrl_Serval);

		httpClientNone = (Button) findViewById(R.id.httpClient_None_Inte);
		httpClientOnce = (Button) findViewById(R.id.httpClient_Once);
		httpClientServal = (Button) findViewById(R.id.httpClient_Serval);
	}
}
