/*
 * Robolectric tests that drive PhotosSelector by clicks and by results handed back to it as if
 * from other activities. They check the photo chooser, the crop request for picked and camera
 * photos, how cropped photos fill the two slots and are copied, the ring screen's start, the
 * gallery of saved rings, the market links and the ad on Back. png writes test pictures on the
 * emulated external storage and is reused by the other test classes. centre reads the middle pixel
 * of a shown bitmap. A static end-ad flag is reset after each test so that one test's setting
 * cannot reach the next.
 */
package com.km.love.rings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.km.love.rings.crop.CropImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PhotosSelectorTest {

	/** Writes a PNG under external storage: side x side squares side by side, one per colour. */
	public static String png(String name, int side, int... colours) throws IOException {
		// The pixels form one row of squares, each side pixels wide, with one colour per square.
		int width = side * colours.length;
		int[] pixels = new int[width * side];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = colours[i % width / side];
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Creating the parent folders lets names such as DCIM/AnimatedFrames/1.png be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG at full quality keeps the colours exact for equality checks. BitmapFactory
			// decodes by content, so this works even under a .jpg name.
			Bitmap.createBitmap(pixels, width, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	static int centre(View image) {
		// The view must be an ImageView showing a BitmapDrawable, or the casts fail.
		Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private PhotosSelector start() {
		return Robolectric.buildActivity(PhotosSelector.class).setup().get();
	}

	@After
	public void noEndAd() {
		Dexati.endAd = false;
	}

	@Test
	public void launcherOpensPhotosSelector() {
		// This resolves the launcher entry declared for the package, checking which activity the
		// home screen opens.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.km.love.rings"), 0);
		assertEquals(PhotosSelector.class.getName(), launcher.activityInfo.name);
		assertTrue(start().findViewById(R.id.imageButtonPhoto2) instanceof ImageButton);
	}

	/** MediaStore: a row naming /photos/<id>.jpg for every id but "missing". */
	public static class Images extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's own projection, so the path lands in whichever single
			// column PhotosSelector requests.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The id "missing" yields an empty cursor, which exercises the path where no file is
			// found.
			if (!uri.getLastPathSegment().equals("missing"))
				cursor.addRow(new Object[] { "/photos/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoOpensTheCropOnItsFile() {
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		PhotosSelector a = start();
		a.findViewById(R.id.imageButtonPhoto1).performClick();
		// The click starts a chooser whose EXTRA_INTENT holds the actual image pick.
		IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PhotosSelector.REQUEST_SELECT_SINGLE_IMAGE, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		// The result is delivered against the chooser intent, so the shadow matches it to the
		// pending request.
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals("/photos/7.jpg", crop.intent.getStringExtra("image-path"));
		// The crop for a picked photo uses request code 4 here, checked as a literal.
		assertEquals(4, crop.requestCode);

		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/missing")));
		// When no row comes back, no crop is started.
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// A camera result carries no data; the crop is opened on temp_img.jpg instead.
		a.onActivityResult(PhotosSelector.REQUEST_SCAN_FROM_CAMERA, Activity.RESULT_OK, null);
		crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg").getPath(), crop.intent.getStringExtra("image-path"));
		assertEquals(PhotosSelector.CROP_REQUEST, crop.requestCode);
	}

	/**
	 * Clicking the slot chooses which photo the next crop fills. The chooser that the click starts
	 * is then discarded. A one-colour 300-pixel square is written where CropImage leaves its
	 * output, before the result arrives.
	 */
	private void crop(PhotosSelector a, int slot, int colour, int result) throws Exception {
		a.findViewById(slot).performClick();
		shadowOf(a).clearNextStartedActivities();
		png("temp_img.jpg", 300, colour);
		a.onActivityResult(PhotosSelector.CROP_REQUEST, result, null);
		Thread.sleep(2); // saved copies are named by the millisecond
	}

	@Test
	public void croppedPhotosFillTheirSlotsAndGoToTheRings() throws Exception {
		PhotosSelector a = start();
		crop(a, R.id.imageButtonPhoto1, Color.RED, Activity.RESULT_OK);
		crop(a, R.id.imageButtonPhoto2, Color.BLUE, Activity.RESULT_OK);
		assertEquals(Color.RED, centre(a.findViewById(R.id.imageButtonPhoto1)));
		assertEquals(Color.BLUE, centre(a.findViewById(R.id.imageButtonPhoto2)));
		// Each accepted crop leaves one copy in DCIM/AnimatedFrames, so two crops give two files.
		assertEquals(2, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AnimatedFrames").list().length);

		// A cancelled crop puts slot 1 back to its default drawable instead of keeping the red
		// photo.
		crop(a, R.id.imageButtonPhoto1, Color.GREEN, Activity.RESULT_CANCELED);
		ImageButton slot = a.findViewById(R.id.imageButtonPhoto1);
		assertEquals(R.drawable.selector_choose_photo1, shadowOf(slot.getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.imageButtonFrame).performClick();
		Intent rings = shadowOf(a).getNextStartedActivity();
		assertEquals(RingSelector.class.getName(), rings.getComponent().getClassName());
		ThumbnailLoader loader = new ThumbnailLoader(a, (short) 250);
		// With noresize set, the copy is read exactly as saved. Pixel (9,9) lies inside the
		// single-colour square.
		assertEquals(Color.RED, loader.getBitmap(rings.getStringExtra("image0"), true).getPixel(9, 9));
		assertEquals(Color.BLUE, loader.getBitmap(rings.getStringExtra("image1"), true).getPixel(9, 9));
		// The copy of a 300-pixel crop is 250 pixels wide on disk.
		assertEquals(250, loader.getBitmap(rings.getStringExtra("image1"), true).getWidth());
	}

	@Test
	public void ringsNeedBothPhotos() throws Exception {
		PhotosSelector a = start();
		crop(a, R.id.imageButtonPhoto1, Color.RED, Activity.RESULT_OK);
		a.findViewById(R.id.imageButtonFrame).performClick();
		assertEquals("You need to Pick Photo1 and Photo2 Frist.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A copy that can't be written is reported, and photo 2 is still missing.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AnimatedFrames");
		// Replacing the folder with a plain file makes writing the next copy fail.
		for (File copy : folder.listFiles())
			copy.delete();
		folder.delete();
		folder.createNewFile();
		crop(a, R.id.imageButtonPhoto2, Color.BLUE, Activity.RESULT_OK);
		assertEquals("Photo could not be saved.", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.imageButtonFrame).performClick();
		// The failed copy leaves photo 2 unset, so the ring screen still does not open.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void creationsShowSavedRingsNewestFirst() throws Exception {
		PhotosSelector a = start();
		a.findViewById(R.id.buttonViewCreations).performClick();
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		LinearLayout list = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get().findViewById(R.id.gallery);
		// Before any ring is saved the folder is absent, and the gallery stays empty.
		assertEquals(0, list.getChildCount());

		String folder = a.getString(R.string.image_path);
		// Timestamps are set explicitly, so the expected order does not depend on which file was
		// written first.
		new File(png(folder + "older.png", 20, Color.RED)).setLastModified(1000000000000L);
		new File(png(folder + "newer.png", 20, Color.BLUE)).setLastModified(2000000000000L);
		// A fresh activity is needed because the gallery reads the folder only when created.
		list = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get().findViewById(R.id.gallery);
		assertEquals(2, list.getChildCount());
		assertEquals(Color.BLUE, centre(list.getChildAt(0)));
		assertEquals(Color.RED, centre(list.getChildAt(1)));
	}

	@Test
	public void promotedAppsOpenTheirMarketPages() {
		PhotosSelector a = start();
		int[] views = { R.id.buttonAd1, R.id.buttonAd2, R.id.buttonAd3, R.id.buttonAd4, R.id.buttonAd5, R.id.buttonAd6 };
		String[] apps = { "com.mah.intrudercatcher", "com.km.cattranslator", "com.mah.earthlwp", "com.km.photos.heartshape",
				"com.dexati.wordchaingame", "com.km.glassreflections" };
		// Each ad button, in order, must open the market details page of the package at the same
		// index.
		for (int i = 0; i < views.length; i++) {
			a.findViewById(views[i]).performClick();
			Intent market = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=" + apps[i], market.getDataString());
		}
	}

	private static void back(Activity a) {
		// Both down and up are sent, so the test holds whichever of the two events the activity
		// acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backOpensTheEndAdOnlyWhenItIsDue() {
		PhotosSelector a = start();
		back(a);
		assertTrue(a.isFinishing());
		// With the end-ad flag unset, Back finishes the screen and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		Dexati.endAd = true;
		a = start();
		back(a);
		assertTrue(a.isFinishing());
		// With the flag set, Back both finishes the screen and opens EndWall.
		assertEquals(EndWall.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
