/*
 * Data flows one way. refreshUseWebService starts a RefreshThread, which stores the server's
 * answer in refreshWSResult and sends a message to RefreshHandler. The handler calls
 * onRefreshResult on the main thread, which parses the answer into videoList and redraws through
 * VideoAdapter. In onCreate the cached JSON enters the same path, wrapped as a successful result,
 * so cache and network share one parser. refreshThread doubles as the busy flag: it is set when a
 * request starts and cleared when its result is handled.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.component.view.XListView;
import com.net.tsz.afinal.FinalBitmap;
import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.LoadingUtility;
import com.cyvato.ivideo.common.utility;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ws.WebServiceStringResult;
import com.cyvato.ivideo.ws.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live video devices of the current org: the cached list at once, then the server's. A tap
 * opens the device's live page in the player or in the web view, as the video mode says.
 */
public class LiveVideoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Made while the activity is built on the main thread, so its messages, and with them
	 * onRefreshResult, run there and may touch views.
	 */
	private RefreshHandler refreshResultHandler = new RefreshHandler(this);
	private WebServiceStringResult refreshWSResult;
	/**
	 * Non-null while a request is out; refreshUseWebService checks it, so a second pull or tap
	 * does nothing until onRefreshResult clears it.
	 */
	private RefreshThread refreshThread;
	private XListView listView;
	private List<VideoItem> videoList = new ArrayList<VideoItem>();
	private VideoAdapter videoAdapter = new VideoAdapter();

	static class RefreshHandler extends Handler {
		private LiveVideoActivity liveVideoActivity;

		RefreshHandler(LiveVideoActivity activity) {
			liveVideoActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			liveVideoActivity.onRefreshResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_activity);
		((TextView)findViewById(R.id.top_title)).setText(R.string.live_video);
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_refresh).setOnClickListener(this);
		findViewById(R.id.top_add).setVisibility(View.GONE);

		listView = (XListView)findViewById(R.id.xlist_view);
		listView.setPullLoadEnable(false);
		listView.setIXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(videoAdapter);

		String json = Setting.liveVideoCache(Setting.getCurOrgIndex());
		if (json.length() != 0) {
			// Result code 0 makes onRefreshResult treat the cache like a good answer; this also
			// saves the same text back to the cache.
			refreshWSResult = new WebServiceStringResult(0, json);
			onRefreshResult();
		}
		refreshUseWebService();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_refresh:
			refreshUseWebService();
			break;
		}
	}

	private void refreshUseWebService() {
		if (refreshThread == null) {
			// The disabled button and the loading view stay until onRefreshResult, which undoes
			// both first on every outcome.
			findViewById(R.id.top_refresh).setEnabled(false);
			LoadingUtility.addLoading(this, (RelativeLayout)findViewById(R.id.root_layout));
			refreshThread = new RefreshThread();
			refreshThread.start();
		}
	}

	private void onRefreshResult() {
		refreshThread = null;
		findViewById(R.id.top_refresh).setEnabled(true);
		LoadingUtility.removeLoading((RelativeLayout)findViewById(R.id.root_layout));
		// A non-zero code means neither server gave an answer; the list keeps its rows.
		if (refreshWSResult.result != 0) {
			utility.showToast(this, R.string.login_check_net);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(refreshWSResult.stringResult);
			String state = (String)jsonObject.get("state");
			// Only state "0" is success; otherwise the server's Message is shown and the rows
			// stay.
			if (!state.equals("0")) {
				utility.showToast(this, (String)jsonObject.get("Message"));
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			videoList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				VideoItem item = new VideoItem();
				item.name = (String)jsonItem.get("name");
				item.url = (String)jsonItem.get("url");
				item.imageUrl = "http://" + Setting.serverAddr() + "/" + (String)jsonItem.get("imagespath");
				videoList.add(item);
			}
			videoAdapter.notifyDataSetChanged();
			// The cache is written only after every item has parsed, so the next start shows this
			// answer.
			Setting.setLiveVideoCache(Setting.getCurOrgIndex(), refreshWSResult.stringResult);
		} catch (JSONException e) {
			e.printStackTrace();
			utility.showToast(this, R.string.login_return_invalid);
		}
	}

	@Override
	public void onRefresh() {
		// The header text goes back at once; the loading view shows progress instead.
		listView.stopRefresh();
		refreshUseWebService();
	}

	@Override
	public void onLoadMore() {
		// Loading more is switched off in onCreate, so this only restores the footer text.
		listView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id, not position, indexes the list: the header holds position 0, so the first row
		// arrives as position 1 but with id 0 from getItemId.
		VideoItem item = videoList.get((int) id);
		Intent intent;
		if (Setting.getVideoMode().equals(Setting.VIDEO_MODE_PLAYER)) {
			intent = new Intent(this, MediaPlayerActivity.class);
		} else {
			intent = new Intent(this, WebViewActivity.class);
		}
		// Unlike imageUrl, no "/" is added here, so url is joined to the address as given.
		intent.putExtra("url", "http://" + Setting.serverAddr() + item.url);
		intent.putExtra("name", item.name);
		startActivity(intent);
	}

	private class RefreshThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The org index is read once, so both servers are asked for the same org.
			int curOrg = Setting.getCurOrgIndex();
			refreshWSResult = WebServices.getLiveVideoJson(Setting.serverAddr1(), Setting.user(),
					Setting.password(), Setting.getOrgId(curOrg));
			if (refreshWSResult.result != 0) {
				refreshWSResult = WebServices.getLiveVideoJson(Setting.serverAddr2(), Setting.user(),
						Setting.password(), Setting.getOrgId(curOrg));
				// setUrl records the second server whenever the first one failed.
				Setting.setUrl(Setting.serverAddr2());
			} else {
				Setting.setUrl(Setting.serverAddr1());
			}
			// The message only moves control to the main thread; RefreshHandler ignores its what
			// value.
			refreshResultHandler.sendEmptyMessage(1);
		}
	}

	private class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, which onItemClick relies on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(LiveVideoActivity.this).inflate(R.layout.live_video_item, null);
			VideoItem item = videoList.get(position);
			((TextView)view.findViewById(R.id.video_title)).setText(item.name);
			// FinalBitmap loads the image in the background; each row's ImageView is a fresh one,
			// inflated just above.
			FinalBitmap.create(LiveVideoActivity.this).display((ImageView)view.findViewById(R.id.video_image), item.imageUrl);
			return view;
		}
	}

	private class VideoItem {
		public String name;
		public String url;
		public String imageUrl;
	}
}
