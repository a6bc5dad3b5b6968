/*
 * Shows the rear camera preview on a SurfaceView and decodes single preview frames with ZXing
 * until a code is found. The surface callback opens the camera and starts preview and autofocus.
 * The autofocus callback and requestPreviewRunnable each register previewCallback for one frame,
 * and a frame without a code reposts the runnable after 100 ms, so scanning runs as a polling
 * loop. A decoded text is either handled as a profile link or shown in a dialog whose buttons
 * restart the loop. camera, hasCamera and the static preview size are shared between the surface
 * callbacks and the frame decoder.
 */
package com.quadavik.app.me.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.bellatro.android.util.LogUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;

public class ScanQRCodeActivity extends AbstractBaseActivity {
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;

	/**
	 * Created once in onCreate and reused for every frame, with its state cleared after each
	 * decode attempt.
	 */
	private MultiFormatReader reader;
	private boolean hasCamera;

	/**
	 * Filled in surfaceChanged from the camera's preview size and used to wrap each raw frame, so
	 * it must be set before the first frame arrives.
	 */
	static int previewWidth;
	static int previewHeight;

	/**
	 * Calls Camera.setDisplayOrientation through reflection, so a missing method or a failed call
	 * is only logged and the preview keeps its default orientation.
	 */
	protected void setCameraDisplayOrientation(Camera activity, int angle) {

		try {
			Method downPolymorphic = activity.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(activity, new Object[] { angle });
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * Arms the camera for one more frame; the null check makes a delayed post harmless once
	 * surfaceDestroyed has released the camera.
	 */
	final Runnable requestPreviewRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera != null) {
				camera.setOneShotPreviewCallback(previewCallback);
			}
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		// Returns true only when the text is a URL whose query starts with AppId=10 and the part
		// after the comma parses as a number. Other text, a URL with no query or a non-numeric id
		// throws or falls through to false, and the caller then shows the dialog.
		final boolean handleScanResult(String content) {
			// AppId=10,333333333

			try {
				URL url = new URL(content);
				String query = url.getQuery();

				if (query.startsWith("AppId=10")) {
					String qrUID = query.replace("AppId=10,", "").trim();
					// The encoded number is three times the user id, e.g. AppId=10,30 gives 30 / 3
					// = 10; integer division drops any remainder.
					long uid = Long.valueOf(qrUID) / 3;
					// Scanning one's own code opens the own-profile screen, and any other id is
					// passed as extra_uid; after either start the scan loop is not rescheduled.
					if (getCurrentUser().id == uid) {
						Intent intent = new Intent(getMainActivity(),
								MeProfileActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getMainActivity(),
								UserProfileActivity.class);
						intent.putExtra("extra_uid", uid);
						startActivity(intent);
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
				return false;
			}

			return true;
		}

		// Every button dismisses the dialog and posts requestPreviewRunnable, which is the only
		// way scanning resumes after a decoded text.
		final void showResultDialog(final String text) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getMainActivity());
			dialogBuilder.setMessage(text);

			final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mHandler.postDelayed(requestPreviewRunnable, 100);
				}
			};
			dialogBuilder.setNegativeButton(R.string.text_cancel,
					cancelListener);
			dialogBuilder.setPositiveButton(R.string.text_copy,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							if (clip != null) {
								clip.setText(text);
								Toast.makeText(getMainActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
							}
							
							mHandler.postDelayed(requestPreviewRunnable, 100);
						}
					});

			// The link button appears only for texts starting with http; a failed start is logged
			// and scanning still resumes.
			if (text.startsWith("http")) {
				dialogBuilder.setNeutralButton(
						R.string.text_open_site_link,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));  
									startActivity(intent);
								} catch (Exception e) {
									LogUtils.printStackTrace(e);
								}
								
								mHandler.postDelayed(requestPreviewRunnable, 100);
							}
						});
			}

			// Back presses and outside touches cannot close the dialog, since closing it without a
			// button would leave the scan loop stopped.
			dialogBuilder.setCancelable(false);
			Dialog resultDialog = dialogBuilder.show();
			resultDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Treats the frame's leading luminance plane as a grey image covering the full preview
			// size, unrotated.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth,
					previewHeight, 0, 0, previewWidth, previewHeight, false);

			Result result = null;
			if (source != null) {
				BinaryBitmap bitmap = new BinaryBitmap(
						new HybridBinarizer(source));

				try {
					result = reader.decode(bitmap);
				} catch (NotFoundException nfe) {
					// no barcode in picture.
				} finally {
					// Clears the reader's state after each attempt, successful or not.
					reader.reset();
				}
			}

			if (result != null) {
				String content = result.getText();

				// custom resolve the result.
				if (!handleScanResult(content)) {
					showResultDialog(content);
				}
			} else {
				// no result. Mostly, code cannot decode.
				if (result == null) {
					if (ScanQRCodeActivity.this.camera != null) {
						// Reschedules only while a camera is still held, so the loop ends after
						// surfaceDestroyed.
						mHandler.postDelayed(requestPreviewRunnable, 100);
					}
				}

			}
		}

	};

	/**
	 * The first frame is requested only after focusing finishes, whether or not focusing
	 * succeeded.
	 */
	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// use one-shot preview to decode.
			ScanQRCodeActivity.this.camera.setOneShotPreviewCallback(previewCallback);
		}
	};

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (hasCamera) {
				Camera.Parameters parameters = camera.getParameters();
				// The preview size is recorded here, before the first frame, so onPreviewFrame can
				// build its luminance source.
				previewWidth = parameters.getPreviewSize().width;
				previewHeight = parameters.getPreviewSize().height;

				parameters.setPictureFormat(ImageFormat.JPEG);

				parameters.set("orientation", "portrait");
				
				parameters.set("rotation", 90);

				// setDisplayOrientation exists from API level 8; on older levels only the
				// orientation and rotation parameters are set.
				if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
					setCameraDisplayOrientation(camera, 90);
				}
				
				camera.setParameters(parameters);
				camera.startPreview();
				camera.autoFocus(autoFocusCallback);
				Log.i("Camera", "surfaceChanged");
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when there is none, which leads to the dialog below.
			camera = Camera.open();
			hasCamera = (camera != null);
			if (hasCamera) {
				try {
					camera.setPreviewDisplay(holder);
					Log.i("Camera", "surfaceCreated");
				} catch (IOException exception) {
					// If the surface cannot be attached, the camera is released and hasCamera is
					// cleared, so surfaceChanged and surfaceDestroyed skip it.
					camera.release();
					camera = null;
					hasCamera = false;
				}
			} else {
				// Both buttons close the activity, as there is no camera to scan with.
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};

				AlertDialog.Builder dialog = new AlertDialog.Builder(getMainActivity());
				dialog.setTitle("您的手机上没有后置摄像头");
				dialog.setPositiveButton(R.string.text_ok, clickListener);
				dialog.setNegativeButton(R.string.text_cancel, clickListener);
				dialog.show();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (hasCamera) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				// Nulling the field stops requestPreviewRunnable and the no-result branch from
				// touching a released camera.
				camera = null;
				Log.i("Camera", "surfaceDestroyed");
			}
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_qrcode_scan);
		super.onCreate(savedInstanceState);

		if (reader == null) {
			reader = new MultiFormatReader();
		}

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		// Push buffers are required for camera preview surfaces on older Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		getNavigationBarHelper().titleLabel
				.setText(R.string.text_me_qrcode_scan_qrcode);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}
