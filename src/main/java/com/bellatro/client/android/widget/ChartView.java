/*
 * Reads the vCount value of each entry in a chart answer into an int array and draws the values as
 * a connected line of dots, each labelled with its number. SetInfo fills a new array and only then
 * swaps it into a volatile field and posts an invalidate. onDraw reads that field once, so a
 * drawing pass always works on one whole array. Support is a separate synchronized map that keeps
 * chart answers in memory by key.
 */
package com.bellatro.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 访问统计折线图: draws Result.data[].vCount of a chart answer as a line, one point per entry.
 * The data may be set from any thread.
 */
public class ChartView extends View {

	/**
	 * In-memory cache of chart answers by key.
	 */
	public static class Support {
		/**
		 * Nothing here removes entries; a put for an existing key replaces its earlier answer.
		 */
		private final Map<String, JSONObject> cache = new HashMap<String, JSONObject>();

		public synchronized JSONObject getReportChartDataJsonCache(String key) {
			return cache.get(key);
		}

		public synchronized void putReportChartDataJsonCache(String key, JSONObject json) {
			cache.put(key, json);
		}
	}

	/**
	 * Starts empty, so onDraw draws nothing until data is set.
	 */
	private volatile int[] values = new int[0];

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		super(context);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setColor(Color.parseColor("#3399ff"));
		linePaint.setStrokeWidth(3f);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(20f);
	}

	/**
	 * 设置访客/供求统计数据
	 */
	public void SetInfo(JSONObject json) {
		// A missing Result or data takes the empty default passed here, which gives an empty array
		// and a blank chart.
		JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray data = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
		int[] parsed = new int[data.length()];
		for (int i = 0; i < parsed.length; i++) {
			// Entries without vCount take the default 0.
			parsed[i] = JSONUtils.getInt(data.optJSONObject(i), "vCount", 0);
		}
		// The field is assigned only after the array is filled, so a draw never sees a half-filled
		// array.
		values = parsed;
		postInvalidate();
	}

	/**
	 * 设置产品统计数据 (same answer shape)
	 */
	public void setProductChartDataInfo(JSONObject json) {
		SetInfo(json);
	}

	public int[] getValues() {
		return values;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int[] data = values;
		if (data.length == 0) {
			return;
		}
		// Starting at 1 avoids dividing by zero when all values are 0 or below. The largest value
		// reaches the top of the plot.
		int max = 1;
		for (int v : data) {
			max = Math.max(max, v);
		}
		float left = getPaddingLeft() + 10f;
		float top = getPaddingTop() + 24f;
		float width = getWidth() - getPaddingRight() - 10f - left;
		float height = getHeight() - getPaddingBottom() - 10f - top;
		// A single point gets step 0 and sits at the left edge.
		float step = data.length > 1 ? width / (data.length - 1) : 0f;
		float prevX = 0f, prevY = 0f;
		for (int i = 0; i < data.length; i++) {
			float x = left + step * i;
			// The multiply is done in float, because height is a float. Example: height 200, max
			// 50, value 25 gives y = top + 100, halfway down the plot.
			float y = top + height - height * data[i] / max;
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 4f, linePaint);
			canvas.drawText(String.valueOf(data[i]), x - 6f, y - 8f, textPaint);
			prevX = x;
			prevY = y;
		}
	}
}
