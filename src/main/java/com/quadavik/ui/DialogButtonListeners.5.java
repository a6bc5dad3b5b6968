package com.quadavik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.view.ScrollerNumberPicker;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对话框或按钮点击事件
 */
public final class DialogButtonListeners {

    Activity activity;
    Activity contextActivity;
    protected final Handler mainHandler;

    /**
     * When no container is given, the activity serves as both the starting activity and the
     * context activity.
     */
    public DialogButtonListeners(Activity activity, Activity contextActivity) {
        this.activity = activity;
        this.contextActivity = contextActivity;
        mainHandler = new Handler();
        // 未指定容器时使用当前Activity
        if (this.contextActivity == null) {
            this.contextActivity = this.activity;
        }
    }

    public static final String intToString(int value) {
        return String.valueOf(value);
    }


    /** 关闭对话框 */
    public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /** 取消对话框 */
    public static final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * 绑定搜索框与搜索按钮 <li>可提供自定义的搜索目前为空和有内容的逻辑
     *
     * @param editSearchKeyword   搜索关键词输入框
     * @param buttonSearch        搜索按钮
     * @param buttonOnClickEmpty  搜索按钮目前为空的点击处理逻辑
     * @param buttonOnClickNotNull 搜索按钮目前有内容的点击处理逻辑
     */
    public static final void bindSearchButton(final EditText editSearchKeyword, final Button buttonSearch, final View.OnClickListener buttonOnClickEmpty, final View.OnClickListener buttonOnClickNotNull) {

        // If either view is null, nothing is bound.
        if (editSearchKeyword != null && buttonSearch != null) {
            final String cancelText = buttonSearch.getContext().getResources().getString(R.string.text_cancel);
            final String searchText = buttonSearch.getContext().getResources().getString(R.string.text_search);
            editSearchKeyword.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This is true only when the label actually flips between search and cancel.
                    // The fade-in plays on that change, not on every keystroke.
                    boolean isAlreadyAnimate = false;
                    if (StringUtils.isEmpty(editSearchKeyword.getText())) {
                        isAlreadyAnimate = searchText.equals(buttonSearch.getText());
                        buttonSearch.setText(cancelText);
                        buttonSearch.setOnClickListener(buttonOnClickEmpty);
                    } else {
                        isAlreadyAnimate = cancelText.equals(buttonSearch.getText());
                        buttonSearch.setText(searchText);
                        buttonSearch.setOnClickListener(buttonOnClickNotNull);
                    }

                    if (isAlreadyAnimate) {
                        buttonSearch.startAnimation(AnimationUtils.loadAnimation(buttonSearch.getContext(),android.R.anim.fade_in));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            // The watcher reacts only to later edits, so the button is set once here for the
            // current text.
            if (StringUtils.isEmpty(editSearchKeyword.getText())) {
                buttonSearch.setText(cancelText);
                buttonSearch.setOnClickListener(buttonOnClickEmpty);
            } else {
                buttonSearch.setText(searchText);
                buttonSearch.setOnClickListener(buttonOnClickNotNull);
            }
        }
    }

    /**
     * 绑定密码明文显示切换按钮与密码输入框
     *
     * @param passwordEdit   密码输入框
     * @param passwordToggle 显示或隐藏密码按钮
     * @param hideDrawable   隐藏密码图片
     * @param showDrawable   明文显示图片
     */
    public static final void bindPasswordToggle(final EditText passwordEdit, final ImageView passwordToggle, final int hideDrawable, final int showDrawable) {
        passwordEdit.setTag(R.id.tag_show, false);
        passwordToggle.setImageResource(hideDrawable);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        passwordEdit.setSelection(passwordEdit.getText().length());

        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing tag counts as hidden.
                final boolean isShow = passwordEdit.getTag(R.id.tag_show) != null ? (Boolean)passwordEdit.getTag(R.id.tag_show) : false;

                if (isShow) {
                    passwordEdit.setTag(R.id.tag_show, false);
                    passwordToggle.setImageResource(hideDrawable);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordEdit.setTag(R.id.tag_show, true);
                    passwordToggle.setImageResource(showDrawable);
                    // 不带文本类别,输入内容以明文显示
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

    }

    /**
     * 绑定文本框与输入框状态，输入框在为空状态:未获得焦点、获得焦点、已输入内容，提供不同的背景图
     *
     * @param editInput     输入框
     * @param imageNoFocus  未获得焦点图片背景
     * @param imageOnFocus  获得焦点图片背景
     * @param imageNotEmpty 已输入内容图片背景
     */
    public static final void bindStateIcon(final EditText editInput, final ImageView imageView, final int imageNoFocus, final int imageOnFocus, final int imageNotEmpty) {

        // Text takes priority over focus when choosing the first icon.
        if (editInput.getText().length() > 0) {
            imageView.setImageResource(imageNotEmpty);
        } else if (editInput.hasFocus()) {
            imageView.setImageResource(imageOnFocus);
        } else {
            imageView.setImageResource(imageNoFocus);
        }

        // 原有监听对象
        final View.OnFocusChangeListener listener = editInput.getOnFocusChangeListener();

        editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While focused, the focus icon shows even if the field has text.
                if (hasFocus) {
                    imageView.setImageResource(imageOnFocus);
                } else {
                    if (editInput.getText().length() > 0) {
                        imageView.setImageResource(imageNotEmpty);
                    } else {
                        imageView.setImageResource(imageNoFocus);
                    }
                }

                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    /**
     * 绑定清除按钮与输入框
     *
     * @param editInput  输入框
     * @param imageClear 清除按钮
     * @param watcher    附加的输入监听器
     */
    public static final void bindClearIcon(final EditText editInput, final ImageView imageClear, final TextWatcher...watcher) {
        if (editInput == null || imageClear == null) {
            return;
        }


        // 设置清除按钮监听器
        imageClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A disabled field is not cleared, and the icon is left as it is.
                if (editInput.isEnabled()) {
                    editInput.setText("");
                    imageClear.setVisibility(View.GONE);
                }
            }
        });

        // 输入框按键监听器
        editInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (editInput.isEnabled()) {
                    if (editInput.getEditableText().length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the field still handle the key itself.
                return false;
            }
        });

