// Stand-in for ultra-pull-to-refresh's classic layout (in.srain.cube.views.ptr.PtrClassicFrameLayout),
// which is served only as an AAR that needs its own resources. Its header (not drawn: see
// PtrFrameLayout) holds the title TextView under the app's id "ptr_classic_header_rotate_view_header_title",
// so callers can set its text.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

  private Object lastUpdateTimeRelateObject;

  public PtrClassicFrameLayout(Context context) {
    super(context);
    initHeader(context);
  }

  public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHeader(context);
  }

  public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initHeader(context);
  }

  private void initHeader(Context context) {
    LinearLayout header = new LinearLayout(context);
    TextView title = new TextView(context);
    int titleId = context.getResources().getIdentifier("ptr_classic_header_rotate_view_header_title", "id",
        context.getPackageName());
    if (titleId != 0) {
      title.setId(titleId);
    }
    header.addView(title);
    setHeaderView(header);
  }

  public void setLastUpdateTimeRelateObject(Object object) {
    this.lastUpdateTimeRelateObject = object;
  }
}
