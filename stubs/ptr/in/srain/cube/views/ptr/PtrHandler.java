// Stand-in for ultra-pull-to-refresh's handler (in.srain.cube.views.ptr.PtrHandler), which is not served as a jar.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

  boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

  void onRefreshBegin(PtrFrameLayout frame);
}
