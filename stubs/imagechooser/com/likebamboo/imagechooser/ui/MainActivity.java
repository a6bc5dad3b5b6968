// Stand-in for the likebamboo image chooser's gallery screen (com.likebamboo.imagechooser.ui.MainActivity),
// which is not served. There is no gallery to choose from: the screen finishes at once with no image
// chosen (RESULT_CANCELED), so the caller keeps its images.
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
