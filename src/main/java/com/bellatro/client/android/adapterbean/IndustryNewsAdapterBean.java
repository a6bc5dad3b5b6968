package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业资讯: a news link of an industry. Parsed from links[].{id, webSitId, articleName, pic,
 * siteName, publishTime}. View type 0 is a news row, 1 the row of shortcut buttons.
 */
public class IndustryNewsAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -3136385813713049617L;

	/** The industry of the list last loaded. */
	public static int INDUSTRY_ID = 0;

	public int id;
	public int webSitId;
	public String articleName = "";
	public String pic = "";
	public String siteName = "";
	public String publishTime = "";
	public int viewType;

	public IndustryNewsAdapterBean(int viewType) {
		super();
		this.viewType = viewType;
	}

	public IndustryNewsAdapterBean(JSONObject json) {
		super(json);
		id = JSONUtils.getInt(json, "id", -1);
		webSitId = JSONUtils.getInt(json, "webSitId", -1);
		articleName = JSONUtils.getString(json, "articleName", "").trim();
		pic = JSONUtils.getString(json, "pic", "").trim();
		siteName = JSONUtils.getString(json, "siteName", "").trim();
		publishTime = JSONUtils.getString(json, "publishTime", "").trim();
	}

	public static List<IndustryNewsAdapterBean> parseList(JSONArray array) {
		List<IndustryNewsAdapterBean> list = new ArrayList<IndustryNewsAdapterBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new IndustryNewsAdapterBean(json));
			}
		}
		return list;
	}
}
