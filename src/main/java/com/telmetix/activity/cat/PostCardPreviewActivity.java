/*
 * Previews a music card assembled in application state. It shows the card's name and description,
 * and renders the picked picture paths through the effects.html Mustache template in a square
 * WebView. JavaScript applies the card's effect once the page has loaded. The card's songs become
 * the playing list. finish empties the card's lists, so the next card starts from nothing.
 */
package com.telmetix.activity.cat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.telmetix.R;
import com.telmetix.TelmeTixApplication;
import com.telmetix.activity.postcard.ScreenUtils;
import com.telmetix.data.MusicInfo;
import com.telmetix.util.AndroidUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Preview of a music card: its name, text and pictures shown with the card's effect, while its
 * songs play. Leaving clears the card state held by the application.
 */
public class PostCardPreviewActivity extends Activity implements View.OnClickListener {

	private TelmeTixApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_card_preview);
		application = (TelmeTixApplication) getApplication();
		ImageButton back = (ImageButton) findViewById(R.id.main_title_user);
		TextView name = (TextView) findViewById(R.id.postcard_preview_name);
		TextView desc = (TextView) findViewById(R.id.postcard_preview_desc);
		WebView webView = (WebView) findViewById(R.id.postcard_preview_webview);
		back.setOnClickListener(this);
		name.setText(application.CardName);
		desc.setText(application.CardDec);

		// The side of the square is the screen width less 30 dp in pixels; e.g. 1080 px at density
		// 3 gives 1080 − 90 = 990 px.
		int imgW = ScreenUtils.getScreenW() - AndroidUtils.dip2px(this, 30);
		webView.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgW));
		WebSettings ws = webView.getSettings();
		// JavaScript is needed for the setEffect call made when the page finishes loading.
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// The effect is read once here, when the screen is created.
		final String playType = application.playType;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps every link click from loading, so the page never navigates
				// away.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after the page has finished loading, so the template's setEffect function
				// exists by then.
				view.loadUrl("javascript:setEffect('" + playType + "')");
			}
		});
		// If the asset cannot be read, the WebView stays blank but the songs below still play.
		String template = getFromAssets("effects.html");
		if (template != null) {
			Template tmpl = Mustache.compiler().compile(template);
			Map<String, List<String>> data = new HashMap<String, List<String>>();
			// The template's "images" key receives the list of clipped picture paths.
			data.put("images", application.mClipPaths);
			// The asset base URL lets relative references in the template load from the assets
			// folder.
			webView.loadDataWithBaseURL("file:///android_asset/effects.html", tmpl.execute(data),
					"text/html", "UTF-8", null);
		}

		// a copy, since the card lists are cleared when this screen closes
		List<MusicInfo> list = new ArrayList<MusicInfo>(application.postMusicList);
		if (!list.isEmpty()) {
			// Clears the current FM, makes the card's songs the playing list from position 0, and
			// sets currentPlayingFMFrom to -1.
			application.currentFmInfo = null;
			application.musicList = list;
			application.currentPlayingFMFrom = -1;
			application.currentPlayMusicPosition = 0;
			application.playHelper.playFm(application, null, list, 0);
		}
	}

	private String getFromAssets(String fileName) {
		try {
			InputStream in = getAssets().open(fileName);
			// The "\A" delimiter makes the whole stream one token; an empty file gives "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String text = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return text;
		} catch (Exception e) {
			// Any read failure returns null instead of text.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_title_user) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Runs on every way out, including the back arrow, clearing the pictures, songs and
		// selections of the card.
		application.mClipPaths.clear();
		application.postMusicList.clear();
		application.selectedMusicList.clear();
		application.selectedMusicMap.clear();
		application.selectedMap.clear();
		super.finish();
	}
}
