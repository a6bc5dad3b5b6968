/*
 * Takes a purchase search keyword and opens the search result list for it. The search button and
 * the keyboard's search action both run the same click listener. That listener trims the input,
 * writes the trimmed text back into the field, and starts the result screen only when something
 * remains, passing the text as "extra_keyword". The soft keyboard is hidden after every search
 * attempt, whether or not a search was started.
 */
package com.quadavik.app.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;

/** 采购搜索。 **/

public class PurchaseSearchActivity extends AbstractBaseActivity {

    /**
     * Fetched in onCreate before initViews, since the search listener dereferences it.
     */
    private InputMethodManager inputMethodManager;

    private EditText inputEditText;
    private ImageView clearButton;

    private Button searchButton;

    /** 搜索listener **/
    private final View.OnClickListener searchClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // For example " steel " becomes "steel" in the field, with the cursor placed after
            // index 5.
            String input = inputEditText.getText().toString().trim();
            inputEditText.setText(input);
            inputEditText.setSelection(input.length());
            // Empty or whitespace-only input starts no search, but the keyboard is still hidden
            // below.
            if(StringUtils.isNotEmpty(input)){

            	MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuySearch_Times_v1635", "我要卖_采购搜索_搜索次数");
            	
                Intent intent = new Intent(getMainActivity(), PurchaseSearchResultListActivity.class);
                intent.putExtra("extra_keyword", input);
                startActivity(intent);
            }

            if(inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    };

    /**
     * Must run after setContentView, because every view here is looked up by id in that layout.
     */
    private final void initViews(){
        inputEditText = (EditText) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);

        inputEditText.setHint(R.string.hint_search_all_purchases);
        searchButton.setOnClickListener(searchClickListener);
        // Ties the clear icon to the input field.
        DialogButtonListeners.bindClearIcon(inputEditText, clearButton);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClickListener.onClick(searchButton);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.purchase_search);
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();

        // 顶部导航栏;
        getNavigationBarHelper().titleLabel.setText(R.string.text_search);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }
}
