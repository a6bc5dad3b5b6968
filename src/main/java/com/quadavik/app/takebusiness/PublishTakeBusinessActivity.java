/*
 * Collects and submits a user's offer to take on a business request: product name, brand, price,
 * unit, spot or booking type, description, region, contact phone and product images. The region
 * and phone are seeded from the current user, and a ProductSelectedEvent fills the form from a
 * chosen product, partly through a getProductInfo request. Before submit, the contact phone must
 * count as validated: it must match a bound or flagged number on the user, or the user must
 * complete the send-code and enter-code round trip, which sets mobileValidated and
 * lastValidatedPhone. Submit copies every field into the activity's state fields and runs
 * checkInput, the image count check and the validation check in that order. It then calls
 * publishTakeBusiness, which on result code 0 posts a refresh event, stores the region on the user
 * and finishes. Network callbacks hand view work back through mHandler or runOnUiThread.
 */
package com.quadavik.app.takebusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.event.ProductSelectedEvent;
import com.quadavik.event.PurchaseRefreshEvent2;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.adapter.PublishImageAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.PublishPurchaseImageAdapterBean;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest.RequestInfo;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.widget.ExpandGridView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我来承办撰写界面
 */
public class PublishTakeBusinessActivity extends AbstractBaseActivity implements View.OnFocusChangeListener {

    /**
     * Submit button; initViews binds it to submitClickListener.
     */
    @ViewInject(R.id.bt_publish_purchase)
    Button publishButton;
    /**
     * Tapping this row opens MyProductsListActivity; the chosen product returns through
     * onEventMainThread as a ProductSelectedEvent, not through onActivityResult.
     */
    @ViewInject(R.id.ln_choose_product)
    private LinearLayout productLayout;
    @ViewInject(R.id.editText_mrocurement_name)
    private EditText productNameEditText; //产品名称文本输入框
    @ViewInject(R.id.editText_price)
    private EditText priceEditText; //价格输入框
    @ViewInject(R.id.tx_mrocurement_unit)
    private TextView unitTextView; //单位文本
    @ViewInject(R.id.editText_mrocurement_info)
    private EditText infoEditText; //产品说明输入框
    @ViewInject(R.id.editText_mrocurement_phone)
    private EditText phoneEditText; //手机号输入
    @ViewInject(R.id.tx_mrocurement_complete_region)
    private TextView regionTextView; //地区文本
    @ViewInject(R.id.editText_brand_name)
    private EditText brandEditText; //品牌编辑
    @ViewInject(R.id.img_spot)
    private ImageView spotImageView; //现货
    @ViewInject(R.id.img_booking)
    private ImageView bookingImageView; //预定
    @ViewInject(R.id.button_mobile_validate)
    private Button validateButton; //验证按钮
    /**
     * Grid that shows productImageAdapter, which initViews creates and attaches.
     */
    @ViewInject(R.id.gridview)
    private ExpandGridView imageGridView;

    /** 产品ID */
    private int productId;
    /** 产品名称 */
    private String productName;
    /** 产品价格 */
    private String price;
    /**
     * Overwritten from unitTextView on every submit, so the published unit is whatever the text
     * view shows, including a unit filled from a selected product.
     */
    private String unit = ""; //单位
    /** 产品描述 */
    private String productInfo;
    /** 现货预定类型 */
    private int bookingType = -1;
    /** 联系人手机号 */
    private String phoneNumber;
    /** 是否完成验证手机 */
    private boolean mobileValidated = false;
    /**
     * Number that last passed the code round trip in submitValidateCode; updateMobileValidated
     * treats a match as validated, so editing the phone away and back needs no new code.
     */
    private String lastValidatedPhone;
    /** 品牌名称 */
    private String brandName;

    /**
     * Region sent with the offer: a single name or "first,second" from the city picker, the user's
     * profile or a saved takeBusinessRegion. An empty value means unset, and checkInput rejects
     * it.
     */
    private String regionCode = "";
    /**
     * Set from the two wheels of the city picker; setDefaultRegion fills only secondRegion.
     */
    private String firstRegion = "";
    private String secondRegion = "";

    /**
     * Read from the "extra_id" intent extra in onCreate (0 when absent) and passed first to
     * publishTakeBusiness.
     */
    private int takeBusinessId; //采购信息的ID
    /**
     * Holds the chosen images; its count limits gallery picks and gates submit, and its JSON array
     * goes out with the publish request.
     */
    private PublishImageAdapter productImageAdapter;

    /**
     * Static, so the target file of a pending camera capture is still known in onActivityResult
     * for request 200, even if this instance is recreated while the camera is in front.
     */
    private static File cameraImageFile; //拍照时图片文件信息
    private static Uri cameraImageUri; //拍照时的图片Uri

