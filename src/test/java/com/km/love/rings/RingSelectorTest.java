/*
 * Robolectric tests of RingSelector, opened with a red photo 1 and a blue photo 2. They check its
 * pager of ring previews, the page indicator, and saving the chosen ring. AsyncTasks are queued on
 * a paused executor, so work started by setup, page changes or a click runs only when runTasks is
 * called. This lets a test see state between a click and the task's end, such as the hidden Apply
 * button.
 */
package com.km.love.rings;

import static com.km.love.rings.PhotosSelectorTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RingSelectorTest {

	private PausedExecutorService background = new PausedExecutorService();

	@Before
	public void pauseTasks() {
		// Overriding before each test makes tasks started during setup wait in the queue too.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	private void runTasks() {
		// Running the queued tasks first, then idling the main looper, delivers their results to
		// the main thread.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** RingSelector as PhotosSelector opens it, with a red photo 1 and a blue photo 2. */
	private RingSelector open() throws Exception {
		// Both photos are 250-pixel squares of one colour, written where PhotosSelector keeps its
		// copies.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingSelector.class)
				.putExtra("image0", png("DCIM/AnimatedFrames/1.png", 250, Color.RED))
				.putExtra("image1", png("DCIM/AnimatedFrames/2.png", 250, Color.BLUE));
		RingSelector rings = Robolectric.buildActivity(RingSelector.class, intent).setup().get();
		runTasks();
		return rings;
	}

	/** The colour at the centre of the indicator's circle for page. */
	private static int dot(View indicator, int page) {
		Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(drawn));
		float radius = drawn.getHeight() / 4f;
		// This inverts CirclePageIndicator's layout for 8 pages. The centre lies at width/2 +
		// (2·page - 7)·2r, so page 4 is 2r right of the middle and page 0 is 14r left.
		return drawn.getPixel(Math.round(drawn.getWidth() / 2f + (page * 2 - 7) * 2 * radius), drawn.getHeight() / 2);
	}

	@Test
	public void previewsShowBothPhotosInEachRing() throws Exception {
		RingSelector rings = open();
		ViewPager pager = rings.findViewById(R.id.pager);
		// The pager holds eight ring pages.
		assertEquals(8, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		runTasks();

		View page = null;
		// Pager children are not in page order, so the page at index 4 is found by its ring5
		// drawable.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ring5)
				page = pager.getChildAt(i);
		Bitmap preview = ((BitmapDrawable) page.getBackground()).getBitmap();
		float[][] points = Constants.points[4];
		// Constants.points[4] gives the spots in the preview where photo 1 and photo 2 should
		// show.
		assertEquals(Color.RED, preview.getPixel((int) points[0][0], (int) points[0][1]));
		assertEquals(Color.BLUE, preview.getPixel((int) points[1][0], (int) points[1][1]));

		View indicator = rings.findViewById(R.id.indicator);
		assertEquals(Color.WHITE, dot(indicator, 4));
		// A hollow circle leaves its centre unpainted, which reads as 0.
		assertEquals(0, dot(indicator, 0));
	}

	@Test
	public void saveComposesTheChosenRingOverBothPhotos() throws Exception {
		RingSelector rings = open();
		((ViewPager) rings.findViewById(R.id.pager)).setCurrentItem(3);
		View apply = rings.findViewById(R.id.buttonApply);
		apply.performClick();
		// The button hides as soon as the save starts and stays hidden until the task has run.
		assertEquals(View.GONE, apply.getVisibility());
		runTasks();

		File[] saved = new File(Environment.getExternalStorageDirectory() + rings.getString(R.string.image_path)).listFiles();
		assertEquals(1, saved.length);
		// The saved file's name is fourteen digits followed by .png.
		assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
		Bitmap ring = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(480, ring.getWidth());
		assertEquals(800, ring.getHeight());
		assertEquals(0xFF43A047, ring.getPixel(240, 50));
		float[][] points = Constants.points[3];
		assertEquals(Color.RED, ring.getPixel((int) points[0][0], (int) points[0][1]));
		assertEquals(Color.BLUE, ring.getPixel((int) points[1][0], (int) points[1][1]));
		// Only the start of the toast text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Love Photo Ring is saved."));
		assertEquals(View.VISIBLE, apply.getVisibility());

		// Storage that can't be written: the save says so and the button comes back.
		saved[0].delete();
		// Replacing the folder with a plain file makes the next save fail.
		saved[0].getParentFile().delete();
		saved[0].getParentFile().createNewFile();
		apply.performClick();
		runTasks();
		assertEquals("Love Photo Ring could not be saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, apply.getVisibility());
	}
}
