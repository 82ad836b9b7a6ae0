/*
 * Drives CameraManager's capture, gallery and automatic-picture paths through a real AppActivity
 * and checks the JPEG copy each path reports to native code. CameraDevice makes takePicture
 * deliver a 640x480 JPEG at once. MediaStoreSide is registered under the MediaStore authority in
 * setUp and keeps a single path that call, openFile and query all share, so writes to the capture
 * Uri and reads of a picked content Uri reach real files. assertCalledBackWithScaledCopy waits for
 * exactly one callback and decodes the file it names.
 */
package cn.welrimex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraManagerTest.NativeSide.class, CameraManagerTest.CameraDevice.class })
public class CameraManagerTest {
	/** Plays the game's C++: receives the camera callbacks. */
	@Implements(CameraManager.class)
	public static class NativeSide {
		static final List<String> received = new ArrayList<>();

		@Implementation
		protected static void cameraCallback(String localName) {
			received.add("gallery " + localName);
		}

		@Implementation
		protected static void cameraDelayCallback(String localName) {
			received.add("capture " + localName);
		}
	}

	/** Plays the camera device: takePicture hands over a real 640x480 JPEG. */
	@Implements(Camera.class)
	public static class CameraDevice extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/**
	 * Plays the media store, which holds one file: a file Android asks it to scan, or the one the
	 * gallery picked, named by the DATA column and opened through its content Uri.
	 */
	public static class MediaStoreSide extends ContentProvider {
		static String path;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever arg the caller passes becomes the one file this provider serves; in the
			// capture test that is the temp0.jpg path.
			path = arg;
			Bundle out = new Bundle();
			// The returned Uri always ends in 1, whatever was asked.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every Uri opens the current path, whichever Uri was asked for.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Any query, whatever its projection or selection, returns one row whose DATA column
			// is the current path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AppActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		NativeSide.received.clear();
		activity = Robolectric.setupActivity(AppActivity.class);
		shadow = shadowOf(activity);
		// Registered after the activity is set up, under MediaStore.AUTHORITY, so media store
		// content Uris resolve to this provider.
		Robolectric.setupContentProvider(MediaStoreSide.class, MediaStore.AUTHORITY);
	}

	private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Waits for the one callback (the capture's comes from another thread) and checks the copy. */
	private void assertCalledBackWithScaledCopy(String kind) throws Exception {
		// Up to 100 passes of 20 ms sleep plus a main-looper idle, about two seconds, stopping
		// once a callback is in.
		for (int i = 0; i < 100 && NativeSide.received.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, NativeSide.received.size());
		String callback = NativeSide.received.remove(0);
		// The copy sits in CameraUtil.getStorageDir() and is named ci_ followed by 36 hex digits
		// and hyphens, then .jpg.
		assertTrue(callback, callback.matches(kind + " " + CameraUtil.getStorageDir() + "/ci_[-0-9a-f]{36}\\.jpg"));
		Bitmap copy = BitmapFactory.decodeFile(callback.substring(kind.length() + 1));
		System.out.println(callback + ": " + copy.getWidth() + "x" + copy.getHeight());
		// The 640x480 source comes back at half size, 320x240.
		assertEquals(320, copy.getWidth());
		assertEquals(240, copy.getHeight());
	}

	@Test
	public void captureCallsBackWithScaledCopy() throws Exception {
		CameraManager.camera_openCamera(false);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", started.intent.getAction());
		assertEquals(102, started.requestCode);
		// Before the camera starts, the manager has already asked the media store about temp0.jpg
		// in the storage directory.
		assertEquals(CameraUtil.getStorageDir() + "/temp0.jpg", MediaStoreSide.path);
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo itself through the output Uri, which MediaStoreSide.openFile
		// maps to temp0.jpg.
		writeJpeg(activity.getContentResolver().openOutputStream(output), 640, 480);
		// Set before the result so the assertion below shows that the result handling clears it.
		Cocos2dxRenderer.nativeOnPauseDisabled = true;
		shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
		assertCalledBackWithScaledCopy("capture");
		assertFalse(Cocos2dxRenderer.nativeOnPauseDisabled);
	}

	@Test
	public void galleryPickCallsBackWithScaledCopyAndCancelCallsNothing() throws Exception {
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		writeJpeg(new FileOutputStream(picked), 640, 480);
		CameraManager.camera_openPhoto();
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		assertEquals(103, started.requestCode);

		// A plain file Uri of the picked image gives a callback.
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertCalledBackWithScaledCopy("gallery");

		// Points the provider's query and openFile at the picked image, so the content Uri
		// resolves to it.
		MediaStoreSide.path = picked.getPath();
		Uri content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(content));
		assertCalledBackWithScaledCopy("gallery");

		// A cancelled pick gives no callback, even after the looper runs.
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeSide.received.isEmpty());
	}

	@Test
	public void autoTakePictureCallsBackWithScaledCopy() throws Exception {
		// No activity result is involved; the JPEG comes straight from CameraDevice.takePicture.
		CameraManager.camera_openCameraAutoTakePicture();
		assertCalledBackWithScaledCopy("capture");
	}

	@Test
	public void compressPictureGivesNullForNoImageAndNeverScalesUp() throws Exception {
		File text = new File(activity.getCacheDir(), "note.jpg");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not a picture".getBytes());
		out.close();
		// A missing file and a file that does not decode as an image both give null.
		assertNull(CameraUtil.compressPicture(new File(activity.getCacheDir(), "missing.jpg").getPath(), 320, 240));
		assertNull(CameraUtil.compressPicture(text.getPath(), 320, 240));
		File small = new File(activity.getCacheDir(), "small.jpg");
		writeJpeg(new FileOutputStream(small), 100, 50);
		// For 100x50 inside 320x240 the scale is min(3.2, 4.8) = 3.2, which is at least 1, so the
		// decoded bitmap comes back unscaled.
		Bitmap kept = CameraUtil.compressPicture(small.getPath(), 320, 240);
		assertEquals(100, kept.getWidth());
		assertEquals(50, kept.getHeight());
	}
}
