/*
 * Lets the user replace the account email. The typed address is checked locally, then one of three
 * buttons requests a validation link, re-reads the account from the server, or opens the address's
 * mail site. A successful link request starts a 30-second countdown. Its pending Runnable,
 * countdownTask, also acts as the flag the text watcher reads to keep the link button disabled.
 * Server callbacks parse the reply, hide the loading status and post their UI work to mHandler.
 * The change is saved locally only once the refreshed current user's email equals the typed
 * address, after which the activity finishes with RESULT_OK.
 */
package com.quadavik.app.me.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 理由:修改注册Email
 */
public class ChangeEmailAccountActivity extends AbstractBaseActivity {

    /**
     * Seconds left before a new link may be requested; startCountdown resets it to 30 and each
     * countdown tick decrements it.
     */
    private int countdownSeconds = 30;
    /**
     * Pending countdown tick, or null when no countdown is running; while it is non-null
     * emailTextWatcher keeps the link button disabled, and it is set back to null when the count
     * reaches zero.
     */
    private Runnable countdownTask;
    private ImageView emailIcon;
    private AutoCompleteTextView emailInput;
    private Button getLinkButton;
    private Button okButton;
    private Button openMailButton;
    private final TextWatcher emailTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The link button stays off during a countdown even when text is present, so editing
            // the address cannot re-enable it early.
            getLinkButton.setEnabled(s.length() > 0 && countdownTask == null);
            okButton.setEnabled(s.length() > 0);
            openMailButton.setEnabled(s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * One listener serves all three buttons; onClick validates the address before dispatching on
     * the view id, so no action runs with an empty, malformed or unchanged email.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        // Asks the server to send a validation link to s; the reply's Result.result string picks
        // which toast to show, and only "success" starts the countdown.
        void requestLink(final String s) {
            getActivityHelper().setStatusFromResId(R.string.text_geting);
            getAppService().sendAccountValidation(
                    s,
                    new DelegatingCallback() {

                        // Written by handleResult and read later by resultTask once mHandler runs
                        // it.
                        String result;
                        final Runnable resultTask = new Runnable() {

                            @Override
                            public void run() {
                                // Comparisons ignore case; any other value, including the empty
                                // default used when Result or result is absent, shows nothing.
                                if ("error".equalsIgnoreCase(result)) {
                                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_real_email,
                                            Toast.LENGTH_SHORT).show();
                                } else if ("identical".equalsIgnoreCase(result)) {
                                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_same_rmt_account,
                                            Toast.LENGTH_SHORT).show();
                                } else if ("checked".equalsIgnoreCase(result)) {
                                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_bind_rmt_account,
                                            Toast.LENGTH_SHORT).show();
                                } else if ("success".equalsIgnoreCase(result)) {
                                    startCountdown();
                                }
                            }

                        };

                        public void handleResult(JSONObject jsonResponse, LoadCallback.LoadState loadState) throws Exception {
                            JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result",
                                    JSONUtils.EMPTY_JSONOBJECT);
                            // A missing Result falls back to an empty object and a missing result
                            // to an empty string, so result is never null here.
                            result = JSONUtils.getString(jsonResult, "result", "").trim();
                            getActivityHelper().hideLoading();
                            // Posted rather than run directly so the toasts and the countdown
                            // happen on the handler's thread.
                            mHandler.post(resultTask);
                        }

                        @Override
                        public void onError(Exception e) {
                            getActivityHelper().handleError(e);
                        }

