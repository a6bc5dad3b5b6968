/*
 * Builds a list of unchecked tag entries from a fixed set of five labels, in that fixed order,
 * keeping only the labels that also appear in the caller's deleteStrs list.
 */
package com.bellatro.client.android.entity.constant;

import java.util.ArrayList;

public class BussincessRecommendTagInfo {
	
	public String name;
	public boolean isCheck;
	
	public static ArrayList<BussincessRecommendTagInfo> bussincessRecommendTagArrayList(ArrayList<String> deleteStrs){
		ArrayList<BussincessRecommendTagInfo> arrayList = new ArrayList<BussincessRecommendTagInfo>();		
		// getProviceList builds a new five-entry list on every call, so each pass of this loop
		// creates it twice; the order of the result follows that list.
		for (int i = 0; i < getProviceList().size(); i++) {			
			BussincessRecommendTagInfo bussincessRecommendTagInfo = new BussincessRecommendTagInfo();
			bussincessRecommendTagInfo.isCheck = false;
			bussincessRecommendTagInfo.name = getProviceList().get(i);		
			// An entry is kept only when its label equals some string in deleteStrs; for example,
			// deleteStrs ["全部"] yields one entry named 全部.
			if(hasDeleteStr(deleteStrs, bussincessRecommendTagInfo.name)){
				arrayList.add(bussincessRecommendTagInfo);
			}
		}
		return arrayList;
	}
	
	private static ArrayList<String> getProviceList(){
		ArrayList<String> arrayList = new ArrayList<String>();		
		arrayList.add("全部");
		arrayList.add("需求信息匹配");
		arrayList.add("供应信息匹配");
		arrayList.add("招聘信息匹配");
		arrayList.add("求职信息匹配");
		return arrayList;
	}
	
	
	/**
	 * Linear scan with equals, stopping at the first match; an empty list returns false, and a
	 * null deleteStrs throws NullPointerException on size().
	 */
	private static boolean hasDeleteStr(ArrayList<String> deleteStrs,String originalStr){
		boolean result = false;
		for (int i = 0; i < deleteStrs.size(); i++) {
			if(originalStr.equals(deleteStrs.get(i))){
				result = true;
				break;
			}
		}
		return result;
	}
	
	
}
