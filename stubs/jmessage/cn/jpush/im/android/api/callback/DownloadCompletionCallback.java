// Stand-in for the JMessage SDK's download callback (image of a message), which is not served.
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

  public abstract void onComplete(int status, String desc, File file);
}
