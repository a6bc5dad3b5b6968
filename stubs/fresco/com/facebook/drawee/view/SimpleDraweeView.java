// Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView), which is served only as
// AARs with native parts. An ImageView that shows the image of a local
// URI (file:, content:, android.resource:); for a network URI it keeps the placeholder it has, as there
// is no image pipeline. setAspectRatio makes its height follow its width.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

  private float aspectRatio;

  public SimpleDraweeView(Context context) {
    super(context);
  }

  public SimpleDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setImageURI(Uri uri) {
    String scheme = uri == null ? null : uri.getScheme();
    if ("file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme)) {
      super.setImageURI(uri);
    }
  }

  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (aspectRatio > 0) {
      int width = getMeasuredWidth();
      setMeasuredDimension(width, (int) (width / aspectRatio));
    }
  }
}
