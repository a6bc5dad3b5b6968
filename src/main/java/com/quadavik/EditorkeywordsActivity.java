/*
 * Edits supply or demand keywords that come in as intent extras. On save, the trimmed text is
 * written straight into the current user's in-memory profile before the request goes out. An error
 * or a non-zero back value restores the old keywords. On success the profile is saved locally, a
 * toast is shown, and the screen finishes with RESULT_OK.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.SDRMethod;

import org.json.JSONObject;

/**
 * 编辑供应或需求的关键字。extra_infoType 为 SDRMethod.SUPPLY_KEYDOWN 或 DEMAND_KEYDOWN 的名字，
 * extra_keywords 为已有的关键字（逗号分隔）。保存时关键字写入当前用户的资料（supplyKeywords / demandKeywords）并保存。
 */
public class EditorkeywordsActivity extends AbstractBaseActivity {

	private SDRMethod infoType;

	private EditText keywordsInput;

	/** 保存关键字：写入当前用户的资料并保存到服务器，失败时恢复原来的关键字 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Trimmed text is saved as is, so an empty field clears the keywords.
			final String keywords = keywordsInput.getText().toString().trim();
			final boolean supply = SDRMethod.SUPPLY_KEYDOWN.equals(infoType);
			// Captured before the overwrite so restore can put the previous value back.
			final String oldKeywords = supply ? getCurrentUser().supplyKeywords : getCurrentUser().demandKeywords;
			if (supply) {
				getCurrentUser().supplyKeywords = keywords;
			} else {
				getCurrentUser().demandKeywords = keywords;
			}
			getActivityHelper().setStatusFromResId(R.string.text_saving);
			getAppService().saveUserProfile(false, new DelegatingCallback() {

				void restore() {
					if (supply) {
						getCurrentUser().supplyKeywords = oldKeywords;
					} else {
						getCurrentUser().demandKeywords = oldKeywords;
					}
				}

				@Override
				public void onError(Exception ex) {
					restore();
					getActivityHelper().handleError(ex);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
					// As for every profile save, back 0 is success.
					final int back = JSONUtils.getInt(resultObject, "back", -2);
					if (back != 0) {
						// The rollback happens on the callback's thread, before any UI work is
						// posted.
						restore();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getActivityHelper().hideLoading();
							if (back == 0) {
								// The local save happens only on success, so a failed attempt
								// leaves just the restored in-memory value.
								getCurrentUser().save();
								Toast.makeText(getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(getMainActivity(), R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.editor_keywords);
		super.onCreate(savedInstanceState);

		// A missing or unknown type edits the supply keywords.
		infoType = SDRMethod.SUPPLY_KEYDOWN;
		String type = getIntent().getStringExtra("extra_infoType");
		if (SDRMethod.DEMAND_KEYDOWN.name().equals(type)) {
			infoType = SDRMethod.DEMAND_KEYDOWN;
		}
		String keywords = getIntent().getStringExtra("extra_keywords");

		TextView infoText = (TextView) findViewById(R.id.text_info);
		// The explanatory text follows the resolved type.
		infoText.setText(SDRMethod.SUPPLY_KEYDOWN.equals(infoType) ? R.string.text_keywords_info_s : R.string.text_keywords_info_d);
		keywordsInput = (EditText) findViewById(R.id.input);
		keywordsInput.setText(keywords == null ? "" : keywords);
		// The cursor is placed at the end of the existing keywords.
		keywordsInput.setSelection(keywordsInput.getText().length());

		getNavigationBarHelper().titleLabel.setText(R.string.text_keywords_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().setRightButton(getString(R.string.text_save), saveClickListener);
	}
}
