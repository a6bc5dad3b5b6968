/*
 * Shows a bottom dialog with a grid of share options and a cancel button. Items added through
 * addItems become grid cells built from their image and label resources. A cell tap records its
 * position as a tag on the grid and goes through the same onClick as the cancel button, which
 * calls the item listener with that position or the cancel listener, and then dismisses.
 */
package com.bellatro.client.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.quadavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享格子按钮选项对话框
 */
public class ShareGridDialog extends Dialog implements View.OnClickListener{

	private OnClickListener itemListener;
	private OnCancelListener cancelListener;
	private ArrayList<ShareItem> items = new ArrayList<ShareItem>();
	private Context context;
	private GridView gridView;
	
	public ShareGridDialog(Context context) {
		super(context, R.style.Theme_Dialog_Default);
		this.context = context;
		
		this.setContentView(R.layout.simple_share_grid_items_dialog);
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		this.findViewById(R.id.button_cancel).setOnClickListener(this);
		
		gridView = (GridView)findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag carries the position into onClick, which only receives a view.
				gridView.setTag(R.id.tag_position, position);
				ShareGridDialog.this.onClick(gridView);
			}
		});
	}
	
	/**
	 * The keys "lable" and "image" must match the from-array given to SimpleAdapter in addItems;
	 * labels are resolved to strings here, at build time.
	 */
	private final ArrayList<Map<String, Object>> buildData(){
		final ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		for(ShareItem item : items){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lable", context.getString(item.labelRes));
			map.put("image", item.imageRes);
			data.add(map);
		}
		
		return data;
	}
	
	public final void setItemListener(final OnClickListener listener) {
		this.itemListener = listener;
	}
	
	/**
	 * Appends to the existing items and builds a new adapter over the whole list; a null or empty
	 * call still rebuilds it.
	 */
	public final void addItems(final ShareItem... items){
		if(items != null && items.length > 0){
			for(ShareItem item : items){
				this.items.add(item);
			}
		}
		
        final SimpleAdapter adapter = new SimpleAdapter(this.getContext(), buildData(), R.layout.item_share_in_simple_share_grid_items_dialog, 
           		new String[]{"lable", "image"}, new int[]{R.id.text, R.id.image});
        
        gridView.setAdapter(adapter);
        
        adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_cancel){
			if(cancelListener != null){
				cancelListener.onCancel(this);
			}
		} else if(v.getTag(R.id.tag_position) != null){
			int position = (Integer)v.getTag(R.id.tag_position);
			if(itemListener != null){
				itemListener.onClick(this, position);
			}
		}
		this.dismiss();
	}

	@Override
	public final void setOnCancelListener(final OnCancelListener listener){
		this.cancelListener = listener;
	}
	
	/**
	 * 自定义按钮项
	 */
	public static final class ShareItem{
		public int imageRes;
		public int labelRes;
		
		public ShareItem(){
			
		}
		
		public ShareItem(int imageRes, int labelRes){
			this.imageRes = imageRes;
			this.labelRes = labelRes;
		}
	}
}
