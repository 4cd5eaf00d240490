/*
 * Shows a pull-to-refresh, paged list of school information items whose type and subtype come from
 * the launching intent, with an optional headline row on top. onCreate first draws any cached
 * JSON, then starts RefershThread, which tries one server and falls back to a second. The thread
 * posts to RefershHandler, which calls onRefreshResult on the main thread to parse, merge items by
 * id, sort and cache the result. A non-null refershThread marks a request in flight, and
 * beginIndex picks a full refresh (0) or a load-more. Managers can publish new items, and other
 * non-guest users can delete items with a long press.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener, AdapterView.OnItemLongClickListener {

	/**
	 * Request code for PublishItemActivity; only a reply with PUBLISH_RESULT_CODE triggers a
	 * reload.
	 */
	public static final int PUBLISH_REQUEST_CODE = 0x64;
	public static final int PUBLISH_RESULT_CODE = 0x65;

	/**
	 * Non-null while a fetch runs and cleared only in onRefreshResult, so at most one request runs
	 * at a time.
	 */
	RefershThread refershThread;
	/**
	 * Created when the activity is built on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private RefershHandler refreshResultHandler = new RefershHandler(this);
	/**
	 * Written by the worker thread or by onCreate from the cache, and read only in
	 * onRefreshResult.
	 */
	private WebServiceStringResult refreshWSResult;
	private XListView infoListView;
	private InfoAdapter infoAdapter;

	private int infoListType = -1;
	private int infoListsubType = -1;

	/**
	 * Offset sent to the server; 0 replaces the list and the cache, and any other value merges a
	 * further page.
	 */
	private int beginIndex = 0;

	/**
	 * Set when an item has ISTOPHEAD "1"; once it is non-null, the adapter adds an extra row at
	 * position 0 and click positions shift by one.
	 */
	private String headline;
	private String headlineUrl;
	private String headlineImageUrl;

	private List<InfoItem> infoList = new ArrayList<InfoItem>();
	/**
	 * Static, so it is decoded once and shared by every instance.
	 */
	private static Bitmap placeholderBitmap;

	static class RefershHandler extends Handler {
		private InfoListActivity infoListActivity;

		RefershHandler(InfoListActivity activity) {
			this.infoListActivity = activity;
		}

		public void handleMessage(Message msg) {
			infoListActivity.onRefreshResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_activity);
		if (placeholderBitmap == null) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.notice_pic);
		}
		// Missing extras give type 0 and subtype -1.
		this.infoListType = this.getIntent().getIntExtra("type", 0);
		this.infoListsubType = this.getIntent().getIntExtra("subtype", -1);
		int embed = this.getIntent().getIntExtra("embed", 0);
		if (embed == 1) {																// 如果嵌入教育资源中使用
			findViewById(R.id.top_layout).setVisibility(View.GONE);					// 就隐藏导航条
		}

		infoListView = (XListView) findViewById(R.id.xlist_view);
		infoListView.setOnItemClickListener(this);
		infoListView.setOnItemLongClickListener(this);
		infoListView.setDividerHeight(0);
		infoListView.setCacheColorHint(0);
		infoListView.setIXListViewListener(this);
		infoListView.setPullRefreshEnable(true);
		infoListView.setPullLoadEnable(true);

		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_refresh).setOnClickListener(this);
		findViewById(R.id.top_add).setOnClickListener(this);

		// Managers on notice or activity lists get the add button in place of refresh; every other
		// case keeps refresh and hides add.
		if (Setting.userType().equals(Setting.USER_TYPE_MANAGER) && (infoListType == Setting.NOTICE_ITEM_TYPE
			|| infoListType == Setting.ACTIVITY_ITEM_TYPE)) {
			
			findViewById(R.id.top_refresh).setVisibility(View.GONE);
		}else{
			findViewById(R.id.top_add).setVisibility(View.GONE);
		}

		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText(this.getIntent().getStringExtra("title"));
		
		//使用缓存
		int orgIndex = Setting.getCurOrgIndex();
		// The cache holds the last first-page response for this organisation, type and subtype; a
		// non-empty entry is drawn at once as a successful result before the network refresh
		// starts.
		String json = Setting.infoCache(orgIndex, infoListType, infoListsubType);
		if (json.length() != 0) {
			refreshWSResult = new WebServiceStringResult(0, json);
			onRefreshResult();
		}
		refreshUseWebService();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_refresh:
			// Resetting the offset makes the response replace the whole list.
			beginIndex = 0;
			refreshUseWebService();
			break;
		case R.id.top_add:
			Intent intent = new Intent(this, PublishItemActivity.class);
			intent.putExtra("type", infoListType);
			intent.putExtra("subtype", infoListsubType);
			startActivityForResult(intent, PUBLISH_REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PUBLISH_REQUEST_CODE
				&& resultCode == PUBLISH_RESULT_CODE) {
			refreshUseWebService();
		}
	}

	//刷新数据
	private void refreshUseWebService() {
		// Does nothing while a fetch is in flight; otherwise it disables refresh and shows the
		// loading overlay until onRefreshResult removes it.
		if (refershThread == null) {
			findViewById(R.id.top_refresh).setEnabled(false);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);
			LoadingUtility.addLoading(this, layout);

			refershThread = new RefershThread();
			refershThread.start();
		}
	}

	private class RefershThread extends Thread {
		public void run() {
			super.run();

			int curOrg = Setting.getCurOrgIndex();
			refreshWSResult = WebServices.getInfoListJson(Setting.serverAddr1(), Setting
					.user(), Setting.password(), Setting.getOrgId(curOrg),
					infoListType, infoListsubType, beginIndex);
			// A nonzero result from the first server means failure, so the same request is sent to
			// the second server, and the second address is recorded whatever its result.
			if (refreshWSResult.result != 0){
				refreshWSResult = WebServices.getInfoListJson(Setting.serverAddr2(), Setting
						.user(), Setting.password(), Setting.getOrgId(curOrg),
						infoListType, infoListsubType, beginIndex);
				Setting.setUrl(Setting.serverAddr2());
			}
			else{
				Setting.setUrl(Setting.serverAddr1());
			}
			Log.d("refreshWSResult", refreshWSResult.stringResult+"  "+infoListsubType);
			// The message value is ignored; the handler only triggers onRefreshResult.
			refreshResultHandler.sendEmptyMessage(1);
		}
	}

	//根据id获取infoitem
	private InfoItem getItemById(String itemId) {
		// Linear search by ID; an unknown id appends a new empty item, so an item returned again
		// by a later page is updated in place, not duplicated.
		for (int i = 0; i < infoList.size(); i++) {
			InfoItem item = infoList.get(i);
			if (item.ID.equals(itemId)) {
				return item;
			}
		}
		InfoItem item = new InfoItem();
		item.ID = itemId;
		infoList.add(item);
		return item;
	}

	private void parseJsonItem(JSONObject jsonItem) throws JSONException {
		String serverAddr = Setting.serverAddr();
		String top = "0";
		// A missing ISTOPHEAD key leaves top at "0", so the entry is treated as a normal item.
		try{
			top = (String) jsonItem.get("ISTOPHEAD");
		}catch(JSONException ex){
			
		}
		if(top.equals("1")){
			headline = (String) jsonItem.get("headline");
			headlineImageUrl = "http://"+serverAddr+"/"+ (String) jsonItem.get("imagespath");
			headlineUrl = "http://"+serverAddr+"/"+ (String) jsonItem.get("TXTPATH");
		}else{
			// A missing noticeid, headline, imagespath or TXTPATH throws, which ends the whole
			// parse in onRefreshResult.
			String id = (String) jsonItem.get("noticeid");
			InfoItem item = getItemById(id);
			item.title = (String) jsonItem.get("headline");
			try{
				// opt gives null for a missing subtitle; a missing createtime is swallowed,
				// leaving the item's earlier createTime, which is null for a new item.
				item.subTitle = (String) jsonItem.opt("SUBTITLE");
				item.createTime = (String) jsonItem.get("createtime");
			}catch(JSONException ex){
			}
			// Image and page URLs are relative paths on the current server, prefixed here with its
			// host.
			item.imageUrl = "http://"+serverAddr+"/"+ (String) jsonItem.get("imagespath");
			item.url = "http://"+serverAddr+"/"+ (String) jsonItem.get("TXTPATH");
		}

	}

	private void onRefreshResult() {
		// Cleared first so any refresh request after this one can start a new thread.
		refershThread = null;
		findViewById(R.id.top_refresh).setEnabled(true);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.root_layout);
		LoadingUtility.removeLoading(layout);

		// result 0 means the request itself succeeded; the JSON "state" then tells whether the
		// server accepted it, and on any other state its Message is shown.
		if (refreshWSResult.result == 0) {
			// Items not in the new first page are dropped; on load-more, new entries are merged
			// into the list.
			if (beginIndex == 0){
				infoList.clear();
			}

			int orgIndex = Setting.getCurOrgIndex();
			try {
				JSONObject jsonObject = new JSONObject(refreshWSResult.stringResult);

				String state = (String) jsonObject.get("state");
				if (state.equals("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = (JSONObject) jsonArray.get(i);
						parseJsonItem(jsonItem);
					}

					// The adapter is created on the first successful parse and reads infoList
					// directly.
					if (infoAdapter == null) {
						infoAdapter = new InfoAdapter();
						infoListView.setAdapter(infoAdapter);
					} else {
						infoAdapter.notifyDataSetChanged();
					}
					
					// Ascending lexical order of the createtime strings; an item with a null time
					// sorts before any item with a time.
					Comparator<InfoItem> itemComparator = new Comparator<InfoItem> () {
						public int compare(InfoItem item1, InfoItem item2) {
							if(item1.createTime!=null && item2.createTime!=null){
								return item1.createTime.compareTo(item2.createTime);
							}else{
								// Items without a creation time come first.
								return (item1.createTime == null ? 0 : 1) - (item2.createTime == null ? 0 : 1);
							}
						}
					};
					
					Collections.sort(infoList, itemComparator);
					
					// Only first-page responses are cached, so the cache never holds a load-more
					// page.
					if(beginIndex == 0){
						Setting.setInfoCache(orgIndex, infoListType, infoListsubType,
							refreshWSResult.stringResult);
					}
				} else {
					utility.showToast(this, (String) jsonObject.get("Message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed or unexpected JSON shows a generic invalid-response toast.
				utility.showToast(this, R.string.login_return_invalid);
			}
		} else {
			utility.showToast(this, R.string.login_check_net);
		}
	}

	@Override
	public void onRefresh() {

		// Stops the pull indicator at once; progress is then shown by the loading overlay instead.
		infoListView.stopRefresh();
		// The offset is changed only when no request is running, so a running request keeps the
		// offset it was started with.
		if (refershThread == null) {
			beginIndex = 0;
		}
		refreshUseWebService();
	}

	@Override
	public void onLoadMore() {
		infoListView.stopLoadMore();
		if (refershThread == null) {
			// The next page starts after the loaded items; with 20 items the request begins at 20.
			// The headline is not in infoList, so it is not counted.
			beginIndex = infoList.size();
		}
		refreshUseWebService();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// id comes from getItemId, which returns the adapter index; with a headline, index 0 is
		// the headline and id 3 maps to infoList index 2.
		if (headline != null && id == 0) {
			intent.putExtra("url", headlineUrl);
			intent.putExtra("name", headline);
		} else {
			if(headline != null){
				id--;
			}
			InfoItem item = infoList.get((int) id);
			intent.putExtra("url", item.url);
			intent.putExtra("name", item.title);
		}
		startActivity(intent);
	}

	private class InfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The headline row is counted on top of the list items.
			if (headline != null) {
				return infoList.size() + 1;
			} else {
				return infoList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(InfoListActivity.this);
			if (headline != null) {
				if (position == 0) {
					RelativeLayout layout = (RelativeLayout) inflater.inflate(
							R.layout.info_top_item, null);
					TextView tv = (TextView) layout.findViewById(R.id.top_title);
					tv.setText(headline);

					ImageView iv = (ImageView) layout.findViewById(R.id.top_image_view);
					FinalBitmap finalBitmap = FinalBitmap.create(InfoListActivity.this);
					finalBitmap.display(iv, headlineImageUrl);
					return layout;
				} else {
					// Moves past the headline row so position indexes infoList.
					position--;
				}
			}

			RelativeLayout layout = (RelativeLayout) inflater.inflate(
					R.layout.info_item, null);
			InfoItem item = infoList.get(position);
			TextView tv = (TextView) layout.findViewById(R.id.title_text);
			tv.setText(item.title);

			 tv = (TextView) layout.findViewById(R.id.sub_title_text);
			 tv.setText(item.subTitle);

			ImageView iv = (ImageView) layout.findViewById(R.id.info_image);
			FinalBitmap finalBitmap = FinalBitmap.create(InfoListActivity.this);
			// The placeholder is passed as both the loading image and the failure image.
			finalBitmap.display(iv, item.imageUrl, placeholderBitmap,
					placeholderBitmap);
			return layout;
		}
	}

	/**
	 * Filled by parseJsonItem; ID is the key getItemById matches on.
	 */
	private class InfoItem {
		public String ID;
		public String title;
		public String subTitle;
		public String url;
		public String imageUrl;
		public String createTime;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

		// position counts the list's own header, then the headline row when there is one.
		if(!Setting.USER_TYPE_GUEST.equals(Setting.userType()) && (infoListType == Setting.NOTICE_ITEM_TYPE ||
				infoListType == Setting.ACTIVITY_ITEM_TYPE) && (headline == null || position > 1)){
			// Position 0 is the list header and position 1 is the headline when there is one; with
			// a headline, position 3 gives infoList index 1.
			final int delPositon = position - (headline == null ? 1 : 2);
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);  
			view.startAnimation(shake);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.delete);
			builder.setPositiveButton(R.string.OK,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The server delete runs in the background while the item is removed
							// locally at once; the server's reply is not checked.
							DeleteThread t = new DeleteThread();
							t.delId = infoList.get(delPositon).ID;
							t.start();
							infoList.remove(delPositon);
							infoAdapter.notifyDataSetChanged();
						}
					});

			builder.setNegativeButton(R.string.CANCEL,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		return false;
	}

	/**
	 * delId must be set before start; the request uses the type and subtype of this list.
	 */
	private class DeleteThread extends Thread {
		public String delId;
		
        public void run(){
           super.run();
           int curOrg = Setting.getCurOrgIndex();
			WebServices.delInfoItem(Setting.serverAddr(), Setting
					.user(), Setting.password(), Setting.getOrgId(curOrg),
					infoListType, infoListsubType,delId);
        }
     }
}
