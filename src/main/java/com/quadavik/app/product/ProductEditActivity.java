/*
 * Runs the screen for publishing a new product, editing or deleting an existing one, or pricing a
 * product as a bid when opened in purchasing mode. onCreate reads the intent extras and calls
 * bindViews, which wires every view and calls loadProductData. That method applies any cached
 * product JSON, redraws the form through refreshRunnable and then fetches fresh data from the
 * server. Form values live in fields shared by the listeners, so readInputs must run before
 * saveProduct validates and sends them. Pictures from the camera, the gallery or the browse screen
 * are kept as paths in imageUrls and as Base64 JPEG strings in imageBase64Map; they are uploaded
 * only after the basic info saves. In purchasing mode a bid is submitted after that.
 */
package com.quadavik.app.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CameraFileProvider;
import com.quadavik.R;
import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.ProductShareHelper;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapter.ProductImageAdapter;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.likebamboo.imagechooser.ICApplication;
import com.likebamboo.imagechooser.ui.ImageBrowseChooseActivity;
import com.likebamboo.imagechooser.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品编辑界面。
 */
public class ProductEditActivity extends AbstractBaseActivity {

    /**
     * 价格输入框
     */
    private EditText priceInput;

    /**
     * 产品关键词输入框
     */
    private EditText tagInput;

    /**
     * 联系手机输入框
     */
    private EditText mobileInput;

    /**
     * 产品介绍输入框
     */
    private EditText introInput;

    /**
     * Uses the US locale so the decimal separator is always a dot, whatever the device locale.
     * onCreate turns grouping off, so 1234.5 is formatted as "1234.5" and not "1,234.5"; that
     * string is what saveProduct sends as the price.
     */
    private final NumberFormat priceFormat = NumberFormat.getInstance(Locale.US);

    /**
     * 是否已经验证了手机
     */
    private boolean mobileValidated = false;

    /**
     * Static, so it is shared by every instance of this activity. takePhoto sets it to a
     * timestamped JPEG in the app cache directory, and the 202 result branch checks that the file
     * exists before adding it.
     */
    private static File cameraFile;

    /**
     * The file Uri of cameraFile; its path is what gets added to imageUrls after a photo.
     * handleCropResult also decodes from it when the crop result carries no bitmap.
     */
    private static Uri cameraUri;

    /**
     * Position of the cover picture in imageUrls. Each reorder moves the cover to slot 0 and
     * resets this to 0, but after a save it is re-derived as the cover's index in newPicList
     * before the upload.
     */
    public int frontIndex = 0;

    /**
     * Base64 JPEG of the cover picture when the cover is a local image, matched against newPicList
     * "file" values after a save; it is set to empty when the cover is a remote URL.
     */
    public String frontImageData;

    /**
     * Remote URL of the cover picture, starting as the loaded "pic" value. It is sent with the
     * upload, and comparing it with picUrl tells saveProduct whether the cover changed.
     */
    public String frontImageUrl;

    private GridView imageGridView;

    private ProductImageAdapter imageAdapter;

    /**
     * Thumbnails keyed by image path, filled by cacheBitmap and read through getCachedBitmap.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * The grid cell image view last tapped. loadImage does nothing while this is null, so images
     * can only be added after a grid tap has set it.
     */
    private ImageView currentImageView;

    /**
     * 价格单位显示
     */
    private TextView priceUnitLabel;

    /**
     * 验证按钮
     */
    private Button mobileValidateButton;

    /**
     * 高品质说明标签
     */
    private TextView highQualityLabel;

