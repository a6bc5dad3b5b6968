// Stand-in for the likebamboo image chooser's preview screen
// (com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity), which is not served. It finishes at once
// with no change chosen (RESULT_CANCELED), so the caller keeps its images and front image.
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.os.Bundle;

public class ImageBrowseChooseActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_CANCELED);
    finish();
  }
}
