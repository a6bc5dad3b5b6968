/*
 * Pages full-screen through every image message in one JMessage single conversation, starting at
 * the message whose id comes in the intent. Each page is a PhotoView filled from the original
 * image file, or else the thumbnail, or else a placeholder while the original downloads. When a
 * download succeeds it calls notifyDataSetChanged, and getItemPosition returns POSITION_NONE for
 * the current page so that page is rebuilt from the new file. The navigation bar's right text
 * saves the current image to the system gallery, or copies it to external storage if that fails.
 * onCreate sets messages, viewPager, loadingBar and the screen size, which the adapter and the
 * save listener read.
 */
package com.quadavik.app.msg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.demo.tools.BitmapLoader;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 聊天内容图片浏览    
 */
public class BrowserJMessageImageContentActivity extends AbstractBaseActivity {

    /**
     * Holds the most recently created page, which may be a neighbour that the pager built in
     * advance rather than the visible page.
     */
    private PhotoView currentPhotoView;
    /**
     * Only the image messages, in conversation order, so an index here equals the pager position.
     */
    private ArrayList<Message> messages;
    /**
     * The screen size caps the decode size of each bitmap.
     */
    private int screenWidth;
    private int screenHeight;
    private ProgressBar loadingBar;
    private ViewPager viewPager;
    
    private final View.OnClickListener saveImageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			final Message message = messages.get(viewPager.getCurrentItem());
			final ImageContent imageContent = (ImageContent) message.getContent();
			if(message != null) {
				// Prefers the original file and falls back to the thumbnail; if neither path
				// exists, nothing is saved.
				String localPath = imageContent.getLocalPath();
				if(StringUtils.isEmpty(localPath)) {
					localPath = imageContent.getLocalThumbnailPath();
				}
				
				if(!StringUtils.isEmpty(localPath)) {
					final File srcFile = new File(localPath);
					// Takes the text after the last '/', so "/data/x/abc.png" gives "abc.png".
					final String srcFileName = localPath.substring(localPath.lastIndexOf("/")+1);
					if(srcFile.exists()) {
						String imageUrl = null;
						try {
							// An exception leaves imageUrl null, so a failed gallery insert takes
							// the copy fallback below.
							imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(), 
																	localPath, 
																	srcFileName,
																	"");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if(StringUtils.isNotEmpty(imageUrl)) {
							Toast.makeText(BrowserJMessageImageContentActivity.this,
									R.string.text_save_successfully,
									Toast.LENGTH_SHORT).show();
						} else {
							// 无法写入系统相册时复制到sd卡
							String relativePath= "/acmeapp/images/";
							// A name with no '.' gets ".jpg" appended, so "abc" gives
							// "/acmeapp/images/abc.jpg".
							if(srcFileName.lastIndexOf(".") == -1) {
								relativePath += srcFileName + ".jpg";
							} else {
								relativePath += srcFileName;
							}
							final String dstFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + relativePath;
							final File dstFile = new File(dstFilePath);
							// Creates the target directory so the copy has somewhere to write.
							dstFile.getParentFile().mkdirs();
							
							if(IOUtils.copy(srcFile, dstFile)) {
								Toast.makeText(BrowserJMessageImageContentActivity.this,
										"已保存至手机sd卡 " + relativePath,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BrowserJMessageImageContentActivity.this,
										R.string.text_save_failure,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		}
	};
	
    private PagerAdapter imagePagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	return createPageView(container, position);
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the PhotoView itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The tag holds the position set in createPageView. Returning POSITION_NONE for the
            // current page makes the pager destroy and re-create it after notifyDataSetChanged,
            // while the other pages stay.
            View view = (View) object;
            if (viewPager.getCurrentItem() == (Integer) view.getTag()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
        
        public View createPageView(ViewGroup container, int position) {
        	currentPhotoView = new PhotoView(BrowserJMessageImageContentActivity.this);
        	currentPhotoView.setTag(position);
        	final Message message = messages.get(position);
        	final ImageContent imageContent = (ImageContent) message.getContent();
            final String localPath = imageContent.getLocalPath();
            final String localThumbnailPath = imageContent.getLocalThumbnailPath();
            if(StringUtils.isNotEmpty(localPath)) {
            	// A null bitmap means decoding failed, and the placeholder drawable is shown.
            	Bitmap bitmap = BitmapLoader.getBitmapFromFile(localPath, screenWidth, screenHeight);
                if (bitmap != null) {
                	currentPhotoView.setImageBitmap(bitmap);
                } else {
                	currentPhotoView.setImageResource(R.drawable.friends_sends_pictures_no);
                }
                // Only the visible page hides the loading bar, because neighbouring pages are also
                // created here.
                if (position == viewPager.getCurrentItem()) {
                	loadingBar.setVisibility(View.GONE);
                }
            } else if(StringUtils.isNotEmpty(localThumbnailPath)) {
            	Bitmap bitmap = BitmapLoader.getBitmapFromFile(localThumbnailPath, screenWidth, screenHeight);
                if (bitmap != null) {
                	currentPhotoView.setImageBitmap(bitmap);
                } else {
                	currentPhotoView.setImageResource(R.drawable.friends_sends_pictures_no);
                }
                if (position == viewPager.getCurrentItem()) {
                	loadingBar.setVisibility(View.GONE);
                }
                
                //没有原图则进行下载
        		imageContent.downloadOriginImage(message, null);
            } else {
            	currentPhotoView.setImageResource(R.drawable.friends_sends_pictures_no);
            	loadingBar.setVisibility(View.VISIBLE);
            	
        		// Status 0 counts as success and triggers the rebuild of the current page. The
        		// loading bar is hidden either way.
        		imageContent.downloadOriginImage(message, new DownloadCompletionCallback() {
					
					@Override
					public void onComplete(int status, String desc, File file) {
						if (status == 0) {
							imagePagerAdapter.notifyDataSetChanged();
			                viewPager.invalidate();
			            }
						loadingBar.setVisibility(View.GONE);
					}
				});
            }
            container.addView(currentPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return currentPhotoView;
        }
    };
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.look_image);
		super.onCreate(savedInstanceState);
		
		// The screen dimensions become the bounds for bitmap decoding.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		int selectedPosition = 0;
		// Both extras are required; a missing conversation id or a message id of -1 leaves
		// messages null, and the activity then finishes.
		final String conversationId = getIntent().getStringExtra("extra_jmessage_conversationTargetId");
		final int messageId = getIntent().getIntExtra("extra_jmessage_messageId", -1);
		if(StringUtils.isNotEmpty(conversationId) && messageId != -1) {
			Conversation conversation = JMessageClient.getSingleConversation(conversationId);
			messages = new ArrayList<Message>();
			// If no image message has the given id, selectedPosition stays 0 and the pager opens
			// on the first image.
			for(Message message : conversation.getAllMessage()) {
				if(message.getContentType() == ContentType.image) {
					messages.add(message);
					if(message.getId() == messageId) {
						selectedPosition = messages.size()-1;
					}
				}
			}
		}
		
		// The navigation bar below is still set up when the activity finishes here.
		if(messages == null || messages.isEmpty()) {
			finish();
		} else {
			viewPager.setAdapter(imagePagerAdapter);
			viewPager.setCurrentItem(selectedPosition);
		}
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_look_image);//设置标题栏的中间文本
		getNavigationBarHelper().showBackButton();//设置返回按钮为可见状态
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
        getNavigationBarHelper().navRightText.setOnClickListener(saveImageClickListener);
		
	}
}
