/*
 * Hosts a web page that lists videos and plays the stream the page picks in a native Vitamio
 * player drawn on a SurfaceView. The page calls the "playerObj" JavaScript bridge with a stream
 * path or a stop request. The bridge posts JS_EVENT_PLAY or JS_EVENT_STOP to a Handler, so the
 * views and the player are touched on the main thread. A play request builds a new player and
 * prepares it asynchronously. Playback starts only after both the prepared and video-size
 * callbacks have arrived, and the surface is then sized to the screen. Any page load, pause or
 * destroy releases the player and resets that state.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.LoadingUtility;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.CenterLayout;

public class MediaPlayerActivity extends Activity implements io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "MediaPlayerActivity";
    /**
     * Pixels taken off the window height in landscape, so the video fits below the top bar.
     */
    private static final int TOP_LAYOUT_HEIGHT = 44;
    private String m3u8Path;
    private SurfaceHolder holder;
    private MediaPlayer mMediaPlayer = null;
    /**
     * This flag and mIsVideoReadyToBePlayed are set by separate player callbacks; whichever
     * arrives second starts playback, and doCleanUp clears both for each new player.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    CenterLayout surfaceLayout;

    private SurfaceView mPreview;
    private RelativeLayout rootRelativeLayout;
    private ImageView    failedImageView;
    private TextView     failedTextView;
    private WebView      webview;
    private String       title;
    private String       urlRoot;
    /**
     * Titles longer than this are cut and given "...", so "ABCDEFGHIJ" shows as "ABCDEFGH...".
     */
    private final int    MAX_TITLE_LEN = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 必须调用初始化
         */
        Vitamio.isInitialized(getApplicationContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**
         * 设置布局文件
         */
        setContentView(R.layout.mediaplayer);

        surfaceLayout = (CenterLayout)findViewById(R.id.surface_layout);

        mPreview = (SurfaceView) findViewById(R.id.surface);
        holder = mPreview.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);

        TextView tv = (TextView)findViewById(R.id.top_title);
        title = getIntent().getStringExtra("name");
        if (title != null) {
            if (title.length() > MAX_TITLE_LEN) {
                title = title.substring(0, MAX_TITLE_LEN);
                title = title + "...";
            }
            tv.setText(title);
        }

        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.top_refresh).setOnClickListener(this);

        rootRelativeLayout = (RelativeLayout)findViewById(R.id.root_rlayout);
        failedImageView = (ImageView)findViewById(R.id.webview_failed_image);
        failedTextView = (TextView)findViewById(R.id.webview_failed_title);
        failedImageView.setVisibility(View.GONE);
        failedTextView.setVisibility(View.GONE);

        webview = (WebView)findViewById(R.id.webview);
        urlRoot = getIntent().getStringExtra("url");
        webview.setWebViewClient(new MyWebViewClient());
        WebSettings set = webview.getSettings();
        set.setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JavaScriptObject(this), "playerObj");
        // The same suffixed URL is kept in urlRoot, so refresh reloads it and relative stream
        // paths from onPlay are resolved against it.
        urlRoot += "&&autoplay=0";
        webview.loadUrl(urlRoot);
    }

    /**
     * Always starts from a fresh player and cleared flags, so callbacks from an earlier stream
     * cannot satisfy the two-flag check for this one. Failures from the data source or preparation
     * are only logged and leave the surface empty.
     */
    private void playVideo() {
        releaseMediaPlayer();
        doCleanUp();
        try {
            mMediaPlayer = new MediaPlayer(this);
            mMediaPlayer.setDataSource(m3u8Path);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion called");
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        // Kept for updateVideoViewSize, which divides by these and runs only while both flags are
        // set, so it never sees the zeroes doCleanUp writes.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }


    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called");
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        videoSurfaceCreated = false;
    }

    /**
     * Lets a play request wait for the surface: when false, OnJsEvent only makes the layout
     * visible and relies on surfaceCreated to call playVideo.
     */
    private boolean videoSurfaceCreated = false;
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        playVideo();
        videoSurfaceCreated = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player holds the surface and decoder, so it is dropped whenever the activity leaves
        // the foreground; it is rebuilt by surfaceCreated or the next play request.
        releaseMediaPlayer();
        doCleanUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
        doCleanUp();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVideoViewSize();
    }

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Fits the video to the screen while keeping its aspect ratio. In landscape it fills the
     * height left under the top bar: a 1920x1080 window and a 1280x720 video give height 1036,
     * ratio 1036/720 ≈ 1.439 and width 1841. In portrait it fills the width: a 1080x1920 window
     * gives ratio 0.84375, width 1080 and height 607. It does nothing until the player is prepared
     * and the size is known, and startVideoPlayback calls it again at that point.
     */
    void updateVideoViewSize() {

        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            Display display = getWindowManager().getDefaultDisplay();
            Point wndSize = new Point();
            display.getSize(wndSize);
            int width, height;
            double widthRatio=1.0;
            double heightRatio=1.0;
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                heightRatio = (wndSize.y - TOP_LAYOUT_HEIGHT) * 1.0 / mVideoHeight;
                height = wndSize.y - TOP_LAYOUT_HEIGHT;
                width = (int)(heightRatio * mVideoWidth);
            } else {
                widthRatio = wndSize.x * 1.0 / mVideoWidth;
                width = wndSize.x;
                height = (int) (widthRatio * mVideoHeight);
            }
            holder.setFixedSize(width, height);
        }
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        updateVideoViewSize();
        mMediaPlayer.start();
    }

    /**
     * Created with the activity on the main thread, so messages sent from the JavaScript bridge
     * thread are handled there.
     */
    private Handler jsEventHandler = new JsEventHandler(this);
    static class JsEventHandler extends Handler {
        MediaPlayerActivity mediaPlayerActivity;
        JsEventHandler(MediaPlayerActivity activity) {
            mediaPlayerActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            mediaPlayerActivity.OnJsEvent(msg.what);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_refresh:
                webview.loadUrl(urlRoot);
                break;
            default:
                break;
        }
    }

    private final int JS_EVENT_PLAY = 1;
    private final int JS_EVENT_STOP = 2;
    /**
     * A play request shows the surface layout. If the surface already exists it plays at once;
     * otherwise showing the layout leads to surfaceCreated, which starts playback. A stop request
     * hides the video and frees the player.
     */
    public void OnJsEvent(int what) {
        if (what == JS_EVENT_PLAY) {
            surfaceLayout.setVisibility(View.VISIBLE);
            if (videoSurfaceCreated) {
                playVideo();
            }
        } else if (what == JS_EVENT_STOP) {
            surfaceLayout.setVisibility(View.GONE);
            releaseMediaPlayer();
            doCleanUp();
        }
    }

    /**
     * Exposed to page script as "playerObj". Its methods run on a WebView thread rather than the
     * main thread, so they only record the path and post a message.
     */
    public class JavaScriptObject
    {
        MediaPlayerActivity mediaPlayerActivity;

        public JavaScriptObject(MediaPlayerActivity activity) {
            mediaPlayerActivity = activity;
        }

        @JavascriptInterface
        public void onPlay(String m3u8) {
            // An absolute http or https path is used as given. Any other path is joined to the
            // directory of urlRoot: with a root ending in ".../v/p.html?id=3" and "s.m3u8", the
            // stream becomes ".../v/s.m3u8".
            int httpIndex = m3u8.indexOf("http:");
            int httpsIndex = m3u8.indexOf("https:");
            if (httpIndex == 0 || httpsIndex == 0) {
                m3u8Path = m3u8;
            }
            else {
                m3u8Path = urlRoot.substring(0, urlRoot.lastIndexOf("/") + 1) + m3u8;
            }
            jsEventHandler.sendEmptyMessage(JS_EVENT_PLAY);
        }

        @JavascriptInterface
        public void onStop() {
            jsEventHandler.sendEmptyMessage(JS_EVENT_STOP);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are loaded in this same WebView instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * onPageFinished still runs after a failed load, so this flag keeps it from replacing the
         * error screen with a blank page.
         */
        boolean isError = false;
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new page hides the video and frees the player, so a stream from the previous
            // page never keeps playing. Refresh stays disabled until the load finishes or fails.
            webview.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.GONE);
            releaseMediaPlayer();
            doCleanUp();
            findViewById(R.id.top_refresh).setEnabled(false);
            LoadingUtility.addLoading(MediaPlayerActivity.this, rootRelativeLayout);
            isError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isError) {
                webview.setVisibility(View.VISIBLE);
                findViewById(R.id.top_refresh).setEnabled(true);
                LoadingUtility.removeLoading(rootRelativeLayout);
                failedImageView.setVisibility(View.GONE);
                failedTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LoadingUtility.removeLoading(rootRelativeLayout);
            findViewById(R.id.top_refresh).setEnabled(true);
            webview.setVisibility(View.GONE);
            surfaceLayout.setVisibility(View.GONE);
            failedImageView.setVisibility(View.VISIBLE);
            failedTextView.setVisibility(View.VISIBLE);
            isError = true;
        }
    }
}
