/*
 * Shows a user's avatar image full screen, with the user's name as the title. onCreate reads the
 * uid, avatar and name extras, and closes at once if any is missing. Otherwise it shows a progress
 * bar, attaches a callback that hides the bar once the bitmap arrives, and starts the load.
 * onDestroy drops the avatar from the loader's memory cache.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.BaseImageLoader;

public final class ViewUserIconActivity extends AbstractBaseActivity {
    private long userId;
    private String userAvatar;
    private String userName;
    private ImageView imageView;
    private ProgressBar loadingBar;

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.view_user_icon);
        
        super.onCreate(savedInstanceState);
        
        loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
        imageView = (ImageView)findViewById(R.id.image);
        
        Bundle  extras = getIntent().getExtras();
        userId = extras.getLong("extra_userId", -1);
        userAvatar = extras.getString("extra_userAvater");
        userName = extras.getString("extra_userName");

        // A uid of 0 or less, or an empty avatar or name, ends the activity before any view is set
        // up or any image is requested.
        if (userId <= 0 || StringUtils.isEmpty(userAvatar) || StringUtils.isEmpty(userName)) {
            finish();
        } else {
            getNavigationBarHelper().titleLabel.setText(userName);
            
            getNavigationBarHelper().showBackButton();
            
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
            
            loadingBar.setVisibility(View.VISIBLE);
            
            // The callback is attached as a tag before displayImage is called, so it is already in
            // place when the bitmap is delivered; it only hides the progress bar.
            imageView.setTag(R.id.tag_callback, new BaseImageLoader.BitmapCallback() {
                @Override
                public void call(Bitmap bitmap, BaseImageLoader.ImageRequest request) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
            
            mImageLoader.displayImage(imageView, userAvatar);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the avatar's entry from the memory cache keeps the bitmap shown here from
        // staying cached after the screen closes.
        if (mImageLoader != null) {
            mImageLoader.removeMemoryCache(userAvatar);
        }
    }
    
}