    /**
     * 阅读说明的点击响应
     */
    View.OnClickListener highQualityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 查看高品质说明
            Intent intent = new Intent(ProductEditActivity.this, ExplanationWebViewActivity.class);
            intent.putExtra("extra_type", 0);
            startActivity(intent);
        }
    };

    private Button deleteButton;

    /**
     * 存留base64值
     */
    private Map<String, String> imageBase64Map = new HashMap<String, String>();

    /**
     * 是否已经从缓存取到了数据
     */
    private boolean loadedFromCache = false;

    /**
     * 编辑还是显示开关
     */
    private boolean editing = false;

    // 个人行业编码与产品行业编码
    private String industryPersonCode = "";

    /**
     * Product industry code; it wins over industryPersonCode when the industry name is shown and
     * when product info is fetched. saveProduct rejects an empty value.
     */
    private String industryProductCode = "";

    private String productName = "";

    private String brand = "";

    private String productArea = "";

    private String salesArea = "";

    private String supportUnit = "";

    private String tag = "";

    private String description = "";

    private String mobile = "";

    /**
     * Zero means no price: fillViews shows the ask-price text in view mode and an empty field in
     * edit mode, and saveProduct refuses to save.
     */
    private double price;

    /**
     * Has no input on this screen; the loaded value is sent back unchanged in basicInfo.
     */
    private long expiryTime;

    /**
     * Server update time, compared with the creation time passed in the intent to decide whether
     * to show the "info has updated" toast.
     */
    private long updateTime;

    private EditText nameInput;

    private Button industryButton;

    private EditText brandInput;

    private TextView productRegionText;

    private TextView saleRegionText;

    private EditText saleSmallInput;

    private TextView unitText;

    /**
     * From the launching intent; used only as the target when a bid is submitted.
     */
    private int purchaseId = -1;

    private View contentWrapper;

    private String picUrl = "";

    /**
     * The server's basicInfo object. saveProduct reuses it as the request body, so keys it does
     * not overwrite are sent back as they were loaded.
     */
    private JSONObject basicInfo = null;

    /**
     * Pictures already stored on the server, each a JSON object with "id" and "url". Removing a
     * picture replaces the array instead of editing it in place.
     */
    private JSONArray picList = JSONUtils.EMPTY_JSONARRAY;

    /**
     * Rebuilt by each saveProduct call from the Base64 strings of local images; it is empty when
     * every image in the grid is remote.
     */
    private JSONArray newPicList = new JSONArray();

    /**
     * Sent with deletedPicIds to the upload call, and checked for emptiness to decide whether an
     * upload is needed.
     */
    private JSONArray deletedPicList = new JSONArray();

    /**
     * Server ids of pictures the user replaced or removed. They are sent on the next upload so the
     * server can delete them.
     */
    private JSONArray deletedPicIds = new JSONArray();

    /**
     * Ordered grid content, holding remote URLs and local file paths, with the cover at index 0
     * once it is reordered. addImages caps it at 8 entries.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    final View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only an unsaved edit asks for confirmation; view mode and purchasing mode close at
            // once.
            if (editing && !purchasing) {
                new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confirm_are_you_sure_exit_edit_product).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same 6000 result code is set on both paths, so the caller gets one
                        // code whether or not the dialog was shown.
                        setResult(6000);
                        ProductEditActivity.this.finish();
                    }
                }).show();
            } else {
                setResult(6000);
                ProductEditActivity.this.finish();
            }
        }
    };

    /** 地区点击响应 */
    View.OnClickListener saleRegionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            showSaleRegionChooseDialog(view);
        }
    };

    /** 单位点击 */
    View.OnClickListener unitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showUnitChooser();
        }
    };

    /**
     * Minimum order amount; text that does not parse becomes 0, and fillViews then shows an empty
     * field.
     */
    private int supportMin;

    /**
     * Has no input here; the loaded value is sent back unchanged.
     */
    private int supportMax;

    /**
     * Kept in a field so afterSave can submit it once the product save and any picture upload have
     * finished.
     */
    private double biddingPrice;

    private final View.OnClickListener bidClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Text that does not parse counts as 0, so "abc" and "0" both fail here with the same
            // toast.
            biddingPrice = NumberUtils.getDouble(priceInput.getText().toString().trim(), 0);
            if (biddingPrice == 0) {
                Toast.makeText(getMainActivity(), R.string.text_my_bidding_item_info6, Toast.LENGTH_SHORT).show();
            } else {
                supportUnit = unitText.getText().toString().trim();
                if (StringUtils.isEmpty(supportUnit)) {
                    Toast.makeText(getMainActivity(), R.string.tips_my_bidding_no_supoort_unit, Toast.LENGTH_SHORT).show();
                } else {
                    // saveProduct runs its own full validation and, because purchasing is true,
                    // its afterSave callback submits biddingPrice in place of opening the
                    // potential-user screen.
                    saveProduct();
                }

            }
        }
    };

    /** 保存按钮点击响应 */
    final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One button toggles modes: in view mode the first tap only switches to editing and
            // redraws; a tap in edit mode saves.
            if (editing) {// 保存产品信息
                saveProduct();
            } else {// 进入编辑模式
                editing = true;
                refreshRunnable.run();
            }
        }
    };

    /**
     * 删除产品点击响应
     */
    final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        // Sends the delete request. The callback stores the server messageCode, then hands the UI
        // work to afterDelete on the main thread.
        void deleteProduct() {

            getActivityHelper().setStatusFromResId(R.string.text_deleteing);
            getAppService().deleteProduct(productId, new DelegatingCallback() {

                int resultCode;

                public void handleResult(JSONObject data, final LoadState loadState) throws Exception {
                    final JSONObject resultData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    // A missing Result or messageCode gives -1, which is treated as failure.
                    resultCode = JSONUtils.getInt(resultData, "messageCode", -1);

                    // 更新列表
                    if (resultCode == 1) {
                        // The user's stored product list is emptied and saved so that other
                        // screens do not show the deleted product from the stored copy.
                        getCurrentUser().productListJson = JSONUtils.EMPTY_JSONARRAY.toString();
                        getCurrentUser().save();// 修改后的数据进行更新操作
                    }

                    // The UI steps are posted to the main thread because they touch views, toasts
                    // and the activity's lifecycle.
                    runOnUiThread(afterDelete);
                }

                final Runnable afterDelete = new Runnable() {

                    @Override
                    public void run() {
                        // Loading is hidden on every outcome; the toast, the result code and
                        // finish happen only when resultCode is 1.
                        getActivityHelper().hideLoading();
                        if (resultCode == 1) {
                            Toast.makeText(getMainActivity(), R.string.text_delete_ok, Toast.LENGTH_SHORT).show();
                            setResult(411);
                            finish();
                            // Clears the service's load callback once the screen is closing.
                            getAppService().setLoadCallback((LoadCallback)null);
                        }
                    }
                };

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                @Override
                public void onFinish(Object json, LoadState loadState) throws Exception {
                    this.handleResult((JSONObject)json, loadState);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only a product that exists on the server (productId above 0) can be deleted; for a
            // new product the tap does nothing.
            if (productId > 0) {
                new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confrim_are_you_sure_delete_product).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteProduct();
                    }
                }).show();
            }
        }
    };

    final AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

        boolean isExistingImage;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembered so that a later crop result or image load can write into this cell.
            currentImageView = (ImageView)view.findViewById(R.id.image);

            // A position equal to imageUrls.size() is the cell after the last image, which adds a
            // picture; any smaller position is an existing image. With 3 images, position 3 adds
            // and positions 0 to 2 open the browser.
            isExistingImage = position != imageUrls.size();
            String[] items = new String[isExistingImage ? 4 : 3];
            items[0] = getString(R.string.text_take_photo_by_camera);
            items[1] = getString(R.string.text_take_photo_by_gallery);
            if (isExistingImage) {
                items[2] = getString(R.string.text_delete);
                items[3] = getString(R.string.text_cancel);
            } else {
                items[2] = getString(R.string.text_cancel);
            }

            // Existing images open the browse screen with the whole list, the tapped index and the
            // current cover index; its result comes back under 246.
            if (isExistingImage) {
                Intent intent = new Intent(ProductEditActivity.this, ImageBrowseChooseActivity.class);
                intent.putStringArrayListExtra("extra_images", imageUrls);
                intent.putExtra("extra_index", position);
                intent.putExtra("front_index", frontIndex);
                startActivityForResult(intent, 246);
            } else {
                // The add cell offers camera, gallery and cancel; cancel falls to the default
                // branch and just closes the dialog.
                new AlertDialog.Builder(getMainActivity()).setTitle(R.string.text_update_a_product_picture_title).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:// 摄像头
                            takePhoto();
                            break;
                        case 1:// 相册，可多选
                            pickFromGallery();
                            break;
                        default:
                            break;
                        }
                        dialog.dismiss();
                    }
                }).show();
            }

        }

        /**
         * 摄像头拍照
         */
        void takePhoto() {
            // A timestamp in the name gives each photo its own file, so an older capture is not
            // overwritten before it is processed.
            cameraFile = new File(getAppService().getCacheDir() + "/take_" + System.currentTimeMillis() + ".jpg");
            cameraUri = Uri.fromFile(cameraFile);
            // 调用系统的拍照功能
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to the Uri from CameraFileProvider for this file, while cameraUri
            // keeps the plain file Uri whose path is read back in onActivityResult.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.outputUri(cameraFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 202);
        }

        /**
         * 从相册选择
         */
        void pickFromGallery() {
            Intent intent = new Intent(ProductEditActivity.this, MainActivity.class);
            // Limits the picker to the slots left under the 8-image cap; with 3 images already in
            // the grid, up to 5 can be chosen.
            intent.putExtra("max_count", 8 - imageUrls.size());
            startActivityForResult(intent, 204);
        }
    };

    /**
     * 刷新界面
     */
    final Runnable refreshRunnable = new Runnable() {

        // Does nothing in purchasing mode, where setupBidButton hides the right text and the bid
        // button saves. Otherwise editing shows the publish title with the release label, and view
        // mode shows the info title with the save label.
        void setupNavigation() {
            if (!purchasing) {
                getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
                getNavigationBarHelper().navRight.setVisibility(View.GONE);
                getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);// 如果是发布产品，这里会改成发布

                if (editing) {
                    getNavigationBarHelper().titleLabel.setText(R.string.text_publish_product);
                    getNavigationBarHelper().navRightText.setText(R.string.text_release);
                } else {
                    getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
                    getNavigationBarHelper().navRightText.setText(R.string.text_save);
                }
                getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);
            }

        }

        // Copies the model fields into the views. It runs before editing is forced on for existing
        // products in run, so the price field on that pass follows the editing value from before
        // the call.
        void fillViews() {
            nameInput.setText(productName);

            // Looks up the industry name by product code first and falls back to the personal
            // code, so a product without its own industry shows the owner's industry.
            IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(industryProductCode);
            if (industryUniteCode == null) {
                industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryPersonCode);
            }

            industryButton.setText(industryUniteCode != null ? industryUniteCode.name : "");

            brandInput.setText(brand);

            productRegionText.setText(productArea);
            saleRegionText.setText(salesArea);

            // Zero means no minimum and shows as an empty field rather than "0".
            saleSmallInput.setText(supportMin > 0 ? String.valueOf(supportMin) : "");

            unitText.setText(String.valueOf(supportUnit));

            // Sets the view-mode price text first; in edit mode the block below replaces it with
            // an empty string or the plain US-format number, so the ask-price text is never left
            // in an editable field.
            priceInput.setText(price > 0 ? NumberUtils.DECIMAL_FORMAT.format(price) : getString(R.string.text_sent_message_ask_product_price));

            tagInput.setText(tag);
            mobileInput.setText(mobile);
            introInput.setText(description);
            // The delete button is shown only for a saved product that is not already marked
            // deleted and not opened for bidding.
            if (purchasing || productId <= 0 || isDeleted == 1) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }

            // 普通模式与面议模式下的差异
            if (editing) {
                // An empty field for zero lets the hint show; a non-zero price such as 12.5 is
                // shown as "12.5" through priceFormat.
                if (price == 0) {
                    priceInput.setText("");
                } else {
                    priceInput.setText(priceFormat.format(price));
                }
            } else {
                if (price == 0) {
                    priceUnitLabel.setVisibility(View.GONE);
                } else {
                    priceUnitLabel.setVisibility(View.VISIBLE);
                }
            }

        }

        // Only acts in edit mode, where it enables every field and sets hints. Nothing here turns
        // the fields back off.
        void setEnabledState() {
            if (editing) {
                nameInput.setEnabled(true);
                industryButton.setEnabled(true);
                brandInput.setEnabled(true);
                productRegionText.setEnabled(true);
                saleRegionText.setEnabled(true);
                saleSmallInput.setEnabled(true);
                unitText.setEnabled(true);
                priceInput.setEnabled(true);
                tagInput.setEnabled(true);
                mobileInput.setEnabled(true);
                introInput.setEnabled(true);

                nameInput.setSingleLine(true);
                industryButton.setSingleLine(true);
                brandInput.setSingleLine(true);
                productRegionText.setSingleLine(true);
                saleRegionText.setSingleLine(true);
                saleSmallInput.setSingleLine(true);
                unitText.setSingleLine(true);
                priceInput.setSingleLine(true);
                tagInput.setSingleLine(true);
                mobileInput.setSingleLine(true);
                // The introduction is the only multi-line field.
                introInput.setSingleLine(false);

                nameInput.setHint(R.string.hint_input_product_name);
                industryButton.setHint(R.string.hint_input_product_industry);
                brandInput.setHint(R.string.hint_input_product_brand_name);
                productRegionText.setHint(R.string.hint_input_product_region);
                saleRegionText.setHint(R.string.hint_input_product_sale_region);
                saleSmallInput.setHint(R.string.hint_input_product_sale_small);
                unitText.setHint(R.string.hint_input_product_unit);
                priceInput.setHint(R.string.hint_input_product_price);
                tagInput.setHint(R.string.hint_input_product_label);
                mobileInput.setHint(R.string.hint_input_product_tel);
                introInput.setHint(R.string.hint_input_product_intro);

                // 未填写手机时，取用户资料中第一个手机号码
                if (StringUtils.isEmpty(mobile)) {
                    // When no mobile is set, the first profile number that is both non-empty and
                    // accepted by isMobile is used, checked in this order: mobile, phone, tel,
                    // officeTel, workMobile, homeMobile, backupMobile. If none matches, mobile
                    // stays empty.
                    if (StringUtils.isNotEmpty(getCurrentUser().mobile) && WordUtils.isMobile(getCurrentUser().mobile)) {
                        mobile = getCurrentUser().mobile;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().phone) && WordUtils.isMobile(getCurrentUser().phone)) {
                        mobile = getCurrentUser().phone;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().tel) && WordUtils.isMobile(getCurrentUser().tel)) {
                        mobile = getCurrentUser().tel;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().officeTel) && WordUtils.isMobile(getCurrentUser().officeTel)) {
                        mobile = getCurrentUser().officeTel;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().workMobile) && WordUtils.isMobile(getCurrentUser().workMobile)) {
                        mobile = getCurrentUser().workMobile;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().homeMobile) && WordUtils.isMobile(getCurrentUser().homeMobile)) {
                        mobile = getCurrentUser().homeMobile;
                    } else if (StringUtils.isNotEmpty(getCurrentUser().backupMobile) && WordUtils.isMobile(getCurrentUser().backupMobile)) {
                        mobile = getCurrentUser().backupMobile;
                    }
                }
                mobileInput.setText(mobile);
            }
        }

        @Override
        public void run() {
            // Does nothing until bindViews has run once, because every step below uses views that
            // bindViews looks up; the bindViews call below then returns at once.
            if (!viewsBound) {
                return;
            }

            // Safe to call on every refresh, because bindViews returns early once viewsBound is
            // true.
            bindViews();

            // 标题，菜单，发布还是保存
            setupNavigation();

            fillViews();

            // Any saved product ends up in edit mode after a refresh, so save, the validate button
            // and enabled fields all follow the editing rules for it.
            if (productId > 0) {
                editing = true;
            }

            setEnabledState();

            updateValidateButton();

            // Redraws the grid from the paths already handed to the adapter, then resizes it for
            // the current image count.
            imageAdapter.notifyDataSetChanged();
            updateImageGridHeight();
        }
    };

    /**
     * When true, onCreate hides the content and loads the data before binding views; when false,
     * bindViews calls loadProductData itself.
     */
    private boolean hasPendingLoad = false;

    /**
     * Set at the start of bindViews; it guards both bindViews and refreshRunnable against running
     * before or more than once.
     */
    private boolean viewsBound = false;

    /**
     * 选择产品行业
     */
    private final View.OnClickListener industryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProductEditActivity.this, IndustryChooseActivity.class);
            intent.putExtra("extra_chooseType", 1);
            intent.putExtra("extra_show_type", true);
            // The chosen industry comes back in onActivityResult under request code 254 as the
            // "result_iu_code" extra.
            startActivityForResult(intent, 254);
        }
    };

    /**
     * Used to look up thumbnails by path; returns null for anything not cached or already evicted.
     */
    public Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }

    /**
     * 读取用户输入的产品信息
     */
    void readInputs() {
        // Copies every field into the model; unparsable numbers become 0, so an empty price field
        // makes saveProduct reject the save.
        this.productName = nameInput.getText().toString().trim();
        this.brand = brandInput.getText().toString().trim();
        this.productArea = productRegionText.getText().toString().trim();
        this.salesArea = saleRegionText.getText().toString().trim();
        this.supportMin = NumberUtils.getInt(saleSmallInput.getText().toString().trim(), 0);
        this.price = NumberUtils.getDouble(priceInput.getText().toString().trim(), 0);
        this.supportUnit = unitText.getText().toString().trim();
        this.tag = tagInput.getText().toString().trim();
        this.mobile = mobileInput.getText().toString().trim();
        this.description = introInput.getText().toString().trim();
    }

    /**
     * 处理裁剪后的图形
     */
    public void handleCropResult(Intent data) {
        // Takes the bitmap from the "data" extra and falls back to decoding cameraUri. It writes a
        // JPEG at quality 90 as Base64 into the current cell's tag_data; if that cell held a
        // server picture, the picture is dropped from picList and its id is queued for deletion.
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd != null) {
                // 读取裁剪后的图片
                bitmap = (Bitmap)bd.getParcelable("data");
            }
        }

        // 取不到图像数据时，尝试从uri中读入
        if (bitmap == null) {
            try {
                // An out-of-memory error here is swallowed, leaving bitmap null so the "no crop
                // photo" toast is shown.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraUri);
            } catch (Exception ex) {
                LogUtils.printStackTrace(ex);
            } catch (OutOfMemoryError e) {
            }
        }

        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            // 解码成功
            currentImageView.setVisibility(View.VISIBLE);
            currentImageView.setImageBitmap(bitmap);
            currentImageView.setTag(R.id.tag_data, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));

            // 移出旧数据
            try {
                // tag_bean holds the server picture JSON for the cell; clearing it afterwards
                // keeps the same id from being queued twice.
                if (currentImageView.getTag(R.id.tag_bean) != null) {
                    final JSONObject picobj = (JSONObject)currentImageView.getTag(R.id.tag_bean);
                    final int id = JSONUtils.getInt(picobj, "id", -1);
                    removePicFromList(picobj);
                    if (id > 0) {
                        deletedPicIds.put(id);
                    }
                    currentImageView.setTag(R.id.tag_bean, null);
                }
            } catch (JSONException e) {
                LogUtils.printStackTrace(e);
            }

        } else {
            Toast.makeText(this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decodes an image from a file path, or from a Uri when the path is empty, and limits its
     * size. It scales by the long side but keeps the short side at least 600px, fixes the EXIF
     * rotation, and stores a JPEG at quality 90 as Base64 in imageBase64Map under imagePath. A
     * smaller thumbnail goes into bitmapCache. If decoding fails, the path is removed from
     * imageUrls and a toast is posted.
     */
    public void loadImage(final Uri uri, final String imagePath, final ImageView imageView) {

        // An early return here leaves imageUrls holding a path with no Base64 data, so saveProduct
        // skips that image.
        if (currentImageView == null) {
            return;
        }

        Bitmap bmp = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A decode bound for the first pass; the exact scale is worked out after decoding.
            final int maxSide = 1280;
            if (StringUtils.isNotEmpty(imagePath)) {
                bmp = IOUtils.decodeBitmap(imagePath, maxSide, maxSide);
                // When a direct decode from the path fails, the file bytes are read, then read
                // again by the alternative reader if empty, and decoded from memory.
                if (bmp == null) {// 使用字节数组再试
                    byte[] data = IOUtils.toByteArray(new File(imagePath));

                    if (data == null || data.length == 0) {
                        data = IOUtils.getByteArrayData(imagePath);
                    }

                    if (data != null) {
                        bmp = IOUtils.decodeBitmap(data, maxSide, maxSide);
                    }
                }
            } else {
                // For a Uri, the helper's scaled bytes are tried first, then the file at
                // uri.getPath(), then the alternative reader; MediaStore decoding is the last
                // resort when all of them give no bytes.
                byte[] data = getActivityHelper().loadScaledImageBytes(uri, false);
                if (data == null || data.length == 0) {// 使用文件再试
                    data = IOUtils.toByteArray(new File(uri.getPath()));
                }

                if (data == null || data.length == 0) {
                    data = IOUtils.getByteArrayData(uri.getPath());
                }

                if (data != null && data.length != 0) {
                    bmp = IOUtils.decodeBitmap(data, maxSide, maxSide);
                } else {
                    bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                }
            }

        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        } catch (OutOfMemoryError e) {
            LogUtils.printStackTrace(e);
        }

        // 解码成功
        if (bmp != null) {
            final int bmpWidth = bmp.getWidth();
            final int bmpHeight = bmp.getHeight();

            // A 4000x3000 image gives 1280/4000 = 0.32 against a 600/3000 = 0.2 floor and becomes
            // 1280x960. A 4000x1000 one gives 0.32 against a floor of 0.6, so it scales by 0.6 to
            // 2400x600. A square 2000x2000 image scales by 0.64 to 1280x1280.
            final float maxSide = 1280.0f;// 先压缩成最大边为该值的新图形，为后续创建最终图形做准备
            float maxScale = 1.0f;
            if (bmpWidth > bmpHeight) {
                maxScale = maxSide / bmpWidth;

                // 再获取最小边600
                float minScale = 600.0f / bmpHeight;
                if (maxScale < minScale) {
                    maxScale = minScale;
                }

            } else if (bmpWidth < bmpHeight) {
                maxScale = maxSide / bmpHeight;

                // 再获取最小边600
                float minScale = 600.0f / bmpWidth;
                if (maxScale < minScale) {
                    maxScale = minScale;
                }

            } else {
                maxScale = maxSide / bmpWidth;
            }

            Bitmap dstBmp = bmp;
            // Only shrinking is applied. An 800x600 image gets 1.6, which is above 1, so it is
            // kept as is.
            if (maxScale < 1.0f && maxScale > 0.0f) {
                int dstWidth = (int)(bmpWidth * maxScale);
                int dstHeight = (int)(bmpHeight * maxScale);
                LogUtils.i("产品图片处理", "bmpWidth=" + bmpWidth + ", bmpHeight=" + bmpHeight + "; dstWidth=" + dstWidth + ", dstHeight=" + dstHeight
                        + "; scale=" + maxScale);
                if (dstWidth > 0 && dstHeight > 0) {
                    dstBmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
                    // 非法解码
                    if (bmp == null || bmp.isRecycled() || dstBmp == bmp) {
                        dstBmp = bmp;
                    } else {
                        bmp.recycle();
                    }
                }
            }

            bmp = dstBmp;
            // 非法解码
            if (bmp == null || bmp.isRecycled()) {
                return;
            }

            // 再次处理图形的方向
            int rotationAngle;
            // The rotation is read from the file's EXIF data, from imagePath or from the Uri's
            // path, so a Uri with no file path behind it yields whatever readPictureDegree gives
            // for that path.
            if (StringUtils.isNotEmpty(imagePath)) {
                rotationAngle = BitmapUtils.readPictureDegree(imagePath);
            } else {
                rotationAngle = BitmapUtils.readPictureDegree(uri.getPath());
            }

            if (rotationAngle != 0) {
                // Same rule as for scaling: the old bitmap is recycled only when the rotation
                // produced a new object.
                dstBmp = BitmapUtils.rotaingImageView(rotationAngle, bmp);
                // 非法解码
                if (bmp == null || bmp.isRecycled() || dstBmp == bmp) {
                    dstBmp = bmp;
                } else {
                    bmp.recycle();
                }
            }

            bmp = dstBmp;

            // 压缩后得到的字符串图像
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            // 计算缩略图尺寸
            int adapterWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(60, getResources().getDisplayMetrics().density);
            // The grid shows 4 cells per row across the screen width minus 60dp. If that width is
            // 900px, each cell is 225px; the Base64 was already taken from the full image above,
            // so only the cached thumbnail gets smaller.
            int cellWidth = adapterWidth / 4;
            float scale = cellWidth * 1.0f / bmp.getHeight();
            float widthScale = cellWidth * 1.0f / bmp.getWidth();
            if (scale < widthScale) {
                scale = widthScale;
            }
            // The larger of the two ratios is used so the short side still fills the cell. A
            // 1280x960 image gives 225/960 = 0.234 against 225/1280 = 0.176, so it becomes
            // 300x225. An image already smaller than the cell is not scaled up.
            if (scale < 1.0f && scale > 0.0f) {
                dstBmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), true);
                if (bmp != null && !bmp.isRecycled() && dstBmp != bmp) {
                    bmp.recycle();
                    bmp = dstBmp;
                }
            }

            // Keyed by imagePath; cacheBitmap keeps an existing entry, so loading the same path
            // again does not replace the thumbnail.
            cacheBitmap(imagePath, bmp);
            // 存储
            imageBase64Map.put(imagePath, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));

            // addImages passes null here, so only the map and cache are filled and the adapter
            // draws the cell later; a non-null view also has its old server picture queued for
            // deletion.
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bmp);
                imageView.setTag(R.id.tag_data, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                try {
                    if (imageView.getTag(R.id.tag_bean) != null) {
                        final JSONObject picobj = (JSONObject)imageView.getTag(R.id.tag_bean);
                        final int id = JSONUtils.getInt(picobj, "id", -1);
                        removePicFromList(picobj);
                        if (id > 0) {
                            // 增加到删除列表，下次发送
                            deletedPicIds.put(id);
                        }
                        imageView.setTag(R.id.tag_bean, null);
                    }
                } catch (JSONException e) {
                    LogUtils.printStackTrace(e);
                }

            }

        } else {
            // A path that could not be decoded is removed from the grid list, so the user is not
            // left with an empty cell.
            imageUrls.remove(imagePath);
            mHandler.post( new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "没有获取到图片", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 为单价输入框赋上输入格式
     */
    public void attachPriceFormatter(final EditText priceInput) {

        // Edits the text inside onTextChanged; each setText fires this watcher again, and the
        // rules below settle on a value that passes without another change.
        priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two decimals: "12.345" has 3 digits after the dot at index 2, so
                // it becomes subSequence(0, 5), "12.34", with the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        priceInput.setText(s);
                        priceInput.setSelection(s.length());
                    }
                }

                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    priceInput.setText(s);
                    priceInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        priceInput.setText(s.subSequence(0, 1));
                        priceInput.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Keeps the first bitmap stored for a path; later calls with the same path are ignored.
     */
    public void cacheBitmap(String imagePath, Bitmap bitmap) {
        if (getCachedBitmap(imagePath) == null) {
            bitmapCache.put(imagePath, bitmap);
        }
    }

    /** 存储产品信息 */
    void saveProduct() {

        // Fields are refreshed from the views first, so the checks below see what is on screen
        // now.
        readInputs();

        // 收集新图片数据
        newPicList = new JSONArray();
        try {
            // Only images with Base64 in imageBase64Map, meaning local images loaded by loadImage,
            // become new uploads; remote URLs have no entry and are skipped.
            for (int i = 0; i < imageUrls.size(); i++) {
                String value = imageBase64Map.get(imageUrls.get(i));
                if (StringUtils.isNotEmpty(value)) {
                    final JSONObject bean = new JSONObject();
                    bean.put("file", value);
                    bean.put("format", "jpg");
                    bean.put("description", "");
                    newPicList.put(bean);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Checks run in a fixed order and stop at the first failure with its own toast: name,
        // industry, introduction, pictures, mobile, mobile validation, price, unit.
        if (StringUtils.isEmpty(productName)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_name_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(industryProductCode)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_industry_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // 保存前的提示,描述不能为空
        if (StringUtils.isEmpty(description)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_intro_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new product needs at least one new local picture.
        if (productId <= 0 && JSONUtils.isEmpty(newPicList)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_picture_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // A saved product passes if it keeps a server picture or gains a new one, and fails only
        // when both lists are empty.
        if (productId > 0 && JSONUtils.isEmpty(picList) && JSONUtils.isEmpty(newPicList)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_picture_can_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_mobile_can_not_be_emtpy, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set by checkMobileValidated or by the validation-code flow; changing the mobile text
        // recomputes it, so editing the number can undo a finished validation.
        if (!mobileValidated) {
            Toast.makeText(getMainActivity(), R.string.tips_product_please_validate_your_mobile, Toast.LENGTH_SHORT).show();
            return;
        }

        // Zero also covers text that did not parse, because readInputs turns it into 0.
        if (price == 0) {
            Toast.makeText(getMainActivity(), R.string.tips_product_price_can_not_be_emtpy, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(supportUnit)) {
            Toast.makeText(getMainActivity(), R.string.tips_product_mSupportUnit_can_not_be_emtpy, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // For a loaded product this reuses the server's object, so its other keys go back as
            // loaded; for a new product it starts empty.
            if (basicInfo == null) {
                basicInfo = new JSONObject();
            }

            // Removing "id" for a new product also lets afterSave tell publish from save, because
            // basicInfo.isNull("id") is then true.
            if (productId > 0) {
                basicInfo.put("id", productId);// 修改后的产品id
            } else {
                basicInfo.remove("id");
            }

            // The old combined code key is dropped and the product code is sent as
            // "productIUCode".
            basicInfo.remove("industryUnionCode");
            basicInfo.put("productIUCode", industryProductCode);
            basicInfo.put("productName", productName);
            basicInfo.put("productBrand", brand);
            basicInfo.put("productArea", productArea);
            basicInfo.put("salesArea", salesArea);
            basicInfo.put("supportMin", supportMin);
            basicInfo.put("supportMax", supportMax);
            // Sent as the plain US string, for example "1234.5", because grouping is off.
            basicInfo.put("price", priceFormat.format(price));
            basicInfo.put("supportUnit", supportUnit);
            basicInfo.put("expiryTime", expiryTime);
            basicInfo.put("tag", tag);
            basicInfo.put("mobile", mobile);
            basicInfo.put("description", description);

            // 页面返回的返回值
            setResult(RESULT_OK);

            // Sends the basic info first. On success it either finishes at once or uploads
            // pictures, fetches the product again to update picUrl, and then finishes.
            // setResult(RESULT_OK) above is set before this request, so the caller sees OK even if
            // the request later fails.
            getAppService().saveProduct(basicInfo, "", new DelegatingCallback() {

                int messageCode;

                public void handleSaveResult(JSONObject data, LoadState loadState) throws Exception {
                    final JSONObject subData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int resultProductId = JSONUtils.getInt(subData, "productId", -1);
                    // A newly created product takes the id returned by the server, which the
                    // picture upload and the later fetch need.
                    if (productId <= 0 && resultProductId > 0) {// 添加产品时，得到的返回的resultProductID
                        productId = resultProductId;
                        MobclickAgentUtils.onEvent(ProductEditActivity.this, "FirstReleasedUGC", "发布产品的用户数");
                    }
                    messageCode = JSONUtils.getInt(subData, "messageCode", -1);
                    // This messageCode fails the save with both a toast and the error dialog for
                    // that code; other codes apart from 1 only get the dialog through
                    // showSaveFailed.
                    if (messageCode == 1080100) {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                getActivityHelper().hideLoading();
                                Toast.makeText(getMainActivity(), R.string.text_save_failure, Toast.LENGTH_SHORT).show();
                                getActivityHelper().showErrorDialog(messageCode);
                            }
                        });
                    } else if (messageCode == 1) {
                        // 查找出前置图像
                        if (StringUtils.isNotEmpty(frontImageData) && JSONUtils.isNotEmpty(newPicList)) {
                            // The cover's Base64 is matched against the new uploads so that
                            // frontIndex becomes its position in newPicList. If nothing matches,
                            // frontIndex keeps its previous value.
                            for (int i = 0; i < newPicList.length(); i++) {
                                final JSONObject jsonObject = newPicList.getJSONObject(i);
                                String pic = JSONUtils.getString(jsonObject, "file", "");
                                if (frontImageData.equals(pic)) {
                                    frontIndex = i;
                                }
                            }
                        }

                        // 没有图像修改
                        if (!JSONUtils.isNotEmpty(newPicList) && !JSONUtils.isNotEmpty(deletedPicList) && !JSONUtils.isNotEmpty(deletedPicIds) && picUrl.equals(frontImageUrl)) {
                            // Taken only when nothing changed: no new pictures, no deletions of
                            // either kind, and the loaded cover URL still equal to the chosen one;
                            // otherwise the upload branch runs.
                            runOnUiThread(afterSave);
                        } else {
                            // 图像上传
                            getAppService().uploadProductPictures(productId, newPicList, deletedPicList, deletedPicIds, purchasing ? "bid" : "", frontImageUrl, frontIndex, new DelegatingCallback() {

                                // After the upload the Base64 map is cleared, so a later save
                                // sends only images loaded afterwards.
                                public void handleUpload(JSONObject data, LoadState loadState) throws Exception {
                                    imageBase64Map.clear();
                                    // Fetches the product again with uid -1 to read the server's
                                    // cover URL into picUrl, so a later save compares against the
                                    // current cover.
                                    getAppService().getProductInfo(StringUtils.isEmpty(industryProductCode) ? industryPersonCode : industryProductCode, productId, -1L, new DelegatingCallback() {

                                        public void handleProductInfo(JSONObject data, LoadState loadState) throws Exception {
                                            super.onFinish(data, loadState);
                                            final JSONObject subData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                                            final JSONObject basicInfoObj = JSONUtils.getJSONObject(subData, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
                                            picUrl = JSONUtils.getString(basicInfoObj, "pic", "");
                                            // 后续保存处理
                                            runOnUiThread(afterSave);
                                        }

                                        @Override
                                        public void onError(Exception ex) {
                                            getActivityHelper().handleError(ex);
                                        }

                                        @Override
                                        public void onFinish(Object json, LoadState loadState) throws Exception {
                                            this.handleProductInfo((JSONObject)json, loadState);
                                        }
                                    }, getParentExtraSearchListResultBackStatisticsBean());
                                }

                                @Override
                                public void onError(Exception ex) {
                                    getActivityHelper().handleError(ex);
                                }

                                @Override
                                public void onFinish(Object json, LoadState loadState) throws Exception {
                                    this.handleUpload((JSONObject)json, loadState);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(showSaveFailed);
                    }

                }

                // Shown for any messageCode other than 1 and the separately handled one.
                final Runnable showSaveFailed = new Runnable() {

                    @Override
                    public void run() {
                        getActivityHelper().hideLoading();
                        getActivityHelper().showErrorDialog(messageCode);
                    }
                };

                final Runnable afterSave = new Runnable() {

                    @Override
                    public void run() {
                        // In purchasing mode the save only prepares the product, and the bid
                        // submission decides whether the screen closes.
                        if (purchasing) {// 提交竞价
                            submitBidPrice(biddingPrice);
                        } else {// 保存跳转
                            getActivityHelper().hideLoading();

                            // The "id" key is missing only for a new product, which gets the
                            // publish message; an existing one gets the save message.
                            if (basicInfo != null && basicInfo.isNull("id")) {
                                Toast.makeText(getMainActivity(), R.string.text_publish_successful, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
                            }

                            // Joins tag, name and introduction with commas as search keywords. An
                            // empty tag gives a leading comma: tag "", name "Tea", introduction
                            // "Green" gives ",Tea,Green".
                            StringBuilder buf = new StringBuilder();
                            if (StringUtils.isNotEmpty(tag)) {
                                buf.append(tag);
                            }

                            if (StringUtils.isNotEmpty(productName)) {
                                buf.append(",").append(productName);
                            }

                            if (StringUtils.isNotEmpty(description)) {
                                buf.append(",").append(description);
                            }

                            // The potential-user screen returns under request code 220, and that
                            // branch closes this screen with RESULT_OK.
                            Intent intent = new Intent(ProductEditActivity.this, PotentialUserListChooseActivity.class);
                            intent.putExtra("extra_productId", productId);
                            intent.putExtra("extra_key_word", buf.toString());
                            intent.putExtra("extra_is_release_product_coming", true);
                            startActivityForResult(intent, 220);
                        }
                        getAppService().setLoadCallback((LoadCallback)null);
                    }
                };

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                @Override
                public void onFinish(Object json, LoadState loadState) throws Exception {
                    this.handleSaveResult((JSONObject)json, loadState);
                }

                @Override
                public void onStart() {
                    // The saving status appears when the request starts; each end path (afterSave,
                    // showSaveFailed, the error dialog runnable) hides it.
                    getActivityHelper().setStatusFromResId(R.string.text_saving);
                }
            });
        } catch (JSONException ex) {
            LogUtils.printStackTrace(ex);
        }
    }

    /**
     * Looks up and wires every view exactly once, guarded by viewsBound. It sets the starting
     * editing mode and the navigation bar, and loads the product data when no load is pending.
     * Last it sets up the bid button and fades the content in.
     */
    public final void bindViews() {
        if (viewsBound) {
            return;
        }

        viewsBound = true;

        nameInput = (EditText)findViewById(R.id.input_product_name);
        industryButton = (Button)findViewById(R.id.button_product_industry);
        brandInput = (EditText)findViewById(R.id.input_product_brand_name);
        productRegionText = (TextView)findViewById(R.id.input_product_region);
        saleRegionText = (TextView)findViewById(R.id.input_product_sale_region);
        saleSmallInput = (EditText)findViewById(R.id.input_product_sale_small);
        unitText = (TextView)findViewById(R.id.input_product_unit);
        priceInput = (EditText)findViewById(R.id.input_product_price);
        tagInput = (EditText)findViewById(R.id.input_product_label);
        mobileInput = (EditText)findViewById(R.id.input_product_tel);
        introInput = (EditText)findViewById(R.id.input_product_intro);
        highQualityLabel = (TextView)findViewById(R.id.product_high_quality);
        deleteButton = (Button)findViewById(R.id.button_delete);
        priceUnitLabel = (TextView)findViewById(R.id.product_price_unit);
        mobileValidateButton = (Button)findViewById(R.id.button_mobile_validate);

        industryButton.setOnClickListener(industryClickListener);
        deleteButton.setOnClickListener(deleteClickListener);

        // 弹出框选择逻辑
        unitText.setOnClickListener(unitClickListener);

        // 产地与销售地区选择
        productRegionText.setOnClickListener(saleRegionClickListener);
        saleRegionText.setOnClickListener(saleRegionClickListener);

        highQualityLabel.setOnClickListener(highQualityClickListener);

        imageGridView = (GridView)findViewById(R.id.gridview);
        // The adapter receives this activity and the grid so it can draw the cells.
        imageAdapter = new ProductImageAdapter(this, this, imageGridView);
        imageGridView.setOnItemClickListener(imageItemClickListener);
        imageGridView.setAdapter(imageAdapter);

        // The price watcher is attached only here, so it is added once per screen.
        attachPriceFormatter(priceInput);

        // 验证按钮绑定
        mobileValidateButton.setOnClickListener(validateClickListener);

        // 手机输入框变化
        mobileInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the mobile text recomputes validation, so typing a different
                // number clears the validated state unless the new number is itself validated.
                mobile = s.toString().trim();
                checkMobileValidated();
                updateValidateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameInput.setFocusable(true);
        introInput.setFocusable(true);

        // Only the default id -1 starts in edit mode; refreshRunnable later forces editing on for
        // any id above 0.
        editing = productId == -1;
        getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
        if (openFromBottom) {
            getNavigationBarHelper().showCloseText();
        } else {
            getNavigationBarHelper().showBackButton();
        }
        getNavigationBarHelper().navLeftLayout.setOnClickListener(backClickListener);
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);

        // With no pending load the data is loaded during binding; loadProductData calls bindViews
        // again, which returns at once.
        if (!hasPendingLoad) {
            // 加载产品数据
            loadProductData();
        }

        // Runs after loadProductData, so its hiding of the right-hand text comes after the
        // navigation setup done in refreshRunnable.
        setupBidButton();
        contentWrapper.setVisibility(View.VISIBLE);
        contentWrapper.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    /**
     * In purchasing mode the bid button replaces the right-hand nav action as the way to save.
     */
    protected void setupBidButton() {
        bidPurchaseButton = (Button)findViewById(R.id.bt_price_purchasing);
        if (purchasing) {
            bidPurchaseButton.setOnClickListener(bidClickListener);
            bidPurchaseButton.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setVisibility(View.INVISIBLE);
        } else {
            bidPurchaseButton.setVisibility(View.GONE);
        }
    }

    private Button bidPurchaseButton;

    /**
     * Routes the back key through backClickListener so it gets the same confirmation and result
     * code as the nav button; only ACTION_DOWN is consumed, other back events go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backClickListener.onClick(getNavigationBarHelper().navLeft);
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * -1 when the intent has no id; values above 0 mean a product that exists on the server.
     */
    public int productId;

    /**
     * Chooses the close text and the slide-down finish animation in place of the back button and
     * the slide-right animation.
     */
    private boolean openFromBottom;

    /**
     * Bid mode: the confirmation on back is skipped, the delete button is hidden, and a successful
     * save submits a bid.
     */
    private boolean purchasing;

    /** 加载产品数据 */
    void loadProductData() {
        // Applies any cached copy of the product first so the form fills at once, then refreshes,
        // then starts the network fetch, which may redraw the form again.
        if (hasPendingLoad) {
            getActivityHelper().setStatusFromResId(R.string.text_loading_product_info);
        }

        // 先从缓存加载
        if (productId > 0) {
            // The cache entry is per user and per product, so one user's cached copy is never
            // applied for another uid.
            byte[] data = getAppService().getCache(CacheKeys.productInfoKey(getCurrentUser().uid, productId));
            if (data != null) {
                try {
                    applyProductInfo(new JSONObject(new String(data, "utf-8")));

                    // 从缓存取到了数据
                    loadedFromCache = true;
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }

        // Only a cache hit needs the views bound before the refresh; otherwise run returns early
        // if views are not yet bound.
        if (loadedFromCache) {
            bindViews();
        }

        // Redraws the form from whatever the fields hold, whether cached data or the intent
        // defaults.
        refreshRunnable.run();

        // 远程加载
        fetchProductInfo();
    }

    /**
     * Returned when the intent has no creation time, which turns the "info has updated" toast off.
     */
    private final static long PRODUCT_CREATE_TIME_NONE = 0L;

    private ProductShareHelper appConfig;

    /**
     * 已通过验证的手机号码
     */
    private String validatedMobile;

    /**
     * 从网络加载产品信息
     */
    private final void fetchProductInfo() {
        // Only a saved product is fetched. A reply with empty basicInfo closes the screen as
        // removed; otherwise the form is redrawn and the raw reply cached for next time. Toasts
        // are shown if the product changed since the caller's creation time or is marked deleted.
        if (productId > 0) {
            getAppService().getProductInfo(StringUtils.isEmpty(industryProductCode) ? industryPersonCode : industryProductCode, productId, getCurrentUser().uid, new DelegatingCallback() {

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                public void handleProductInfo(JSONObject data, LoadState lastState) throws Exception {

                    // 解析产品信息
                    applyProductInfo(data);

                    // Loading is hidden on every reply, including a cache hit where onStart showed
                    // no status.
                    getActivityHelper().hideLoading();
                    // 内容为空的时候,就返回列表界面
                    if (JSONUtils.isEmpty(basicInfo)) {
                        mHandler.post(productRemoved);
                    } else {
                        mHandler.post(refreshRunnable);
                        // Caches lastState.data, the raw reply, which loadProductData later
                        // decodes as UTF-8 JSON.
                        getAppService().putCache(CacheKeys.productInfoKey(getCurrentUser().uid, productId), lastState.data);

                        final long productCreateTime = getIntent().getLongExtra("extra_productCreateTime", PRODUCT_CREATE_TIME_NONE);
                        // Both times must be set and the update must be newer than the creation
                        // time passed in; the toast appears 250ms after the refresh is posted.
                        if (productCreateTime > PRODUCT_CREATE_TIME_NONE && updateTime > productCreateTime) {// 如果数据有更新时，显示一个提示
                            mHandler.postDelayed(productUpdated, 250);
                        }

                        // 标记为删除状态
                        if (isDeleted == 1) {
                            mHandler.postDelayed(productDeletedTip, 250);
                        }

                    }
                }

                // Shows the removed toast, then sets result 6000 and finishes 250ms later.
                final Runnable productRemoved = new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getMainActivity(), R.string.text_product_may_be_removed, Toast.LENGTH_SHORT).show();
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setResult(6000);
                                finish();
                            }
                        }, 250);
                    }
                };

                final Runnable productUpdated = new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ProductEditActivity.this, R.string.tips_product_info_has_updated, Toast.LENGTH_SHORT).show();
                    }
                };

                // 提示，产品已被删除
                final Runnable productDeletedTip = new Runnable() {

                    @Override
                    public void run() {
                        // A full-width popup with the title bar's height drops from the nav layout
                        // to mark the product as deleted.
                        View integralMessageView = getLayoutInflater().inflate(R.layout.item_integral_message_notify, null);
                        TextView textLabel = (TextView)integralMessageView.findViewById(R.id.text);
                        textLabel.setText(R.string.tips_product_info_is_deleted);
                        PopupWindow popupWindow = new PopupWindow(integralMessageView);
                        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                        popupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.app_title_height));
                        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
                        popupWindow.showAsDropDown(getNavigationBarHelper().navLayout);
                    }
                };

                @Override
                public void onStart() {
                    // With cached data already shown, no blocking status is raised for the
                    // background refresh.
                    if (!loadedFromCache) {
                        getActivityHelper().setStatusFromResId(R.string.text_loading_product_info);
                    }
                }

                @Override
                public void onFinish(Object json, LoadState loadState) throws Exception {
                    this.handleProductInfo((JSONObject)json, loadState);
                }
            }, getParentExtraSearchListResultBackStatisticsBean());
        }
    }

    /**
     * Copies the server reply into the model fields and the image list, so the caller must redraw
     * afterwards. Missing string fields become empty strings, but mobile keeps its current value
     * when the reply has none. Each apply rebuilds imageUrls with the cover moved to the front.
     */
    private final void applyProductInfo(JSONObject data) throws JSONException {
        final JSONObject subData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // Stays null when the reply has no basicInfo, which fetchProductInfo treats as a removed
        // product.
        basicInfo = JSONUtils.getJSONObject(subData, "basicInfo", null);
        picList = JSONUtils.getJSONArray(subData, "picList", JSONUtils.EMPTY_JSONARRAY);

        if (JSONUtils.isNotEmpty(basicInfo)) {

            productName = JSONUtils.getString(basicInfo, "name", "").trim();// 产品名称
            industryPersonCode = JSONUtils.getString(basicInfo, "personIUCode", "").trim();
            industryProductCode = JSONUtils.getString(basicInfo, "productIUCode", "").trim();
            brand = JSONUtils.getString(basicInfo, "brand", "").trim();
            productArea = JSONUtils.getString(basicInfo, "productArea", "").trim();
            salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();

            expiryTime = JSONUtils.getLong(basicInfo, "expiryTime", 0L);
            updateTime = JSONUtils.getLong(basicInfo, "updateTime", 0L);
            supportMin = JSONUtils.getInt(basicInfo, "supportMin", 0);
            supportMax = JSONUtils.getInt(basicInfo, "supportMax", 0);
            price = JSONUtils.getDouble(basicInfo, "price", 0);
            supportUnit = JSONUtils.getString(basicInfo, "supportUnit", "").trim();
            tag = JSONUtils.getString(basicInfo, "tag", "").trim();
            // Defaults to the current mobile so a profile number already filled in is not wiped by
            // a reply without one.
            mobile = JSONUtils.getString(basicInfo, "mobile", mobile).trim();

            description = JSONUtils.getString(basicInfo, "description", "").trim();
            isDeleted = JSONUtils.getInt(basicInfo, "isDelete", 0);// 1表示已经删除过了
            picUrl = JSONUtils.getString(basicInfo, "pic", "");
            frontImageUrl = picUrl;
        }

        // 图片url
        imageUrls.clear();
        // Entries with an empty url are skipped, so an index in imageUrls can differ from the same
        // picture's index in picList.
        for (int idx = 0; idx < picList.length(); idx++) {
            final JSONObject jsonPic = picList.getJSONObject(idx);
            String url = JSONUtils.getString(jsonPic, "url", "");
            if (StringUtils.isNotEmpty(url)) {
                imageUrls.add(url);
                // 如果存在前置图片
                if (url.equals(picUrl)) {
                    frontIndex = idx;
                }
            }
        }

        // Moves the cover to the front: urls [a, b, c] with c as the cover gives frontIndex 2,
        // then [c, a, b] with frontIndex 0.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            if (frontIndex >= 0 && frontIndex < imageUrls.size()) {
                String url = imageUrls.get(frontIndex);
                imageUrls.remove(frontIndex);
                imageUrls.add(0, url);
                frontIndex = 0;
            }
        }

        // The adapter gets the list before any redraw; refreshRunnable then calls
        // notifyDataSetChanged.
        imageAdapter.setImagePaths(imageUrls);

    }

    /**
     * Read from the server's "isDelete" key; 1 hides the delete button and shows the deleted
     * popup.
     */
    private int isDeleted;

    /**
     * 验证手机
     */
    final View.OnClickListener validateClickListener = new View.OnClickListener() {

        EditText codeInput;

        String errorMessage;

        @Override
        public void onClick(View v) {
            // The status stays up until the send reply arrives, and handleResult hides it on every
            // reply.
            getActivityHelper().setStatusFromResId(R.string.text_sending_validate_code);
            // 开始发送验证码
            sendValidateCode();
        }

        // 发送验证码
        void sendValidateCode() {
            // resultCode 2 opens the code dialog, 1010004 marks the number validated at once, and
            // every other code shows an error message.
            getAppService().sendValidateCode(2, mobile, new DelegatingCallback() {

                public void handleResult(JSONObject data, LoadState loadState) throws Exception {
                    final JSONObject resultData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int resultCode = JSONUtils.getInt(resultData, "messageCode", -1);

                    getActivityHelper().hideLoading();
                    if (resultCode == 2) {
                        // 发送成功，显示弹框，要求输入验证码
                        runOnUiThread(showCodeDialog);
                    } else if (resultCode == 1010004) {
                        // 不需要再次认证
                        mobileValidated = true;

                        // The validated flag is set off the main thread; only the button update is
                        // posted to it.
                        runOnUiThread( new Runnable() {

                            @Override
                            public void run() {
                                updateValidateButton();
                            }
                        });
                    } else {
                        // The message comes from ErrorCode for the resultCode, with two codes
                        // given their own text; an empty message shows no dialog.
                        errorMessage = ErrorCode.getMessage(resultCode);

                        if (resultCode == 1010001) {// 手机号码不正确
                            errorMessage = getString(R.string.error_must_enter_the_correct_mobile);
                        } else if (resultCode == 1010002) {// 手机号码已经存在
                            errorMessage = "你的手机已被绑定，请重新输入。";
                        }

                        runOnUiThread(showErrorDialog);
                    }

                }

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                @Override
                public void onFinish(Object json, LoadState loadState) throws Exception {
                    this.handleResult((JSONObject)json, loadState);
                }
            });
        }

        // 输入验证码对话框
        final Runnable showCodeDialog = new Runnable() {

            @Override
            public void run() {
                // codeInput is kept in a field so the button handler can read the code typed into
                // this dialog.
                new AlertDialog.Builder(getMainActivity()).setTitle(R.string.text_input_your_validate_code).setView(codeInput = (EditText)getLayoutInflater().inflate(R.layout.input, null)).setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeInput.getText().toString().trim();
                        try {
                            // Sets the private mShowing field on the platform Dialog class to
                            // false; the button's automatic dismiss then returns early and the
                            // dialog stays open. With an empty code it stays false, so the dialog
                            // remains for another try.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将 mShowing 变量设为false
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 得到验证码，开始验证
                        if (StringUtils.isNotEmpty(code)) {
                            // With a code entered, validation starts and mShowing is set back to
                            // true so the automatic dismiss closes the dialog.
                            getActivityHelper().setStatusFromResId(R.string.text_validating);

                            // 验证处理
                            validateCode(code);
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将 mShowing 变量设为true
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Sets mShowing back to true, so cancel closes the dialog even after
                            // an earlier empty-code tap left it false.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将 mShowing 变量设为true
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
            }
        };

        // 错误提示对话框
        final Runnable showErrorDialog = new Runnable() {

            @Override
            public void run() {
                // Nothing is shown when no message was found for the code.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    new AlertDialog.Builder(getMainActivity()).setMessage(errorMessage).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
                }
            }
        };

        /**
         * 验证code
         */
        void validateCode(final String code) {
            // Checks the typed code against the current mobile. On resultCode 2 the number becomes
            // validatedMobile and validation is re-checked on the main thread; any other code
            // shows a retry toast.
            getAppService().validateMobile(code, mobile, new DelegatingCallback() {

                public void handleResult(JSONObject data, LoadState loadState) throws Exception {
                    final JSONObject resultData = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    int resultCode = JSONUtils.getInt(resultData, "messageCode", -1);

                    getActivityHelper().hideLoading();
                    // Storing validatedMobile, not just setting a flag, keeps the number valid if
                    // the user types it away and back again.
                    if (resultCode == 2) {
                        validatedMobile = mobile;

                        // 验证成功
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                checkMobileValidated();
                                updateValidateButton();
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                @Override
                public void onFinish(Object json, LoadState loadState) throws Exception {
                    this.handleResult((JSONObject)json, loadState);
                }
            });
        }
    };

    /**
     * 检查手机号码是否通过验证
     */
    private void checkMobileValidated() {
        // Valid when the number equals the account name or the last number validated here;
        // otherwise it must equal one of the profile numbers whose verify bit is set.
        mobileValidated = mobile.equals(getCurrentUser().account) || mobile.equals(validatedMobile);

        if (!mobileValidated) {
            // (verifyFlags >> n) % 2 tests bit n: bit 3 is mobile, 4 workMobile, 5 homeMobile, 6
            // backupMobile. With verifyFlags 8, 8 >> 3 = 1 and 1 % 2 = 1, so a number equal to the
            // profile mobile passes.
            if (mobile.equals(getCurrentUser().mobile) && ((getCurrentUser().verifyFlags >> 3) % 2) == 1) {
                // 已经验证过
                mobileValidated = true;
            } else if (mobile.equals(getCurrentUser().workMobile) && ((getCurrentUser().verifyFlags >> 4) % 2) == 1) {
                // 已经验证过
                mobileValidated = true;
            } else if (mobile.equals(getCurrentUser().homeMobile) && ((getCurrentUser().verifyFlags >> 5) % 2) == 1) {
                // 已经验证过
                mobileValidated = true;
            } else if (mobile.equals(getCurrentUser().backupMobile) && ((getCurrentUser().verifyFlags >> 6) % 2) == 1) {
                // 已经验证过
                mobileValidated = true;
            }
        }

    }

    /**
     * 根据状态更新验证按钮
     */
    private void updateValidateButton() {
        // 默认不可见
        mobileValidateButton.setVisibility(View.GONE);

        // Hidden in view mode. In edit mode a validated number shows a disabled "already
        // validated" label, and an unvalidated one an active validate button that keeps its space
        // but is invisible while the number is empty.
        if (editing) {// 编辑模式
            if (mobileValidated) {
                mobileValidateButton.setVisibility(View.VISIBLE);
                mobileValidateButton.setEnabled(false);
                mobileValidateButton.setBackgroundResource(R.color.transparent);
                mobileValidateButton.setText(R.string.text_already_validate);
            } else {
                // 手机号码不存在时，隐藏按钮
                mobileValidateButton.setVisibility(StringUtils.isNotEmpty(mobile) ? View.VISIBLE : View.INVISIBLE);
                mobileValidateButton.setEnabled(true);
                mobileValidateButton.setBackgroundResource(R.drawable.silver_button_3_background);
                mobileValidateButton.setText(R.string.text_validate);
            }
        }
    }

    /**
     * Adds chosen image paths on a background thread. Each path is appended while the grid holds
     * fewer than 8 and decoded by loadImage, then the adapter and grid height are updated on the
     * main thread. A null or empty list does nothing.
     */
    private void addImages( final List<String> images) {
        if(images == null || images.isEmpty()){
            return;
        }

        // Decoding and scaling several images is slow, so it runs off the main thread; only the
        // final redraw is posted back.
        new Thread( new Runnable() {

            @Override
            public void run() {
                // 图片处理
                // 更新图片部分
                getActivityHelper().setStatusFromResId(R.string.text_product_load_image);
                for (int i = 0; i < images.size(); i++) {
                    // The cap is checked for each image: with 6 already present and 4 chosen, only
                    // the first 2 are added.
                    if (imageUrls.size() < 8) {
                        imageUrls.add(images.get(i));
                        loadImage(null, images.get(i), null);
                        try {
                            // Pauses 500ms between images; an interrupt just ends the pause early.
                            Thread.sleep(500);
                        } catch (Exception ex) {

                        }
                    }
                }

                // The adapter gets the list from this thread, but the redraw below is posted to
                // the main thread.
                imageAdapter.setImagePaths(imageUrls);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        imageAdapter.notifyDataSetChanged();
                        updateImageGridHeight();
                        getActivityHelper().hideLoading();
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getActivityFinishAminationAction() {
        // Matches the entry style: opened from the bottom slides down on close, otherwise it
        // slides right.
        return openFromBottom ? ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT : ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code: industry choice, gallery picks, the browse screen, camera
        // capture, crop, the potential-user screen and connect login. Most branches act only on
        // RESULT_OK; 220 closes this screen whatever the result.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 212) {
            if (resultCode == RESULT_OK) {
                IndustryUniteCode industryUnionCode = ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
                if (industryUnionCode != null) {
                    industryPersonCode = industryUnionCode.iuCode;
                    industryProductCode = industryUnionCode.iuCode;
                    industryButton.setText(industryUnionCode.name);
                }
            }
        } else if (requestCode == 207) {
            if (resultCode == RESULT_OK) {
                LinkedInConnect.getInstance().isTokenValidate(this, getCurrentUser().uid);
            }
        } else if (requestCode == 204) {
            // Gallery picks come back as local paths under "gallery_list" and go through
            // addImages, which applies the 8-image cap.
            if (resultCode == RESULT_OK) {
                final List<String> images = data.getStringArrayListExtra("gallery_list");
                addImages(images);
            }
        } else if (requestCode == 246) {
            if (resultCode == RESULT_OK) {
                // The browse screen returns the whole list after its deletions and the chosen
                // cover index, and the list replaces imageUrls outright.
                imageUrls = data.getStringArrayListExtra("gallery_list");
                frontIndex = data.getIntExtra("front_index", 0);
                if (imageUrls.size() > 0) {
                    String frontUrl = imageUrls.get(frontIndex);
                    // A cover containing "http" is a server image known by URL; any other is a
                    // local path whose Base64 becomes frontImageData for matching after the save.
                    if (frontUrl.contains("http")) {
                        frontImageUrl = frontUrl;// 线上已经存在的图像
                        frontImageData = "";
                    } else {
                        frontImageUrl = "";
                        frontImageData = imageBase64Map.get(frontUrl);
                    }
                    // The cover is moved to index 0 the same way applyProductInfo does it, so the
                    // grid always shows the cover first.
                    String url = imageUrls.get(frontIndex);
                    imageUrls.remove(frontIndex);
                    imageUrls.add(0, url);
                    frontIndex = 0;
                }

                try {
                    if (JSONUtils.isNotEmpty(picList)) {
                        // 查看界面中被删除的图片；遍历原列表，因为移除时 picList 会被替换
                        final JSONArray oldPicList = picList;
                        for (int i = 0; i < oldPicList.length(); i++) {
                            boolean removed = true;
                            final JSONObject jsonObject = oldPicList.getJSONObject(i);
                            String imgUrl = JSONUtils.getString(jsonObject, "url", "");
                            for (int j = 0; j < imageUrls.size(); j++) {
                                if (imgUrl.equals(imageUrls.get(j))) {
                                    removed = false;
                                }
                            }

                            // A server picture whose URL is missing from the returned list was
                            // deleted in the browser; it leaves picList and its id is queued for
                            // the next upload.
                            if (removed) {
                                removePicFromList(jsonObject);
                                int id = JSONUtils.getInt(jsonObject, "id", -1);
                                if (id > 0) {
                                    deletedPicIds.put(id);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                imageAdapter.setImagePaths(imageUrls);
                imageAdapter.notifyDataSetChanged();
                updateImageGridHeight();

            }
        } else if (requestCode == 202) {
            // The photo is added only if the camera actually wrote cameraFile; a RESULT_OK without
            // the file shows the not-saved toast.
            if (resultCode == RESULT_OK && cameraFile != null) {
                if (cameraFile.exists()) {
                    List<String> images = new ArrayList<String>();
                    images.add(cameraUri.getPath());
                    addImages(images);
                } else {
                    Toast.makeText(this, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 203) {// 照片裁剪完成
            if (resultCode == RESULT_OK) {
                try {
                    // Any failure while handling the crop is logged, so a bad crop result does not
                    // crash the screen.
                    handleCropResult(data);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        else if (requestCode == 220) {
            // 设置返回结果并关闭
            setResult(RESULT_OK);
            // Closes with RESULT_OK after the potential-user screen returns, whatever that
            // screen's result was.
            finish();
        }
        else if (requestCode == 254) {
            if (resultCode == RESULT_OK) {
                // Both industry codes take the chosen value, so the name lookup and the fetch both
                // use it.
                String industryUniteCode = data.getStringExtra("result_iu_code");

                IndustryUniteCode industryUnionCode = ProductIndustryConstant.getIndustryUniteCode(industryUniteCode);
                industryPersonCode = industryUniteCode;
                industryProductCode = industryUniteCode;
                industryButton.setText(industryUnionCode.name);
            }
        } else if (appConfig.ssoHandler != null) {
            if (requestCode > 0) {

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout's views exist when the base
        // class's onCreate runs.
        setContentView(R.layout.product_edit);
        super.onCreate(savedInstanceState);

        // Turned off here, before anything formats a price, so no group separators appear in sent
        // or shown values.
        this.priceFormat.setGroupingUsed(false);

        this.openFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
        this.purchasing = getIntent().getBooleanExtra("extra_ispurchasing", false);
        this.purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
        this.productId = getIntent().getIntExtra("extra_productId", -1);

        industryPersonCode = getIntent().getStringExtra("extra_industryUnionCode");
        industryProductCode = getIntent().getStringExtra("extra_product_industryUnionCode");
        if (industryPersonCode == null) {
            industryPersonCode = "";
        }

        if (industryProductCode == null) {
            industryProductCode = "";
        }

        contentWrapper = findViewById(R.id.wrapper_layout);

        // Without a sizeOf override, each entry counts as 1, so the cache holds 9 bitmaps, one
        // more than the 8-image cap.
        bitmapCache = new LruCache<String, Bitmap>(9);

        // 如果存在需要加载的信息
        if (hasPendingLoad) {
            getNavigationBarHelper().titleLabel.setText(R.string.text_product_information_title);
            if (openFromBottom) {
                getNavigationBarHelper().showCloseText();
            } else {
                getNavigationBarHelper().showBackButton();
            }
            getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
            contentWrapper.setVisibility(View.GONE);
            loadProductData();
        } else {
            this.bindViews();
        }

        ICApplication.setContext(getApplication());
    }

    // ======================================================
    // 产地和销售地区
    // ======================================================

    /** 显示选择地区的对话框 */
    public void showSaleRegionChooseDialog(final View view) {
        // Both pickers must have a selection, or the choice is ignored and the field keeps its old
        // text.
        getActivityHelper().showCityPicker(view, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fProvince = ((ScrollerPickerDialog)dialog).getFirstPicker().getSelectedText();
                String sProvince = ((ScrollerPickerDialog)dialog).getSecondPicker().getSelectedText();
                if (StringUtils.isEmpty(fProvince) || StringUtils.isEmpty(sProvince)) {
                    return;
                }

                if (view.getId() == R.id.input_product_sale_region) {
                    // For the sales region, a second level equal to the first or set to "不限"
                    // stores just the first level; otherwise "first,second", for example "浙江,杭州".
                    if (fProvince.equals(sProvince) || sProvince.equals("不限")) {
                        saleRegionText.setText(fProvince);
                    } else {
                        saleRegionText.setText(new StringBuilder().append(fProvince).append(",").append(sProvince).toString());
                    }
                    saleRegionText.setTextColor(Color.BLACK);
                } else {
                    // The production region collapses only when both levels are equal, so "不限" is
                    // kept in its text.
                    if (fProvince.equals(sProvince)) {
                        productRegionText.setText(fProvince);
                    } else {
                        productRegionText.setText(new StringBuilder().append(fProvince).append(",").append(sProvince).toString());

                    }

                    productRegionText.setTextColor(Color.BLACK);
                }
            }

        });

    }

    /**
     * 单位选择器
     */
    public void showUnitChooser() {

        getActivityHelper().showUnitPicker(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker passes the chosen index, and the helper turns it into the unit text.
                unitText.setText(getActivityHelper().getItem(which));
                unitText.setTextColor(Color.BLACK);
                dialog.dismiss();
            }
        });

    }

    /**
     * 更新GridView高度
     */
    public void updateImageGridHeight() {
        // Sizes the grid for 4 cells per row: with 4 or more images it is two rows plus 15dp,
        // otherwise one row, both plus the grid's vertical padding. With 225px cells and 5 images,
        // the height is 450px plus padding plus 15dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageGridView.getLayoutParams();
        final int adapterWidth = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(60, getResources().getDisplayMetrics().density);
        int cellWidth = adapterWidth / 4;
        if (cellWidth > 0) {
            if (imageUrls.size() >= 4) {
                params.height = cellWidth * 2 + imageGridView.getPaddingTop() + imageGridView.getPaddingBottom() + DisplayUtil.dip2px(15, getResources().getDisplayMetrics().density);
            } else {
                params.height = cellWidth + imageGridView.getPaddingTop() + imageGridView.getPaddingBottom();
            }
        }
        imageGridView.setLayoutParams(params);
    }

    /**
     * Rebuilds picList without every entry whose "id" matches the given picture: ids [3, 5, 7]
     * minus 5 gives [3, 7]. A picture without an id matches -1, so every entry that lacks an id is
     * removed too.
     */
    private final void removePicFromList(JSONObject picobj) throws JSONException {
        final int id = JSONUtils.getInt(picobj, "id", -1);
        final JSONArray tempPicArray = new JSONArray();
        int length = picList.length();
        for (int i = 0; i < length; i++) {
            final JSONObject jsonObject = picList.getJSONObject(i);
            if (JSONUtils.getInt(jsonObject, "id", -1) != id) {
                tempPicArray.put(jsonObject);
            }
        }
        picList = tempPicArray;
    }

    /**
     * 提交竞价给产品
     *
     * @param bidPrice 竞价价格
     */
    private void submitBidPrice(double bidPrice) {
        // Reads the bid outcome into result, then shows a toast for it and closes the screen on a
        // positive result.
        DelegatingCallback bidPriceCallback = new DelegatingCallback() {
            int result;

            final void parseResult(JSONObject data) throws JSONException {
                JSONObject resultObject = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A reply without "result" gives 99.
                result = JSONUtils.getInt(resultObject, "result", 99);
            }

            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleError(ex);
            }

            @Override
            public void onFinish(Object json, LoadState loadState) throws Exception {
                this.handleResult((JSONObject)json, loadState);
            }

            public void handleResult(JSONObject data, LoadState lastState) throws Exception {
                getActivityHelper().hideLoading();
                parseResult(data);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        String msg = "";
                        // Results 1 and -1 to -4 get their own messages; any other value, 99
                        // included, shows an empty toast.
                        switch (result) {
                        case 1:
                            msg = getResources().getString(R.string.text_submit_successfully);
                            break;
                        case -1:
                            msg = getResources().getString(R.string.text_my_bidding_item_info7);
                            break;
                        case -2:
                            msg = getResources().getString(R.string.text_my_bidding_item_info8);
                            break;
                        case -3:
                            msg = getResources().getString(R.string.text_my_bidding_item_info9);
                            break;
                        case -4:
                            msg = getResources().getString(R.string.text_my_bidding_item_info13);
                            break;
                        }
                        Toast.makeText(getMainActivity(), msg, Toast.LENGTH_SHORT).show();
                        // Any positive result closes with RESULT_OK, so both 1 and the default 99
                        // finish the screen, while negative results keep it open for another try.
                        if (result > 0) {
                            setResult(RESULT_OK);
                            finish();
                        }

                    }
                });
            }

            @Override
            public void onStart() {
                getActivityHelper().setStatusFromResId(R.string.text_submiting);
            }
        };
        // Sent against the product just saved, using the purchase id from the intent.
        getAppService().submitBidPrice(productId, purchaseId, bidPrice, bidPriceCallback);
    }
}
