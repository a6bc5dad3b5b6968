// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco), which is served only
// as AARs with native parts. Nothing to set up: SimpleDraweeView here needs no image pipeline.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

  public static void initialize(Context context) {
  }
}
