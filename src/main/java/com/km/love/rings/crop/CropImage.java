package com.km.love.rings.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.love.rings.Constants;
import com.km.love.rings.R;
import com.km.love.rings.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picture named by image-path (or the drawable res) with a square selection the user
 * drags. Save writes that square to temp_img.jpg on external storage and returns RESULT_OK;
 * Cancel and Back return RESULT_CANCELED.
 */
public class CropImage extends Activity {

	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		if (path != null)
			mBitmap = new ThumbnailLoader(this, (short) (Constants.THUMBSIZE * 2)).getBitmap(path, false);
		else
			mBitmap = BitmapFactory.decodeResource(getResources(), getIntent().getIntExtra("res", 0));

		// A picture that cannot be decoded leaves nothing to crop.
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.cropimage);
		mCropView = (CropView) findViewById(R.id.cropView);
		mCropView.setBitmap(mBitmap);
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onSave(View v) {
		int side = mCropView.mSide;
		Bitmap square = Bitmap.createBitmap(mBitmap, Math.round(mCropView.mLeft), Math.round(mCropView.mTop), side, side);
		if (side > Constants.THUMBSIZE)
			square = Bitmap.createScaledBitmap(square, Constants.THUMBSIZE, Constants.THUMBSIZE, true);

		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg"));
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK);
		} catch (IOException e) {
			Log.e("CropImage", "Cannot write the crop", e);
		} finally {
			Util.closeSilently(out);
		}
		finish();
	}

	/**
	 * Draws the picture fitted into the view and the selection over it; a drag moves the
	 * selection, which stays inside the picture.
	 */
	public static class CropView extends View {

		private Bitmap mBitmap;
		/** The selection in picture pixels: its side is the picture's shorter side. */
		private float mLeft, mTop;
		private int mSide;
		private float mLastX, mLastY;
		private Paint mPaint = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			mSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
			mLeft = (bitmap.getWidth() - mSide) / 2;
			mTop = (bitmap.getHeight() - mSide) / 2;
			invalidate();
		}

		/** View pixels per picture pixel. */
		private float scale() {
			return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float scale = scale();
			canvas.translate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			mPaint.setStrokeWidth(3 / scale);
			canvas.drawRect(mLeft, mTop, mLeft + mSide, mTop + mSide, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float scale = scale();
				mLeft = Math.max(0, Math.min(mBitmap.getWidth() - mSide, mLeft + (event.getX() - mLastX) / scale));
				mTop = Math.max(0, Math.min(mBitmap.getHeight() - mSide, mTop + (event.getY() - mLastY) / scale));
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		}
	}
}
