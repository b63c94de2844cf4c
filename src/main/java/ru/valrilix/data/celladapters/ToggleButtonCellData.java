/*
 * Settings cell offering three mutually exclusive choices (show, hide empty, hide) for one group,
 * identified by mId. On bind it reads the saved state through Safe, wires the three buttons and
 * highlights the saved one. A click highlights the pressed button and stores its tag under the
 * same key. The static getState and setState read and write that key for other code.
 */
package ru.valrilix.data.celladapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.utils.Safe;

public class ToggleButtonCellData implements CellData, View.OnClickListener {

	private String mTitle;
	private int mId;

	public ToggleButtonCellData(String title, int id) {
		mId = id;
		mTitle = title;
	}

	@Override
	public int resourceLayout() {
		return R.layout.toggle_button;
	}

	public static final int SHOW = 0;
	public static final int HIDE_EMPTY = 1;
	public static final int HIDE = 2;

	/**
	 * Prefix of the stored state key; for group id 5 the key is "ToggleButtonCellData5".
	 */
	private final static String KEY = "ToggleButtonCellData";

	/**
	 * These refer to the buttons of the most recently bound view; selectButton restyles all three
	 * through them.
	 */
	private Button btnShow;
	private Button btnHideEmpty;
	private Button btnHide;

	@Override
	public void bindView(View view) {
		// Bind falls back to SHOW when nothing is stored, while getState returns -1 in that case.
		int state = Safe.getInteger(KEY + mId, SHOW);
		btnShow = (Button) view.findViewById(R.id.button1);
		btnHideEmpty = (Button) view.findViewById(R.id.button2);
		btnHide = (Button) view.findViewById(R.id.button3);

		((TextView) view.findViewById(R.id.title)).setText(view.getContext()
				.getString(R.string.groups_settings_group, mTitle));
		// Each tag carries the state constant that onClick stores, so clicking a button saves its
		// value without a lookup.
		btnShow.setTag(SHOW);
		btnHideEmpty.setTag(HIDE_EMPTY);
		btnHide.setTag(HIDE);
		btnShow.setOnClickListener(this);
		btnHideEmpty.setOnClickListener(this);
		btnHide.setOnClickListener(this);
		// A stored value outside the three constants leaves every button unhighlighted.
		switch (state) {
		case SHOW:
			selectButton(btnShow);
			break;
		case HIDE_EMPTY:
			selectButton(btnHideEmpty);
			break;
		case HIDE:
			selectButton(btnHide);
			break;
		}
	}

	/**
	 * Resets all three to transparent blue-text style before highlighting btn, so only one button
	 * is ever marked.
	 */
	private void selectButton(Button btn) {
		btnShow.setBackgroundResource(android.R.color.transparent);
		btnHideEmpty.setBackgroundResource(android.R.color.transparent);
		btnHide.setBackgroundResource(android.R.color.transparent);

		btnShow.setTextColor(btn.getContext().getResources()
				.getColor(R.color.ACTIVE_BLUE));
		btnHideEmpty.setTextColor(btn.getContext().getResources()
				.getColor(R.color.ACTIVE_BLUE));
		btnHide.setTextColor(btn.getContext().getResources()
				.getColor(R.color.ACTIVE_BLUE));

		btn.setBackgroundResource(R.color.BUTTON_BLUE);
		btn.setTextColor(btn.getContext().getResources()
				.getColor(android.R.color.black));
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void onClick(View view) {
		selectButton((Button) view);
		Safe.setTemp(KEY + mId, view.getTag());
	}

	public static int getState(int id) {
		return Safe.getInteger(KEY + id, -1);
	}

	public static void setState(int id, int value) {
		Safe.setTemp(KEY + id, value);
	}

}