    /**
     * 放弃
     */
    public final View.OnClickListener abandonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cancel button only closes the prompt; the abandon button finishes the activity
            // and drops everything typed. onCreate binds this listener to the navigation bar's
            // left button.
            new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_is_abandon_publish_take_business).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(R.string.text_abandon, new DialogInterface.OnClickListener() {//确定放弃
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    };

    /**
     * 提交接单信息
     */
    private final View.OnClickListener submitClickListener = new View.OnClickListener() {
        // Blocks double taps: it is set on entry and cleared at once when a check fails, or 750 ms
        // after publishTakeBusiness starts, independent of when the request itself ends.
        boolean submitting = false;

        @Override
        public void onClick(View v) {
            if(!submitting) {
                submitting = true;

                // Fields are read again here instead of relying on onFocusChange, because the
                // field being edited may still hold focus when the button is tapped.
                productName = productNameEditText.getText().toString().trim();
                price = priceEditText.getText().toString().trim();
                productInfo = infoEditText.getText().toString().trim();
                phoneNumber = phoneEditText.getText().toString().trim();
                brandName = brandEditText.getText().toString().trim();
                unit = unitTextView.getText().toString().trim();

                // checkInput returns true when something is wrong and has already shown its toast.
                // The three checks in this chain stop at the first one that fails, so an invalid
                // form never reaches the image or phone check.
                if(checkInput()) { //检测输入
                    submitting = false;
                    getActivityHelper().hideLoading();
                } else if (productImageAdapter.getImageCount() == 0) {//判断是否添加了图片
                    Toast.makeText(getMainActivity(), R.string.tips_product_picture_can_not_be_empty, Toast.LENGTH_SHORT).show();
                    submitting = false;
                    getActivityHelper().hideLoading();
                } else if (!mobileValidated) {
                    new AlertDialog.Builder(getMainActivity()).setMessage(R.string.tips_product_please_validate_your_mobile).setPositiveButton(R.string.text_ok, null).show();
                    submitting = false;
                    getActivityHelper().hideLoading();
                } else {
                     publishTakeBusiness(); //接单

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            submitting = false;
                        }
                    }, 750L);
                }
            }
        }
    };

    /**
     * 发起接单请求
     */
    private void publishTakeBusiness() {
        // onFinish forwards to onSuccess, which parses the result code and then reports success or
        // failure on mHandler's thread.
        ApiCallback callback = new ApiCallback() {

            // Written by parseResult and read inside the posted Runnable; it stays -1 when the
            // response has no Result.code, which counts as failure.
            int resultCode;
            final void parseResult(JSONObject response) throws JSONException {
                JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                resultCode = JSONUtils.getInt(resultObject, "code", -1);
            }

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleError(error);
            }

            @Override
            public void onFinish(Object result, RequestInfo reqInfo) throws Exception {
                onSuccess((JSONObject) result, reqInfo);
            }

            public void onSuccess(JSONObject response, RequestInfo requestInfo) throws Exception {
                getActivityHelper().hideLoading();
                parseResult(response);

               mHandler.post(new Runnable() {

                   @Override
                   public void run() {
                       // Only code 0 counts as success; any other value, including the -1 default,
                       // shows the failure toast and leaves the form open for another try.
                       Toast.makeText(getMainActivity(), resultCode == 0 ? R.string.text_takebusiness_successful : R.string.text_takebusiness_failure, Toast.LENGTH_SHORT).show();
                       if (resultCode == 0) {
                           // Lets any subscriber to PurchaseRefreshEvent2 reload its data after a
                           // successful publish.
                           EventBus.getDefault().post(new PurchaseRefreshEvent2()); //采购信息发出修改后刷新消息事件

                           //将当前发布的接单地区保存到用户信息中
                           getCurrentUser().takeBusinessRegion = regionCode;
                           // initViews reads this saved region back as takeBusinessRegion, so the
                           // next form opens with it. The comma handling below runs before the
                           // request, so the saved value is the part after the comma.
                           getCurrentUser().save();

                           finish();
                       }
                   }
               });
            }

            @Override
            public void onStart() {
               // Status shown while the request runs; onSuccess hides it, and onError leaves it to
               // handleError.
               getActivityHelper().setStatusFromResId(R.string.text_publishing);
            }
        };

        //地区包含逗号时，取逗号后的第二部分
        if(regionCode.contains(",")){
            // Example: "A,B" becomes "B", while "A" is sent unchanged. regionCode itself is
            // overwritten, so a repeat submit sends "B" again.
            regionCode = regionCode.split(",")[1];
        }

        //图片集合
        JSONArray array = productImageAdapter.getImageJSONArray();

        // Sends the fields as captured at submit time. The analytics events below fire right after
        // sending, not after the response, so they count attempts as well as successes.
        getAppService().publishTakeBusiness(takeBusinessId, productId, productName, brandName, price, unit, bookingType, productInfo, regionCode, phoneNumber, array, callback);

        //友盟采购发布统计
        if(StringUtils.isEmpty(brandName))
            MobclickAgentUtils.onEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_NoBrand_v170", "买_发布采购_让卖家报价_没品牌");
        else
            MobclickAgentUtils.onEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_Brand_v170", "买_发布采购_让卖家报价_有品牌");
        // A null or empty image array is reported as an offer without photos.
        if(array!=null && array.length()>0)
            MobclickAgentUtils.onEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_Photo_v170", "买_发布采购_让卖家报价_有图片");
        else
            MobclickAgentUtils.onEvent(getMainActivity(), "Buy_PublishPurchasePage_PublishPurchase_NoPhoto_v170", "买_发布采购_让卖家报价_没图片");
    }

    /** 显示验证码输入对话框 */
    final Runnable showValidateDialogTask = new Runnable() {
        @Override
        public void run() {
            // Each run inflates a new input view and keeps it in validateCodeEditText so the
            // positive button can read the typed code.
            new AlertDialog.Builder(getMainActivity())
                    .setTitle(R.string.text_input_your_validate_code)
                    .setView(validateCodeEditText = (EditText) getLayoutInflater().inflate(R.layout.input, null))
                    .setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String code = validateCodeEditText.getText().toString().trim();

                            try {//防关闭
                                // Sets the private mShowing field of the dialog's superclass to
                                // false, so the dismiss that follows the button click finds the
                                // dialog not showing and leaves it open. If reflection throws, the
                                // trace is printed and the dialog closes as usual.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //若验证码非空，则显示验证中提示，并提交验证码
                            if(StringUtils.isNotEmpty(code)){
                                getActivityHelper().setStatusFromResId(R.string.text_validating);

                                submitValidateCode(code);
                                // With an empty code mShowing stays false and the dialog stays
                                // open for typing. With a code, the request is started first and
                                // the dialog is then marked showing again, so the click closes it.
                                try {//恢复关闭
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the dialog showing again so it can close, undoing an earlier
                            // Validate tap on an empty code.
                            try {//恢复关闭
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();
        }
    };

    /**
     * Input view of the most recent code dialog; it is null until showValidateDialogTask has run
     * once.
     */
    EditText validateCodeEditText;

    /** 错误提示 */
    String errorMessage;
    /** 错误提示任务 */
    final Runnable showErrorTask = new Runnable() {
        @Override
        public void run() {
            // requestValidateCode sets errorMessage before queuing this task; an empty message
            // shows no dialog.
            if(StringUtils.isNotEmpty(errorMessage)){
                new AlertDialog.Builder(getMainActivity()).setMessage(errorMessage).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
            }
        }
    };

    /**
     * 发送验证码
     */
    void requestValidateCode() {
        // Asks the server to send a code to phoneNumber. Result.messageCode picks the outcome: 2
        // opens the code dialog, 1010004 marks the phone validated without a code, and any other
        // value shows an error dialog.
        getAppService().sendValidateCode(2, phoneNumber, new ApiCallback() {
            @Override
            public void onError(Exception error) {
                getActivityHelper().handleError(error);
            }

            @Override
            public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                onSuccess((JSONObject) result, requestInfo);
            }

            public void onSuccess(JSONObject response, RequestInfo requestInfo) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);
                getActivityHelper().hideLoading();

                if(messageCode == 2) {
                    //提示输入验证码
                    runOnUiThread(showValidateDialogTask);
                }else if(messageCode == 1010004) {
                    // Set on the callback's thread; the button refresh goes to the UI thread
                    // because it changes views.
                    mobileValidated = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshValidateButton();
                        }
                    });
                }else {
                    // The text comes from ErrorCode, with fixed texts for 1010001 and 1010002. A
                    // response without messageCode (-1) also ends here.
                    PublishTakeBusinessActivity.this.errorMessage = ErrorCode.getMessage(messageCode);
                    if(messageCode == 1010001)
                        PublishTakeBusinessActivity.this.errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
                    else if(messageCode == 1010002)
                        PublishTakeBusinessActivity.this.errorMessage = "你的手机已被绑定，请重新输入。";
                    runOnUiThread(showErrorTask);
                }
            }
        });
    }

    /**
     * 提交验证码
     * @param validateCode
     */
    void submitValidateCode(final String validateCode) {
        // A failed request goes to handleError, which dismisses the progress dialog from the
        // Validate tap.
        getAppService().validateMobile(validateCode, phoneNumber, new ApiCallback() {

            @Override
            public void onError(Exception error) {
                getActivityHelper().handleError(error);
            }

            @Override
            public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                onSuccess((JSONObject) result, requestInfo);
            }

            public void onSuccess(JSONObject response, RequestInfo requestInfo) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // In this response, messageCode 2 means the code was accepted. Any other value,
                // including a missing one (-1), shows the retry toast and leaves mobileValidated
                // as it was.
                int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);
                getActivityHelper().hideLoading();

                //如果验证成功则刷新验证状态，否则提示重新验证
                if(messageCode == 2) {
                    //保存上次验证过的手机号
                    lastValidatedPhone = phoneNumber;

                    // updateMobileValidated now finds phoneNumber equal to lastValidatedPhone and
                    // sets mobileValidated to true. The button then switches to its validated
                    // look.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateMobileValidated();
                            refreshValidateButton();
                        }
                    });

                }else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 发送验证码，弹出对话框，用作校验客户填写的电话是否为真实有效
     */
    final View.OnClickListener validateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The callback clears this status through hideLoading or handleError. The code is sent
            // to whatever the TextWatcher or onFocusChange last stored in phoneNumber, and its
            // format is not checked here.
            getActivityHelper().setStatusFromResId(R.string.text_sending_validate_code);

            //发送验证码
            requestValidateCode();
        }
    };

    /**
     * 图片添加点击事件监听器
     */
    private final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The order of these entries matches the switch below: 0 opens the camera, 1 opens the
            // gallery, and 2 (cancel) falls to default and only closes the list.
            final String[] options = {
                    getString(R.string.text_take_photo_by_camera),
                    getString(R.string.text_take_photo_by_gallery),
                    getString(R.string.text_cancel)
            };

            // Tapping an existing image opens a browser over all image paths, starting at the
            // tapped position, with the bottom bar hidden. Tapping the add cell offers the camera
            // or the gallery, and any other position does nothing.
            if(productImageAdapter.isImageItem(position)){
                //进入图片预览
                Intent intent = new Intent(PublishTakeBusinessActivity.this, ImageBrowseChooseActivity.class);
                intent.putStringArrayListExtra("extra_images", productImageAdapter.getImagePaths());
                intent.putExtra("extra_index", position);
                intent.putExtra("extra_show_bottom", false);
                startActivity(intent);
            }else if(productImageAdapter.isAddButtonItem(position)){
                AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //相机
                                openCamera();
                                break;

                            case 1: //相册
                                openGallery();
                                break;

                            default:
                                break;
                        }

                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }

        //打开照相界面
        void openCamera() {
            // Each capture gets a new cache file named by the current time, such as
            // take_<millis>.jpg, so earlier photos are not overwritten.
            final File dirFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraImageFile = dirFile;
            cameraImageUri = Uri.fromFile(dirFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to the URI that CameraFileProvider.outputUri gives for this file;
            // onActivityResult later checks that the file exists.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(dirFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0:Low quality, suitable for MMS messages, and 1:High quality
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 200);
        }

        //相册
        void openGallery() {
            //进入相册选取图片
            Intent imagePickerIntent = new Intent(PublishTakeBusinessActivity.this, MainActivity.class);
            // Requests at most the slots left out of four: with one image already added, max_count
            // is 3. Request code 202 selects the gallery branch of onActivityResult.
            imagePickerIntent.putExtra("max_count", 4-productImageAdapter.getImageCount());
            startActivityForResult(imagePickerIntent, 202);
        }
    };

    /**
     * 从我的供应产品列表中选择我的采购产品
     */
   View.OnClickListener myProductsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 从我的产品列表中选择产品进行填充
           Intent intent = new Intent(getMainActivity(), MyProductsListActivity.class);
           // Opens the list with extra_isoffer set.
           intent.putExtra("extra_isoffer", true);
           startActivity(intent);
        }
    };

    /**
     * 现货选择事件
     */
    View.OnClickListener spotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bookingType 0 means spot stock and 1 means booking. It stays -1 until one of the two
            // images is tapped, and -1 makes checkInput fail. The two images act as a radio pair.
            bookingType = 0;
            spotImageView.setImageResource(R.drawable.is_radio_ok);
            bookingImageView.setImageResource(R.drawable.is_radio_no);
        }
    };

    /**
     * 预定选择事件
     */
    View.OnClickListener bookingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bookingType = 1;
            bookingImageView.setImageResource(R.drawable.is_radio_ok);
            spotImageView.setImageResource(R.drawable.is_radio_no);
        }
    };

    /**
     * 单位选择事件，弹出单位选择对话框
     */
    View.OnClickListener unitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //弹出单位选择框
            getActivityHelper().showUnitPicker(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //填写选中的单位
                    // showUnitPicker shows a single-choice list: the unit is the picked item
                    unit = getActivityHelper().getItem(which);
                    unitTextView.setText(unit);
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * 刷新验证手机按钮
     */
    private void refreshValidateButton(){
        // Visibility is reset first and then set by state. When validated, the button is visible,
        // disabled, transparent and labeled as done. Otherwise it is enabled and visible only when
        // a number is present, and INVISIBLE (still taking space) when the phone field is empty.
        validateButton.setVisibility(View.GONE);
        if(mobileValidated){
            validateButton.setVisibility(View.VISIBLE);
            validateButton.setEnabled(false);
            validateButton.setBackgroundResource(R.color.transparent);
            validateButton.setText(R.string.text_already_validate);
        }else{
            validateButton.setVisibility(StringUtils.isNotEmpty(phoneNumber) ? View.VISIBLE : View.INVISIBLE);
            validateButton.setEnabled(true);
            validateButton.setBackgroundResource(R.drawable.silver_button_3_background);
            validateButton.setText(R.string.text_validate);
        }
    }

    /**
     * 更新手机验证状态
     */
    private void updateMobileValidated(){
        //如果这个电话号码与绑定手机或上次验证的号码相同，则认为是验证过的
        mobileValidated = phoneNumber.equals(getCurrentUser().bindMobile) || phoneNumber.equals(lastValidatedPhone);
        //如果与用户已验证的联系电话相同，则也是已验证
        if(!mobileValidated){
            // phoneValidateFlags holds validated bits: bit 3 for mobilePhone, 4 for mobilePhone2,
            // 5 for mobilePhone3 and 6 for mobilePhone4. Example: 40 (binary 101000) has bits 3
            // and 5 set, so mobilePhone and mobilePhone3 count as validated and mobilePhone2 does
            // not.
            if(phoneNumber.equals(getCurrentUser().mobilePhone) && (getCurrentUser().phoneValidateFlags >> 3) %2 ==1){
                mobileValidated = true;
            }else if(phoneNumber.equals(getCurrentUser().mobilePhone2) && (getCurrentUser().phoneValidateFlags >> 4) %2 ==1){
                mobileValidated = true;
            }else if(phoneNumber.equals(getCurrentUser().mobilePhone3) && (getCurrentUser().phoneValidateFlags >> 5) %2 ==1){
                mobileValidated = true;
            }else if(phoneNumber.equals(getCurrentUser().mobilePhone4) && (getCurrentUser().phoneValidateFlags >> 6) %2 ==1){
                mobileValidated = true;
            }
        }
    }

    /**
     * 设置默认地区
     */
    public void setDefaultRegion() {
        // Applies the profile region only when both province and city are non-empty. Equal names
        // collapse, so "A","A" gives "A" and "A","B" gives "A,B". Otherwise regionCode stays as it
        // was and the text keeps its color.
        String productProvince = getCurrentUser().province;
        String productCity = getCurrentUser().city;

        if (StringUtils.isNotEmpty(productProvince) && StringUtils.isNotEmpty(productCity)) {
            if (productCity.equals(productProvince)) {
                regionTextView.setText(productProvince);
                regionCode = productProvince;

            } else {
                regionTextView.setText(productProvince + "," + productCity);
                regionCode = productProvince + "," + productCity;
            }
            //保存市
            secondRegion = productCity;
            //文字变黑
            regionTextView.setTextColor(Color.BLACK);
        }
    }

    /**
     * 填充产品信息
     *
     * @param pab 产品信息适配器
     */
    public void fillProductInfo(ProductAdapterBean pab) {
        // A null bean is ignored. Values on the bean are shown at once; brand, description, region
        // and images come from the getProductInfo response, and its region replaces the one set
        // here.
        if(pab != null) {
            productId = pab.mId;

            productNameEditText.setText(pab.mName);
            // The price is shown with String.valueOf; checkInput or onFocusChange later rewrites
            // it in the normalized form.
            priceEditText.setText(String.valueOf(pab.mPrice));
            unitTextView.setText(pab.mSupportUnit);

            // 填入产地
            regionTextView.setText(pab.mProductArea);
            regionCode = pab.mProductArea;
            regionTextView.setTextColor(getResources().getColor(R.color.black));

            // onComplete clears the loading indicator shown here.
            getActivityHelper().showLoading();

            getAppService().getProductInfo(pab.mProductIUCode, productId, -1L, new ApiCallback() {
                // Filled in onSuccess and read in run(); it is cleared on each response so a
                // repeated delivery does not duplicate images.
                final ArrayList<PublishPurchaseImageAdapterBean> images = new ArrayList<>();

                private String brand = "";
                private String description = "";
                private String productArea = "";

                @Override
                public void onComplete() {
                    getActivityHelper().hideLoading();
                }

                @Override
                public void onError(Exception error) {
                    getActivityHelper().handleError(error);
                }

                @Override
                public void onFinish(Object result, RequestInfo requestInfo) throws Exception {
                    onSuccess((JSONObject) result, requestInfo);
                }

                public void onSuccess(JSONObject response, RequestInfo requestInfo) throws Exception {
                    JSONObject resultObject = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    JSONObject basicInfo = JSONUtils.getJSONObject(resultObject, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
                    // Missing keys fall back to empty objects and arrays, so the isNotEmpty checks
                    // below skip them.
                    JSONArray picList = JSONUtils.getJSONArray(resultObject, "picList", JSONUtils.EMPTY_JSONARRAY);

                    images.clear();

                    if (JSONUtils.isNotEmpty(basicInfo)) {
                        brand = JSONUtils.getString(basicInfo, "brand", "").trim();
                        description = JSONUtils.getString(basicInfo, "description", "").trim();
                        // productArea is not trimmed, unlike brand and description. It stays empty
                        // when basicInfo is missing, and run() then blanks the region, which
                        // checkInput rejects on submit.
                        productArea = JSONUtils.getString(basicInfo, "productArea", "");
                    }

                    if (JSONUtils.isNotEmpty(picList)) {
                        for (int i = 0; i < picList.length(); ++i) {
                            JSONObject jsonObject = picList.optJSONObject(i);
                            String imageUrl = JSONUtils.getString(jsonObject, "url", "").trim();

                            if (StringUtils.isNotEmpty(imageUrl)) {
                                //将抓取到的图片作为采购图片，发布上去
                                String cacheKey = CacheKeys.urlKey(imageUrl);
                                // Each picture is read from the app cache under a key made from
                                // its URL and downloaded only on a miss. The bytes are then
                                // cached, so the adapter bean can use the cache file's path.
                                byte[] data = getAppService().getCache(cacheKey);
                                if (data == null || data.length <= 0) {
                                    data = IOUtils.getByteArrayData(imageUrl);
                                }
                                if (data != null && data.length > 0) {
                                    //缓存图片数据，用于生产图片适配器获取
                                    getAppService().putCache(cacheKey, data);
                                    images.add(new PublishPurchaseImageAdapterBean(PublishTakeBusinessActivity.this, getAppService().getCacheFile(cacheKey).getPath()));
                                } else {
                                    // Pictures that fail to download are skipped and do not count
                                    // toward the limit.
                                    continue;
                                }

                                // Stops at four images. Example: with six URLs where the second
                                // fails, images 1, 3, 4 and 5 are kept.
                                if (images.size() >= 4) {
                                    // 只需获取前4张图片
                                    break;
                                }
                            }
                        }
                    }

                    // Posts the callback itself as the Runnable, so run() applies the parsed
                    // values on mHandler's thread.
                    mHandler.post(this);
                }

                @Override
                public void run() {

                    brandEditText.setText(brand);
                    infoEditText.setText(description);
                    regionTextView.setText(productArea);
                    regionCode = productArea;

                    regionTextView.setTextColor(
                            getResources().getColor(R.color.black));

                    // The user's current images are replaced only when the product had at least
                    // one usable picture; otherwise they stay.
                    if (!images.isEmpty()) {
                        productImageAdapter.clearImages();
                        productImageAdapter.addImages(images);
                        productImageAdapter.notifyDataSetChanged();
                    }
                }
            }, getParentExtraSearchListResultBackStatisticsBean());
        }
    }

    /**
     * 初始化显示界面的控件
     */
    public void initViews(){

        //提交接单按钮事件
        publishButton.setOnClickListener(submitClickListener);

        //输入框失去焦点监听事件
        productNameEditText.setOnFocusChangeListener(this);
        // When one of these four fields loses focus, onFocusChange copies its value; price is also
        // normalized and phone is also checked.
        priceEditText.setOnFocusChangeListener(this);
        infoEditText.setOnFocusChangeListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        //选择我的货源
        productLayout.setOnClickListener(myProductsClickListener);
        spotImageView.setOnClickListener(spotClickListener);
        bookingImageView.setOnClickListener(bookingClickListener);

        // A region saved by an earlier successful publish takes priority over the profile province
        // and city.
        if (StringUtils.isEmpty(getCurrentUser().takeBusinessRegion)) {
            //设置默认城市
            setDefaultRegion();
        } else {
            regionTextView.setText(getCurrentUser().takeBusinessRegion);
            regionTextView.setTextColor(Color.BLACK);
            regionCode = getCurrentUser().takeBusinessRegion;
        }

        //手机号码输入框监听
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change recomputes validation, so changing a validated number to another one
                // clears mobileValidated and shows the Validate button again.
                phoneNumber = s.toString().trim(); //当前采购手机号码
                //更新手机验证状态
                updateMobileValidated();
                //刷新验证按钮
                refreshValidateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //地区改变事件
        regionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //隐藏软键盘
                getActivityHelper().hideKeyboard(regionTextView);

                //弹出地区选择框
                getActivityHelper().showCityPicker(v, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads both wheels of the ScrollerPickerDialog. The choice is applied
                        // only when both are non-empty, and equal names collapse as in
                        // setDefaultRegion.
                        firstRegion = ((ScrollerPickerDialog) dialog).getFirstPicker().getSelectedText();
                        secondRegion = ((ScrollerPickerDialog) dialog).getSecondPicker().getSelectedText();
                        if (StringUtils.isNotEmpty(firstRegion) && StringUtils.isNotEmpty(secondRegion)) {
                            if (secondRegion.equals(firstRegion)) {
                                regionTextView.setText(firstRegion);
                                regionCode = firstRegion;

                            } else {
                                regionTextView.setText(firstRegion + "," + secondRegion);
                                regionCode = firstRegion + "," + secondRegion;
                            }
                            regionTextView.setTextColor(Color.BLACK);
                        }
                    }
                });
            }
        });

        //单位改变事件
        unitTextView.setOnClickListener(unitClickListener);

        //验证电话号码
        validateButton.setOnClickListener(validateClickListener);

        // 初始化gridView相关
        productImageAdapter = new PublishImageAdapter(this, imageGridView);
        // The adapter is created here, so submit, image clicks and onActivityResult all rely on
        // initViews having run in onCreate.
        imageGridView.setOnItemClickListener(imageItemClickListener);
        imageGridView.setAdapter(productImageAdapter);

        //初始化默认联系电话
        setDefaultPhone();
    }

    /**
     * 初始化默认联系电话
     */
    public void setDefaultPhone(){
        // Takes the first match in this order: mobilePhone when it equals bindMobile, then
        // mobilePhone2 to 4 with their validated bit (4 to 6) set, then mobilePhone2 to 4 with the
        // bit clear. Example: mobilePhone2 unflagged and mobilePhone3 flagged gives mobilePhone3.
        // setDefaultPhone is called after the TextWatcher is attached.
        if (StringUtils.isNotEmpty(getCurrentUser().mobilePhone) && getCurrentUser().mobilePhone.equals(getCurrentUser().bindMobile) ) {
            phoneNumber = getCurrentUser().bindMobile;

        } else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone2) && (getCurrentUser().phoneValidateFlags >> 4 )%2 ==1){
            phoneNumber = getCurrentUser().mobilePhone2;

        }else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone3) && (getCurrentUser().phoneValidateFlags >> 5 )%2 ==1){
            phoneNumber = getCurrentUser().mobilePhone3;

        }else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone4) && (getCurrentUser().phoneValidateFlags >> 6 )%2 ==1){
            phoneNumber = getCurrentUser().mobilePhone4;

        }else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone2) && (getCurrentUser().phoneValidateFlags >> 4 )%2 !=1){
            phoneNumber = getCurrentUser().mobilePhone2;

        }else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone3) && (getCurrentUser().phoneValidateFlags >> 5 )%2 !=1){
            phoneNumber = getCurrentUser().mobilePhone3;

        }else if(StringUtils.isNotEmpty(getCurrentUser().mobilePhone4) && (getCurrentUser().phoneValidateFlags >> 6 )%2 !=1){
            phoneNumber = getCurrentUser().mobilePhone4;

        }

        // Setting the text fires the TextWatcher, which recomputes mobileValidated and refreshes
        // the validate button. If no number matched, the field is left untouched.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            phoneEditText.setText(phoneNumber);
        }
    }

    /**
     * 检测输入内容
     */
    public boolean checkInput() {
        // Returns true when the input is invalid. Every check runs and each failure overwrites
        // errorMessage, so the toast names the last failure in the order phone, region, booking
        // type, price, product name. Example: an empty name plus a bad phone shows only the name
        // message.
        boolean hasError = false;
        String errorMessage = "";


        //检查输入手机号
        if (StringUtils.isEmpty(phoneNumber)) {
            errorMessage = getResources().getString(R.string.text_purchasing_publish_toast_phone_number);
            hasError = true;
        } else if (!WordUtils.isMobile(phoneNumber)) {
            errorMessage = getResources().getString(R.string.text_purchasing_publish_toast_phone_number_error);
            hasError = true;
        }

        //检查输入区域
        if (StringUtils.isEmpty(regionCode)) {
            errorMessage = getResources().getString(R.string.text_purchasing_publish_toast_complete_region);
            hasError = true;
        }

        //检查 现货预定
        if (bookingType == -1) {
            errorMessage = getString(R.string.text_purchasing_publish_toast_spot_booking);
            hasError = true;
        }

        //检查价格
        if (StringUtils.isEmpty(price)) {
            errorMessage = getResources().getString(R.string.text_offer_toast_product_price);
            hasError = true;
        } else {
            try {
                //自动整理价格小数点位数
                price = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(price))));
                priceEditText.setText(price);
            } catch (NumberFormatException e) {
                errorMessage = getResources().getString(R.string.text_offer_toast_product_price);
                hasError = true;
            }
        }

        //产品名称不能为空
        if (StringUtils.isEmpty(productName)) {
            errorMessage = getResources().getString(R.string.text_offer_toast_product_name);
            hasError = true;
        }

        if (hasError) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        return hasError;
    }

    @Override
    protected Activity getMainActivity() {
        // Returns the parent activity when this one is embedded in another, so dialogs and toasts
        // built on it use the parent; otherwise returns this activity.
        return getParent() != null ? getParent() : this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 202 comes from openGallery and 200 from openCamera; other request codes only reach the
        // superclass.
        if (requestCode == 202) {
            // 图库选取图片
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // Images are added on a worker thread, and the grid is refreshed on mHandler
            // afterwards. A missing or empty "gallery_list" adds nothing, but the loading status
            // is still cleared.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getActivityHelper().setStatusFromResId(R.string.text_loading_image);

                    ArrayList<String> imageUris = data.getStringArrayListExtra("gallery_list");
                    if (imageUris != null && imageUris.size() > 0) {
                        for (String uri : imageUris) {
                            PublishPurchaseImageAdapterBean pbi = new PublishPurchaseImageAdapterBean(getMainActivity(), uri);
                            productImageAdapter.addImage(pbi); //添加图片到供应适配器
                        }
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            productImageAdapter.notifyDataSetChanged();
                            getActivityHelper().hideLoading();
                        }
                    });
                }
            }).start();

        } else if (requestCode == 200) {
            // 照相机拍照
            if (resultCode != Activity.RESULT_OK || cameraImageFile == null) {
                // cameraImageFile is null when no capture was started since the class was loaded,
                // so such a result is ignored.
                return;
            }

            // 判断下照片文件是否存在
            if (!cameraImageFile.exists()) {
                // A missing file means the camera did not write to the requested location; the
                // user gets a toast and nothing is added.
                Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                return;
            }

            // 并重新加载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getActivityHelper().setStatusFromResId(R.string.text_loading_image);

                    PublishPurchaseImageAdapterBean pbi = new PublishPurchaseImageAdapterBean(PublishTakeBusinessActivity.this, cameraImageFile.getPath());
                    productImageAdapter.addImage(pbi); //添加图片到供应适配器

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            productImageAdapter.notifyDataSetChanged();
                            getActivityHelper().hideLoading();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so the view hierarchy already exists
        // for the base setup and for initViews below.
        super.setContentView(R.layout.take_business_publish);
        super.onCreate(savedInstanceState);

        takeBusinessId = getIntent().getIntExtra("extra_id", 0);

        //接单头部信息显示
        getNavigationBarHelper().titleLabel.setText(R.string.text_my_purchasing_item_info18);
        getNavigationBarHelper().showBackButton();
        //放弃按钮事件
        getNavigationBarHelper().navLeft.setOnClickListener(abandonClickListener);

        //隐藏右侧按钮
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);


        //初始化界面
        initViews();
    }

    /**
     * When the event carries a product, the form is filled from it, and spot stock (bookingType 0)
     * is selected by calling the spot listener directly.
     */
    public void onEventMainThread(ProductSelectedEvent event) {
        if (event != null && event.product != null) {
            fillProductInfo(event.product);
            spotClickListener.onClick(spotImageView);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Acts only when focus is lost. Name and description are only copied; price is normalized
        // as in checkInput; a malformed phone gets a warning toast but the input is not blocked.
        if (!(v.hasFocus())) {
            switch (v.getId()) {
                case R.id.editText_mrocurement_name:
                    productName = productNameEditText.getText().toString().trim();

                    StringUtils.isEmpty(productName);

                    break;
                case R.id.editText_price:
                    price = priceEditText.getText().toString().trim();
                    if (!StringUtils.isEmpty(price)) {
                        try {
                            //自动整理价格小数点位数
                            price = StringUtils.doubleTrans(Double.valueOf(
                                    NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(price))));
                            priceEditText.setText(price);
                        } catch (NumberFormatException e) {
                            // checkInput reports the malformed price on submit
                        }
                    }
                    break;
                case R.id.editText_mrocurement_info:
                    productInfo = infoEditText.getText().toString().trim();

                    StringUtils.isEmpty(productInfo);
                    break;
                case R.id.editText_mrocurement_phone:
                    phoneNumber = phoneEditText.getText().toString().trim();

                    if (!StringUtils.isEmpty(phoneNumber)) {
                        //检查输入的手机号码
                        if (!WordUtils.isMobile(phoneNumber)) {
                            Toast.makeText(this, getResources().getString(R.string.text_purchasing_publish_toast_phone_number_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key-down and shows the abandon prompt instead, the same one as the
        // navigation bar's left button but with an OK label.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_is_abandon_publish_take_business)
                    .setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {//确定放弃
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
