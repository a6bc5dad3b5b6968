// Stand-in for the JMessage demo's bitmap helper (cn.jpush.im.android.demo.tools.BitmapLoader), which
// is not served: decodes a file scaled down to about the asked size, and saves a bitmap as a JPEG
// in the app's cache folder.
package cn.jpush.im.android.demo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapLoader {

  /** The bitmap in {@code path}, sampled down while both sides stay at least the asked size; null if unreadable. */
  public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
    if (path == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int sample = 1;
    while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    return BitmapFactory.decodeFile(path, options);
  }

  /** Writes {@code bitmap} as a JPEG file in the cache folder and returns its path. */
  public static String saveBitmapToLocal(Context context, Bitmap bitmap) throws IOException {
    File dir = new File(context.getCacheDir(), "jmessage_images");
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot make " + dir);
    }
    File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + ".jpg");
    FileOutputStream out = new FileOutputStream(file);
    try {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    } finally {
      out.close();
    }
    return file.getAbsolutePath();
  }
}
