/*
 * Collects custom product attributes as name and value pairs. A tap on add appends a JSON object
 * to attrs and a "name - value" line to the list on screen, then clears both inputs. Add only
 * works when both trimmed inputs are non-empty. The submit button's listener receives this
 * activity, and attrs is package-visible.
 */
package com.quadavik.app.product;

import java.util.ArrayList;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品的自定义属性：逐条添加“属性名 - 属性值”，提交时交给界面助手并关闭页面。
 * 每条属性为 {"name": 属性名, "value": 属性值}。
 */
public class AddProductCustomAttrActivity extends AbstractBaseActivity {

	/** 已添加的属性 */
	JSONArray attrs = new JSONArray();

	/**
	 * Kept in step with attrs: the line at each index shows the object at the same index.
	 */
	private final ArrayList<String> attrTexts = new ArrayList<String>();
	private ArrayAdapter<String> attrAdapter;

	private EditText nameInput;
	private EditText valueInput;

	/** 添加一条属性 */
	private final View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = nameInput.getText().toString().trim();
			String value = valueInput.getText().toString().trim();
			// Both parts are needed; an incomplete pair is not added.
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(value)) {
				Toast.makeText(getMainActivity(), R.string.tips_input_custom_attr, Toast.LENGTH_SHORT).show();
				return;
			}
			// If building the object fails, the pair is dropped and neither list changes, so attrs
			// and the shown lines stay aligned.
			try {
				attrs.put(new JSONObject().put("name", name).put("value", value));
			} catch (JSONException e) {
				return;
			}
			// For example, name "color" and value "red" are shown as "color - red".
			attrTexts.add(name + " - " + value);
			attrAdapter.notifyDataSetChanged();
			// The inputs are cleared only after a successful add, so a rejected pair stays in
			// place to be corrected.
			nameInput.setText("");
			valueInput.setText("");
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.add_product_custom_attr);
		super.onCreate(savedInstanceState);

		nameInput = (EditText) findViewById(R.id.input_name);
		valueInput = (EditText) findViewById(R.id.input_value);
		ListView attrList = (ListView) findViewById(R.id.list);
		// The adapter shows attrTexts itself, so notifyDataSetChanged after each add is enough to
		// show the new line.
		attrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, attrTexts);
		attrList.setAdapter(attrAdapter);

		findViewById(R.id.button_add).setOnClickListener(addClickListener);
		findViewById(R.id.button_submit).setOnClickListener(new CustomAttrSubmitClickListener(this));

		getNavigationBarHelper().titleLabel.setText(R.string.text_product_custom_attr);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}
