/*
 * Builds ring-framed photo compositions from two images whose paths arrive as the "image0" and
 * "image1" intent extras. On create, PreviewTask loads both photos on a worker thread and renders
 * one composite per ring in backgrounds, placing each photo at the square, rotated position given
 * by Constants for that ring. Once the composites exist, AdapterPager shows them in a ViewPager
 * under each ring drawable, and page changes record the chosen ring. onSave runs BackgroundTask,
 * which renders the chosen ring at full size with its frame drawn on top and writes it as a
 * timestamped PNG on external storage.
 */
package com.km.love.rings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RingSelector extends Activity {

	/**
	 * Order matters: a ring's position here is its page index, its index into mPreviewBitmapList,
	 * and (via the switches below) its index into Constants.points and Constants.size, e.g. ring3
	 * at position 2 uses frame data 2.
	 */
	private int[] backgrounds = new int[] { R.drawable.ring1, R.drawable.ring2, R.drawable.ring3, R.drawable.ring4, R.drawable.ring5, R.drawable.ring6, R.drawable.ring7, R.drawable.ring8

	};

	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Resource id of the ring on the current page, kept in step by onPageSelected and read by
	 * BackgroundTask to pick the frame to render.
	 */
	private int mBackgroundSelected = R.drawable.ring1;
	private Button buttonApply;
	private String mImageUrl1, mImageUrl2;
	/**
	 * One composite per entry of backgrounds, in the same order; filled on PreviewTask's worker
	 * thread and read by the adapter only after onPostExecute has set it.
	 */
	private ArrayList<Bitmap> mPreviewBitmapList = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringselector);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		buttonApply = (Button) findViewById(R.id.buttonApply);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			mImageUrl1 = bundle.getString("image0");
			mImageUrl2 = bundle.getString("image1");
		}

		// Both photo paths are required; without either one, the activity is finished.
		if (mImageUrl1 == null || mImageUrl2 == null)
			finish();

		// Shown and dismissed only by BackgroundTask; the preview uses its own dialog pd2.
		pd = new ProgressDialog(this);
		pd.setTitle("Please Wait");
		pd.setMessage("Creating animation slides");

		// Matches the ViewPager's initial page 0, so a save with no swipe uses the first ring.
		mBackgroundSelected = backgrounds[0];

		new PreviewTask().execute();
	}

	/**
	 * Pages are the ring drawables; each page's background is the matching precomputed composite,
	 * looked up by the same position.
	 */
	public class AdapterPager extends PagerAdapter {
		private int[] dataList;
		private Activity mContext;

		public AdapterPager(Activity act, int[] list) {
			this.mContext = act;
			this.dataList = list;
		}

		@Override
		public int getCount() {
			return dataList.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		public int getItem(int i) {
			return dataList[i];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView foto = new ImageView(mContext);

			foto.setScaleType(ImageView.ScaleType.FIT_XY);
			// The ring drawable is the image content, so it is drawn over the composite set as
			// background below, and FIT_XY stretches it to the page.
			foto.setImageResource(dataList[position]);

			// The view is added to the pager only when composites exist; the adapter is created
			// after PreviewTask has filled the list.
			if (mPreviewBitmapList.size() > 0) {

				Drawable d = new BitmapDrawable(getResources(), mPreviewBitmapList.get(position));
				foto.setBackgroundDrawable(d);

				((ViewPager) collection).addView(foto);
			}

			return foto;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((ImageView) view);
		}

	}

	class PreviewTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			pd2 = new ProgressDialog(RingSelector.this);

			pd2.setTitle("Please Wait");
			pd2.setMessage("Preparing for preview....");
			pd2.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			boolean noresize = true;

			ThumbnailLoader mloader = new ThumbnailLoader(RingSelector.this, (short) 250);

			int frameno = 0;
			Bitmap top = mloader.getBitmap(mImageUrl1, noresize);

			Bitmap bottom = mloader.getBitmap(mImageUrl2, noresize);

			// Every preview canvas takes the pixel size of ring1, decoded without density scaling,
			// whatever ring it is rendered for.
			Bitmap frame = getBitmap(R.drawable.ring1, false);

			for (int i = 0; i < backgrounds.length; i++) {

				// Maps the ring resource to its frame index, e.g. ring5 gives 4.
				switch (backgrounds[i]) {
				case R.drawable.ring1:
					frameno = 0;

					break;

				case R.drawable.ring2:
					frameno = 1;

					break;

				case R.drawable.ring3:
					frameno = 2;

					break;

				case R.drawable.ring4:
					frameno = 3;

					break;
				case R.drawable.ring5:
					frameno = 4;

					break;
				case R.drawable.ring6:
					frameno = 5;

					break;
				case R.drawable.ring7:
					frameno = 6;

					break;
				case R.drawable.ring8:
					frameno = 7;

					break;
				}

				// Rows of {centerX, centerY, angleDegrees}; a null entry leaves the composite
				// blank.
				float[][] points = Constants.points[frameno];

				Bitmap canvasBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(canvasBitmap);

				if (points != null)
					for (int j = 0; j < points.length; j++) {

						float[] point = points[j];

						// Row 0 places the first photo and row 1 the second; any further rows are
						// ignored.
						if (j == 0) {

							// Square of side Constants.size centred on the point, e.g. size 100 at
							// (200, 300) gives left 150, top 250, right 250, bottom 350.
							float left = point[0] - Constants.size[frameno] * 1f / 2;
							float top1 = point[1] - Constants.size[frameno] * 1f / 2;
							float right = point[0] + Constants.size[frameno] * 1f / 2;
							float bottom1 = point[1] + Constants.size[frameno] * 1f / 2;

							float angle = point[2];

							RectF dst = new RectF(left, top1, right, bottom1);

							// Translating to the centre, rotating and translating back turns the
							// photo about its own centre; restore stops the rotation leaking into
							// the next photo.
							canvas.save();
							float cw = (left + right) / 2;
							float ch = (top1 + bottom1) / 2;
							canvas.translate(cw, ch);
							canvas.rotate(angle);
							canvas.translate(-cw, -ch);

							canvas.drawBitmap(top, null, dst, null);

							canvas.restore();

						} else if (j == 1) {

							float left = point[0] - Constants.size[frameno] * 1f / 2;
							float top1 = point[1] - Constants.size[frameno] * 1f / 2;
							float right = point[0] + Constants.size[frameno] * 1f / 2;
							float bottom1 = point[1] + Constants.size[frameno] * 1f / 2;
							float angle = point[2];
							RectF dst = new RectF(left, top1, right, bottom1);

							canvas.save();
							float cw = (left + right) / 2;
							float ch = (top1 + bottom1) / 2;
							canvas.translate(cw, ch);
							canvas.rotate(angle);
							canvas.translate(-cw, -ch);

							canvas.drawBitmap(bottom, null, dst, null);

							canvas.restore();
						}
					}

				// Appended in loop order, so list index equals page index.
				mPreviewBitmapList.add(canvasBitmap);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (pd2 != null)
				pd2.dismiss();

			// Set only here, after doInBackground has produced every composite the pages index
			// into.
			AdapterPager adapter = new AdapterPager(RingSelector.this, backgrounds);
			mPager.setAdapter(adapter);
			mIndicator.setViewPager(mPager);

			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int pos) {
					// Records the ring on screen for the next save and keeps the indicator dots on
					// the same page.
					mBackgroundSelected = backgrounds[pos];
					mIndicator.setCurrentItem(pos);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});

		}

	}

	/**
	 * pd belongs to the save task, pd2 to the preview task.
	 */
	ProgressDialog pd, pd2;

	public void onSave(View v) {

		// Hidden while a save runs so saves cannot overlap. It is shown again when the save ends.
		buttonApply.setVisibility(View.GONE);

		new BackgroundTask().execute();

	}

	/**
	 * Renders the selected ring at full size: both photos first, then the frame over them,
	 * returning the finished bitmap for saving.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {

			if (pd != null)
				pd.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

			int frameresid = 0;

			boolean noresize = true;

			ThumbnailLoader mloader = new ThumbnailLoader(RingSelector.this, (short) 250);

			int frameno = 0;

			// Resolves both the frame index for Constants and the drawable to decode from the
			// selected ring, e.g. ring7 gives 6 and R.drawable.ring7.
			switch (mBackgroundSelected) {
			case R.drawable.ring1:
				frameno = 0;
				frameresid = R.drawable.ring1;
				break;

			case R.drawable.ring2:
				frameno = 1;
				frameresid = R.drawable.ring2;
				break;

			case R.drawable.ring3:
				frameno = 2;
				frameresid = R.drawable.ring3;
				break;

			case R.drawable.ring4:
				frameno = 3;
				frameresid = R.drawable.ring4;
				break;
			case R.drawable.ring5:
				frameno = 4;
				frameresid = R.drawable.ring5;
				break;
			case R.drawable.ring6:
				frameno = 5;
				frameresid = R.drawable.ring6;
				break;
			case R.drawable.ring7:
				frameno = 6;
				frameresid = R.drawable.ring7;
				break;
			case R.drawable.ring8:
				frameno = 7;
				frameresid = R.drawable.ring8;
				break;
			}

			// Bitmap filtering for the frame drawn at the end.
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			float[][] points = Constants.points[frameno];

			Bitmap top = mloader.getBitmap(mImageUrl1, noresize);

			Bitmap bottom = mloader.getBitmap(mImageUrl2, noresize);

			Bitmap frame = getBitmap(frameresid, false);

			// Output canvas matches the frame's decoded pixel size, so the frame drawn at (0, 0)
			// covers it exactly.
			Bitmap canvasBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);

			if (points != null)
				for (int i = 0; i < points.length; i++) {

					float[] point = points[i];

					if (i == 0) {

						float left = point[0] - Constants.size[frameno] * 1f / 2;
						float top1 = point[1] - Constants.size[frameno] * 1f / 2;
						float right = point[0] + Constants.size[frameno] * 1f / 2;
						float bottom1 = point[1] + Constants.size[frameno] * 1f / 2;

						float angle = point[2];
						RectF dst = new RectF(left, top1, right, bottom1);
						canvas.save();
						float cw = (left + right) / 2;
						float ch = (top1 + bottom1) / 2;
						canvas.translate(cw, ch);
						canvas.rotate(angle);
						canvas.translate(-cw, -ch);

						canvas.drawBitmap(top, null, dst, null);

						canvas.restore();

					} else if (i == 1) {

						float left = point[0] - Constants.size[frameno] * 1f / 2;
						float top1 = point[1] - Constants.size[frameno] * 1f / 2;
						float right = point[0] + Constants.size[frameno] * 1f / 2;
						float bottom1 = point[1] + Constants.size[frameno] * 1f / 2;
						float angle = point[2];
						RectF dst = new RectF(left, top1, right, bottom1);

						canvas.save();
						float cw = (left + right) / 2;
						float ch = (top1 + bottom1) / 2;
						canvas.translate(cw, ch);
						canvas.rotate(angle);
						canvas.translate(-cw, -ch);

						canvas.drawBitmap(bottom, null, dst, null);

						canvas.restore();
					}
				}

			// Drawn last so the frame lies over the photo squares placed above.
			canvas.drawBitmap(frame, 0, 0, paint);

			return canvasBitmap;
		}

		/**
		 * Saving runs here on the UI thread after the dialog closes; any exception from saveOutput
		 * is caught and reported with the failure toast.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {

			if (pd != null) {
				pd.dismiss();

				if (result != null) {

					try {
						saveOutput(result);

						Toast.makeText(RingSelector.this, "Love Photo Ring is saved. You can view them anytime and share. You can continue to save more designs.", Toast.LENGTH_LONG).show();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RingSelector.this, "Love Photo Ring could not be saved.", Toast.LENGTH_LONG).show();
					}
					buttonApply.setVisibility(View.VISIBLE);

				}
			}

		}

	}

	/**
	 * Decodes a drawable at its stored pixel size, preferring RGB_565 with dithering; returns null
	 * if decoding throws.
	 */
	private Bitmap getBitmap(int resourceID, boolean scaled) {

		Bitmap bmp = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			// inScaled false skips density scaling, so frame pixels match the coordinates in
			// Constants.
			if (scaled)
				opts.inScaled = true;
			else
				opts.inScaled = false;

			bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);

		} catch (Exception e) {
			Log.v("ERROR", e.toString());
			bmp = null;
		}
		return bmp;
	}

	public Uri saveUri;

	/**
	 * Writes the bitmap as PNG to external storage under the folder named by R.string.image_path
	 * and returns the full path.
	 */
	private String saveOutput(Bitmap croppedImage) throws Exception {

		String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path) + getCurrentImageName();
		File myFile = new File(path);
		// Creates any missing folders so the stream can open the file.
		myFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(myFile);
		try {
			// PNG is lossless, so the quality value 90 has no effect; the finally closes the
			// stream even if compress throws.
			croppedImage.compress(Bitmap.CompressFormat.PNG, 90, out);
		} finally {
			out.close();
		}

		return path;

	}

	public static String getCurrentImageName() {

		// Fourteen digits, year through second, in the default time zone, so saves within the same
		// second get the same name.
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
		String format = s.format(new Date());

		return format + ".png";
	}

}
