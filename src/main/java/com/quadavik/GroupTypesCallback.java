/*
 * Parses the group type list from the server reply into the type listener's parallel name and
 * value arrays, dropping types whose value is 0. It then posts the type dialog onto the activity's
 * handler.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

			class GroupTypesCallback extends DelegatingCallback {
				final  GroupTypeClickListener outer;
				GroupTypesCallback(GroupTypeClickListener listener){
					outer = listener;
				}

				public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
					outer.activity.getActivityHelper().hideLoading();
					JSONObject content = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
					// A missing "Result" or "groupTypes" gives an empty array. The loading
					// indicator is still hidden, but no dialog opens and the arrays stay as they
					// were.
					JSONArray data = JSONUtils.getJSONArray(content, "groupTypes", JSONUtils.EMPTY_JSONARRAY);
					if (JSONUtils.isNotEmpty(data)) {
						final int len = data.length();
						// Full-length arrays are filled first and then replaced by the filtered
						// lists. Example: three rows with values 0, 5 and 7 leave two names and
						// the values 5 and 7.
						outer.itemNames = new String[len];
						outer.itemValues = new Integer[len];
						ArrayList<String> namesArray = new ArrayList<String>();
						ArrayList<Integer> valuesArray = new ArrayList<Integer>();
						for (int i = 0; i < len; i++) {
							JSONObject row = data.getJSONObject(i);
							outer.itemNames[i] = JSONUtils.getString(row, "CName", "").trim();
							// A row without "Value" gets -1, which is not 0, so it is kept.
							outer.itemValues[i] = JSONUtils.getInt(row, "Value", -1);
							// 剔除 value 为 0 的类型
							if (outer.itemValues[i] != 0) {
								namesArray.add(outer.itemNames[i]);
								valuesArray.add(outer.itemValues[i]);
							}
						}
						outer.itemNames = namesArray.toArray(new String[0]);
						outer.itemValues = valuesArray.toArray(new Integer[0]);
						// The dialog is built through the handler, after both arrays have been
						// assigned.
						outer.activity.mHandler.post(new ShowGroupTypeDialogRunnable(this));
					}
				}

				@Override
				public void onError(Exception error) {
					outer.activity.getActivityHelper().handleError(error);
				}

				@Override
				public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
					handleResponse((JSONObject) response, loadState);
				}

			}
