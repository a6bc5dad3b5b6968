package com.quadavik.ui;

import android.view.View;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;

/**
 * Click on a view that carries a timeline entry in its tag_bean: opens the entry the way a tap on
 * the timeline row does. A view without such a tag does nothing.
 */
class ViewClickListener implements View.OnClickListener
{
	final DialogButtonListeners owner;

	ViewClickListener(DialogButtonListeners owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag(R.id.tag_bean);
		if (tag instanceof TimelineAdapterBean)
		{
			owner.onTimelineItemClick(v, (TimelineAdapterBean) tag, false);
		}
	}
}