        // 输入框内容变化监听器
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs on programmatic setText, including the clear above. Text changes
                // can show the icon even when the field is not focused.
                if (editInput.isEnabled()) {
                    if (s.length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                }
            }
        });

        // enable状态显示初始状态
        if (editInput.isEnabled()) {
            if (editInput.getText().length() > 0) {
                imageClear.setVisibility(View.VISIBLE);
            } else {
                imageClear.setVisibility(View.GONE);
            }
        }
        // 原有OnFocusChangeListener对象
        final View.OnFocusChangeListener listener = editInput.getOnFocusChangeListener();

        // 输入框焦点监听器
        editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (editInput.getText().toString().length() > 0) {
                        imageClear.setVisibility(View.VISIBLE);
                    } else {
                        imageClear.setVisibility(View.GONE);
                    }
                } else {
                    // Losing focus always hides the clear icon.
                    imageClear.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });

        // 设置附加输入监听器
        if (watcher != null && watcher.length > 0) {
            for (TextWatcher watcher2 : watcher) {
                if (watcher2 != null) {
                    editInput.addTextChangedListener(watcher2);
                }
            }
        }
    }

    /**
     * 更新"验证"按钮显示状态
     *
     * @param account    账号,Email或手机号码
     * @param validation 验证按钮
     */
    private final void updateValidateButton(final String account, final Button validation) {
        // step 1 检查Email是否已经认证过
        boolean isValidate = StringUtils.isNotEmpty(account) && isKnownAccount(account);

        // "验证"按钮不显示
        validation.setVisibility(View.GONE);
        // A known account gets a disabled grey label. Otherwise the button stays clickable, and
        // with an empty account it is INVISIBLE, so it still holds its space in the layout.
        if (isValidate) { // Email已经验证过
            validation.setVisibility(View.VISIBLE);
            validation.setEnabled(false);
            validation.setBackgroundResource(R.color.transparent);
            validation.setText(R.string.text_already_validate);
            validation.setTextColor(Color.GRAY);
        } else { // 显示未验证按钮(灰色)
            // Email已填写的情况下才显示"验证"按钮
            validation.setVisibility(StringUtils.isNotEmpty(account) ? View.VISIBLE : View.INVISIBLE);
            validation.setEnabled(true);
            validation.setBackgroundResource(R.drawable.silver_button_5_background);
            validation.setText(R.string.text_validate);
            validation.setTextColor(Color.BLACK);
        }


        // 需要重新计算padding,居中处理
        final int paddingLeftRight = DisplayUtil.dip2px(15.f, activity.getResources().getDisplayMetrics().density);
        validation.setPadding(paddingLeftRight, validation.getPaddingTop(), paddingLeftRight, validation.getPaddingBottom());
    }

    /**
     * 禁止粘贴,可支持多个对象
     */
    @SuppressLint("NewApi")
    public static final void preventClipboardPaste(final EditText...editText) {
        try {
            if (editText != null) {
                for (EditText edit : editText) {
                    if (edit != null) {
                        edit.setLongClickable(false);
                    }
                }

                for (final EditText input : editText) {
                    if (input != null) {
                        input.addTextChangedListener(new TextWatcher() {
                            // The clipboard service is looked up once per field. If it is null,
                            // the watcher does nothing.
                            ClipboardManager clipboardManager = (ClipboardManager)input.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                            @Override
                            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
                            }

                            @SuppressWarnings("deprecation")
                            @Override
                            public void afterTextChanged(Editable paramEditable) {
                                if (clipboardManager == null || paramEditable == null) {
                                    return;
                                }
                                String clipText = clipboardManager.getText() == null ? null : clipboardManager.getText().toString().trim();
                                String newText = paramEditable.toString().trim();

                                // Only text of 15 or more characters after trimming counts as a
                                // paste, so short input that happens to match the clipboard is
                                // kept. An exact match clears the field. A partial match removes
                                // every occurrence and puts the cursor at the end.
                                if (StringUtils.isNotEmpty(clipText, newText) && newText.length() >= 15 && clipText.length() >= 15) {
                                    if (newText.equals(clipText)) {
                                        input.setText("");
                                    } else if (newText.contains(clipText)) {
                                        // setText re-enters this watcher. Each pass makes the text
                                        // shorter, so the recursion ends once no full match is
                                        // left.
                                        input.setText(newText.replace(clipText, ""));
                                        input.setSelection(input.getText().length());
                                    }
                                }
                            }
                        });
                    }
                }

                // The selection action mode callback and setTextIsSelectable need API 11 or
                // higher. Returning false from onCreateActionMode stops the copy and paste bar
                // from opening.
                if (android.os.Build.VERSION.SDK_INT > 10) {

                    for (final EditText textView : editText) {
                        // 禁用弹出菜单
                        if (textView != null) {
                            textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                                @Override
                                public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                                    return false;
                                }

                                @Override
                                public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
                                    return false;
                                }

                                @Override
                                public void onDestroyActionMode(ActionMode arg0) {

                                }

                                @Override
                                public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                                    return false;
                                }

                            });
                            textView.setTextIsSelectable(false);
                        }
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /** 创建企通名片编辑页面 */
    public final View.OnClickListener editCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The intent is built from the container activity, not from activity.
            Intent intent = new Intent(getContextActivity(), BusinessCardEditActivity.class);
            startSlideUp(intent);
        }
    };

    /**
     * 所在Activity容器
     *
     * @return
     */
    public Activity getContextActivity() {
        return contextActivity;
    }

    public void askProductPrice(final int productId, final long userId, final String productName) {
        // step 1 显示加载浮层
        showLoading();

        // step 2 api请求
        DelegatingCallback callback = new DelegatingCallback() {

            double productPrice;
            long productUserId;
            int productId;
            String productName;
            String salesArea;
            JSONArray picList;
            JSONObject basicInfo;
            String productIUCode;
            String supportUnit;
            int isDelete;

            @Override
            public void onError(Exception e) {
                handleError(e);
            }

            public void parseResult(JSONObject paramJSONObject, LoadCallback.LoadState paramLoadState) throws Exception {
                // step 3 关闭加载浮层
                hideLoading();

                // step 4 :参数结果处理
                final JSONObject json = JSONUtils.getJSONObject(paramJSONObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                basicInfo = JSONUtils.getJSONObject(json, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
                productId = JSONUtils.getInt(basicInfo, "id", productId);
                // userId is not shadowed by a field, so a missing "uid" falls back to the userId
                // passed to askProductPrice.
                productUserId = JSONUtils.getLong(basicInfo, "uid", userId);
                productName = JSONUtils.getString(basicInfo, "name", "").trim();
                salesArea = JSONUtils.getString(basicInfo, "salesArea", "").trim();
                productPrice = JSONUtils.getDouble(basicInfo, "price", 0.0);
                isDelete = JSONUtils.getInt(basicInfo,"isDelete", 0);
                picList = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);
                productIUCode = JSONUtils.getString(basicInfo, "productIUCode", "").trim();
                supportUnit = JSONUtils.getString(basicInfo, "supportUnit", "").trim();
                // step 5 :通知主线程UI控件
                mainHandler.post(this);
            }

            @Override
            public void onFinish(Object paramObject, LoadCallback.LoadState paramLoadState) throws Exception {
                parseResult((JSONObject) paramObject, paramLoadState);
            }

            @Override
            public void run() {
                // basicInfo defaults to an empty object when the response lacks it, and that case
                // shows the not-found toast.
                if (StringUtils.isEmpty(basicInfo)) {
                    Toast.makeText(activity, "抱歉，未找到此商品相关信息", Toast.LENGTH_SHORT).show();
                } else {
                    // Both 1 and -1 mark the product as deleted, and no chat is opened.
                    if (isDelete == 1 || isDelete == -1) {
                        Toast.makeText(activity, R.string.text_tips_product_is_delete_can_not_be_ask_price, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data = new JSONObject();
                    try {
                        data.put("productId", productId);
                        data.put("productUserId", productUserId);
                        data.put("productName", productName);
                        data.put("productPrice", productPrice);
                        data.put("salesArea", salesArea);
                        if (picList != null && picList.length() > 0) {
                            // Only the first picture's url is sent. Any failure while building
                            // data is caught below, and the intent still goes out with the fields
                            // put so far.
                            data.put("productImageUrl", picList.optJSONObject(0).optString("url"));
                        }
                        data.put("productIUCode", productIUCode);
                        data.put("supportUnit", supportUnit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Intent intent = new Intent(getContextActivity(), MessageActivityV2.class);
                    intent.putExtra("extra_uid", productUserId);
                    // The product body is attached only for a real id. 0 and -1 open a plain chat
                    // with the owner.
                    if (productId != 0 && productId != -1) {

                        intent.putExtra("extra_jsonStringBrowseProductMsgBody", data.toString());
                    }
                    // If MessageActivityV2 is already in the task, activities above it are
                    // finished and that instance is reused.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchActivity(intent);
                }
            }
        };
        getDataManager().getProductInfo(productName, productId, userId, callback, null);
    }

    /**
     * 单位选择器对话框
     *
     * @param retListener
     */

    public void showUnitPicker(DialogInterface.OnClickListener retListener) {
        // items is kept in a field so retListener can map its which index back to a unit string.
        // The first unit starts checked.
        items = getContextActivity().getResources().getStringArray(R.array.unit_string_array);
        AlertDialog.Builder dialogMenu = new AlertDialog.Builder(getContextActivity());
        dialogMenu.setTitle(null);
        dialogMenu.setSingleChoiceItems(items, 0, retListener);
        AlertDialog ad = dialogMenu.create();
        ad.show();
    }


    public String[] items;

    public void launchActivity(Intent it) {
        activity.startActivity(it);
    }

    public void launchActivityForResult(Intent it, int requestCode) {
        activity.startActivityForResult(it, requestCode);
    }

    public final void hideKeyboard(View paramView) {

        // The keyboard is hidden only while the input method is active. A null view falls back to
        // the window's decor view token.
        if (this.getInputMethodManager().isActive())
            if (paramView != null) {
                this.getInputMethodManager().hideSoftInputFromWindow(paramView.getWindowToken(), 0);
            } else {
                this.getInputMethodManager().hideSoftInputFromWindow(
                        this.activity.getWindow().peekDecorView().getWindowToken(), 0);
            }
    }

    public void showCityPicker(final View view, DialogInterface.OnClickListener retListener) {

        //地区
        final ArrayList<String> provinces = UserImproveCityConstant.getFirstCities(getContextActivity());
        // The sales-region field gets an extra first entry. The first level then starts at index
        // 1, which for that field is the first real province and for other fields is the second
        // province.
        if (view.getId() == R.id.input_product_sale_region) {
            provinces.add(0, "全国");
        }
        final ScrollerPickerDialog picker = new ScrollerPickerDialog(getContextActivity());
        picker.setFirstData(provinces, 1, new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void onSelected(int paramInt, String paramString) {
                ArrayList<String> areas = UserImproveCityConstant.getSecondCities(getContextActivity(), paramString);
                if (view.getId() == R.id.input_product_sale_region) {
                    // For the sales region, the second level also gets a no-limit entry at index
                    // 0, which is where the selection starts.
                    areas.add(0, "不限");
                }
                picker.setSecondData(areas, 0, null);
            }

            @Override
            public void onSelecting(int paramInt, String paramString) {

            }
        });


        // This fills the second level for the initially selected province. getFirstCities must
        // return a list that accepts inserts and has at least two entries, or get(1) fails.
        ArrayList<String> areas = UserImproveCityConstant.getSecondCities(getContextActivity(), provinces.get(1));
        if (view.getId() == R.id.input_product_sale_region) {
            areas.add(0, "不限");
        }
        picker.setSecondData(areas, 0, null);
        picker.setOnConfirmListener(retListener);
        picker.show();
    }

}
