// Stand-in for ultra-pull-to-refresh's default handler (in.srain.cube.views.ptr.PtrDefaultHandler),
// which is not served as a jar: content can be pulled down when it cannot scroll up any further.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

  public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
    return content != null && !content.canScrollVertically(-1);
  }

  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    return checkContentCanBePulledDown(frame, content, header);
  }
}
