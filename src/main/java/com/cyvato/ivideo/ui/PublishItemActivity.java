/*
 * Screen for composing a notice or activity item with a title, body text, one chosen option and up
 * to four images, then sending it to the server. onCreate reads the item type from the intent. For
 * a notice it loads the options on OptionThread, and OptionHandler passes the result back to
 * onOptionResult on the UI thread; an activity gets two fixed options. Images come from the camera
 * or the gallery and are decoded downscaled and upright into a four-slot list. save starts
 * SaveThread, which posts the item and then uploads each image under the returned id. SaveHandler
 * then calls onSaveResult, which reads the result fields the thread left behind.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.LoadingUtility;
import com.cyvato.ivideo.common.utility;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ws.WebServiceStringResult;
import com.cyvato.ivideo.ws.WebServices;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishItemActivity extends Activity implements View.OnClickListener {
	/**
	 * Sentinel put in publishResultState when the publish reply cannot be parsed as JSON, so
	 * onSaveResult can tell it apart from a state number the server returned.
	 */
	private static final int PARSE_JSON_ERROR = -10000;
	/**
	 * Written by a background thread and read by onOptionResult or onSaveResult only after the
	 * handler message that the thread sends once it has finished writing.
	 */
	private WebServiceStringResult optionWSResult;
	private WebServiceStringResult saveWSResult;
	private WebServiceStringResult saveImageWSResult;
	private AlertDialog getPicDialog;
	/**
	 * Path of the latest image: for the camera, the file chosen before launch and written by the
	 * camera app; for the gallery, the path resolved from the returned URI.
	 */
	private String imgPath;
	/**
	 * Fixed four slots that match the four image views on screen; null means empty. Only set is
	 * called after onCreate, so the size stays four.
	 */
	private List<Bitmap> bitmapAttachmentList = new ArrayList<Bitmap>();	
	private OptionThread optionThread;
	private SaveThread saveThread;
	int publishSubType;
	int publishType;
	/**
	 * Slot that the next camera or gallery result fills; set by onClick before the picker dialog
	 * opens.
	 */
	int curImageIndex = 0;
	/**
	 * Used as both the width and height bound for readBitmapAutoSize.
	 */
	static final int MAX_BITMAP_SIZE = 320;
	/**
	 * Index into optionItemList of the chosen option; 0 picks the first entry, which is the one
	 * whose name is shown first.
	 */
	int curOption = 0;
	
	/**
	 * Choices for the picker: name is displayed, and id is sent by SaveThread as "openway" for an
	 * activity or "class" otherwise.
	 */
	private List<OptionItem> optionItemList = new ArrayList<OptionItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Holo_Light);
		setContentView(R.layout.activity_publish);
		
		this.findViewById(R.id.top_back).setOnClickListener(this);
		this.findViewById(R.id.top_save).setOnClickListener(this);
		this.findViewById(R.id.publish_image1).setOnClickListener(this);
		this.findViewById(R.id.publish_del_image1).setOnClickListener(this);
		this.findViewById(R.id.publish_image2).setOnClickListener(this);
		this.findViewById(R.id.publish_del_image2).setOnClickListener(this);
		this.findViewById(R.id.publish_image3).setOnClickListener(this);
		this.findViewById(R.id.publish_del_image3).setOnClickListener(this);
		this.findViewById(R.id.publish_image4).setOnClickListener(this);
		this.findViewById(R.id.publish_del_image4).setOnClickListener(this);
		this.findViewById(R.id.publish_object_layout).setOnClickListener(this);

		// Creates the four slots that later set calls need; without them set would throw
		// IndexOutOfBoundsException.
		bitmapAttachmentList.add(null);
		bitmapAttachmentList.add(null);
		bitmapAttachmentList.add(null);
		bitmapAttachmentList.add(null);
	
		Intent it = this.getIntent();
		publishSubType = it.getIntExtra("subtype", 0);
		publishType = it.getIntExtra("type", 0);
		// Any other type leaves optionItemList empty, so selectOption does nothing and SaveThread
		// sends "0" for the option.
		if(publishType == Setting.NOTICE_ITEM_TYPE){
			//公告
			TextView textView = (TextView)findViewById(R.id.publish_title);
			textView.setText(R.string.notice_title);
			//在线编辑对象
			textView = (TextView)findViewById(R.id.publish_object_title);
			textView.setText(R.string.notice_object);
			getOptionsFromNet();
		}else if(publishType == Setting.ACTIVITY_ITEM_TYPE){
			//活动
			TextView textView = (TextView)findViewById(R.id.publish_title);
			textView.setText(R.string.activity_title);
			//在线编辑对象
			textView = (TextView)findViewById(R.id.publish_object_title);
			textView.setText(R.string.activity_object);
			//在线编辑对象
			textView = (TextView)findViewById(R.id.publish_object);
			textView.setText(R.string.activity_option0);
			OptionItem item = new OptionItem();
			item.name = getString(R.string.activity_option0);
			item.id = "0";
			optionItemList.add(item);

			item = new OptionItem();
			item.name = getString(R.string.activity_option1);
			item.id = "1";
			optionItemList.add(item);
		}
	}
	/**
	 * Disables saving and the option row until onOptionResult runs, so a save cannot go out before
	 * the option list is filled.
	 */
	private void getOptionsFromNet() {
		View view;
		this.findViewById(R.id.top_save).setEnabled(false);

		view = this.findViewById(R.id.publish_object_layout);
		view.setEnabled(false);
		
        RelativeLayout rootLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
        LoadingUtility.addLoading(this, rootLayout);
		
		optionThread = new OptionThread();
		optionThread.start();		
	}
	/**
	 * Created during construction on the UI thread, so its messages are handled there and
	 * onOptionResult may touch views.
	 */
	private OptionHandler optionResultHandler = new OptionHandler(this);
	static class OptionHandler extends Handler {
    	private PublishItemActivity publishItemActivity;
    	OptionHandler(PublishItemActivity a){
    		publishItemActivity = a;
    	}
	    @Override
	    public void handleMessage(Message msg) {
	    	publishItemActivity.onOptionResult();
	    }
    }
	/**
	 * Expects {"state":"0","data":[{"name":..,"id":..}]}. Items are appended to optionItemList,
	 * and the first one's name is shown because curOption starts at 0. Any other state shows the
	 * server's "Message" text.
	 */
	private void onOptionResult() {
		View view;
        
		findViewById(R.id.top_save).setEnabled(true);
		view = findViewById(R.id.publish_object_layout);
		view.setEnabled(true);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		LoadingUtility.removeLoading(rootLayout);
		
		// A non-zero result means neither server address answered in OptionThread.
		if (optionWSResult.result == 0) {
			try {
				JSONObject jsonObject = new JSONObject(optionWSResult.stringResult);
				String state = (String)jsonObject.get("state");
				if (state.equals("0")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = (JSONObject)jsonArray.get(i);
						OptionItem item = new OptionItem();
						item.name = (String)jsonItem.get("name");
						item.id = (String)jsonItem.get("id");
						optionItemList.add(item);
						if (i == 0) {
							TextView textView = (TextView)findViewById(R.id.publish_object);
							textView.setText(item.name);
						}
					}
				} else {
					utility.showToast(this, (String)jsonObject.get("Message"));
				}
	       	} 	catch (JSONException e) {
				e.printStackTrace();
				utility.showToast(this, R.string.login_return_invalid);
	       	}
		} else {
			//failed
			utility.showToast(this, R.string.login_check_net);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Image buttons set curImageIndex before opening the picker so onActivityResult knows
		// which slot to fill.
		switch (id) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_save:
			save();
			break;
		case R.id.publish_object_layout:
			selectOption();
			break;
		case R.id.publish_image1:
			curImageIndex = 0;
			selectImageDialog();
			break;
		case R.id.publish_del_image1:
			deleteImage(0);
			break;
		case R.id.publish_image2:
			curImageIndex = 1;
			selectImageDialog();
			break;
		case R.id.publish_del_image2:
			deleteImage(1);
			break;
		case R.id.publish_image3:
			curImageIndex = 2;
			selectImageDialog();
			break;
		case R.id.publish_del_image3:
			deleteImage(2);
			break;
		case R.id.publish_image4:
			curImageIndex = 3;
			selectImageDialog();
			break;
		case R.id.publish_del_image4:
			deleteImage(3);
			break;
		}
	}
	private void selectOption() {
		if (optionItemList == null) {
			return;
		}
		if (optionItemList.size() == 0) {
			return;
		}
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.select);
   		String items[] = new String[optionItemList.size()];
   		for (int i = 0; i < items.length; i++) {
   			items[i] = optionItemList.get(i).name;
   		}
        // curOption pre-checks the current choice; SelectOptionListener applies the new one.
        ab.setSingleChoiceItems(items, curOption, new SelectOptionListener());
		ab.create().show();
	}
	/**
	 * Resets a slot to the add placeholder and hides its delete button. visible applies to the
	 * containers of slots 1 to 3 only; slot 0's container is never hidden here.
	 */
	private void hideImage(int i, int visible) {
		switch (i) {
		case 0:
			ImageView img1 = (ImageView)findViewById(R.id.publish_image1);
			img1.setImageResource(R.drawable.add_img);
			findViewById(R.id.publish_del_image1).setVisibility(View.GONE);
			break;
		case 1:
			img1 = (ImageView)findViewById(R.id.publish_image2);
			img1.setImageResource(R.drawable.add_img);
			findViewById(R.id.publish_del_image2).setVisibility(View.GONE);
			findViewById(R.id.layout_image2).setVisibility(visible);
			break;
		case 2:
			img1 = (ImageView)findViewById(R.id.publish_image3);
			img1.setImageResource(R.drawable.add_img);
			findViewById(R.id.publish_del_image3).setVisibility(View.GONE);
			findViewById(R.id.layout_image3).setVisibility(visible);
			break;
		case 3:
			img1 = (ImageView)findViewById(R.id.publish_image4);
			img1.setImageResource(R.drawable.add_img);
			findViewById(R.id.publish_del_image4).setVisibility(View.GONE);
			findViewById(R.id.layout_image4).setVisibility(visible);
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the slot's bitmap and its delete button and makes the container visible.
	 */
	private void showImage(int i) {
		Bitmap bmp = bitmapAttachmentList.get(i);
		switch (i) {
		case 0:
			ImageView img1 = (ImageView)findViewById(R.id.publish_image1);
			img1.setImageBitmap(bmp);
			findViewById(R.id.publish_del_image1).setVisibility(View.VISIBLE);
			break;
		case 1:
			img1 = (ImageView)findViewById(R.id.publish_image2);
			img1.setImageBitmap(bmp);
			findViewById(R.id.publish_del_image2).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_image2).setVisibility(View.VISIBLE);
			break;
		case 2:
			img1 = (ImageView)findViewById(R.id.publish_image3);
			img1.setImageBitmap(bmp);
			findViewById(R.id.publish_del_image3).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_image3).setVisibility(View.VISIBLE);
			break;
		case 3:
			img1 = (ImageView)findViewById(R.id.publish_image4);
			img1.setImageBitmap(bmp);
			findViewById(R.id.publish_del_image4).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_image4).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	private void deleteImage(int imageIndex) {
		Bitmap bmp;
		bitmapAttachmentList.set(imageIndex, null);
		// Shifts the images after the deleted slot one place to the left, which empties the last
		// slot.
		for (int i = imageIndex + 1; i < bitmapAttachmentList.size(); i++) {
			bmp = bitmapAttachmentList.get(i);
			bitmapAttachmentList.set(i - 1, bmp);
		}
		bitmapAttachmentList.set(bitmapAttachmentList.size() - 1, null);
		// Redraws from the deleted slot on: the first empty slot stays visible as the add
		// placeholder and later empty slots become invisible. Example: [A,B,C,null], delete 0
		// gives [B,C,null,null]; slots 0 and 1 show B and C, slot 2 is the placeholder and slot 3
		// is hidden.
		int visible = View.VISIBLE;
		for (int j = imageIndex; j < bitmapAttachmentList.size(); j++) {
			bmp = bitmapAttachmentList.get(j);
			if (bmp == null) {
				hideImage(j, visible);
				if (visible == View.VISIBLE) {
					visible = View.INVISIBLE;
				}
			} else {
				showImage(j);
			}
		}
	}
	private void selectImageDialog() {
		final String[] items = new String[] {getString(R.string.take_photo), getString(R.string.select_photo)};

		// Request code 1 is the camera and 2 the gallery; onActivityResult switches on them. The
		// dialog is not dismissed here, so onActivityResult closes it.
		getPicDialog = new AlertDialog.Builder(this).setTitle(
			getString(R.string.take_photo)).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			switch (which) {
				case 0: {	
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					
					// The camera writes its full-size image to a file under this folder on
					// external storage.
					File appDir = new File(Environment.getExternalStorageDirectory() + "/ivideo");
					if (!appDir.exists()) {
						appDir.mkdir();
					}
					// The timestamp gives each capture its own file name, so an earlier photo is
					// not overwritten.
					imgPath = Environment.getExternalStorageDirectory() + "/ivideo/ivideo_pic" + System.currentTimeMillis()+".jpg";
					Uri uriPhoto = Uri.fromFile(new File(imgPath));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);

					try {
						openCameraIntent.putExtra("return-data", true);
						startActivityForResult(openCameraIntent, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			case 1: {
				Intent openAlbumIntent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				PublishItemActivity.this.startActivityForResult(openAlbumIntent, 2);	
				break;
			}
			default:
				break;
			}
		}
		}).show();
	}	
	/**
	* 通过uri获取文件的绝对路径
	* @param contentUri
	*/
	private String getRealPathFromURI(Uri contentUri) {
		// Queries the DATA column for the URI; loadInBackground runs synchronously on the calling
		// thread, and the first row's path is returned.
		String[] proj = {MediaStore.Images.Media.DATA};
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);    
		Cursor cursor = loader.loadInBackground();    
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
		cursor.moveToFirst();    
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}  	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the picker dialog left open after launching the camera or gallery.
		if (getPicDialog != null) {
			if (getPicDialog.isShowing()) {
				getPicDialog.dismiss();
			}
		}
		switch (requestCode){
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The camera wrote its image to imgPath, so it is decoded from there; a failed
					// decode stores null and the slot is drawn as empty.
					bitmapAttachmentList.set(curImageIndex, readBitmapAutoSize(imgPath, MAX_BITMAP_SIZE, MAX_BITMAP_SIZE));
				}
				break;
			case 2:	
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					// The gallery returns a content URI, which must be turned into a file path for
					// readBitmapAutoSize.
					imgPath = getRealPathFromURI(uri);
					bitmapAttachmentList.set(curImageIndex, readBitmapAutoSize(imgPath, MAX_BITMAP_SIZE, MAX_BITMAP_SIZE));
				}
				break;
		}
		// This runs even when the picker was cancelled. It redraws the current slot from what it
		// holds; once it holds an image, an empty next slot is revealed as the placeholder. Slot 3
		// has no next slot.
		if (bitmapAttachmentList.get(curImageIndex) == null) {
			hideImage(curImageIndex, View.VISIBLE);
		} else {
			showImage(curImageIndex);
			if (curImageIndex + 1 < bitmapAttachmentList.size() && bitmapAttachmentList.get(curImageIndex + 1) == null) {
				hideImage(curImageIndex + 1, View.VISIBLE);
			}
		}
	}
	/**
	 * Decodes in two passes, first bounds only through setBitmapOption, then pixels with the
	 * chosen sample size, and turns the result upright from the EXIF orientation. Any exception
	 * during decoding yields null.
	 */
	public static Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
		// outWidth和outHeight是目标图片的最大宽度和高度，用作限制  
		Bitmap bitmap = null;
		FileInputStream fs = null;  
		BufferedInputStream bs = null;  
		try {  
			fs = new FileInputStream(filePath);  
			bs = new BufferedInputStream(fs);
			BitmapFactory.Options options = setBitmapOption(filePath, outWidth, outHeight);  
			bitmap = BitmapFactory.decodeStream(bs, null, options);
			ExifInterface exifInterface = null;
			int angle = 0;
			try {
				exifInterface = new ExifInterface(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (exifInterface != null) {
				// Mirror orientations and a missing tag fall to the default and leave the image
				// unrotated.
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,0);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						angle = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						angle = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						angle = 270;
						break;
					default:
						angle = 0;
						break;
				}
			}
			if (angle!=0) {
				Matrix matrix=new Matrix();
				matrix.postRotate(angle);
				// Returns a rotated copy; with a 90 or 270 angle, width and height swap.
				return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();  
		} finally {  
			try {  
				if (bs != null) {
					bs.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (Exception e2) {  
				e2.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Reads only the image bounds, then picks a power-free sample size from the average of the two
	 * ratios.
	 */
	private static BitmapFactory.Options setBitmapOption(String file,int width,int hight) {  
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		opt.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(file, opt);  
		// 原始图片的宽高  
		int outWidth = opt.outWidth;  
		int outHeight = opt.outHeight;  
		if (outWidth != 0 && outHeight != 0 && width != 0 && hight != 0) {  
			// Example: 3264x2448 with bounds 320 gives (10 + 7) / 2 = 8, so the decode is about
			// 408x306. Integer division makes any image under 320 on both sides give 0.
			int sampleSize = (outWidth / width + outHeight / hight) / 2;  
			opt.inSampleSize = sampleSize;
		}  
		// A zero sample size, from a small image or unreadable bounds, is raised to 1, meaning
		// full size.
		if (opt.inSampleSize == 0) {
			opt.inSampleSize = 1;
		}
		opt.inJustDecodeBounds = false;  
		return opt;  
		}	
	/**
	 * Title and content must both be non-empty before anything is sent.
	 */
	private void save() {
		String str;
		
		EditText edit = (EditText)findViewById(R.id.titleEdit);
		str = edit.getText().toString();
		if (str.length() == 0) {
			utility.showToast(this, R.string.title_empty);
			return;
		}
		edit = (EditText)findViewById(R.id.publish_content);
		str = edit.getText().toString();
		if (str.length() == 0) {
			utility.showToast(this, R.string.content_empty);
			return;
		}
	    // A save already running leaves saveThread set, so a second tap starts nothing;
	    // onSaveResult clears it.
	    if (saveThread == null) {
			findViewById(R.id.top_save).setEnabled(false);
			
	        RelativeLayout rootLayout = (RelativeLayout)this.findViewById(R.id.rootLayout);
	        LoadingUtility.addLoading(this, rootLayout);
			saveThread = new SaveThread();
			saveThread.start();		
	    }		
	}

	private SaveHandler saveResultHandler = new SaveHandler(this);
	static class SaveHandler extends Handler {
    	private PublishItemActivity publishItemActivity;
    	SaveHandler(PublishItemActivity a){
    		publishItemActivity = a;
    	}
	    @Override
	    public void handleMessage(Message msg) {
	    	publishItemActivity.onSaveResult();
	    }
    }
	/**
	 * -1 until SaveThread stores the parsed state; 0 means the item was accepted.
	 */
	private int publishResultState = -1;
	/**
	 * Checks in order: network failure of the publish call, unparseable reply, non-zero state,
	 * then the image upload result. saveImageWSResult is read only when the state is 0, and
	 * SaveThread always assigns it on that path.
	 */
	private void onSaveResult() {
		findViewById(R.id.top_save).setEnabled(true);
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
		LoadingUtility.removeLoading(rootLayout);
		saveThread = null;
		
		if (saveWSResult.result != 0) {
			utility.showToast(this, R.string.login_check_net);
		} else {
			if (publishResultState == PARSE_JSON_ERROR) {
				utility.showToast(this, getString(R.string.publish_return_invalid));
			} else if (publishResultState != 0) {
				utility.showToast(this, getString(R.string.publish_error) + publishResultState);
			} else {
				//取图片上传结果
				if (saveImageWSResult.result != 0) {
					utility.showToast(this, R.string.login_check_net);
				} else {
					// With no images, saveImageWSResult still holds the empty preset string, which
					// would not parse as JSON, so success is reported directly.
					if (bitmapAttachmentList.get(0) == null
							&& bitmapAttachmentList.get(1) == null
							&& bitmapAttachmentList.get(2) == null
							&& bitmapAttachmentList.get(3) == null) {
								//没有图片附件，返回成功，退出
								SaveSuccessed();
							}else{
								try {
									// Holds the reply to the last upload tried, which is either
									// the first failure or the final success.
									JSONObject jsonObject = new JSONObject(saveImageWSResult.stringResult);
									String state = (String)jsonObject.get("state");
									int s = Integer.parseInt(state);
									if (s == 0) {
										//返回成功，退出
										SaveSuccessed();
									} else {
										utility.showToast(this, getString(R.string.publish_error) + s);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									utility.showToast(this, getString(R.string.publish_img_return_invalid));
								}
							}
				}
			}
		}
	}

	/**
	 * The OK button returns PUBLISH_RESULT_CODE to the caller, which can then treat the publish as
	 * done.
	 */
	void SaveSuccessed(){
		// Left with Back while saving: there is no window to show the dialog on.
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.publish_ok).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(InfoListActivity.PUBLISH_RESULT_CODE);
				finish();
			}}).show();
	}
	
	/**
	 * Asks the first server address and falls back to the second if the first fails.
	 * Setting.setUrl records which address was used; the second result is kept even if it also
	 * fails.
	 */
	private class OptionThread extends Thread {
		@Override
		public void run() {
			super.run();
    		int curOrg = Setting.getCurOrgIndex();
			optionWSResult = WebServices.getOptions(Setting.serverAddr1(), Setting.user(), Setting.password(), Setting.getOrgId(curOrg));
			if (optionWSResult.result != 0) {
				optionWSResult = WebServices.getOptions(Setting.serverAddr2(), Setting.user(), Setting.password(), Setting.getOrgId(curOrg));
				Setting.setUrl(Setting.serverAddr2());
			} else {
				Setting.setUrl(Setting.serverAddr1());
			}
			// The message code is ignored; OptionHandler only needs the signal.
			optionResultHandler.sendEmptyMessage(1);
		}		
	}
	
	/**
	 * Builds {"hls":{user,pwd,orgid,title,content,type,openway or class}}. Only the content is
	 * URL-encoded as UTF-8, and the type field carries the subtype as a string.
	 */
	private class SaveThread extends Thread {
		@Override
		public void run() {
			super.run();
    		int curOrg = Setting.getCurOrgIndex();
			EditText edit = (EditText)findViewById(R.id.titleEdit);
			String title = edit.getText().toString();
			edit = (EditText)findViewById(R.id.publish_content);
			String content = edit.getText().toString();
			try {
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}		
			JSONObject json = new JSONObject();
			JSONObject hlsJson = new JSONObject();
			try {
				json.put("user", Setting.user());
				json.put("pwd", Setting.password());
				json.put("orgid", Setting.getOrgId(curOrg));
				json.put("title", title);
				json.put("content", content);
				json.put("type", ""+publishSubType);
				if(publishType == Setting.ACTIVITY_ITEM_TYPE){
					//活动
					if(optionItemList.size() > 0)
						json.put("openway", optionItemList.get(curOption).id);
					else{
						json.put("openway", "0");
					}
				}else{
					if(optionItemList.size() > 0)
						json.put("class", optionItemList.get(curOption).id);
					else{
						json.put("class", "0");
					}
				}
				hlsJson.put("hls", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			// Replaced by the server's id when the publish state is 0; images are uploaded under
			// this id.
			String publishId = "0";
			saveWSResult = WebServices.publish(Setting.serverAddr(), publishType, hlsJson.toString());
			if (saveWSResult.result == 0) {
				// Resets the value from any previous save before this reply is parsed.
				publishResultState = -1;
				String state;
				try {
					JSONObject jsonObject = new JSONObject(saveWSResult.stringResult);
					state = (String)jsonObject.get("state");
					publishResultState = Integer.parseInt(state);
					if (publishResultState == 0) {
						publishId = (String)jsonObject.get("id");
					} else {
						saveResultHandler.sendEmptyMessage(1);
						return;
					}
				} catch (JSONException e) {
					publishResultState = PARSE_JSON_ERROR;
					e.printStackTrace();
					// No item id came back, so no image is uploaded.
					saveResultHandler.sendEmptyMessage(1);
					return;
				}
				
				//上传图片
				saveImageWSResult = new WebServiceStringResult(0, "");		
				Bitmap bitmapAttachment;
				// Uploads the non-null slots in order, each as a PNG; PNG is lossless, so the
				// quality value of 100 has no effect.
				for (int i = 0; i < bitmapAttachmentList.size(); i++) {
					bitmapAttachment = bitmapAttachmentList.get(i);
					if (bitmapAttachment != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmapAttachment.compress(Bitmap.CompressFormat.PNG, 100, baos);            
						saveImageWSResult = WebServices.saveImage(Setting.serverAddr(), publishType, publishId, baos.toByteArray());
						// The first failed upload is kept for onSaveResult, and the rest are not sent.
						try {
							if (saveImageWSResult.result != 0 || !"0".equals(new JSONObject(saveImageWSResult.stringResult).get("state"))) {
								break;
							}
						} catch (JSONException e) {
							break;
						}
					}
				}
				// Sent on every path that reaches here, so onSaveResult always runs and re-enables
				// the save button.
				saveResultHandler.sendEmptyMessage(1);
			} else {
				//没有成功
				saveResultHandler.sendEmptyMessage(1);
			}
		}		
	}
	/**
	 * One selectable option: name shown in the chooser, id sent with the item.
	 */
	private class OptionItem {
		public String name;
		public String id;
	}
	/**
	 * Dismisses on any tap and relabels the option row only when the choice actually changed.
	 */
	private class SelectOptionListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (which != curOption) {
				curOption = which;
				TextView textView = (TextView)findViewById(R.id.publish_object);
				textView.setText(optionItemList.get(which).name);
			}
		}
	}
}
