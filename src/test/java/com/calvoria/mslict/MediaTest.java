/*
 * Checks the media bridges on a freshly set-up activity: QR scanning through CameraTestActivity,
 * picking an album photo and cropping it for the avatar, saving images and videos to the album
 * with MediaStore rows, resizing, and share intents. Results that go back to the engine are read
 * from NativeCalls. Results the app expects from other activities are injected with receiveResult
 * on the activity's shadow, reusing the intent the app started so the request matches.
 */
package com.calvoria.mslict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.cocos2dx.lib.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** QR scan, avatar, album and share. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The activity under test, set up fresh before each test.
	 */
	mslict app;

	@Before
	public void setUp() {
		NativeCalls.clear();
		app = Robolectric.buildActivity(com.calvoria.smarthome.mslict.class).setup().get();
	}

	private IntentForResult next() {
		return shadowOf(app).getNextStartedActivityForResult();
	}

	private static void write(File f, byte[] b) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
	}

	/**
	 * Encodes a blank w×h ARGB bitmap as PNG bytes, giving a valid image of known size.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Scans a blank frame, then a QR code of text (null: back instead); returns what the engine got. */
	private Object scan(String text) throws Exception {
		// startZBar starts the scanner for a result, and its intent is reused to build
		// CameraTestActivity so the extras match.
		mslict.startZBar("");
		IntentForResult req = next();
		ActivityController<CameraTestActivity> c = Robolectric.buildActivity(CameraTestActivity.class, req.intent).setup();
		CameraTestActivity scan = c.get();
		// The scanner keeps its camera in the private mCamera field.
		Camera cam = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size s = cam.getParameters().getPreviewSize();
		// A preview frame is a full luminance plane followed by half as many bytes again, so a 4×2
		// preview needs 12 bytes.
		byte[] frame = new byte[s.width * s.height * 3 / 2];
		// An all-white frame holds no code, so the scanner must keep running, as the next
		// assertion checks.
		java.util.Arrays.fill(frame, (byte) 255);
		shadowOf(cam).invokePreviewCallback(frame);
		assertFalse(scan.isFinishing());
		if (text == null) {
			scan.onBackPressed();
		} else {
			// Only the luminance plane is overwritten with the QR code at full preview size, using
			// 0 for dark modules and 255 for light ones.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
			for (int y = 0; y < s.height; y++)
				for (int x = 0; x < s.width; x++)
					frame[y * s.width + x] = m.get(x, y) ? 0 : (byte) 255;
			shadowOf(cam).invokePreviewCallback(frame);
		}
		assertTrue(scan.isFinishing());
		// Pausing the scanner must release the camera.
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
		// Hands the scanner's result code and intent back to the app as the answer to its own
		// request.
		shadowOf(app).receiveResult(req.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return NativeCalls.await("SetZBarResult", 2000).args[0];
	}

	@Test
	public void qrScanReportsTheCodeOrEmptyWhenBackIsPressed() throws Exception {
		assertEquals("kestrel:hub-42", scan("kestrel:hub-42"));
		NativeCalls.clear();
		assertEquals("", scan(null));
	}

	@Test
	public void albumPickIsCroppedAtTheAskedSizeAndTheCropComesBack() throws Exception {
		// 300 is the crop size. Returning a photo URI from the pick makes the app start a 300×300
		// crop that writes to user_avatar_crop.jpg on external storage.
		mslict.OpenAlbum(300);
		IntentForResult pick = next();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = next();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		assertEquals(300, crop.intent.getIntExtra("outputY", 0));
		File out = new File(Environment.getExternalStorageDirectory(), "user_avatar_crop.jpg");
		assertEquals(Uri.fromFile(out), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		byte[] cropped = png(8, 8);
		// The test stands in for the crop app by writing the output file itself before returning
		// OK.
		write(out, cropped);
		shadowOf(app).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		NativeCalls.Call cb = NativeCalls.await("UserAvatarSelectionCB", 2000);
		// Success sends true, the file's bytes unchanged and an empty message.
		assertEquals(true, cb.args[0]);
		assertArrayEquals(cropped, (byte[]) cb.args[1]);
		assertEquals("", cb.args[2]);

		// With the output file gone, the same result yields false, null and "Failed".
		out.delete();
		NativeCalls.clear();
		shadowOf(app).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		cb = NativeCalls.await("UserAvatarSelectionCB", 2000);
		assertArrayEquals(new Object[] { false, null, "Failed" }, cb.args);
	}

	@Test
	public void albumStoresImagesAndVideosWithMediaStoreRowsAndResizes() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		// Robolectric's FakeMediaProvider refuses _data, a scoped-storage rule that Android applies only
		// to apps targeting API 29+ (this one targets 22); without it the resolver just records rows.
		ShadowContentResolver.registerProviderInternal("media", null);
		// The resolver shadow records every insert, so the newest row is the last element.
		List<InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
		byte[] image = png(20, 10);
		// The image is saved under DCIM/Kestrel, and its MediaStore row's DATA column points at
		// that file.
		assertTrue(mslict.addBitmapToAlbum(image, 0, image.length));
		File[] saved = new File(dcim, "Kestrel").listFiles();
		assertEquals(1, saved.length);
		assertEquals(saved[0].getPath(), rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
		// Makes BitmapFactory reject bytes that are not an image, so three arbitrary bytes fail to
		// decode and addBitmapToAlbum returns false.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertFalse(mslict.addBitmapToAlbum(new byte[] { 1, 2, 3 }, 0, 3));

		File video = new File(app.getCacheDir(), "clip.mp4");
		write(video, new byte[3000]);
		// Moves the clock 5000 seconds forward so the timestamps are clearly nonzero. DATE_TAKEN
		// is in milliseconds while DATE_ADDED and DATE_MODIFIED are in seconds, so 5000000 ms
		// matches 5000.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5000));
		assertTrue(mslict.addVideoToAlbum(video.getPath()));
		android.content.ContentValues v = rows.get(rows.size() - 1).getContentValues();
		assertEquals(3000L, (long) v.getAsLong(MediaStore.MediaColumns.SIZE));
		// The path in DATA holds a file of the same 3000 bytes.
		assertEquals(3000L, new File(v.getAsString(MediaStore.MediaColumns.DATA)).length());
		long secs = v.getAsLong(MediaStore.Video.Media.DATE_TAKEN) / 1000;
		assertTrue(secs >= 5000);
		assertEquals(secs, (long) v.getAsLong(MediaStore.MediaColumns.DATE_ADDED));
		assertEquals(secs, (long) v.getAsLong(MediaStore.MediaColumns.DATE_MODIFIED));
		// A file that does not exist makes addVideoToAlbum return false.
		assertFalse(mslict.addVideoToAlbum(new File(app.getCacheDir(), "gone.mp4").getPath()));

		// resizeImage returns JPEG bytes, starting FF D8, scaled to exactly the target box even
		// when that stretches 40×30 into 100×100.
		byte[] small = mslict.resizeImage(png(40, 30), 100, 100);
		assertEquals((byte) 0xFF, small[0]);
		assertEquals((byte) 0xD8, small[1]);
		Bitmap b = BitmapFactory.decodeByteArray(small, 0, small.length);
		assertEquals(100, b.getWidth());
		assertEquals(100, b.getHeight());
	}

	@Test
	public void shareSendsATypedImageStreamOrPlainText() throws Exception {
		File img = new File(app.getCacheDir(), "shot.png");
		write(img, png(4, 4));
		// The started activity is a chooser whose EXTRA_INTENT carries the send intent. An
		// existing image makes it image/png with the file URI as the stream, the text is the
		// message and the URL joined by CRLF, and an empty title falls back to the app name
		// Kestrel.
		mslict.shareSocialContent("", "look", img.getPath(), "http://k/1");
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(img), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Kestrel", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("look\r\nhttp://k/1", send.getStringExtra(Intent.EXTRA_TEXT));

		// A missing image turns the share into text/plain with no stream, and a given title
		// becomes the subject.
		mslict.shareSocialContent("Hub", "", new File(app.getCacheDir(), "none.png").getPath(), "");
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Hub", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
