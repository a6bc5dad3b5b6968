/*
 * Keeps every behaviour of the scanned-card profile editor and changes only the layout that
 * onCreate inflates.
 */
package com.quadavik;

/**
 * 名片详情（新版）：已识别并存在服务器上的名片，资料的查看、修改和删除同 ImproveTheScanCardProfileActivity，
 * 使用新版布局。
 */
public class NewImproveTheScanCardProfileActivity extends ImproveTheScanCardProfileActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.new_improve_the_scan_card_profile;
	}
}
