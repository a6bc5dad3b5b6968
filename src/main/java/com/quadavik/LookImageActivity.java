/*
 * Shows one or more images in a swipeable pager and saves the one on screen. onCreate builds one
 * PhotoView per URL in the same order as imageUrls, so a pager position indexes both lists; the
 * adapter attaches and loads a view when its page is created, and the loader callback stores the
 * bitmap on that view under tag_bitmap. The save button reads that tag for the current page, and
 * onDestroy evicts every URL from the loader's memory cache.
 */
package com.quadavik;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.BaseImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class LookImageActivity extends AbstractBaseActivity {

    private String imageUrl;

    private ArrayList<String> imageUrls;

    private ViewPager viewPager;

    private ProgressBar loadingBar;

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing happens until the current page's bitmap is stored on its view and not
            // recycled. The file name is the text after the last "/", so "a/b/pic.png" gives
            // "pic.png".
            int currentItem = viewPager.getCurrentItem();
            PhotoView photo = photoViews.get(currentItem);
            String imageUrl = imageUrls.get(currentItem);
            Bitmap bitmap = null;
            if (photo != null && photo.getTag(R.id.tag_bitmap) != null
                    && (bitmap = (Bitmap) photo.getTag(R.id.tag_bitmap)) != null && !bitmap.isRecycled()) {

                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "");

                // When the media store insert returns no URL, the bitmap is written as JPEG at
                // quality 90 under external storage, with ".jpg" added if the name has no dot:
                // "pic" becomes "/sampleapp/images/pic.jpg". Parent folders are created first.
                if (StringUtils.isNotEmpty(url)) {
                    Toast.makeText(LookImageActivity.this, R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
                } else {
                    // 保存失败，则存入手机SD卡。
                    String path = "/sampleapp/images/" + (fileName.lastIndexOf(".") == -1 ? (fileName + ".jpg") : fileName);
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);

                    file.getParentFile().mkdirs();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                    if (IOUtils.writeFile(file, baos.toByteArray())) {
                        Toast.makeText(LookImageActivity.this, "已保存至手机sd卡 " + path, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LookImageActivity.this, R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    };

    /**
     * Built once in onCreate with the same size and order as imageUrls; pages remove and re-add
     * these same views instead of making new ones.
     */
    private ArrayList<PhotoView> photoViews;

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return photoViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // The view stays in photoViews, so returning to the page re-adds it and instantiateItem
        // starts another load.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(photoViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(photoViews.get(position));

            PhotoView photo = photoViews.get(position);
            // One loading bar serves all pages; it is shown here and hidden when any page's load
            // callback runs.
            loadingBar.setVisibility(View.VISIBLE);
            photo.setTag(R.id.tag_callback, new BaseImageLoader.BitmapCallback() {

                @Override
                public void call(Bitmap bitmap, BaseImageLoader.ImageRequest request) {
                    // Hiding the bar is posted through mHandler instead of done inside the
                    // callback; the bitmap tag set after it is what the save listener reads.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadingBar.setVisibility(View.GONE);
                        }

                    });

                    request.imageView.setTag(R.id.tag_bitmap, bitmap);
                }

            });

            mImageLoader.displayImage(photo, imageUrls.get(position));

            return photo;
        }

        // Pager state is neither saved nor restored; the starting page comes only from the intent
        // in onCreate.
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the lookups below find the pager and loading
        // bar.
        super.setContentView(R.layout.look_image);
        super.onCreate(savedInstanceState);

        loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
        viewPager = (ViewPager)findViewById(R.id.viewPager);

        imageUrl = getIntent().getStringExtra("extra_imageUrl");
        imageUrls = getIntent().getStringArrayListExtra("extra_imageUrlArray");

        // Without a starting URL the activity finishes, though the navigation bar below is still
        // set up.
        if (!StringUtils.isEmpty(imageUrl)) {

            // A missing or empty list becomes a one-item list of imageUrl, so extra_imageUrl alone
            // is enough to show one image.
            if (imageUrls == null) {
                imageUrls = new ArrayList<String>();
            }

            if (imageUrls.isEmpty() && StringUtils.isNotEmpty(imageUrl)) {
                imageUrls.add(imageUrl);
            }

            int position = 0;

            // Opens at the last index whose URL equals imageUrl, or 0 if none matches: [a, b, a]
            // with imageUrl a opens at 2.
            for (int i = 0; i < imageUrls.size(); i++) {
                if (imageUrl.equals(imageUrls.get(i))) {
                    position = i;
                }
            }

            photoViews = new ArrayList<PhotoView>(imageUrls.size());
            for (int i = 0; i < imageUrls.size(); i++) {

                PhotoView photo = new PhotoView(this);
                photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoViews.add(photo);
            }

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(position);
        } else {
            finish();
        }

        getNavigationBarHelper().titleLabel.setText(R.string.text_look_image);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setText(R.string.text_save);
        getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // imageUrls is null when no list extra was passed and onCreate finished early.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }

        for (String url : imageUrls) {

            if (StringUtils.isNotEmpty(url)) {
                mImageLoader.removeMemoryCache(url);
            }

        }
    }
}
