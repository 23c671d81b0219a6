/*
 * Lists the .png files in the folder that the image_path string names under external storage and
 * sorts them newest first by modification time. It then adds one ImageView per file to the gallery
 * layout. Each image is decoded by ThumbnailLoader, scaled so that neither side exceeds 250
 * pixels.
 */
package com.km.love.rings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the rings that RingSelector saved, newest first.
 */
public class GalleryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// The resource string is appended as text to the storage path, so it must carry its own
		// separators.
		File folder = new File(Environment.getExternalStorageDirectory() + getString(R.string.image_path));
		File[] files = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".png");
			}
		});
		// No folder yet: nothing saved.
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// The arguments are reversed to give descending order: a file stamped 2000 sorts
				// before one stamped 1000.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery);
		ThumbnailLoader loader = new ThumbnailLoader(this, (short) 250);
		// The folder is read only here in onCreate, so newly saved rings appear only when the
		// activity is created again.
		for (File file : files) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(loader.getBitmap(file.getPath(), false));
			gallery.addView(image);
		}
	}
}
