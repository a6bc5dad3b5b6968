package com.quadavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.R;
import com.bellatro.android.exception.HttpStatusException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ProfileCompletionDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DialogButtonListeners {
	public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Unlike dismissListener, this fires the dialog's OnCancelListener.
	 */
	public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	String lastInput = null;

	/* 编辑名片 */
	public final View.OnClickListener editCardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContextActivity(), BusinessCardEditActivity.class);
			startSlideUp(intent);
		}
	};

	Activity activity;

	protected final Handler mainHandler;
	
	public final void switchContainer(ViewGroup vg, ViewGroup mainLayout, View view, boolean isCanContact) {
		// setMinimumHeight keeps the container's current height while the view moves, so it does
		// not collapse. The view moves in only when vg is empty and moves out only when vg has
		// children.
		if (isCanContact) {
			if (vg.getChildCount() == 0) {
				vg.setMinimumHeight(vg.getHeight());
				mainLayout.removeView(view);
				vg.addView(view);
			}
			if (view.getVisibility() != View.VISIBLE)
				view.setVisibility(View.VISIBLE);
		} else {
			if (vg.getChildCount() > 0) {
				vg.setMinimumHeight(vg.getHeight());
				vg.removeView(view);
				mainLayout.addView(view);
			}
		}
	}
	
	/**
     * 绑定email经自动完成
     * 
     * @param login
     */
    public final void setupEmailSuffixes(AutoCompleteTextView login) {
        try {
        	final String[] suffixes = activity.getResources().getStringArray(R.array.email_suffixes);
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                    R.layout.simple_dropdown_item_1line, suffixes);
            login.setAdapter(adapter);
            login.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                	
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final StringBuilder text = new StringBuilder(s.toString());
                    if (text.length() > 0) {
                    	final char lastChar = text.charAt(text.length() - 1);
                    	try {
	                        if (lastChar == '@') {
	                            adapter.clear();
	                            for (final String suffix : suffixes) {
	                                adapter.add(text + suffix.substring(1, suffix.length()));
	                            }
	                            adapter.notifyDataSetChanged();
	                        }
                    	} catch (Exception e) {
                    	}
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
    
    /**
     * 初始化手机/邮箱输入框及其验证按钮
     * 
     * @param etInputContact
     * @param button
     * @param isPhone
     * @param isEmail
     */
    public final void bindContactInput(final EditText etInputContact, final Button button, final boolean isPhone, final boolean isEmail) {
    	// If either view is null, nothing is bound.
    	if (etInputContact != null && button != null) {
    		// 填入手机号或邮箱
        	fillContactFromProfile(etInputContact, isPhone, isEmail);
        	
        	etInputContact.addTextChangedListener(new TextWatcher() {
		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String inputMessage = s.toString().trim();
					updateValidateButton(inputMessage, button);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

        	button.setOnClickListener(new ValidateCodeClickListener(this, etInputContact, button));
        	
        	updateValidateButton(etInputContact.getText().toString().trim(), button);
    	}
    }
	
	/**
     * 初始化手机/邮箱
     * 
     * @param etInputContact
     * @param isPhone
     * @param isEmail
     */
    public final void fillContactFromProfile(EditText etInputContact, boolean isPhone, boolean isEmail) {
    	// The first match wins in this order. loginName is used without any privacy check. When
    	// both isPhone and isEmail are true, only the phone branch runs.
    	if (isPhone) {
    		if (WordUtils.isMobile(getCurrentUser().loginName)) {
    			etInputContact.setText(getCurrentUser().loginName);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && WordUtils.isMobile(getCurrentUser().mobilePhone)
    				&& ((getCurrentUser().privacyFlags >> 3) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().mobilePhone);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone1st) && WordUtils.isMobile(getCurrentUser().otherPhone1st)
    				&& ((getCurrentUser().privacyFlags >> 4) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone1st);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone2nd) && WordUtils.isMobile(getCurrentUser().otherPhone2nd)
    				&& ((getCurrentUser().privacyFlags >> 5) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone2nd);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().otherPhone3rd) && WordUtils.isMobile(getCurrentUser().otherPhone3rd)
    				&& ((getCurrentUser().privacyFlags >> 6) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().otherPhone3rd);
    		}
    	} else if (isEmail) {
    		if (WordUtils.isEmail(getCurrentUser().loginName)) {
    			etInputContact.setText(getCurrentUser().loginName);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().emailAddress) && WordUtils.isEmail(getCurrentUser().emailAddress)
    				&& ((getCurrentUser().privacyFlags >> 0) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().emailAddress);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().email2nd) && WordUtils.isEmail(getCurrentUser().email2nd)
    				&& ((getCurrentUser().privacyFlags >> 1) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().email2nd);
    		} else if (StringUtils.isNotEmpty(getCurrentUser().email3rd) && WordUtils.isEmail(getCurrentUser().email3rd)
    				&& ((getCurrentUser().privacyFlags >> 2) % 2) == 1) {
    			etInputContact.setText(getCurrentUser().email3rd);
    		}
    	}
    }
	
	/**
     * 处理异常
     * 
     * @param e
     */
    public final synchronized void handleError(final Exception e) {
    	// Loading is hidden even when e is null.
    	hideLoading();

        if (e != null) {
        	LogUtils.printStackTrace(e);
        	if (e instanceof HttpStatusException || e instanceof FileNotFoundException) {
        		// HTTP错误
        		final int statusCode = e instanceof HttpStatusException ? ((HttpStatusException) e).getStatusCode() : -1;
        		// Only a FileNotFoundException, which gets status -1, shows a toast. An
        		// HttpStatusException or JSONException is logged only. The toast is posted because
        		// this can run on a callback thread.
        		if (statusCode == -1) {
        			mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContextActivity(), new StringBuilder(getContextActivity().getString(R.string.error_message_http)).append("").toString(), Toast.LENGTH_SHORT).show();
						}
					});
        		}
            } else if (e instanceof JSONException) {
            	
            } 
        }
    }
    
    /**
     * 设置状态
     * 
     * @param resId
     */
    public final synchronized void setStatusFromResId(int resId) {
    	String status = getContextActivity().getString(resId);
    	showProgress(status);
    }
	
	public final ApiClient getDataManager() {
		// The singleton is built from the application context, so it does not hold this activity.
		return ApiClient.getInstance(getContextActivity().getApplicationContext());
    }
	
	/**
     * 获取用户微博信息
     */
    public final void fetchWeiboInfo(final Runnable callback) {
    	// Fetches only with a valid Weibo session and when industry or photo is still empty.
    	if (WeiboConnect.isSessionValid(getContextActivity(), getCurrentUser().uid) && (!StringUtils.isNotEmpty(getCurrentUser().industry)
    			|| !StringUtils.isNotEmpty(getCurrentUser().photoUrl))) {
            WeiboConnect.getMyWeiboInfo(getContextActivity(), new WeiboAuthListener(this, callback));
        }
    }
    
    /**
     * 分享到微博
     * 
     * @param content
     * @param url
     */
    public final void shareToWeibo(String content, String url) {
    	shareToWeiboWithConfirm(true, content, url);
    }
    
    public final synchronized void showTips(JSONObject jsonResult) throws JSONException {
    	final String tips = JSONUtils.getString(jsonResult, "Tips", "").trim();
        if (StringUtils.isNotEmpty(tips)) {
        	mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					// The dialog is skipped if the activity is gone or finishing by the time the
					// post runs.
					if (getContextActivity() != null && !getContextActivity().isFinishing()) {
		        		AlertDialog.Builder builder = new AlertDialog.Builder(getContextActivity());
	 	    			builder.setMessage(tips);
	 	    			// Tips containing both "开通" and "会员" get a button that opens VIP info
	 	    			// instead of a plain OK.
	 	    			if (StringUtils.isNotEmpty(tips) && tips.contains("开通") && tips.contains("会员")) {
			        		builder.setPositiveButton(R.string.text_open_vip_member_now, new DialogInterface.OnClickListener() {
			        			
			        			@Override
			        			public void onClick(DialogInterface dialog, int which) {
			        				openVipInfo();
			        			}
			        		});

			        		builder.setNegativeButton(R.string.text_cancel, dismissListener);
	 	    			} else {
	 	    				builder.setPositiveButton(R.string.text_ok, dismissListener);
	 	    			}
		        		
		        		// The user must press a button; back and outside touches do not close it.
		        		builder.setCancelable(false);
		        		AlertDialog alert = builder.show();
		        		alert.setCanceledOnTouchOutside(false);
                	}
				}
			});
        }
    }
    
    /**
	 * 绑定LinkedIn帐号
	 * 
	 * @param isBindedAccout
	 */
	public final void bindLinkedInAccount(final boolean isBindedAccout) {
		// The pending flag is cleared before the request, so it stays cleared even if the request
		// fails.
		getCurrentUser().linkedInPending = false;
		
		final UserProfile user = getCurrentUser();
		
		LinkedInConnect.getInstance().getPersonInfo(getContextActivity(), LinkedInConnect.getInstance().mAccessToken, new DelegatingCallback() {
			
			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				parseResult((JSONObject) result, loadState);
			}
			
			@Override
			public void onError(Exception e) {
				
			}
			
			void parseResult(JSONObject jsonResult, LoadState loadState) throws Exception {
				final String id = JSONUtils.getString(jsonResult, "id", "");
				final String industry = JSONUtils.getString(jsonResult, "industry", "");
				final String emailAddress = JSONUtils.getString(jsonResult, "emailAddress", "");
				final String pictureUrl = JSONUtils.getString(jsonResult, "pictureUrl", "");
				final JSONObject dateOfBirthJson = JSONUtils.getJSONObject(jsonResult, "dateOfBirth", JSONUtils.EMPTY_JSONOBJECT);
				final JSONObject educationsJson = JSONUtils.getJSONObject(jsonResult, "educations", JSONUtils.EMPTY_JSONOBJECT);
				final JSONArray educationJsonArray = JSONUtils.getJSONArray(educationsJson, "values", JSONUtils.EMPTY_JSONARRAY);
				
				// If the LinkedIn id already matches the bound one, the screen closes with
				// RESULT_OK and nothing is merged.
				if (getCurrentUser().linkedInId.equals(id)) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					// Profile fields are only filled where they are empty, or where the birth
					// fields are 0 or below. Existing data is never overwritten.
					if (StringUtils.isEmpty(user.industry)) {
						user.industry = industry;
					}
					if (JSONUtils.isNotEmpty(dateOfBirthJson)) {
						final int birthDay = JSONUtils.getInt(dateOfBirthJson, "day", 0);
						final int birthMonth = JSONUtils.getInt(dateOfBirthJson, "month", 0);
						final int birthYear = JSONUtils.getInt(dateOfBirthJson, "year", 0);
						if (user.birthDay <= 0) {
							user.birthDay = birthDay;
						}
						if (user.birthMonth <= 0) {
							user.birthMonth = birthMonth;
						}
						if (user.birthYear <= 0) {
							user.birthYear = birthYear;
						}
					}
					if (StringUtils.isNotEmpty(emailAddress)) {
						if (StringUtils.isEmpty(user.email)) {
							user.email = emailAddress;
						}
					}
					getDataManager().updateUserProfile(false, null);
					
					if (educationJsonArray.length() > 0) {
						// 设置教育信息
						JSONArray feJsonArray = new JSONArray();
						for (int i = 0; i < educationJsonArray.length(); i++) {
							JSONObject eeJsonObject = educationJsonArray.getJSONObject(i);
							try {
								final String schoolName = JSONUtils.getString(eeJsonObject, "schoolName", "");
								final String degree = JSONUtils.getString(eeJsonObject, "degree", "");
								final String startDate = JSONUtils.getString(eeJsonObject, "startDate", "");
								final String endDate = JSONUtils.getString(eeJsonObject, "endDate", "");
								// An education entry is sent only if all four fields are non-empty
								// and the school is not already listed.
								if (!hasSchool(schoolName) && StringUtils.isNotEmpty(schoolName)
										&& StringUtils.isNotEmpty(degree) && StringUtils.isNotEmpty(startDate)
										&& StringUtils.isNotEmpty(endDate)) {
									JSONObject fJsonObject = new JSONObject();
									fJsonObject.put("id", 0);
									fJsonObject.put("schoolName", schoolName);
									fJsonObject.put("degree", degree);
									fJsonObject.put("startYear", StringUtils.isNotEmpty(startDate) ? startDate : 0);
									fJsonObject.put("endYear", StringUtils.isNotEmpty(endDate) ? endDate : 0);
									feJsonArray.put(fJsonObject);
								}
							} catch (JSONException e) {
								LogUtils.printStackTrace(e);
							}
						}
						
						if (JSONUtils.isNotEmpty(feJsonArray)) {
							getDataManager().updateEducation(feJsonArray, JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, null);
						}
					}
					// 保存照片
					if (StringUtils.isNotEmpty(pictureUrl) && StringUtils.isEmpty(user.photoUrl)) {
						// The picture is downloaded on the callback's thread, and only when the
						// user has no photo yet.
						byte[] imageBytes = IOUtils.getByteArrayData(pictureUrl);
						if (imageBytes != null && imageBytes.length > 0) {
							getDataManager().uploadUserImage(imageBytes, null);
						}
					}
					
					if (isBindedAccout) {
						// 绑定LinkedIn帐号
						getDataManager().bindLinkedIn(id, new DelegatingCallback() {
							int backResult = -1;
							
							@Override
							public void onFinish(Object result, LoadState loadState) throws Exception {
								parseResult((JSONObject) result, loadState);
							}
							
							@Override
							public void onError(Exception e) {
								handleError(e);
							}
							
							void parseResult(JSONObject jsonResult, LoadState loadState) throws Exception {
								final JSONObject resultJson = JSONUtils.getJSONObject(jsonResult, "Result", JSONUtils.EMPTY_JSONOBJECT);
								// back defaults to -1 when missing. A value of 1 means bound, -2
								// means the account is bound elsewhere, and anything else means
								// failure.
								backResult = JSONUtils.getInt(resultJson, "back", backResult);
								
								if (backResult == 1) {
									// linkedInId is set on the callback thread before the UI
									// runnable is posted.
									getCurrentUser().linkedInId = id;
								}
								
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
							    		
							    		if (backResult == 1) {
							    			Toast.makeText(getContextActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
							    		} else {
							    			Toast.makeText(getContextActivity(), backResult == -2 ? R.string.error_linkedin_account_is_binded : R.string.text_bind_failure, Toast.LENGTH_SHORT).show();
							    		}
										// The activity finishes with RESULT_OK whatever the bind
										// result.
										activity.setResult(Activity.RESULT_OK);
										activity.finish();
									}
								});
							}
						});
					}
				}
			}
		});
	}
    
    /**
     * Shares to Sina Weibo, optionally after a dialog box asking the user
     * whether to share the application.
     */
    public final void shareToWeiboWithConfirm(boolean needConfirm, final String content, final String url) {
    	if (needConfirm) {
	    	// Cancel calls cancel(), which fires any OnCancelListener. Outside touches do not
	    	// close the dialog.
	    	final AlertDialog msgAlert = new AlertDialog.Builder(getContextActivity())
					.setMessage(R.string.text_share_this_app)
					.setNegativeButton(R.string.text_cancel, cancelListener)
					.setPositiveButton(R.string.text_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ShareHelper.shareUrl(DialogButtonListeners.this, content, url, getCurrentUser().uid, "sinaweibo",
											new ShareHelper.ShareCallback() {
												@Override
												public void geted(String resultString) {
													// 调用分享到新浪微博
												    sendWeiboShare(resultString);
												}
											}, mainHandler);
								}
							}).show();
			msgAlert.setCanceledOnTouchOutside(false);
    	} else {
    		ShareHelper.shareUrl(DialogButtonListeners.this, content, url, getCurrentUser().uid, "sinaweibo",
    				new ShareHelper.ShareCallback() {
						@Override
						public void geted(String resultString) {
							// 调用分享到新浪微博
						    sendWeiboShare(resultString);
						}
					}, mainHandler);
    	}
    }

	/**
	 * 是否用户曾经用过的帐号
	 * 
	 * @param input
	 * @return
	 */
	public final boolean isKnownAccount(String input) {
		// input must be non-null. It counts as known if it equals loginName or the last entered
		// value, or if it equals a contact whose privacy bit is set, using the same bit mapping as
		// fillContactFromProfile.
		boolean isKnowAccount = input.equals(getCurrentUser().loginName) || input.equals(lastInput);
		if (!isKnowAccount) {
			if ((input.equals(getCurrentUser().mobilePhone) && ((getCurrentUser().privacyFlags >> 3) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone1st) && ((getCurrentUser().privacyFlags >> 4) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone2nd) && ((getCurrentUser().privacyFlags >> 5) % 2) == 1)
					|| (input.equals(getCurrentUser().otherPhone3rd) && ((getCurrentUser().privacyFlags >> 6) % 2) == 1)) {
				isKnowAccount = true;
			}
		}
		
		if (!isKnowAccount) {
			isKnowAccount = (input.equals(getCurrentUser().emailAddress) && ((getCurrentUser().privacyFlags >> 0) % 2) == 1)
					|| (input.equals(getCurrentUser().email2nd) && ((getCurrentUser().privacyFlags >> 1) % 2) == 1)
					|| (input.equals(getCurrentUser().email3rd) && ((getCurrentUser().privacyFlags >> 2) % 2) == 1);
		}
		return isKnowAccount;
	}
	
	/**
	 * 显示对话框提示老用户完善个人信息
	 * 
	 * @param title
	 * @param okListener
	 * @param cancelListener
	 * @return
	 */
	public final boolean showDelayedDialog(final String title, final DialogInterface.OnClickListener okListener, final DialogInterface.OnClickListener cancelListener) {
		// Completion is needed when both department and job are empty, or when company or company
		// address is empty.
		final boolean needProfileCompletion = (StringUtils.isEmpty(getCurrentUser().department) && StringUtils.isEmpty(getCurrentUser().job))
				|| StringUtils.isEmpty(getCurrentUser().company)
				|| StringUtils.isEmpty(getCurrentUser().companyAddress);
		if (needProfileCompletion) {
			// The method returns at once. The dialog appears 250 ms later on the main handler, and
			// the return value tells the caller whether it will come.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 老用户要完善个人信息
					new ProfileCompletionDialog(getContextActivity(), title).show2().setOkListener(okListener).setCancelListener(cancelListener);
				}
			}, 250);
		}
		return needProfileCompletion;
	}
	
	/**
	 * 加载并缩放图片
	 * 
	 * @param imageUri
	 * @return
	 */
	public final byte[] loadScaledImageBytes(Uri imageUri, boolean isSaveOriginalBitmap) throws FileNotFoundException, IOException {
		// Returns null when the URI is null or no bitmap could be decoded.
		Bitmap originalBitmap = null, scaledBitmap = null;
		byte[] imageBytes = null;
		if (imageUri != null) {
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// This pass fills only outHeight and outWidth and returns no bitmap. Each decode
				// opens a new stream because the earlier one has been read.
				BitmapFactory.decodeStream(getContextActivity().getContentResolver().openInputStream(imageUri), null, o);
		
				int maxLen = Math.max(o.outHeight, o.outWidth);
				
				// The new size we want to scale to
				o.inJustDecodeBounds = false;
				// The sample size is the longest side divided by 1280, truncated. For a 4000 px
				// side that gives 3, or 6 and 12 on the retries. A result below 1, as for any
				// image up to 2559 px, decodes at full size.
				o.inSampleSize = (int) (maxLen / 1280f);
				try {
					originalBitmap = BitmapFactory.decodeStream(getContextActivity().getContentResolver().openInputStream(imageUri), null, o);
				} catch (OutOfMemoryError e) {
					try {
						// If there is no enough memory
						o.inSampleSize = (int) (maxLen / 640f);
						originalBitmap = BitmapFactory.decodeStream(getContextActivity().getContentResolver().openInputStream(imageUri), null, o);
					} catch (OutOfMemoryError e1) {
						// If there is no enough memory
						o.inSampleSize = (int) (maxLen / 320f);
						originalBitmap = BitmapFactory.decodeStream(getContextActivity().getContentResolver().openInputStream(imageUri), null, o);
					}
				}
				
				if (originalBitmap == null) {
					return imageBytes;
				}
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int width = originalBitmap.getWidth();
				int height = originalBitmap.getHeight();
	            
				// set the new scale
				float scale = 1;
				
				// calculate the scale
				int maxSize = Math.max(width, height);
				// A decoded side over 1280 is scaled to fit. For example, 2000x1500 gives a scale
				// of 0.64 and a 1280x960 result. Square images keep a scale of 1.
				if (maxSize > 1280) {
					if (width > height) {
						scale = 1280f / width;
					} else if (width < height) {
						scale = 1280f / height;
					}
				}
				// Matrix for scaling. And rotate the bitmap if needed
				Matrix matrix = new Matrix();

				if (height > width && isSaveOriginalBitmap) {
					 // + 90 : Rotating clockwise, -90:Rotating conter clockwise
		        	matrix.postRotate(-90);
				}
				
				// set Matrix scale
				matrix.postScale(scale, scale);
				
				// rebuild bitmap
				scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) (width * scale), (int) (height * scale), false);
				
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				imageBytes = bos.toByteArray();
	            
				try {
					// This overwrites the file at the URI's path with the compressed JPEG, so it
					// only applies to URIs that name a file.
					if (isSaveOriginalBitmap) {
						FileOutputStream fos = new FileOutputStream(new File(imageUri.getPath()), false);
						fos.write(imageBytes);
						fos.close();
					}
					bos.close();
				} catch (IOException e) {
					LogUtils.printStackTrace(e);
				}
			} catch (Error e) {
				e.printStackTrace();
			} finally {
				if (originalBitmap != null) {
					if (!originalBitmap.isRecycled()) {
						originalBitmap.recycle();
					}
				}
				if (scaledBitmap != null) {
					if (!scaledBitmap.isRecycled()) {
						scaledBitmap.recycle();
					}
				}
			}
		}
		return imageBytes;
	}
}
