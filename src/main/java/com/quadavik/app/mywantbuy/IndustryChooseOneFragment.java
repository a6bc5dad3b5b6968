/*
 * Shows a list of top-level industries and turns a tap or a qualifying swipe on a row into a
 * selection. If the selected row has a blank code and type is not 1 (the "all industries" row),
 * the blank code goes back to the hosting activity as "result_iu_code" and the activity finishes.
 * Any other row replaces the R.id.center container with an IndustryChooseTwoFragment, passing the
 * code and the show_type flag. A GestureDetector fed from the list's touch listener shares the
 * fields position, scrollPending and touchLocked with the click and scroll listeners. The adapter
 * is built in onCreate, so the "type" and "show_type" arguments must already be set; its Volley
 * queue is stopped in onDestroy.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.BitmapLruCache;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;

public class IndustryChooseOneFragment extends Fragment implements View.OnTouchListener{
	public ListView listView;
	public IndustryAdapter adapter;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	IndustryChooseTwoFragment twoFragment;
	
	/**
	 * scrollPending is set by a diagonal swipe so that selection waits until the list stops
	 * scrolling. touchLocked makes the item click from the same gesture be ignored. onDown clears
	 * both at the start of every gesture.
	 */
	private boolean scrollPending;
	private boolean touchLocked;
	
	private String[] excludeCodes;
	/**
	 * A type of 1 leaves out the "all industries" row, so every row opens the second level.
	 */
	private int type;
	private boolean showType;
	
	GestureDetector gestureDetector = null;
	/**
	 * Holds the last clicked or swiped row, -1 until one exists; getView also uses it to highlight
	 * that row.
	 */
	int position =-1;

	/**
	 * Only e1, the point where the finger went down, is used, so a swipe selects the row it
	 * started on; pointToPosition returns ListView.INVALID_POSITION when no row is there.
	 */
	public int getPositionAt(MotionEvent e1, MotionEvent e2) { 
		float x = e1.getX();
		float y = e1.getY();
		return listView.pointToPosition((int)x, (int)y);
	}
	
	public void onIndustrySelected(int position) { 
		IndustryUniteCode code = this.adapter.getIndustry(position);
		// The blank code comes from the first row that loadItems adds when type is not 1; with
		// type 1 that row does not exist, so a blank code still takes the second-level branch.
		if(StringUtils.isEmpty(code.iuCode) && type != 1){
			final Intent intent = new Intent();
			intent.putExtra("result_iu_code", code.iuCode);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}else{
			this.transaction = this.fragmentManager.beginTransaction();
	    	this.twoFragment = new IndustryChooseTwoFragment();
	    	Bundle arg = new Bundle();
	    	arg.putString("id", code.iuCode);
	    	arg.putBoolean("show_type", showType);
	    	twoFragment.setArguments(arg);
	    	// The slide-in animation plays only when no second-level fragment is attached yet, so
	    	// switching rows afterwards replaces the fragment without it.
	    	if(fragmentManager.findFragmentByTag("industryTwoFragment")==null){
	    		transaction.setCustomAnimations(R.anim.in_frag_from_right,0);
	    	}
			transaction.replace(R.id.center, this.twoFragment,"industryTwoFragment");
    		// A fragment tagged "threeFragment" is removed in the same transaction, so choosing a
    		// new top-level row also clears that deeper pane.
    		Fragment lastFragment = fragmentManager.findFragmentByTag("threeFragment");
			if(lastFragment!=null){
	    		transaction.setCustomAnimations(0,R.anim.in_frag_from_left);
		    	transaction.remove(lastFragment);
	    	}
	    	transaction.commit();
	    	// Dividers are hidden once the second-level pane is open; getView reads dividerVisible
	    	// on the next redraw.
	    	this.adapter.setDividerVisible(false);
			this.adapter.notifyDataSetChanged(); 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragmentManager=getFragmentManager(); 
		// These are read before the adapter is created because its constructor calls loadItems,
		// which depends on type and showType.
		type = getArguments().getInt("type");
		showType = getArguments().getBoolean("show_type");
		this.adapter = new IndustryAdapter(getActivity());
	}

	@Override
	public void onDestroy() {
		// Stops the queue the adapter created, so pending icon requests end with the fragment.
		adapter.mRequestQueue.stop();
		super.onDestroy();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.industry_choose_one_fragment, container, false);
		this.listView = (ListView)v.findViewById(R.id.list1);
		listView.setAdapter(adapter);
		gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener());
		// onDown and onFling return false, so the ListView still scrolls and fires item clicks
		// after the detector has seen each event.
		listView.setOnTouchListener(this); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
				// Skipped when a swipe in the same gesture has already chosen a row.
				if (!touchLocked) {
					IndustryChooseOneFragment.this.position = position;
					onIndustrySelected(position);
				}
            }
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() { 

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
			    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			    {
			    	// A diagonal swipe opens the second level only once scrolling has settled.
			    	if(scrollPending && position >= 0)
			    	 onIndustrySelected(position);
			     }break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			    	break;
			    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			    {
			     }break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
                
        });

		return v;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			scrollPending = false;
			touchLocked = false;
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 

			try { // velocityY:垂直方向的移动速度，像素/秒 velocityX:水平方向的移动速度，像素/秒
				// An upward move of more than 20 px at over 200 px/s, together with a leftward
				// move of more than 120 px at over 200 px/s, counts as a diagonal swipe. For
				// example, down at (300,400) and up at (150,350) fast enough takes this branch and
				// defers selection.
				if (e1.getY() - e2.getY() > 20 && Math.abs(velocityY) > 200) { 
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
						 position = getPositionAt(e1,e2);
						 scrollPending = true;
						 touchLocked = true;
					}
				} else if (e2.getY() - e1.getY() > 20 && Math.abs(velocityY) > 200) {
					if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
						position = getPositionAt(e1,e2);
						scrollPending = true;
						touchLocked = true;
					}
				} else if (e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 200) { 
					touchLocked = true;
					position = getPositionAt(e1,e2);
					onIndustrySelected(position);
				} else if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 200) {
				}
			} catch (Exception e) {
			}
			return false;
		}
	}
	
	public class IndustryAdapter extends BaseAdapter {
		/**
		 * The override of add routes every add in loadItems through acceptIndustry, and a false
		 * result means the item was dropped.
		 */
		final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>(){

			// 接受该行业是否可以添加
			public boolean acceptIndustry(IndustryUniteCode industry) {
				boolean added = false;
				if (excludeCodes != null && excludeCodes.length > 0 && industry != null) {
					for (String code : excludeCodes)
						if (industry.iuCode.equals(code))
							return added;
				}
				// A non-blank code with industryRelatedCount of 0 or less is dropped unless
				// showType is set; the blank "all industries" row always passes this check.
				if(StringUtils.isNotEmpty(industry.iuCode) && industry.industryRelatedCount <= 0 && !showType){
					
				}else{
					added = super.add(industry);
				}
				return added;
			}
			
			@Override
			public boolean add(IndustryUniteCode object) {
				return acceptIndustry(object);
			}
		};
		/**
		 * Kept parallel to industries: an entry is added only for an accepted item, so index i
		 * gives row i's text.
		 */
		final ArrayList<String> secondaryTexts = new ArrayList<String>();
		RequestQueue mRequestQueue;
		ImageLoader imageLoader;
		/**
		 * Cached at the end of loadItems; getCount returns this value and not the live list size.
		 */
		int count;
		
		boolean dividerVisible = true;
		
		public IndustryAdapter(Context context) { 
			this.mRequestQueue = Volley.newRequestQueue(context);
			this.imageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
			
			loadItems();
		}
		
		public IndustryUniteCode getIndustry(int pos) {
			return industries.get(pos);
		}
		
		final void loadItems() {
			this.industries.clear();
			if(type != 1){
				industries.add(new IndustryUniteCode("", "", getString(R.string.text_all_industry), "",0));
				secondaryTexts.add("");
			}
			for(IndustryUniteCode item : ProductIndustryConstant.getFirstIndustryCollection()) {
				// A rejected item gets no secondary text, which keeps the two lists aligned.
				if (!industries.add(item))
					continue;
				// 取该分组下的所有行业，拼接次级行业名称
				IndustryUniteCode[] codes =  ProductIndustryConstant.list(item.iuCode);
				
				// This local shadows the count field and collects child names joined with a
				// full-width comma, for example "A", "", "B" becomes "A，B"; it stays null when no
				// child has a name.
				String count=null;
				for (int i = 0; i < codes.length; i++) {  
					IndustryUniteCode code = codes[i];  
					if (StringUtils.isNotEmpty(code.name)) {  
						if (count == null)   
							count=code.name;  
						else  
							count+="，" + code.name;  
					}
				}
				secondaryTexts.add(count);
			}

			count=industries.size();
			onDataLoaded();
		}
		
        public void setDividerVisible(boolean visible) {
        	this.dividerVisible = visible;
        }
        
        void onDataLoaded() {}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getIndustry(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_industry_choose1, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				holder.infoView = (TextView)convertView.findViewById(R.id.info);
				holder.lineView = (ImageView)convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The "all industries" row is recognised by its name; it gets a fixed icon and hides
			// the info line, while other rows load their icon URL through the cached ImageLoader.
			if(!getIndustry(position).name.equals(getString(R.string.text_all_industry))){
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageView, R.drawable.cpp_bg, R.drawable.cpp_bg);
				imageLoader.get(getIndustry(position).icon, listener);
				holder.infoView.setVisibility(View.VISIBLE);
			}else{
				holder.imageView.setImageResource(R.drawable.ic_all_industry);
				holder.infoView.setVisibility(View.GONE);
			}
			
			holder.nameView.setText(getIndustry(position).name);
			if(secondaryTexts.size()>0){
				holder.infoView.setText(secondaryTexts.get(position));
			}
			holder.lineView.setVisibility(dividerVisible?View.VISIBLE:View.INVISIBLE);

			// The row matching the fragment's position field gets the highlight colour; every
			// other row is reset to white because views are recycled.
			convertView.setBackgroundResource(position==IndustryChooseOneFragment.this.position?R.color.industry_2:R.color.white);
			return convertView;
		}
		
		private class ViewHolder {
			ImageView imageView, lineView;
			TextView nameView, infoView;
		}
	}

}
