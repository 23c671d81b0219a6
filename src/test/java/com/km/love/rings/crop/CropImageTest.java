/*
 * Robolectric tests of CropImage, started with the same intent PhotosSelector builds for a picked
 * file. They drag the selection, then check the result code and the square written to
 * temp_img.jpg. They also check that Cancel, or a picture that cannot be decoded, ends with
 * RESULT_CANCELED and writes nothing.
 */
package com.km.love.rings.crop;

import static com.km.love.rings.PhotosSelectorTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.km.love.rings.PhotosSelector;
import com.km.love.rings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	private File temp = new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");

	/** CropImage as PhotosSelector starts it for a picked file. */
	private CropImage open(String path) {
		PhotosSelector photos = Robolectric.buildActivity(PhotosSelector.class).setup().get();
		photos.startCropImageActivity(path, PhotosSelector.CROP_REQUEST, 0, null);
		// The intent PhotosSelector would have started is taken from its shadow and used to build
		// CropImage.
		Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	private static void drag(View view, float dx) {
		// ACTION_DOWN only records the finger's position. The MOVE then shifts the selection by dx
		// view pixels, converted to picture pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
	}

	@Test
	public void saveWritesTheDraggedSquare() throws Exception {
		// Two squares side by side: the selection starts across both, and is dragged onto the blue one.
		CropImage crop = open(png("photo.png", 700, Color.RED, Color.BLUE));
		// The drag is larger than any free room, so onTouchEvent's clamp stops the selection at
		// the picture's right edge, over the blue square.
		drag(crop.findViewById(R.id.cropView), 1000);
		crop.findViewById(R.id.buttonSave).performClick();

		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Bitmap square = BitmapFactory.decodeFile(temp.getPath());
		// The written square is 512 pixels a side.
		assertEquals(512, square.getWidth());
		assertEquals(512, square.getHeight());
		int left = square.getPixel(100, 256);
		// JPEG is lossy, so the colour is checked with thresholds rather than by equality.
		assertTrue(Color.blue(left) > 200 && Color.red(left) < 50 && Color.green(left) < 50);
	}

	@Test
	public void cancelOrAnUnreadablePictureWritesNothing() throws Exception {
		CropImage crop = open(png("photo.png", 100, Color.RED));
		crop.findViewById(R.id.buttonCancel).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

		// A path with no file gives no bitmap, so onCreate cancels and finishes at once.
		crop = open(new File(Environment.getExternalStorageDirectory(), "none.jpg").getPath());
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		// Neither the cancel nor the unreadable picture leaves temp_img.jpg behind.
		assertFalse(temp.exists());
	}
}
