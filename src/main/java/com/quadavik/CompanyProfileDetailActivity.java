/*
 * Shows one company's profile and lets a member of that company edit it. onCreate reads the
 * company id from the intent and blanks the views. It sets `editable` when the current user
 * belongs to that company, and `loadData` then fetches the profile followed by the member list.
 * Each response stores its data in shared fields (`companyProfile`, `memberCount`, the five
 * per-slot member fields) and posts `refreshRunnable`, which redraws the whole screen from those
 * fields. In edit mode the pickers and `onActivityResult` write straight into `companyProfile`,
 * and the logo chain camera/gallery → crop → `loadBitmapFromIntent` fills `logoBytes`. Save
 * validates the input, uploads the logo when there is one, and then always saves the profile; the
 * exit button leaves the company.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.image.CacheFileNames;
import com.bellatro.client.android.pojos.CompanyProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司资料界面，可查看或编辑公司信息
 */
public class CompanyProfileDetailActivity extends AbstractBaseActivity {

    /**
     * The company logo. It is clickable, opening `photoPickListener`, only in edit mode, and a
     * cropped image replaces it locally before anything is uploaded.
     */
    private ImageView companyIcon;
    /**
     * Header name. Besides each refresh, it is copied from `companyNameInput` whenever that
     * input's focus changes and in `onResume`, so it follows unsaved edits.
     */
    private TextView companyNameText;
    private ImageView editIcon;
    /**
     * Always written as the `text_company_industry_pre` string followed by the industry's display
     * name, both on refresh and after the industry picker returns.
     */
    private TextView industryText;

    /**
     * Input widgets are enabled only when `editable`. The save listener reads the texts back from
     * the edit boxes, while industry, size and nature live in `companyProfile` and the buttons
     * only show them.
     */
    private EditText companyNameInput;
    private Button industryButton;
    private EditText profileInput;
    private Button companySizeButton;
    private Button natureButton;
    private EditText placeInput;
    private EditText phoneInput;
    private EditText homepageInput;

    /**
     * Row wrappers for each field. In read-only mode the name and industry rows are hidden and the
     * others are shown only when their value is non-empty; in edit mode all are shown.
     */
    private ViewGroup nameLayout;
    private ViewGroup industryLayout;
    private ViewGroup profileLayout;
    private ViewGroup sizeLayout;
    private ViewGroup natureLayout;
    private ViewGroup placeLayout;
    private ViewGroup phoneLayout;
    private ViewGroup homepageLayout;
    /**
     * Call and open-link actions. They carry the phone number and homepage in view tags for the
     * helper's listeners and are visible only in read-only mode.
     */
    private ImageView telButton;
    private ImageView linkButton;

    /**
     * `memberCountText` shows only when `memberCount > 0`. `memberCountLoadTips` shows while
     * members are expected but slot 0 has not yet been filled.
     */
    private TextView memberCountText;
    private TextView memberCountLoadTips;
    private ViewGroup memberLayout;
    private ViewGroup iconsLayout;

    /**
     * Five fixed avatar slots. Slot N shows entry N of the members response, with a matching VIP
     * badge and wrapper layout below.
     */
    private ImageView userIcon0;
    private ImageView userIcon1;
    private ImageView userIcon2;
    private ImageView userIcon3;
    private ImageView userIcon4;

    private ImageView vipIcon0;
    private ImageView vipIcon1;
    private ImageView vipIcon2;
    private ImageView vipIcon3;
    private ImageView vipIcon4;

    private ViewGroup userIcon0Layout;
    private ViewGroup userIcon1Layout;
    private ViewGroup userIcon2Layout;
    private ViewGroup userIcon3Layout;
    private ViewGroup userIcon4Layout;

    private Button exitButton;

    /**
     * Starts as the intent extra and is replaced by the profile's own id when the server returns
     * one other than -1. It is the key for the logo cache path, logo upload, member list and
     * member-list screen.
     */
    private int companyId;

    /**
     * Null until the first profile response arrives. Save returns early while it is null. The
     * size, nature and industry pickers are attached only in `refreshRunnable`, which runs after
     * it is set.
     */
    private CompanyProfile companyProfile;

    /**
     * Computed in onCreate to set up the navigation bar and recomputed after loading. Only the
     * second value affects the field views, because the navigation bar is configured once.
     */
    private boolean editable = false;

    /**
     * Per-slot member data: a `userIdN` of -1 means the slot is empty and its layout is hidden.
     * Only `vAuthN == 1` shows the VIP badge, so the differing initial values 0 and -1 both mean
     * no badge.
     */
    private String avatarUrl0;
    private String avatarUrl1;
    private String avatarUrl2;
    private String avatarUrl3;
    private String avatarUrl4;
    private long userId0 = -1;
    private long userId1 = -1;
    private long userId2 = -1;
    private long userId3 = -1;
    private long userId4 = -1;
    private int vAuth0 = 0;
    private int vAuth1 = -1;
    private int vAuth2 = -1;
    private int vAuth3 = -1;
    private int vAuth4 = -1;

