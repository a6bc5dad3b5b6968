/*
 * Reuses UserAuthActivity's onCreate and its camera and OCR flow, but replaces the layout, the
 * view binding, cancel logging and the step after a card is confirmed. loadReviewData runs once on
 * create and again after every confirmed card. Its callback copies the reply into instance fields,
 * then a runnable on the UI thread writes those fields into the bound views.
 */
package com.quadavik.app.me.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * Shows the details currently under review and lets the user shoot a new card. The capture and
 * recognition steps are UserAuthActivity's, with the same request codes 205 and 217.
 */
public class UserAuthReviewActivity extends UserAuthActivity {
    private TextView        nameText;
    private TextView        companyText;
    private TextView        jobText;
    private TextView        phoneText;
    private ImageView       cardImage;
    /**
     * Written by loadReviewData's callback and read by its UI runnable; each load overwrites all
     * of them.
     */
    int userId;
    String userName;
    String jobTitle;
    String companyName;
    String mobilePhone;
    String cardPicUrl;

    /** The cancel here logs no analytics event. */
    @Override
    void logCancel() {
    }

    @Override
    int contentLayout() {
        return R.layout.me_auth_user_auth_review;
    }

    @Override
    public void initViews(){
        getNavigationBarHelper().titleLabel.setText(R.string.text_v_auth);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navLeft.setOnClickListener(cancelListener);
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        nameText = (TextView) findViewById(R.id.text_name);
        companyText = (TextView) findViewById(R.id.text_company);
        jobText = (TextView) findViewById(R.id.text_job);
        phoneText = (TextView) findViewById(R.id.text_phone);

        cardImage = (ImageView) findViewById(R.id.card_image);

        pickPictureButton = (Button) findViewById(R.id.pick_picture);
        pickPictureButton.setOnClickListener(pickPictureListener);
    }

    public void loadReviewData(){
        DelegatingCallback resultCallback =  new DelegatingCallback() {

            public void handleResult(JSONObject result, LoadCallback.LoadState loaderState) throws Exception {

                // A missing Result object falls back to an empty object, so userId becomes 0 and
                // the text fields become empty strings.
                JSONObject user = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

                userId = JSONUtils.getInt(user, "id", 0);
                //如果名字为空，显示账号信息
                userName = JSONUtils.getString(user, "chineseName", "");
                // For example, an empty or absent chineseName with UName present shows the UName
                // value; if both are absent the name stays empty.
                if(StringUtils.isEmpty(userName)){
                    userName = JSONUtils.getString(user, "UName", "");
                }
                jobTitle = JSONUtils.getString(user, "job", "");
                companyName = JSONUtils.getString(user, "company", "");
                mobilePhone = JSONUtils.getString(user, "mobilePhone", "");
                cardPicUrl = JSONUtils.getString(user, "pic", "");

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The card photo is requested by userId and cardPicUrl, and the text views
                        // are then filled from the fields the callback just set.
                        mNameCardImageLoader.displayPhoto(cardImage, R.drawable.image_city_user_empty, userId, cardPicUrl, 0, 0);

                        nameText.setText(userName);
                        companyText.setText(companyName);
                        jobText.setText(jobTitle);
                        phoneText.setText(mobilePhone);
                    }
                });

            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loaderState) throws Exception {
                handleResult((JSONObject)result, loaderState);
            }

        };

        // Each call starts a new request; its callback sets the fields and then refreshes the
        // views.
        getAppService().getAuthReviewInfo(resultCallback);
    }

    /** After a new card is confirmed, this screen stays open and reloads the review data. */
    @Override
    void onCardConfirmed() {
        loadReviewData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound in super.onCreate (initViews) before loadReviewData, because its UI
        // runnable writes into them.
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which has already called this class's initViews.
        loadReviewData();

    }
}
