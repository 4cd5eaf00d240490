/*
 * Exercises the publish screen: choosing an audience, checking required fields, attaching up to
 * four images and saving to the server, plus the static image reader. Gallery is registered under
 * the media store authority so that image Uris resolve to temp files written by image(). attach
 * drives one image slot through its source dialog and the returned result, either placing a file
 * where the screen asked for it or handing back a picked Uri. After a save, the published item is
 * read back from the server list to check its title, content page and image path.
 */
package com.cyvato.ivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvato.ivideo.ui.InfoListActivity;
import com.cyvato.ivideo.ui.PublishItemActivity;
import com.cyvato.ivideo.ws.WebServices;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends AppTest {
	/** The media store: an image's Uri names its file's path after "/media", its DATA column. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Wraps the given path into an image Uri under "/media" and returns it as EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media" + path));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// getPath excludes the authority, so the first "/media/" found is the path segment,
			// and +6 keeps the leading slash. For example, "/external/images/media/tmp/pic.jpg"
			// gives "/tmp/pic.jpg".
			cursor.addRow(new Object[] {uri.getPath().substring(uri.getPath().indexOf("/media/") + 6)});
			return cursor;
		}
		/**
		 * The remaining operations do nothing and return null or 0.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static File image(int width, int height) throws Exception {
		File file = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a blank ARGB bitmap of the given size as a JPEG at quality 90 into a new temp
			// file.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private PublishItemActivity publish;

	private void attach(int slot, int source) throws Exception {
		publish.findViewById(slot).performClick();
		// The source index picks an item from the dialog that the slot click opens. 0 leads to a
		// request carrying EXTRA_OUTPUT, and any other value to ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
		Intent data = null;
		if (source == 0) {
			// The screen chose where the image should go. A 200 by 100 image is moved to the file
			// path taken from that Uri the same way Gallery does, and no data intent is returned.
			Uri target = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			String path = target.getPath();
			assertTrue(image(200, 100).renameTo(new File(path.substring(path.indexOf("/media/") + 6))));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// A picked image comes back as a media Uri carrying the path of a 100 by 50 temp file,
			// which Gallery's query turns back into that path.
			data = new Intent().setData(Uri.parse("content://media/external/images/media" + image(100, 50).getPath()));
		}
		// The result is delivered with RESULT_OK for the very request the screen started.
		shadowOf(publish).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	private String text(int id) {
		return ((TextView) publish.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeWithOptionAndImagesIsPublished() throws Exception {
		// Registering Gallery under MediaStore.AUTHORITY routes the screen's media queries to it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		logIn("teacher", "teach123");
		publish = open(PublishItemActivity.class, new Intent(app, PublishItemActivity.class).putExtra("type", 4).putExtra("subtype", -1));
		// The audience options load from the server, and the first is the default; item 1 is
		// chosen below.
		waitFor(() -> text(R.id.publish_object).equals("Whole school"));
		publish.findViewById(R.id.publish_object_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Class one", text(R.id.publish_object));

		// Save checks the title before the content, so each empty field gives its own toast.
		publish.findViewById(R.id.top_save).performClick();
		assertEquals(app.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.titleEdit)).setText("Sports kit");
		publish.findViewById(R.id.top_save).performClick();
		assertEquals(app.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.publish_content)).setText("Bring shoes & socks");

		attach(R.id.publish_image1, 0);
		// Filling a slot reveals the next one.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.layout_image2).getVisibility());
		attach(R.id.publish_image2, 1);
		attach(R.id.publish_image3, 0);
		attach(R.id.publish_image4, 1);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_del_image4).getVisibility());
		// Deleting the first image shifts the others up, leaving three: slot 4's delete button
		// hides while slot 3's stays visible.
		publish.findViewById(R.id.publish_del_image1).performClick();
		assertEquals(View.GONE, publish.findViewById(R.id.publish_del_image4).getVisibility());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_del_image3).getVisibility());

		publish.findViewById(R.id.top_save).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
		assertEquals(app.getString(R.string.publish_ok), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(publish::isFinishing);
		// Confirming finishes the screen with InfoListActivity's PUBLISH_RESULT_CODE as its
		// result.
		assertEquals(InfoListActivity.PUBLISH_RESULT_CODE, shadowOf(publish).getResultCode());

		// Item 0 of the server list must be the notice just saved. Its text page must hold the
		// content with "&" escaped as "&amp;", and its image path must lie under VDSS/upload/.
		JSONObject item = new JSONObject(WebServices.getInfoListJson("127.0.0.1:" + server.port(), "teacher", "teach123", "1", 4, 0, 0)
				.stringResult).getJSONArray("data").getJSONObject(0);
		assertEquals("Sports kit", item.get("headline"));
		assertTrue(fetch("http://127.0.0.1:" + server.port() + "/" + item.get("TXTPATH")).contains("Bring shoes &amp; socks"));
		assertTrue(((String) item.get("imagespath")).startsWith("VDSS/upload/"));
	}

	@Test
	public void replacingOrCancellingAPickLeavesTheOtherSlots() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// There is no login here, so the image slots are used without an account.
		publish = open(PublishItemActivity.class, new Intent(app, PublishItemActivity.class).putExtra("type", 6).putExtra("subtype", 1));
		attach(R.id.publish_image1, 1);
		attach(R.id.publish_image2, 1);
		// Replacing slot 1 with a new image from source 0 must leave slot 2's image and its delete
		// button.
		attach(R.id.publish_image1, 0);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_del_image2).getVisibility());

		publish.findViewById(R.id.publish_image3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A cancelled pick leaves slot 3 empty and slot 4 not shown.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, publish.findViewById(R.id.publish_del_image3).getVisibility());
		assertEquals(View.INVISIBLE, publish.findViewById(R.id.layout_image4).getVisibility());
	}

	@Test
	public void leavingWhileSavingShowsNoDialog() throws Exception {
		logIn("teacher", "teach123");
		publish = open(PublishItemActivity.class, new Intent(app, PublishItemActivity.class).putExtra("type", 6).putExtra("subtype", 1));
		((EditText) publish.findViewById(R.id.titleEdit)).setText("Picnic");
		((EditText) publish.findViewById(R.id.publish_content)).setText("Bring lunch");
		publish.findViewById(R.id.top_save).performClick();
		// Back is pressed while the save worker runs. joinWorker waits for the "saveThread"
		// worker, and no dialog may appear after the screen has gone.
		publish.onBackPressed();
		joinWorker(publish, "saveThread");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void activityOptionsAreFixed() {
		// With no login and no waiting, type 6 with subtype 1 already shows the audience and title
		// from string resources.
		publish = open(PublishItemActivity.class, new Intent(app, PublishItemActivity.class).putExtra("type", 6).putExtra("subtype", 1));
		assertEquals(app.getString(R.string.activity_option0), text(R.id.publish_object));
		assertEquals(app.getString(R.string.activity_title), text(R.id.publish_title));
	}

	@Test
	public void imagesAreSampledAndTurnedUpright() throws Exception {
		File big = image(1280, 960);
		// With a 320 by 320 bound, the 1280 by 960 image must come back between 320 and 640 wide,
		// which is a reduction by a factor of 2 to 4. Bounds of 0 by 0 keep the full 1280 width.
		Bitmap sampled = PublishItemActivity.readBitmapAutoSize(big.getPath(), 320, 320);
		assertTrue(sampled.getWidth() + "", sampled.getWidth() <= 640 && sampled.getWidth() >= 320);
		assertEquals(1280, PublishItemActivity.readBitmapAutoSize(big.getPath(), 0, 0).getWidth());

		File turned = image(300, 100);
		ExifInterface exif = new ExifInterface(turned.getPath());
		// Tagging the 300 by 100 JPEG as rotated 90 degrees must make the reader return it turned,
		// 100 wide and 300 tall.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap upright = PublishItemActivity.readBitmapAutoSize(turned.getPath(), 320, 320);
		assertEquals(100, upright.getWidth());
		assertEquals(300, upright.getHeight());
	}
}