                        @Override
                        public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
                            // The cast throws ClassCastException if the response is not a
                            // JSONObject.
                            handleResult((JSONObject) response, loadState);
                        }
                    });
        }

        // Re-reads the account from the server, then treats the change as done only if the current
        // user's email now equals s, ignoring case; otherwise it asks the user to click the link
        // in the mail.
        void verifyEmail(final String s) {
            getActivityHelper().setStatusFromResId(R.string.text_verifying);
            getAppService().refreshAccountInfo(new DelegatingCallback() {

                final Runnable successRunnable = new Runnable() {

                    @Override
                    public void run() {
                        if (s.equalsIgnoreCase(getCurrentUser().email)) {
                            getCurrentUser().account = s;
                            getCurrentUser().email = s;
                            getCurrentUser().save();
                            // RESULT_OK tells the caller the account changed before this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(getMainActivity(),
                                    R.string.text_me_change_account_tips_please_check_email_file_click_link,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                public void handleResult(JSONObject jsonResponse, LoadCallback.LoadState loadState) throws Exception {
                    getActivityHelper().hideLoading();
                    mHandler.post(successRunnable);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
                    handleResult((JSONObject) response, loadState);
                }
            });
        }

        @Override
        public void onClick(View v) {

            // Trimmed so surrounding spaces neither fail the email check nor make the current
            // account look different.
            final String s = emailInput.getText().toString().trim();
            if (StringUtils.isEmpty(s)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_email, Toast.LENGTH_SHORT)
                        .show();
            } else if (!WordUtils.isEmail(s)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_please_input_real_email, Toast.LENGTH_SHORT)
                        .show();
            } else if (s.equalsIgnoreCase(getCurrentUser().account)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_tips_email_is_same_rmt_account,
                        Toast.LENGTH_SHORT).show();
            } else {
                int id = v.getId();
                if (id == R.id.button_getlink) {
                    requestLink(s);
                } else if (id == R.id.button_ok) {
                    verifyEmail(s);
                } else if (id == R.id.button_open_mail) {
                    getActivityHelper().openEmailWebsite(s);
                }
            }
        }
    };

    /**
     * Restarts the 30-second lockout; any earlier pending tick is removed first so two chains
     * never decrement countdownSeconds at once.
     */
    private void startCountdown() {
        countdownSeconds = 30;
        getLinkButton.setEnabled(false);
        getLinkButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, countdownSeconds));
        if (countdownTask != null) {
            mHandler.removeCallbacks(countdownTask);
        }
        countdownTask = new Runnable() {

            @Override
            public void run() {
                // Example: starting from 30, the first tick at 1.5 s shows 29, then one tick per
                // second follows; the tick that reaches 0 stops rescheduling and restores the
                // button.
                countdownSeconds--;
                // While the activity is finishing, no further tick is posted.
                if (countdownSeconds > 0 && !isFinishing()) {
                    // Disabled again on every tick.
                    getLinkButton.setEnabled(false);
                    getLinkButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, countdownSeconds));
                    mHandler.postDelayed(this, 1000);
                }
                if (countdownSeconds <= 0) {
                    // Clearing the task lets emailTextWatcher enable the link button again.
                    countdownTask = null;
                    getLinkButton.setEnabled(true);
                    getLinkButton.setText(R.string.text_get_validate_link);
                }
            }
        };
        // The first tick comes after 1.5 s and later ones every 1 s.
        mHandler.postDelayed(countdownTask, 1500);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The content view is set before super.onCreate, so the views already exist when the base
        // setup runs.
        super.setContentView(R.layout.me_change_account_input_email);
        super.onCreate(savedInstanceState);

        emailIcon = (ImageView) findViewById(R.id.icon_email);
        emailInput = (AutoCompleteTextView) findViewById(R.id.input_email);
        getLinkButton = (Button) findViewById(R.id.button_getlink);
        okButton = (Button) findViewById(R.id.button_ok);
        openMailButton = (Button) findViewById(R.id.button_open_mail);

        DialogButtonListeners.bindStateIcon(emailInput, emailIcon, R.drawable.icon_input_gray_mail,
                R.drawable.icon_input_blue_mail, R.drawable.icon_input_black_mail);
        getActivityHelper().setupEmailSuffixes(emailInput);

        getLinkButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        openMailButton.setOnClickListener(clickListener);
        // Added only after all three buttons are found, since the watcher's callback touches each
        // of them.
        emailInput.addTextChangedListener(emailTextWatcher);

        // All buttons start disabled until the watcher sees text.
        okButton.setEnabled(false);
        openMailButton.setEnabled(false);
        getLinkButton.setEnabled(false);

        getNavigationBarHelper().titleLabel.setText(R.string.text_me_change_email_account);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }

}
