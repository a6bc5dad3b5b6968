/*
 * Copies a company profile JSON object into public fields, one key per field with the same name. A
 * missing key gives -1 for id and "" for each string field.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/**
 * 公司资料（getCompanyProfile 应答中的 Result.profile）<br>
 */
public class CompanyProfile {

	/** 公司ID，没有时为 -1 */
	public int id;
	/** 公司名称 */
	public String title;
	/** 所属行业编码 */
	public String industry;
	/** 公司规模 */
	public String companySize;
	/** 公司性质 */
	public String nature;
	/** 所在地 */
	public String companyPlace;
	/** 公司简介 */
	public String profile;
	/** 主页 */
	public String homepage;
	/** 电话 */
	public String phoneNumber;

	public CompanyProfile(JSONObject json) {
		id = JSONUtils.getInt(json, "id", -1);
		title = JSONUtils.getString(json, "title", "");
		industry = JSONUtils.getString(json, "industry", "");
		companySize = JSONUtils.getString(json, "companySize", "");
		nature = JSONUtils.getString(json, "nature", "");
		companyPlace = JSONUtils.getString(json, "companyPlace", "");
		profile = JSONUtils.getString(json, "profile", "");
		homepage = JSONUtils.getString(json, "homepage", "");
		phoneNumber = JSONUtils.getString(json, "phoneNumber", "");
	}
}
