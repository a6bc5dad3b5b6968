// Stand-in for the likebamboo image chooser's context holder (com.likebamboo.imagechooser.ICApplication),
// which is not served.
package com.likebamboo.imagechooser;

import android.content.Context;

public class ICApplication {

  private static Context context;

  public static void setContext(Context ctx) {
    context = ctx;
  }
}
