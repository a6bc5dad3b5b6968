/*
 * Downloads a notice image from IMAGE_URL on a background thread and shows it in a full-screen
 * dialog that neither the back key nor an outside touch can cancel. view starts the work, run
 * fetches and decodes the image and posts the dialog to the UI thread, and recycle dismisses the
 * dialog and frees the bitmap. mThread acts as a token: only the thread most recently started by
 * view may show its bitmap, and any older thread recycles it. Tapping the image opens
 * WebContentActivity with NOTICE_URL, and the close view calls recycle.
 */
package com.bellatro.client.android.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.bellatro.android.util.IOUtils;

import java.io.InputStream;
import java.net.URL;

public final class ProgramNotice implements Runnable {

	public static final String NOTICE_URL = "http://s1.notice-cdn.example/notice_pic/notice.html";
	
	public static final String IMAGE_URL = "http://s1.notice-cdn.example/notice_pic/notice.jpg";
	
	private Activity mActivity;
	
	private AlertDialog mDialog;
	
	private Bitmap mBitmap;
	
	/**
	 * volatile so the background thread sees the latest thread assigned by view.
	 */
	private volatile Thread mThread;
	
	private void recycle() {
		
		if (null != mDialog && mDialog.isShowing())
			mDialog.dismiss();
		
		mDialog = null;
		
		if (null != mBitmap && !mBitmap.isRecycled())
			mBitmap.recycle();
		
		mBitmap = null;
		
	}
	
	public void view(Activity activity) {
		mActivity = activity;
		// Clears any earlier notice before the new download starts.
		recycle();
		mThread = new Thread(this);
		mThread.start();
	}
	
	@Override
	public void run() {
		final Thread self = Thread.currentThread();
		try {
			
			InputStream stream = new URL(IMAGE_URL).openStream();
			byte[] bs = IOUtils.readStream(stream);
			if (null != bs && bs.length > 0) {
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				if (null != bitmap && !bitmap.isRecycled()) {
					
					// Checked here and again on the UI thread, because view may start a newer
					// thread between posting and running.
					if (self == mThread && null != mActivity && !mActivity.isFinishing()) {
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (self != mThread) {
									bitmap.recycle();
									return;
								}
								mBitmap = bitmap;
								mDialog = new AlertDialog.Builder(mActivity).create();
								
								// show() comes before setContentView because the dialog installs
								// its own layout when first shown, which would replace content set
								// earlier.
								mDialog.show();
								mDialog.setCanceledOnTouchOutside(false);
								mDialog.setCancelable(false);
								mDialog.getWindow().setGravity(Gravity.CENTER);
								mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								
								View view = LayoutInflater.from(mActivity).inflate(R.layout.view_program_notice, null);
								mDialog.getWindow().setContentView(view);
								
								ImageView imageView = (ImageView) view.findViewById(R.id.image);
								imageView.setImageBitmap(mBitmap);
								imageView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										Intent it = new Intent(mActivity, WebContentActivity.class);
										it.putExtra("extra_url", NOTICE_URL);
										mActivity.startActivity(it);
										
									}
								});
								
								view.findViewById(R.id.ic_action).setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										recycle();
									}
								});
								
							}
						});
					}else{
						bitmap.recycle();
					}
				}
			}
			
		} catch (Exception e) {}
	}
}
