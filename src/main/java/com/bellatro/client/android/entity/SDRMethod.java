/*
 * Declaration order fixes the ordinal of each of the five constants.
 */
package com.bellatro.client.android.entity;

/**
 * 供需信息的发布类型：供应、需求、招聘，以及从快捷入口进入的供应、需求<br>
 */
public enum SDRMethod {
	SUPPLY, DEMAND, RECRUIT, SUPPLY_KEYDOWN, DEMAND_KEYDOWN
}
