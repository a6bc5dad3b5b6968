// Stand-in for the JMessage SDK's image content, which is not served. There is no image server:
// the image is the local file it was made from, its link is that file's URI, and "downloading" the
// original hands back that file (or fails when the file is gone).
package cn.jpush.im.android.api.content;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Message;

public class ImageContent extends MessageContent {

  /** Status of a download whose file no longer exists. */
  public static final int STATUS_FILE_NOT_FOUND = 1;

  private final String localPath;

  public ImageContent(File image) throws FileNotFoundException {
    if (image == null || !image.isFile()) {
      throw new FileNotFoundException(String.valueOf(image));
    }
    this.localPath = image.getAbsolutePath();
  }

  public String getImg_link() {
    return Uri.fromFile(new File(localPath)).toString();
  }

  public String getLocalPath() {
    return localPath;
  }

  public String getLocalThumbnailPath() {
    return localPath;
  }

  public void downloadOriginImage(Message message, final DownloadCompletionCallback callback) {
    if (callback == null) {
      return;
    }
    final File file = new File(localPath);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (file.isFile()) {
          callback.onComplete(0, "", file);
        } else {
          callback.onComplete(STATUS_FILE_NOT_FOUND, "file not found", null);
        }
      }
    });
  }

  @Override
  public ContentType getContentType() {
    return ContentType.image;
  }

  @Override
  protected void putFields(JSONObject json) throws JSONException {
    json.put("img_link", getImg_link());
    json.put("local_path", localPath);
  }
}
