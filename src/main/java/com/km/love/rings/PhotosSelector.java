/*
 * Lets the user pick two photos and passes both saved copies to RingSelector. A photo is picked
 * from the gallery, its content URI is resolved to a file path, and the crop activity is started
 * on that path. When the crop returns, the file at the fixed temp_img.jpg path is decoded, shown
 * on the matching button, and saved as a PNG under DCIM/AnimatedFrames. The isFirstImage and
 * isSecondImage flags are set by onClick before each pick. They decide which button and which
 * saved path each later result goes to.
 */
package com.km.love.rings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.km.love.rings.crop.CropImage;
import com.km.love.rings.crop.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PhotosSelector extends Activity implements View.OnClickListener {

	/**
	 * Each request code picks a branch in the helper onActivityResult. Both crop codes end in the
	 * same branch, which reloads the image.
	 */
	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	public static final int CROP_REQUEST = 3;
	private static final int CROP_REQUEST_GALLERY_IMG = 4;
	private ImageButton imageButtonPhoto1;
	private ImageButton imageButtonPhoto2;
	private ImageButton imageButtonFrame;
	/**
	 * Each holds the absolute path of a PNG written by saveOutput. Both must be non-null before
	 * the frame button opens RingSelector as "image0" and "image1".
	 */
	private String mImageUrl1;
	private String mImageUrl2;
	/**
	 * onClick sets exactly one of these to true. The flag stays set across the picker and crop
	 * round trips, so each result lands in the slot that started it.
	 */
	private boolean isFirstImage;
	private boolean isSecondImage;
	protected boolean faceDetection = true;
	private ThumbnailLoader mloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photosselector);
		Dexati.initialize(this);
		mloader = new ThumbnailLoader(this, (short) 250);
		imageButtonPhoto1 = (ImageButton) findViewById(R.id.imageButtonPhoto1);
		imageButtonPhoto2 = (ImageButton) findViewById(R.id.imageButtonPhoto2);
	}
	public void onViewCreations(View v)
	{
		startActivity(new Intent(this, GalleryActivity.class));
	}

	
	/**
	 * When Dexati.endAd is set, the back key opens EndWall and finishes this activity instead of
	 * the default handling. Every other key, or back without that flag, falls through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed =false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(Dexati.endAd)
			{
				startActivity(new Intent (PhotosSelector.this,EndWall.class));
				finish();
				consumed = true;
			}
		}
		
		if( !consumed)
			consumed = super.onKeyDown(keyCode, event);
		
		return consumed;
	}


	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageButtonPhoto1:
			isFirstImage = true;
			isSecondImage = false;
			onClickGallaryBtn();
			break;
		case R.id.imageButtonPhoto2:
			isSecondImage = true;
			isFirstImage = false;
			onClickGallaryBtn();
			break;
		case R.id.imageButtonFrame:
			if (mImageUrl1 != null && mImageUrl2 != null) {
				Intent intent = new Intent();
				intent.setClass(PhotosSelector.this, RingSelector.class);
				intent.putExtra("image0", mImageUrl1);
				intent.putExtra("image1", mImageUrl2);
				startActivity(intent);
			} else
				Toast.makeText(this, "You need to Pick Photo1 and Photo2 Frist.", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void onClickGallaryBtn() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// setting reguest id to identify this intent on onActivityRetult
		startActivityForResult(Intent
				.createChooser(intent, "Select Picture"),
				REQUEST_SELECT_SINGLE_IMAGE);
	}

	
	/**
	 * The helper returns null for the gallery-pick stage, which only starts the crop. It returns a
	 * decoded bitmap for the crop stages. So a gallery pick passes null to the active button, and
	 * the later crop result sets the real image and saves it. Any exception is printed and
	 * swallowed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
		if (resultCode == RESULT_OK) {
			Uri currImageURI = null;
			if (data != null)
				currImageURI = data.getData();
			
			Bitmap urlBitmap = onActivityResult(requestCode, currImageURI, data);
			if (isFirstImage)
				imageButtonPhoto1.setImageBitmap(urlBitmap);
			if (isSecondImage)
				imageButtonPhoto2.setImageBitmap(urlBitmap);
				if (urlBitmap != null)
					saveOutput(urlBitmap);
				
		
		} else {
			// When the picker or crop is cancelled, the active slot gets its placeholder drawable
			// back. The saved path for that slot is left as it was.
			if (isFirstImage)
				imageButtonPhoto1.setImageResource(R.drawable.selector_choose_photo1);
			if (isSecondImage)
				imageButtonPhoto2.setImageResource(R.drawable.selector_choose_photo2);
		

			setResult(RESULT_CANCELED);
		}
	
	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public Bitmap onActivityResult(int requestCode, Uri currImageURI, Intent data) {
		switch (requestCode) {
		
		// The camera branch ignores the returned data URI and always crops the fixed temp_img.jpg
		// on external storage.
		case REQUEST_SCAN_FROM_CAMERA:
			File file = null;
			String rootPath = Environment.getExternalStorageDirectory() + "";
			String imageDirectory = rootPath + File.separator + "temp_img.jpg";
			file = new File(imageDirectory);
		
			try {
			
				currImageURI = Uri.fromFile(file);

			
				if (currImageURI != null) {
					startCropImageActivity(currImageURI.getPath(), CROP_REQUEST,0, data);

				}
			} catch (Exception e) {
				startCropImageActivity(currImageURI.getPath(), CROP_REQUEST,0, data);
			}
			break;
		
		case REQUEST_SELECT_SINGLE_IMAGE:
			try {

				if (currImageURI != null) {

					// The content URI is resolved to a file path through the MediaStore DATA
					// column. The cursor is closed in finally. A null cursor or an empty result
					// throws, and the catch below only prints the error.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(currImageURI, filePathColumn, null, null, null);
					cursor.moveToFirst();
					String galleryImageFilePath;
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						galleryImageFilePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					
					startCropImageActivity(galleryImageFilePath,
							CROP_REQUEST_GALLERY_IMG,0, data);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CROP_REQUEST_GALLERY_IMG:
		case CROP_REQUEST:
			// Both crop codes decode the same fixed temp_img.jpg path through the loader. The crop
			// result intent itself is never read.
			rootPath = Environment.getExternalStorageDirectory() + "";
			String pictureDirectory = rootPath + File.separator + "temp_img.jpg";
			return mloader.getBitmap(pictureDirectory, false);
		}
		return null;
	}
	
	/**
	 * Any extras from the incoming intent are copied, and the "heartCrop" marker is added.
	 * "image-path" is sent when a path exists; otherwise resId goes under "res". All current
	 * callers pass 0 for resId.
	 */
	public void startCropImageActivity(String filePath, int requestCode,
			int resId, Intent data) {

		Intent intent = new Intent();
		if (data != null && data.getExtras() != null){
			intent.putExtras(data.getExtras());
		}

		intent.putExtra("heartCrop", "heartCrop");

		intent.setClass(PhotosSelector.this,CropImage.class);

		if (filePath != null)
			intent.putExtra("image-path", filePath);
		else
			intent.putExtra("res", resId);

		startActivityForResult(intent, requestCode);

	}


	
	/**
	 * The image is written to DCIM/AnimatedFrames/<currentTimeMillis>.png, with the folder created
	 * first. The path is recorded for the active slot only when opening the stream throws no
	 * IOException. The stream is closed in finally on every path.
	 */
	private void saveOutput(Bitmap croppedImage) {
		
		String filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AnimatedFrames";	
		
		File folder = new File(filePath);
		folder.mkdirs();

		filePath +=  File.separator + System.currentTimeMillis() + ".png";

		Uri tempSaveUri = Uri.fromFile(new File(filePath));

		if (tempSaveUri != null) {

			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(tempSaveUri);
				if (outputStream != null) {
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}

				if (isFirstImage)
					mImageUrl1 = filePath;
				if (isSecondImage)
					mImageUrl2 = filePath;

			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
				Toast.makeText(this, "Photo could not be saved.", Toast.LENGTH_SHORT).show();
			} finally {
				Util.closeSilently(outputStream);
			}

		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
	}
	public void onAd1(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.mah.intrudercatcher"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public void onAd2(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.km.cattranslator"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public void onAd3(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.mah.earthlwp"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public void onAd4(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.km.photos.heartshape"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public void onAd5(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.dexati.wordchaingame"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	public void onAd6(View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id="+ "com.km.glassreflections"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