    /**
     * The profile response's `memberCount`, or 0 when it is absent; it drives the count label, the
     * loading tip and the member page size.
     */
    private int memberCount;

    /**
     * JPEG bytes of the last cropped logo, or null when no new logo has been chosen. A non-null
     * value makes save upload the logo before saving the profile.
     */
    private byte[] logoBytes;

    private final View.OnClickListener memberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guards against an id that never became positive; onCreate finishes for such ids, so
            // this normally always passes.
            if (companyId > 0) {
                Intent intent = new Intent(getMainActivity(), CompanyMemberListActivity.class);
                intent.putExtra("extra_companyId", companyId);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener undoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaves the screen only after confirmation, discarding unsaved edits; `setResult` is
            // not called on this path, unlike a successful save.
            new AlertDialog.Builder(getMainActivity())
                    .setMessage(R.string.confrim_undo_save_current_edit)
                    .setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {

        // Built in onClick but read by `saveProfile`, which may run later from the logo upload
        // callback, so it is kept on the listener instead of being a local variable.
        JSONObject requestBody;

        @Override
        public void onClick(View v) {
            try {
                // Nothing has loaded yet, so there is no id or industry to send.
                if (companyProfile == null) {
                    return;
                }

                // Trimmed texts are written into the model before validation, so a rejected save
                // still leaves `companyProfile` holding what the user typed.
                companyProfile.title = companyNameInput.getText().toString().trim();
                companyProfile.profile = profileInput.getText().toString().trim();
                companyProfile.companyPlace = placeInput.getText().toString().trim();
                companyProfile.phoneNumber = phoneInput.getText().toString().trim();
                companyProfile.homepage = homepageInput.getText().toString().trim();

                // Checks run in this order: empty name, then empty industry, then
                // `companyNameHasThreeNumber` on the name. Only the first failing check shows a
                // dialog and nothing is sent.
                if (StringUtils.isEmpty(companyProfile.title)) {
                    new AlertDialog.Builder(getMainActivity())
                            .setMessage(getString(R.string.text_input_n_can_not_be_empty, getString(R.string.text_company_name)))
                            .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
                            .show();
                } else if (StringUtils.isEmpty(companyProfile.industry)) {
                    new AlertDialog.Builder(getMainActivity())
                            .setMessage(getString(R.string.text_input_n_can_not_be_empty, getString(R.string.text_company_industry)))
                            .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
                            .show();
                } else if (WordUtils.companyNameHasThreeNumber(companyProfile.title)) {
                    new AlertDialog.Builder(getMainActivity())
                            .setMessage(R.string.error_company_input_validate_please_try_again)
                            .setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
                            .show();
                } else {
                    // Industry, size and nature come from `companyProfile` as set by the pickers,
                    // while the other values are the trimmed texts read above. The id comes from
                    // the loaded profile, not from `companyId`.
                    requestBody = new JSONObject();
                    requestBody.put("id", companyProfile.id);
                    requestBody.put("title", companyProfile.title);
                    requestBody.put("industry", companyProfile.industry);
                    requestBody.put("companySize", companyProfile.companySize);
                    requestBody.put("companyPlace", companyProfile.companyPlace);
                    requestBody.put("profile", companyProfile.profile);
                    requestBody.put("homepage", companyProfile.homepage);
                    requestBody.put("phoneNumber", companyProfile.phoneNumber);
                    requestBody.put("nature", companyProfile.nature);
                    // The saving status is cleared by `hideLoading` in `saveProfile`'s result
                    // handler.
                    getActivityHelper().setStatusFromResId(R.string.text_saving);
                    // With a new logo, `uploadLogo` runs first and its callback calls
                    // `saveProfile`. In both branches the profile save request is therefore sent
                    // exactly once per accepted click.
                    if (logoBytes != null) {
                        uploadLogo();
                    } else {
                        saveProfile();
                    }
                }
            } catch (Exception e) {
                // Failures here, such as a JSONException from `put`, are only logged; the user
                // sees no dialog.
                LogUtils.printStackTrace(e);
            }
        }

        // Sends `requestBody`. The result's `Result.messageCode` of 2 is the only value handled as
        // success; anything else, including a missing code, goes to the error branch.
        void saveProfile() {
            getAppService().updateCompanyProfile(requestBody, new DelegatingCallback() {
                // Stays -1 when the response has no `messageCode`, which lands in the error
                // branch.
                int messageCode = -1;

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    onResult((JSONObject) result, loadState);
                }

                public void onResult(JSONObject result, LoadState loadState) throws Exception {
                    final JSONObject resultObject = JSONUtils.getJSONObject(result, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    this.messageCode = JSONUtils.getInt(resultObject,
                            "messageCode", this.messageCode);

                    // Runs before branching so the saving status is cleared for both success and
                    // failure.
                    getActivityHelper().hideLoading();

                    if (this.messageCode == 2) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Keeps the cached current user's company name in step with the
                                // saved title. The success path ends the screen with RESULT_OK so
                                // the caller can tell a save happened.
                                getCurrentUser().companyName = companyProfile.title;
                                Toast.makeText(getMainActivity(),
                                        R.string.text_save_successfully, Toast.LENGTH_SHORT)
                                        .show();

                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The message is looked up from the code. When the lookup yields
                                // an empty string, or the screen is already finishing, no dialog
                                // is shown.
                                final String errorMessage = ErrorCode.getMessage(messageCode);
                                if (!isFinishing() && StringUtils.isNotEmpty(errorMessage)) {
                                    new AlertDialog.Builder(getMainActivity())
                                            .setMessage(errorMessage)
                                            .setPositiveButton(R.string.text_ok,
                                                    DialogButtonListeners.dismissListener)
                                            .show();
                                }
                            }
                        });
                    }
                }
            });
        }

        void uploadLogo() {
            // Uploads the JPEG bytes held in `logoBytes` for `companyId`. The callback always
            // continues with `saveProfile`, whatever the upload result.
            getAppService().uploadCompanyLogo(companyId, logoBytes, new DelegatingCallback() {

                int messageCode = -1;

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    onResult((JSONObject) result, loadState);
                }

                public void onResult(JSONObject result, LoadState loadState) throws Exception {
                    final JSONObject resultObject = JSONUtils.getJSONObject(result, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    // Defaults to -1 when absent, so a response without a code is treated as a
                    // failed upload.
                    this.messageCode = JSONUtils.getInt(resultObject,
                            "messageCode", -1);

                    // The icon update is posted to the UI thread, while `saveProfile` is called
                    // directly on the callback's thread. The profile request therefore does not
                    // wait for the icon update.
                    runOnUiThread(updateIconRunnable);

                    // 无论图标是否上传成功，都继续保存公司资料
                    saveProfile();
                }

                // Reads `messageCode` from the enclosing callback. That field is assigned before
                // this runnable is posted, so the post sees the upload result.
                Runnable updateIconRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // On success the new bytes are written to the logo's cache path and
                            // the loader's cache is cleared before redisplay, so the logo is read
                            // from the updated cached file.
                            if (messageCode == 2) {
                                final String logoPath = CacheFileNames.companyIconPath(companyId);
                                getAppService().putCache(logoPath, logoBytes);
                                mCompanyLogoImageLoader.clearCache();
                                mCompanyLogoImageLoader.displayLogo(companyIcon, R.drawable.gsqz_com_prologo, companyId);

                            } else {
                                // 显示错误
                                String errorMessage = ErrorCode.getMessage(messageCode);
                                // Falls back to a generic icon-failure text when the code has no
                                // known message. A failure only shows a toast and does not stop
                                // the profile save.
                                if (StringUtils.isEmpty(errorMessage)) {
                                    errorMessage = getString(R.string.text_update_company_icon_failure);
                                }
                                Toast.makeText(getMainActivity(), errorMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
            });
        }
    };

    private final View.OnClickListener sizePickListener = new View.OnClickListener() {

        // Loaded from resources on the first click and reused afterwards. The chosen display
        // string itself becomes `companySize` and is sent on save.
        String[] items;

        @Override
        public void onClick(View v) {
            if (items == null) {
                items = getResources().getStringArray(R.array.company_profile_size);
            }
            new AlertDialog.Builder(getMainActivity()).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    companyProfile.companySize = items[which];
                    companySizeButton.setText(companyProfile.companySize);
                }
            }).show();
        }
    };
    private final View.OnClickListener naturePickListener = new View.OnClickListener() {

        // Same lazy loading as the size picker. The selected string is stored verbatim as
        // `nature`.
        String[] items;

        @Override
        public void onClick(View v) {
            if (items == null) {
                items = getResources().getStringArray(R.array.company_profile_nature);
            }
            new AlertDialog.Builder(getMainActivity()).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    companyProfile.nature = items[which];
                    natureButton.setText(companyProfile.nature);
                }
            }).show();
        }
    };

    /**
     * Static, so shared by every instance of this activity. `takePhoto` and `startCrop` each
     * overwrite them, and `loadBitmapFromIntent` reads `tempPhotoUri` to find the crop output.
     */
    static private android.net.Uri tempPhotoUri;
    static private java.io.File tempPhotoFile;

    /**
     * 点击公司图标的事件监听者，选择拍照或从图库选择图片
     * 
     */
    final View.OnClickListener photoPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(getMainActivity()).setItems(R.array.take_picture_choose,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Indices follow the order of the `take_picture_choose` array: 0
                            // starts the camera and 1 the gallery. Any other index does nothing.
                            switch (which) {
                                case 0: {
                                    // 拍 照
                                    takePhoto();
                                    break;
                                }
                                case 1: {
                                    // 选择图片
                                    pickPhoto();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }).show();
        }

        /**
         * 从相机中选择图片
         */
        void takePhoto() {
            // The millisecond timestamp gives each capture a new file in the app's cache
            // directory. The camera receives the URI from `CameraFileProvider.outputUri` for this
            // file, while `tempPhotoUri` keeps the plain file URI.
            tempPhotoFile = new java.io.File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis()
                    + ".jpg");
            tempPhotoUri = android.net.Uri.fromFile(tempPhotoFile);

            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(tempPhotoFile));
            intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Result code 202 is handled in onActivityResult, which checks that this file exists
            // before cropping it.
            startActivityForResult(intent, 202);
        }

        /**
         * 从图库中选择图片
         */
        void pickPhoto() {
            // 选择图片
            Intent intent = new Intent(Intent.ACTION_PICK);
            getActivityHelper();
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Result code 204 returns the picked image's URI in the intent data, which goes
            // straight to cropping.
            startActivityForResult(intent, 204);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 212) {
            if (resultCode == RESULT_OK) {
                // An unknown or missing industry code yields null, leaving the previous industry
                // and its texts unchanged.
                final IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
                if (iuCode != null) {
                    // Stores the code, not the display name, because save sends `industry` and
                    // refresh maps it back to a name.
                    companyProfile.industry = iuCode.iuCode;
                    industryText.setText(getString(R.string.text_company_industry_pre)
                            + iuCode.name);
                    industryButton.setText(iuCode.name);
                }
            }
        } else if (requestCode == 202) {
            // 拍照
            if (resultCode == RESULT_OK && tempPhotoFile != null) {
                // A camera can report RESULT_OK without writing the file, so the file's existence
                // decides between cropping and an error toast.
                if (tempPhotoFile.exists()) {
                    startCrop(CameraFileProvider.outputUri(tempPhotoFile));
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 204) {
            // 图库选择图片
            if (resultCode == RESULT_OK) {
                Uri originalUri = data.getData();
                startCrop(originalUri);
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                loadBitmapFromIntent(data);
            }
        }
    }

    /**
     * Builds `logoBytes` from the crop result. It prefers a bitmap returned inline under "data"
     * (the return-data path) and otherwise reads the file `startCrop` named in `tempPhotoUri`.
     */
    private void loadBitmapFromIntent(Intent data) {
        // 获取裁剪后的图片数据
        Bitmap bitmap = null;
        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
        if (data != null) {
            final Bundle dataBundle = data.getExtras();
            if (dataBundle != null) {
                bitmap = (Bitmap) dataBundle.getParcelable("data");
            }
        }

        if (bitmap == null) {
            try {
                // Reads the crop output file. Any exception is logged and an OutOfMemoryError is
                // swallowed; either way the bitmap stays null and the "no crop photo." toast
                // follows.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempPhotoUri);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            } catch (OutOfMemoryError error) {
                // ignore this
            }
        }

        if (bitmap != null) {
            // Compressed as JPEG at quality 90. The bytes are only held here; they reach the
            // server when Save is pressed, through `uploadLogo`.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytesOutput);
            logoBytes = bytesOutput.toByteArray();
            companyIcon.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动系统裁剪面板
     * 
     * @param originalUri
     */
    public void startCrop(Uri originalUri) {
        // Asks the system crop screen for a square 1:1 crop scaled to 600×600 pixels in JPEG
        // format. The result returns with request code 203.
        Intent intent = new Intent("com.android.camera.action.CROP");

        // 图片 URI 和图片类型
        getActivityHelper();
        intent.setDataAndType(originalUri, "image/*");
        // 开启剪切
        intent.putExtra("crop", "true");
        // X 方向上的比例
        intent.putExtra("aspectX", 1);
        // Y方向上的比例
        intent.putExtra("aspectY", 1);
        // 返回数据的宽和高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Only Samsung devices on the HONEYCOMB_MR2 API level get the crop back inline as intent
        // data. All others have the crop written to a fresh temp file.
        if ("samsung".equalsIgnoreCase(android.os.Build.BRAND) && android.os.Build.VERSION_CODES.HONEYCOMB_MR2 == android.os.Build.VERSION.SDK_INT) {
            // 里面存放着裁剪后的数据
            intent.putExtra("return-data", true);
        } else {
            intent.putExtra("return-data", false);

            // Replaces the static temp file and URI with a new timestamped file. After a camera
            // capture, `tempPhotoUri` therefore points at the crop output, not at the photo.
            tempPhotoFile = new java.io.File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis()
                    + ".jpg");
            tempPhotoUri = android.net.Uri.fromFile(tempPhotoFile);
            LogUtils.println("裁剪图片 " + originalUri.toString() + " 到 " + tempPhotoUri.toString());
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        }
        // Adds the read-URI grant so the crop screen can open content URIs, such as a gallery
        // pick, that it does not own.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 203);
    }

    final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            companyNameText.setText(companyProfile.title);

            // An industry code with no match shows an empty industry name instead of the raw code.
            IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(companyProfile.industry);
            String industryName = "";
            if (iuCode != null) {
                industryName = iuCode.name;
            }
            industryText.setText(getString(R.string.text_company_industry_pre) + industryName);

            companyNameInput.setText(companyProfile.title);
            industryButton.setText(industryName);
            profileInput.setText(companyProfile.profile);
            companySizeButton.setText(companyProfile.companySize);
            natureButton.setText(companyProfile.nature);
            placeInput.setText(companyProfile.companyPlace);
            phoneInput.setText(companyProfile.phoneNumber);
            homepageInput.setText(companyProfile.homepage);

            // The helper's call and link listeners read these tags. They are set even when the
            // values are empty, because the buttons are hidden only in edit mode.
            telButton.setTag(R.id.tag_tel, companyProfile.phoneNumber);
            telButton.setOnClickListener(getActivityHelper().callListener);
            linkButton.setTag(R.id.tag_link, companyProfile.homepage);
            linkButton.setOnClickListener(getActivityHelper().linkListener);

            // Edit mode shows and enables every row and wires the pickers. The call and link
            // actions are hidden because the fields can be edited directly.
            if (editable) {
                editIcon.setVisibility(View.VISIBLE);
                companyIcon.setOnClickListener(photoPickListener);

                companyNameInput.setEnabled(true);
                industryButton.setEnabled(true);
                profileInput.setEnabled(true);
                companySizeButton.setEnabled(true);
                natureButton.setEnabled(true);
                placeInput.setEnabled(true);
                phoneInput.setEnabled(true);
                homepageInput.setEnabled(true);

                industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
                companySizeButton.setOnClickListener(sizePickListener);
                natureButton.setOnClickListener(naturePickListener);

                nameLayout.setVisibility(View.VISIBLE);
                industryLayout.setVisibility(View.VISIBLE);
                profileLayout.setVisibility(View.VISIBLE);
                sizeLayout.setVisibility(View.VISIBLE);
                natureLayout.setVisibility(View.VISIBLE);
                placeLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                homepageLayout.setVisibility(View.VISIBLE);

                telButton.setVisibility(View.INVISIBLE);
                linkButton.setVisibility(View.INVISIBLE);
            } else {
                editIcon.setVisibility(View.INVISIBLE);
                companyIcon.setOnClickListener(null);

                companyNameInput.setEnabled(false);
                industryButton.setEnabled(false);
                profileInput.setEnabled(false);
                companySizeButton.setEnabled(false);
                natureButton.setEnabled(false);
                placeInput.setEnabled(false);
                phoneInput.setEnabled(false);
                homepageInput.setEnabled(false);

                // Read-only mode hides the name and industry rows, whose values already appear in
                // the header. Other rows appear only with non-empty values, for example a missing
                // homepage hides its row.
                nameLayout.setVisibility(View.GONE);
                industryLayout.setVisibility(View.GONE);

                profileLayout.setVisibility(StringUtils.isEmpty(companyProfile.profile) ? View.GONE : View.VISIBLE);
                sizeLayout.setVisibility(StringUtils.isEmpty(companyProfile.companySize) ? View.GONE : View.VISIBLE);
                natureLayout.setVisibility(StringUtils.isEmpty(companyProfile.nature) ? View.GONE : View.VISIBLE);
                placeLayout.setVisibility(StringUtils.isEmpty(companyProfile.companyPlace) ? View.GONE : View.VISIBLE);
                phoneLayout.setVisibility(StringUtils.isEmpty(companyProfile.phoneNumber) ? View.GONE : View.VISIBLE);
                homepageLayout.setVisibility(StringUtils.isEmpty(companyProfile.homepage) ? View.GONE : View.VISIBLE);

                telButton.setVisibility(View.VISIBLE);
                linkButton.setVisibility(View.VISIBLE);
            }

            // Replaced on every refresh. It copies the typed name into the header whenever the
            // name input's focus changes, whether it gains or loses focus.
            companyNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    companyNameText.setText(companyNameInput.getText().toString());
                }
            });

            // For example, a `memberCount` of 3 formats the count string with 3, and the label is
            // then hidden unless the count is above 0.
            memberCountText.setText(getString(R.string.text_company_member_count, memberCount));

            if (memberCount > 0) {
                memberCountText.setVisibility(View.VISIBLE);
            } else {
                memberCountText.setVisibility(View.GONE);
            }

            // After the first refresh slot 0 is still -1, so with members expected the row and
            // loading tip appear. The second refresh, run once any member arrives, clears the tip.
            if (memberCount > 0 && userId0 == -1) {
                memberLayout.setVisibility(View.VISIBLE);
                memberCountLoadTips.setVisibility(View.VISIBLE);
            } else {
                memberCountLoadTips.setVisibility(View.GONE);
            }

            // 设置用户头像图标
            if (userId0 == -1) {
                // Without a first member the whole avatar row, including the exit button inside
                // this branch, stays hidden.
                iconsLayout.setVisibility(View.GONE);
            } else {
                iconsLayout.setVisibility(View.VISIBLE);
                if (userId0 != -1) {
                    userIcon0Layout.setVisibility(View.VISIBLE);
                    mUserIconImageLoader.showAvatarDefault(userIcon0, userId0, avatarUrl0);
                    userIcon0.setTag(R.id.tag_user_uid, userId0);
                    userIcon0.setOnClickListener(getActivityHelper().profileClickListener);

                    // Badge shows only for `vAuth` exactly 1. INVISIBLE keeps its space, so
                    // avatars stay aligned.
                    vipIcon0.setVisibility(vAuth0 == 1 ? View.VISIBLE : View.INVISIBLE);

                } else {
                    userIcon0Layout.setVisibility(View.GONE);
                }

                if (userId1 != -1) {
                    userIcon1Layout.setVisibility(View.VISIBLE);
                    mUserIconImageLoader.showAvatarDefault(userIcon1, userId1, avatarUrl1);
                    userIcon1.setTag(R.id.tag_user_uid, userId1);
                    userIcon1.setOnClickListener(getActivityHelper().profileClickListener);
                    vipIcon1.setVisibility(vAuth1 == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    userIcon1Layout.setVisibility(View.GONE);
                }

                if (userId2 != -1) {
                    userIcon2Layout.setVisibility(View.VISIBLE);
                    mUserIconImageLoader.showAvatarDefault(userIcon2, userId2, avatarUrl2);
                    userIcon2.setTag(R.id.tag_user_uid, userId2);
                    userIcon2.setOnClickListener(getActivityHelper().profileClickListener);
                    vipIcon2.setVisibility(vAuth2 == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    userIcon2Layout.setVisibility(View.GONE);
                }

                if (userId3 != -1) {
                    userIcon3Layout.setVisibility(View.VISIBLE);
                    mUserIconImageLoader.showAvatarDefault(userIcon3, userId3, avatarUrl3);
                    userIcon3.setTag(R.id.tag_user_uid, userId3);
                    userIcon3.setOnClickListener(getActivityHelper().profileClickListener);
                    vipIcon3.setVisibility(vAuth3 == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    userIcon3Layout.setVisibility(View.GONE);
                }

                if (userId4 != -1) {
                    userIcon4Layout.setVisibility(View.VISIBLE);
                    mUserIconImageLoader.showAvatarDefault(userIcon4, userId4, avatarUrl4);
                    userIcon4.setTag(R.id.tag_user_uid, userId4);
                    userIcon4.setOnClickListener(getActivityHelper().profileClickListener);
                    vipIcon4.setVisibility(vAuth4 == 1 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    userIcon4Layout.setVisibility(View.GONE);
                }

                // Reached only when at least one member loaded. The exit button therefore needs
                // both edit rights and a visible avatar row.
                exitButton.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before `super.onCreate`, so the base class's onCreate runs with this
        // content view already in place.
        super.setContentView(R.layout.company_profile);

        super.onCreate(savedInstanceState);

        // -1 is the fallback when the extra is missing. Any id of 0 or less closes the screen
        // before views are bound or anything is loaded.
        companyId = getIntent().getIntExtra("extra_companyId", -1);
        // An early estimate used only for the navigation bar. `loadData` recomputes it from the id
        // the server returns.
        editable = getCurrentUser().companyId == companyId;

        if (companyId <= 0) {
            finish();
            return;
        }

        companyIcon = (ImageView) findViewById(R.id.company_icon);
        companyNameText = (TextView) findViewById(R.id.text_company_name);
        editIcon = (ImageView) findViewById(R.id.ic_action_pick);
        industryText = (TextView) findViewById(R.id.text_company_industry);

        companyNameInput = (EditText) findViewById(R.id.text_company_inputname);
        industryButton = (Button) findViewById(R.id.button_company_industry);
        profileInput = (EditText) findViewById(R.id.text_company_profile);
        companySizeButton = (Button) findViewById(R.id.text_company_size);
        natureButton = (Button) findViewById(R.id.text_company_nature);
        placeInput = (EditText) findViewById(R.id.text_company_place);
        phoneInput = (EditText) findViewById(R.id.text_company_phone);
        homepageInput = (EditText) findViewById(R.id.text_company_homepage);

        nameLayout = (ViewGroup) findViewById(R.id.company_name_layout);
        industryLayout = (ViewGroup) findViewById(R.id.company_industry_layout);
        profileLayout = (ViewGroup) findViewById(R.id.company_profile_layout);
        sizeLayout = (ViewGroup) findViewById(R.id.company_size_layout);
        natureLayout = (ViewGroup) findViewById(R.id.company_nature_layout);
        placeLayout = (ViewGroup) findViewById(R.id.company_place_layout);
        phoneLayout = (ViewGroup) findViewById(R.id.company_phone_layout);
        homepageLayout = (ViewGroup) findViewById(R.id.company_homepage_layout);
        memberCountText = (TextView) findViewById(R.id.text_company_member_count);
        memberCountLoadTips = (TextView) findViewById(R.id.text_company_member_count_load_tips);
        memberLayout = (ViewGroup) findViewById(R.id.company_member_layout);
        iconsLayout = (ViewGroup) findViewById(R.id.icons_layout);
        telButton = (ImageView) findViewById(R.id.image_action_tel);
        linkButton = (ImageView) findViewById(R.id.image_action_homepage);
        userIcon0 = (ImageView) findViewById(R.id.user_icon_0);
        userIcon1 = (ImageView) findViewById(R.id.user_icon_1);
        userIcon2 = (ImageView) findViewById(R.id.user_icon_2);
        userIcon3 = (ImageView) findViewById(R.id.user_icon_3);
        userIcon4 = (ImageView) findViewById(R.id.user_icon_4);
        vipIcon0 = (ImageView) findViewById(R.id.ic_vip_0);
        vipIcon1 = (ImageView) findViewById(R.id.ic_vip_1);
        vipIcon2 = (ImageView) findViewById(R.id.ic_vip_2);
        vipIcon3 = (ImageView) findViewById(R.id.ic_vip_3);
        vipIcon4 = (ImageView) findViewById(R.id.ic_vip_4);

        userIcon0Layout = (ViewGroup) findViewById(R.id.user_icon_0_layout);
        userIcon1Layout = (ViewGroup) findViewById(R.id.user_icon_1_layout);
        userIcon2Layout = (ViewGroup) findViewById(R.id.user_icon_2_layout);
        userIcon3Layout = (ViewGroup) findViewById(R.id.user_icon_3_layout);
        userIcon4Layout = (ViewGroup) findViewById(R.id.user_icon_4_layout);

        exitButton = (Button) findViewById(R.id.button_exit);
        exitButton.setOnClickListener(exitClickListener);

        // 初始化视图
        mCompanyLogoImageLoader.displayLogo(companyIcon, R.drawable.gsqz_com_prologo, companyId);

        // Blank placeholders until the first refresh. Field rows are INVISIBLE rather than GONE so
        // they keep their space while loading, and the loading tip is shown from the start.
        companyNameText.setText("");
        editIcon.setVisibility(View.INVISIBLE);
        industryText.setText("");

        profileInput.setText("");
        companySizeButton.setText("");
        natureButton.setText("");
        placeInput.setText("");
        phoneInput.setText("");
        homepageInput.setText("");

        nameLayout.setVisibility(View.GONE);
        industryLayout.setVisibility(View.GONE);
        profileLayout.setVisibility(View.INVISIBLE);
        sizeLayout.setVisibility(View.INVISIBLE);
        natureLayout.setVisibility(View.INVISIBLE);
        placeLayout.setVisibility(View.INVISIBLE);
        phoneLayout.setVisibility(View.INVISIBLE);
        homepageLayout.setVisibility(View.INVISIBLE);
        memberCountText.setText("");
        memberCountLoadTips.setVisibility(View.VISIBLE);
        memberCountText.setVisibility(View.GONE);

        iconsLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.INVISIBLE);
        // The member row opens the member list even before members load; the listener itself only
        // checks that `companyId` is positive.
        memberLayout.setOnClickListener(memberClickListener);

        exitButton.setVisibility(View.GONE);

        // 初始化导航条
        getNavigationBarHelper().titleLabel.setText(R.string.text_company_info);
        getNavigationBarHelper().showBackButton();
        // In edit mode, back asks before discarding edits and the right-hand text becomes Save.
        // The navigation bar is not rebuilt when `editable` is recomputed after loading.
        if (editable) {
            getNavigationBarHelper().navLeft.setOnClickListener(undoClickListener);
            getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);

            // 设置右边按钮
            getNavigationBarHelper().navRight.setVisibility(View.GONE);
            getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setText(R.string.text_save);
            getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);
        } else {
            getNavigationBarHelper().navLeftLayout.setVisibility(View.INVISIBLE);
        }

        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-syncs the header with the name input when the screen returns to the foreground, so a
        // typed but unsaved name stays visible.
        companyNameText.setText(companyNameInput.getText().toString());
    }

    /**
     * Fetches the profile, updates the shared fields and triggers a refresh. It then requests the
     * members in a second, nested call, whose callback fills the five slots and refreshes again.
     */
    void loadData(final boolean warnNoData) {
        getActivityHelper().setStatusFromResId(R.string.text_loading);
        getAppService().getCompanyProfile(companyId,
                new DelegatingCallback() {

                    @Override
                    public void onError(Exception e) {
                        getActivityHelper().handleError(e);
                    }

                    @Override
                    public void onFinish(Object result, LoadState loadState) throws Exception {
                        onResult((JSONObject) result, loadState);
                    }

                    public void onResult(JSONObject resultObject, LoadState loadState)
                            throws Exception {
                        // A missing `Result` or `profile` becomes an empty object, so
                        // `CompanyProfile` is built from empty JSON instead of the callback
                        // failing here.
                        JSONObject result = JSONUtils.getJSONObject(resultObject, "Result",
                                JSONUtils.EMPTY_JSONOBJECT);
                        JSONObject profileObject = JSONUtils.getJSONObject(result, "profile",
                                JSONUtils.EMPTY_JSONOBJECT);
                        memberCount = JSONUtils.getInt(result, "memberCount", 0);
                        companyProfile = new CompanyProfile(profileObject);
                        // The server's id replaces the requested one unless it is -1. `editable`
                        // is recomputed from whichever id results.
                        if (companyProfile != null && companyProfile.id != -1) {
                            companyId = companyProfile.id;
                        }
                        editable = getCurrentUser().companyId == companyId;
                        getActivityHelper().hideLoading();
                        // The first refresh runs before members arrive, with every slot still -1,
                        // which shows the loading tip when `memberCount` is above 0.
                        runOnUiThread(refreshRunnable);

                        // Page 1 with a size of at least 5. For example, `memberCount` 3 requests
                        // 5 members and 12 requests 12, but only the first five entries are read
                        // below.
                        getAppService().getCompanyMembers(companyId, 1,
                                Math.max(memberCount, 5),
                                new DelegatingCallback() {

                                    @Override
                                    public void onFinish(Object result, LoadState loadState) throws Exception {
                                        onResult((JSONObject) result, loadState);
                                    }

                                    public void onResult(JSONObject resultObject,
                                            LoadState loadState) throws Exception {
                                        JSONObject result = JSONUtils.getJSONObject(resultObject, "Result",
                                                JSONUtils.EMPTY_JSONOBJECT);
                                        JSONArray members = JSONUtils.getJSONArray(result, "members",
                                                JSONUtils.EMPTY_JSONARRAY);
                                        // Clears all slots before parsing so entries from an
                                        // earlier load cannot linger. Slots beyond the returned
                                        // count stay -1 and are hidden.
                                        userId0 = userId1 = userId2 = userId3 = userId4 = -1;
                                        final int count = members.length();
                                        if (count > 0) {
                                            JSONObject item = members.getJSONObject(0);
                                            // A missing UID gives -1, which hides that slot. A
                                            // missing avatar becomes an empty string and a missing
                                            // `vAuth` becomes 0, so no badge appears.
                                            userId0 = JSONUtils.getLong(item, "UID", -1);
                                            avatarUrl0 = JSONUtils.getString(item, "avatar", "").trim();
                                            vAuth0 = JSONUtils.getInt(item, "vAuth", 0);
                                        }

                                        if (count > 1) {
                                            JSONObject item = members.getJSONObject(1);
                                            userId1 = JSONUtils.getLong(item, "UID", -1);
                                            avatarUrl1 = JSONUtils.getString(item, "avatar", "").trim();
                                            vAuth1 = JSONUtils.getInt(item, "vAuth", 0);
                                        }

                                        if (count > 2) {
                                            JSONObject item = members.getJSONObject(2);
                                            userId2 = JSONUtils.getLong(item, "UID", -1);
                                            avatarUrl2 = JSONUtils.getString(item, "avatar", "").trim();
                                            vAuth2 = JSONUtils.getInt(item, "vAuth", 0);
                                        }

                                        if (count > 3) {
                                            JSONObject item = members.getJSONObject(3);
                                            userId3 = JSONUtils.getLong(item, "UID", -1);
                                            avatarUrl3 = JSONUtils.getString(item, "avatar", "").trim();
                                            vAuth3 = JSONUtils.getInt(item, "vAuth", 0);
                                        }

                                        if (count > 4) {
                                            JSONObject item = members.getJSONObject(4);
                                            userId4 = JSONUtils.getLong(item, "UID", -1);
                                            avatarUrl4 = JSONUtils.getString(item, "avatar", "").trim();
                                            vAuth4 = JSONUtils.getInt(item, "vAuth", 0);
                                        }

                                        // With no members, no second refresh runs. The loading tip
                                        // from the first refresh therefore stays visible whenever
                                        // `memberCount` was above 0.
                                        if (count > 0) {
                                            // 稍后刷新界面，显示用户头像图标
                                            runOnUiThread(refreshRunnable);
                                        }
                                    }
                                });
                    }
                });
    }

    private final View.OnClickListener exitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivityHelper().setStatusFromResId(R.string.text_exiting);
            // The exit request carries no company id. Only a `messageCode` of 2 counts as success;
            // other codes, including a missing one (-1), open the helper's error dialog.
            getAppService().exitCompany(new DelegatingCallback() {
                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object result, LoadState loadState) throws Exception {
                    onResult((JSONObject) result, loadState);
                }

                public void onResult(JSONObject resultObject, LoadState loadState)
                        throws Exception {
                    final JSONObject resultJson = JSONUtils.getJSONObject(resultObject, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    int messageCode = JSONUtils.getInt(resultJson,
                            "messageCode", -1);
                    getActivityHelper().hideLoading();
                    if (messageCode == 2) {
                        // Clears and persists the user's membership before closing, so the rest of
                        // the app sees that the user has no company.
                        getCurrentUser().companyId = 0;
                        getCurrentUser().save();
                        // 处理成功
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                    } else {
                        getActivityHelper().showErrorDialog(messageCode);
                    }
                }
            });
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        // Closes with the slide-right-out animation.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
}
