/*
 * Backs a slider cell that edits one integer setting between minValue and maxValue, labelled with
 * a unit suffix chosen by type. bindView maps the value onto a SeekBar whose progress runs from 0
 * to maxValue - minValue, and wires a minus and a plus button. Dragging and button taps both
 * update value, write it to Safe under KEY and refresh the label. The views reach each other
 * through tags: each button's tag is the SeekBar, and the SeekBar's tag is the value TextView. The
 * fields are filled in by subclasses such as Slider.
 */
package ru.valrilix.data.celladapters;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.utils.Safe;

public class SeekBarCellData implements CellData, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	public static final int TYPE_TIME_SECONDS = 1;
	public static final int TYPE_TIME_MINUTES = 2;
	public static final int TYPE_TIME_HOURS = 3;
	public static final int TYPE_TIME_DAYS = 4;
	public static final int TYPE_NONE = 5;
	public static final int TYPE_PERCENT = 6;
	
	/**
	 * KEY must be set before any change handler runs, since both onProgressChanged and onClick
	 * write to Safe under it. transient only affects Java serialization.
	 */
	protected transient String KEY;
	
	protected long id;
	protected int type;
	protected String title;
	protected int value;
	protected int maxValue;
	protected int minValue;
	
	@Override
	public String toString() {
		return title + " " + value + " [" + minValue + ", " + maxValue + "] " + type;
	}
	
	@Override
	public long getId() {
		return id;
	}
	
	public int getValue() {
		return value;
	}
	
	public int minValue() {
		return minValue;
	}
	
	public int maxValue() {
		return maxValue;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}

	@Override
	public int resourceLayout() {
		return R.layout.a_slider_cell;
	}

	@Override
	public void bindView(View v) {
		
		((TextView) v.findViewById(R.id.textView)).setText(title);
		((TextView) v.findViewById(R.id.textView2)).setText(String.valueOf(value) + " " + getDesc(v.getContext()));
		SeekBar sb =  (SeekBar) v.findViewById(R.id.seekBar);
		sb.setOnSeekBarChangeListener(this);
		// The bar counts from zero, so the range is shifted by minValue. Example: with min 5, max
		// 60 and value 6, the bar gets max 55 and progress 1.
		sb.setMax(maxValue - minValue);
		sb.setProgress(value - minValue);
		// The tag chain set up here is what onProgressChanged and onClick rely on to find the
		// label; reordering these views in the layout does not matter, but dropping a tag would
		// break those casts.
		sb.setTag(v.findViewById(R.id.textView2));
		v.findViewById(R.id.btnMinus).setOnClickListener(this);
		v.findViewById(R.id.btnMinus).setTag(sb);
		v.findViewById(R.id.btnPlus).setOnClickListener(this);
		v.findViewById(R.id.btnPlus).setTag(sb);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// fromUser filters out the setProgress calls made by bindView and onClick, so only drags
		// store a value here. Example: a drag to progress 20 with min 5 stores 25.
		if (fromUser) {
			value = minValue + progress;
			Safe.setTemp(KEY, value);
			TextView tv = (TextView) seekBar.getTag();
			tv.setText(String.valueOf(value) + " " + getDesc(seekBar.getContext()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	public String getDesc(Context ctx)
	{
		switch (type) {
		case TYPE_TIME_SECONDS: return ctx.getString(R.string.timetype_seconds);
		case TYPE_TIME_MINUTES: return ctx.getString(R.string.timetype_minutes);
		case TYPE_TIME_HOURS: return ctx.getString(R.string.timetype_hours);
		case TYPE_TIME_DAYS: return ctx.getString(R.string.timetype_days);
		case TYPE_PERCENT: return "%";
		}
		// TYPE_NONE, or any type not listed, yields an empty suffix, so the label ends in a
		// trailing space after the number.
		return "";
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.btnMinus) {
			// The buttons step by one and stop at the bounds, so value stays within minValue to
			// maxValue when it starts inside that range.
			if (value > minValue) {
				value--;
			}
		}
		else
		if (view.getId() == R.id.btnPlus) {
			if (value < maxValue) {
				value++;
			}
		}

		// The value is stored and redrawn even when a bound stopped the step and value did not
		// change.
		Safe.setTemp(KEY, value);
		SeekBar sb = (SeekBar) view.getTag();
		// This setProgress triggers onProgressChanged with fromUser false, so the value is not
		// stored a second time there.
		sb.setProgress(value - minValue);
		TextView tv = (TextView) sb.getTag();
		tv.setText(String.valueOf(value) + " " + getDesc(sb.getContext()));
		
	}
	
}
