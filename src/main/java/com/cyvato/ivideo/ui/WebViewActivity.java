/*
 * Shows the page given by the "url" extra in a WebView, with the "name" extra as a shortened title
 * and an "embed" value of 1 hiding the webview_rlayout view. MyWebViewClient switches the screen
 * between a loading overlay, the page and an error image and hint as each load starts, finishes or
 * fails. The hardware back key walks the page history until it reaches the starting URL or runs
 * out, while the top back button closes at once.
 */
package com.cyvato.ivideo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.LoadingUtility;

public class WebViewActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Titles longer than this many characters are cut and given "...".
	 */
	private final int MAX_TITLE_LEN = 8;
	private String urlRoot;//the root url
	private WebView webview;
	private RelativeLayout rootRelativeLayout;
	private ImageView  failedImageView;//the load page error image
	private TextView   failedTextView;//the load page error hint
	private String     title;
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.web_view);
		// Defaults to 0 when the extra is absent.
		int embed = getIntent().getIntExtra("embed", 0);
		if(embed==1)
		{
			findViewById(R.id.webview_rlayout).setVisibility(View.GONE);
		}
		rootRelativeLayout = (RelativeLayout)findViewById(R.id.root_rlayout);
		failedImageView = (ImageView)findViewById(R.id.webview_failed_image);
		failedTextView = (TextView)findViewById(R.id.webview_failed_title);
		failedImageView.setVisibility(View.GONE);
		failedTextView.setVisibility(View.GONE);
		TextView title1 = (TextView)findViewById(R.id.webview_title);
		title = getIntent().getStringExtra("name");
		if(title!=null)
		{
			// For example "Hospital Main Hall" (18 characters) becomes "Hospital..."; titles of
			// eight or fewer characters are shown unchanged.
			if(title.length()>MAX_TITLE_LEN)
			{
				title = title.substring(0, MAX_TITLE_LEN);
				title = title+"...";
			}
			title1.setText(title);
		}
		findViewById(R.id.webview_top_back).setOnClickListener(this);
		findViewById(R.id.webview_refresh).setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.webview);
		// Kept so goBack can tell when the user is back on the starting page.
		urlRoot = getIntent().getStringExtra("url");
		webview.setWebViewClient(new MyWebViewClient());
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true); 
		// Wide viewport with overview mode fits the page to the screen width; pinch zoom stays on
		// while the on-screen zoom buttons are hidden.
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);
        set.setPluginState(WebSettings.PluginState.ON);
        // Lets media start without a user tap.
        set.setMediaPlaybackRequiresUserGesture(false); 
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(urlRoot);
	}
	private void goBack()
	{
		String url = webview.getUrl();
		// Case-insensitive exact match against the current page, or no page to step back to.
		if(this.urlRoot.equalsIgnoreCase(url) || !webview.canGoBack())
		{
			finish();
		}
		else
		{
			webview.goBack();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Unlike the back key, this closes the activity without stepping through history.
		case R.id.webview_top_back://back
			finish();
			break;
		case R.id.webview_refresh:
			webview.reload();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; other keys get default handling.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Its isError flag is set by onReceivedError and cleared when the next load starts, so a
	 * failed load keeps its error views after onPageFinished.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		//used to judge the load page is error
		boolean isError = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A "tel:" URL opens the dialer. Returning true for every URL means all other links
			// are loaded by this view itself.
			if(url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(intent);
			}
			else
			{
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Hides the page and disables refresh until the load ends, so a half-loaded page is
			// not shown.
			webview.setVisibility(View.GONE);
			findViewById(R.id.webview_refresh).setEnabled(false);
			LoadingUtility.addLoading(WebViewActivity.this, rootRelativeLayout);
			isError = false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// end the progress loading UI
			if(!isError)
			{
				// Only reached when no error came since onPageStarted.
				webview.setVisibility(View.VISIBLE);
				findViewById(R.id.webview_refresh).setEnabled(true);
				LoadingUtility.removeLoading(rootRelativeLayout);
				failedImageView.setVisibility(View.GONE);
				failedTextView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// the end loading progress UI
			LoadingUtility.removeLoading(rootRelativeLayout);
			// Re-enables refresh so the user can retry from the error screen.
			findViewById(R.id.webview_refresh).setEnabled(true);
			webview.setVisibility(View.GONE);
			failedImageView.setVisibility(View.VISIBLE);
			failedTextView.setVisibility(View.VISIBLE);
			isError = true;
		}
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// The WebView is taken out of its layout before being destroyed.
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.root_rlayout);
		rl.removeView(webview);
		webview.destroy();
		super.onDestroy();
	}
}
