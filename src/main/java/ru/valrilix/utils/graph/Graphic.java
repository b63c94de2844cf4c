/*
 * Collects values per group, keyed by an x step that is an hour or day offset from the start date,
 * and draws one group as a line chart. addValue fills the groups, and calcLine turns one group
 * into points of the running total divided by 100. calcLine also sets the y bounds, the number of
 * x steps and the point array that getGraphicView reads, so it must run before the view is built.
 * The nested label formatter turns each x offset back into an hour or a day.month label, using the
 * same hours-or-days choice as the key conversion.
 */
package ru.valrilix.utils.graph;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.valrilix.utils.DateUtils;

public class Graphic {

	/**
	 * Group key to (x step to summed value); LinkedHashMap keeps steps in insertion order, which
	 * is the order calcLine walks and plots them.
	 */
	private HashMap<Object, LinkedHashMap<Long, Long>> data;
	private long sum;
	private long minY, maxY;
	private int xCount;
	private Date mMinDate, mMaxDate;
	private DataPoint[] dataPoints;
	
	public Graphic(Date minDate, Date maxDate) {
		data = new HashMap<Object, LinkedHashMap<Long,Long>>();
		sum = 0;
		minY = Long.MAX_VALUE;
		maxY = Long.MIN_VALUE;
		xCount = 0;
		mMinDate = minDate;
		mMaxDate = maxDate;
	}
	
	// Ranges shorter than two days are plotted by hours, longer ones by days
	private boolean useHours() {
		return (mMaxDate.getTime() - mMinDate.getTime()) < 172800000;
	}
	
	/**
	 * A group is created on first use, and a repeated valueKey is summed: adding 50 and then 30 at
	 * step 3 stores 80.
	 */
	public void addValue(Object groupKey, long valueKey, long value) {
		LinkedHashMap<Long, Long> group = data.get(groupKey);
		if (group == null) {
			group = new LinkedHashMap<Long, Long>();
			data.put(groupKey, group);
		}		
		Long val = group.get(valueKey);
		if (val == null) {
			group.put(valueKey, value);
		} else {
			group.put(valueKey, val + value);
		}
	}
	
	/**
	 * Gives the x step for a date by counting hours or days from mMinDate through DateUtils, so
	 * callers get keys that match the formatter's labels.
	 */
	public int convertDateToValueKey(Date currentDate) {
		if (useHours())
			return DateUtils.hourFrom(mMinDate, currentDate);
		else
			return DateUtils.dayFrom(mMinDate, currentDate);
	}
	
	/**
	 * The group must exist and hold at least one value, or the lookup or the last-point access
	 * throws; returns true only when the scaled y range is non-empty.
	 */
	public boolean calcLine(Integer groupKey) {
		LinkedHashMap<Long, Long> groupValues = data.get(groupKey);
		ArrayList<DataPoint> points = new ArrayList<DataPoint>();
		for (Long k : groupValues.keySet()) {
			sum += groupValues.get(k);
			if (maxY < sum)
				maxY = sum;
			if (minY > sum)
				minY = sum;
			// Integer division, so a running total of 250 is plotted as 2.
			points.add(new DataPoint(k, sum / 100));
		}
		dataPoints = points.toArray(new DataPoint[points.size()]);
		// Round the number of x steps up to a multiple of 4
		xCount = (int) dataPoints[dataPoints.length - 1].getX() + 1;
		// With a last x of 9: xCount 10, more 2, so xCount becomes 12.
		int more = xCount % 4;
		if (more > 0) {
			xCount += 4 - more;
		}
		// Bounds are scaled the same way as the point values so they line up on the axis.
		maxY /= 100;
		minY /= 100;
		return maxY > minY;
	}

	/**
	 * Axes are fixed to 0..xCount and minY..maxY as set by calcLine rather than fitted by the
	 * chart.
	 */
	public View getGraphicView(Context ctx) {
		GraphView graph = new GraphView(ctx);
		graph.getViewport().setXAxisBoundsManual(true);
		graph.getViewport().setMinX(0);
		graph.getViewport().setMaxX(xCount);
		graph.getViewport().setYAxisBoundsManual(true);
		graph.getViewport().setMinY(minY);
		graph.getViewport().setMaxY(maxY);
		graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.BOTH);
		graph.getGridLabelRenderer().setHighlightZeroLines(false);
		graph.getGridLabelRenderer().setHorizontalAxisTitleTextSize(12);
		graph.getGridLabelRenderer().setLabelHorizontalHeight(30);
		LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(dataPoints);
		graph.addSeries(series);
		graph.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		graph.getGridLabelRenderer().setLabelFormatter(new XLabelFormatter(mMinDate));
		graph.setMinimumHeight(400);
		graph.getGridLabelRenderer().setHorizontalLabelsVisible(true);
		return graph;
	}
	
	/**
	 * Keeps the calendar fields of the start date so each x offset can be turned back into a clock
	 * hour or a date.
	 */
	private class XLabelFormatter extends DefaultLabelFormatter {
		private int mHour;
		private int mDay;
		private int mMonth;
		private int mYear;
		
		private XLabelFormatter(Date startDate) {
			Calendar calendar = DateUtils.calendar();
			calendar.setTime(startDate);
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mMonth =  calendar.get(Calendar.MONTH);
			mYear = calendar.get(Calendar.YEAR);
		}
		
		@Override
		public String formatLabel(double value, boolean isValueX) {
			String result;
			if (isValueX) {
				if (useHours()) {
					// Start hour 22 with offset 3 gives 25 % 24 = 1, shown as "01:00".
					int lessHour = (mHour + (int)Math.floor(value)) % 24; 
					result = lessHour < 10?"0":"";
					result += String.valueOf(lessHour) + ":00";
				} else {
					Calendar calendar = DateUtils.calendar();
					calendar.set(Calendar.YEAR, mYear);
					calendar.set(Calendar.MONTH, mMonth);
					calendar.set(Calendar.DAY_OF_MONTH, mDay);
					// Adding days through the calendar rolls months over: a start of 30 January
					// plus 3 gives "02.02"; month is shown +1 because Calendar months count from
					// zero.
					calendar.add(Calendar.DAY_OF_MONTH, (int) value);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH) + 1;
					result = day < 10?"0":"";
					result += String.valueOf(day) + ".";
					result += month < 10?"0":"";
					result += String.valueOf(month);
				}
			} else {
				// Y labels drop the fractional part.
				result = String.valueOf((int)value);
			}
			return result;
		}
	}
}
