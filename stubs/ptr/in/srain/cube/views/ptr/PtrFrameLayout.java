// Stand-in for ultra-pull-to-refresh's layout (in.srain.cube.views.ptr.PtrFrameLayout), which is served
// only as an AAR that needs its own resources. A plain FrameLayout with no pull gesture or header
// animation: autoRefresh() marks it refreshing and reports onRefreshBegin to its handler (posted, as the
// real header animation does); refreshComplete() ends it. The content view is the first child after
// inflation, or the view set with setContentView. The tuning setters are kept but have no effect.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PtrFrameLayout extends FrameLayout {

  private PtrHandler ptrHandler;
  private View content;
  private View header;
  private boolean refreshing;
  private float resistance;
  private float ratioOfHeaderHeightToRefresh;
  private int durationToClose;
  private int durationToCloseHeader;
  private boolean pullToRefresh;
  private boolean keepHeaderWhenRefresh;

  public PtrFrameLayout(Context context) {
    super(context);
  }

  public PtrFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (content == null && getChildCount() > 0) {
      content = getChildAt(0);
    }
  }

  public void setPtrHandler(PtrHandler handler) {
    this.ptrHandler = handler;
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  /** Starts a refresh as if the user pulled: the handler's onRefreshBegin runs next on the UI thread. */
  public void autoRefresh() {
    if (refreshing) {
      return;
    }
    refreshing = true;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (ptrHandler != null) {
          ptrHandler.onRefreshBegin(PtrFrameLayout.this);
        }
      }
    });
  }

  public void refreshComplete() {
    refreshing = false;
  }

  public View getContentView() {
    return content;
  }

  public void setContentView(View content) {
    this.content = content;
  }

  public View getHeader() {
    return header;
  }

  protected void setHeaderView(View header) {
    this.header = header;
  }

  public void setResistance(float resistance) {
    this.resistance = resistance;
  }

  public void setRatioOfHeaderHeightToRefresh(float ratio) {
    this.ratioOfHeaderHeightToRefresh = ratio;
  }

  public void setDurationToClose(int duration) {
    this.durationToClose = duration;
  }

  public void setDurationToCloseHeader(int duration) {
    this.durationToCloseHeader = duration;
  }

  public void setPullToRefresh(boolean pullToRefresh) {
    this.pullToRefresh = pullToRefresh;
  }

  public void setKeepHeaderWhenRefresh(boolean keepHeaderWhenRefresh) {
    this.keepHeaderWhenRefresh = keepHeaderWhenRefresh;
  }
}
