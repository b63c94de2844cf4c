/*
 * Wraps either a terminal or a subagent header as a list cell that picks its own layout and fills
 * a recycled view. The constructor used decides the row type: getType reports a terminal row when
 * mTerminal is set and a subagent row otherwise. bindView paints subagent rows as a blue header
 * with name and sum. Terminal rows go through fillTerminal, which rebuilds two linear layouts from
 * freshly created text views, and showErrors, which appends status lines. Much of the detail
 * appears only when the GSE_FULL_INFO group setting is on, and that setting defaults to true.
 */
package ru.valrilix.data.celladapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import ru.valrilix.R;
import ru.valrilix.data.Subagent;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Utils;

public class TerminalAdapterElement implements CellData {

	/**
	 * Values returned by getType, which bindView and resourceLayout use to choose between the
	 * two-title header and the terminal layout.
	 */
	public static final int TYPE_TERMINAL = 0;
	public static final int TYPE_SUBAGENT = 1;

	/**
	 * Set only by the terminal constructor, so it stays null for subagent rows; getType depends on
	 * that.
	 */
	private Terminal mTerminal;
	/**
	 * mSubName and mSummStr are set only by the subagent constructor and read only when binding a
	 * subagent header.
	 */
	private String mSubName;
	private String mSummStr;

	public TerminalAdapterElement(Terminal trm) {
		mTerminal = trm;
	}

	public TerminalAdapterElement(Subagent sa, String summ) {
		mSubName = sa.getName();
		mSummStr = summ;
	}

	public int getType() {
		return mTerminal != null ? TYPE_TERMINAL : TYPE_SUBAGENT;
	}

	public String getSubName() {
		return mSubName;
	}

	/**
	 * This accessor and the two below read mTerminal, so they apply only to TYPE_TERMINAL rows.
	 */
	public int getTerminalId() {
		return mTerminal.getTerminalId();
	}

	public String getTerminalName() {
		return mTerminal.getName();
	}

	public int getSubagent() {
		return mTerminal.getSubagent();
	}

	@Override
	public long getId() {
		// Subagent headers have no terminal and all report id 0.
		return mTerminal == null ? 0 : mTerminal.getId();
	}

	@Override
	public int resourceLayout() {
		return getType() == TYPE_SUBAGENT ? R.layout.x_two_titles_item
				: R.layout.terminal_element;
	}

	@Override
	public void bindView(View view) {
		// Header row: white title and sum text on the active-blue background.
		if (getType() == TYPE_SUBAGENT) {
			view.setBackgroundColor(view.getResources().getColor(
					R.color.ACTIVE_BLUE));
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(mSubName);
			title.setTextColor(Color.WHITE);
			TextView rightTitle = (TextView) view.findViewById(R.id.rightTitle);
			rightTitle.setText(mSummStr);
			rightTitle.setTextColor(Color.WHITE);
			// The two-title layout also has description fields, which headers hide so that only
			// the two titles show.
			view.findViewById(R.id.description).setVisibility(View.GONE);
			view.findViewById(R.id.rightDesc).setVisibility(View.GONE);
		} else {
			fillTerminal(mTerminal, view);
		}
	}

	/**
	 * Fills a terminal row: status image, name, bold sums, a notes line, then status lines from
	 * showErrors and, with full info, balance, signal and WDT lines.
	 */
	private void fillTerminal(Terminal trm, View v) {
		try {
			Context ctx = v.getContext();
			// With no context no strings can be resolved, so the view is left as it was.
			if (ctx == null)
				return;
			// One timestamp is taken and passed to both getImage and showErrors, so the icon and
			// the status checks judge the same moment.
			Date now = DateUtils.now();
			((ImageView) v.findViewById(R.id.imageView1))
					.setImageResource(trm.getImage(now));
			((TextView) v.findViewById(R.id.textView1))
					.setText(Utils.notNull(trm.getName()));
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout1);
			// The view may be recycled from another row, so both containers are emptied before new
			// children are added; otherwise lines would pile up.
			ll.removeAllViews();
			LinearLayout sums = (LinearLayout) v
					.findViewById(R.id.linearLayout2);
			sums.removeAllViews();
			String[] summs = trm.getSumm();
			if (summs != null) {
				for (String summ : summs) {
					sums.addView(getText(ctx, summ, true));
				}
			}
			int notesCount = trm.getNotesCount();
			// For example, 12 notes at 40 percent give the label, then " 12 40%"; with a percent
			// of 0 or below only " 12" follows the label.
			String notesLine = ctx.getString(R.string.terminals_adapter_notes) + " "
					+ notesCount;
			int cashinPercent = trm.getCashinInPercent();
			if (cashinPercent > 0) {
				notesLine += " " + cashinPercent + "%";
			}
			// With full info on, textView2 shows the terminal id and the notes line is placed
			// under the sums; with it off, the notes line replaces the id.
			if (GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_FULL_INFO, true)) {
				((TextView) v.findViewById(R.id.textView2)).setText(String
						.valueOf(trm.getTerminalId()));
				sums.addView(getText(ctx, notesLine));
			} else {
				((TextView) v.findViewById(R.id.textView2)).setText(notesLine);
			}

			showErrors(ctx, now, trm, ll);
			if (GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_FULL_INFO, true)) {
				// Balance
				String value = trm.getSimProviderBalance();
				// An empty balance, "-1" or "-1.0" adds no balance line.
				if (value != null && value.length() > 0
						&& !"-1".equals(value) && !"-1.0".equals(value))
					ll.addView(getText(
							ctx,
							ctx.getString(R.string.terminals_adapter_simProviderBalance)
									+ " " + value));

				// A level of 200 adds the local-network text, 101 and -1 add nothing, and any
				// other value such as 75 adds the label with "75%".
				int signal = trm.getSignalLevel();
				// Signal level
				if (signal == 200)
					ll.addView(getText(ctx,
							ctx.getString(R.string.terminals_adapter_localNetwork)));
				else if (signal != 101 && signal != -1)
					ll.addView(getText(
							ctx,
							ctx.getString(R.string.terminals_adapter_signalLevel)
									+ " " + signal + "%"));

				// WDT state
				ll.addView(getText(ctx, ctx
						.getString(R.string.terminals_adapter_wdt)
						+ ": "
						+ ctx.getString(trm.isBitSetted(Terminal.BIT_WDT_IS_ON) ? R.string.wdt_state_on
								: R.string.wdt_state_off)));

				// WDT version
				if (trm.getWDTVersion() != null)
					ll.addView(getText(ctx, ctx
							.getString(R.string.terminals_adapter_wdt_version)
							+ ": " + trm.getWDTVersion()));
			}
		} catch (Exception e) {
			// Any exception stops filling at that point and is logged, so the row may stay partly
			// built.
			Utils.log(e);
		}
	}

	private TextView getText(Context ctx, int textId) {
		return getText(ctx, ctx.getString(textId));
	}

	/**
	 * Returns null for null text; otherwise a medium-appearance view.
	 */
	private TextView getBigText(Context ctx, String text) {
		TextView view = null;
		if (text != null) {
			view = new TextView(ctx);
			view.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
			view.setText(text);
		}
		return view;
	}

	/**
	 * Returns null when text is null, so callers that may pass null check the result.
	 */
	private TextView getText(Context ctx, String text, boolean bold) {
		TextView view = null;
		if (text != null) {
			view = new TextView(ctx);
			view.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
			if (bold) {
				view.setTypeface(Typeface.DEFAULT_BOLD);
			}
			view.setText(text);
		}
		return view;
	}

	private TextView getText(Context ctx, String text) {
		return getText(ctx, text, false);
	}

	/**
	 * Appends status lines to ll. The machine_status_bits array is indexed by Terminal bit
	 * constants, so its order must follow those bit numbers.
	 */
	private void showErrors(Context ctx, Date now, Terminal trm, LinearLayout ll) {
		String bitTexts[] = ctx.getResources().getStringArray(
				R.array.machine_status_bits);
		boolean showInfo = GroupsSettingsElement.getValue(GroupsSettingsElement.GSE_FULL_INFO, true);
		// This block runs only for stopped or signal-lost terminals; the two device-error bits
		// show regardless of the setting, while the other lines need full info.
		if ((trm.isInGroupStopped(now) || trm.isSignalLost(now))) {
			if (showInfo) {
				if (trm.isInGroupStopped(now)) {
					ll.addView(getText(ctx,
							R.string.terminals_adapter_not_work));
				}
				if (trm.errorActivityStatus() == 246) {
					ll.addView(getText(ctx, R.string.err_246));
				}
				if (trm.isSignalLost(now)) {
					ll.addView(getText(
							ctx,
							ctx.getString(R.string.terminals_adapter_no_connection)
									+ ": "
									+ trm.getTime(ctx, now,
											trm.getLastActivityTime())));
				}
			}
			// Device-error lines are tinted with the warning color resource to stand out from
			// plain status text.
			if (trm.isBitSetted(Terminal.BIT_STOP_AT_DEVICE_ERRORS)) {
				TextView txt = getText(ctx, bitTexts[Terminal.BIT_STOP_AT_DEVICE_ERRORS]);
				txt.setTextColor(ctx.getResources().getColor(
						R.color.QIWI_ORANGE));
				ll.addView(txt);
			}
			if (trm.isBitSetted(Terminal.BIT_STOP_AT_DEVICE_NOT_FOUND)) {
				TextView txt = getText(ctx, bitTexts[Terminal.BIT_STOP_AT_DEVICE_NOT_FOUND]);
				txt.setTextColor(ctx.getResources().getColor(
						R.color.QIWI_ORANGE));
				ll.addView(txt);
			}
			if (showInfo) {
				if (trm.isBitSetted(Terminal.BIT_STOP_AT_INTERFACE_CONFIG))
					ll.addView(getText(ctx, bitTexts[Terminal.BIT_STOP_AT_INTERFACE_CONFIG]));
				if (trm.isBitSetted(Terminal.BIT_STOP_AT_AGENT_OR_MONEY_OUT))
					ll.addView(getText(ctx, bitTexts[Terminal.BIT_STOP_AT_AGENT_OR_MONEY_OUT]));
			}
		}
		if (showInfo) {
			// These checks sit outside the stopped/lost block, so they can add lines for a working
			// terminal as well.
			if (trm.isSignalWas(now)) {
				ll.addView(getText(
						ctx,
						ctx.getString(R.string.terminals_adapter_signal_lost)
								+ ": "
								+ trm.getTime(ctx, now, trm.getLastActivityTime())));
			}
			if (trm.isInGroupNoPayments(now)) {
				ll.addView(getText(
						ctx,
						ctx.getString(R.string.terminals_adapter_no_payments)
								+ ": "
								+ trm.getTime(ctx, now, trm.getLastPaymentTime())));
			}
		}
		// Note errors show whatever the full-info setting; a null message adds nothing.
		if (trm.isNoteError()) {
			TextView txt = getText(ctx, trm.getNoteError());
			if (txt != null) {
				txt.setTextColor(ctx.getResources().getColor(
						R.color.QIWI_ORANGE));
				ll.addView(txt);
			}
		}
		if (showInfo && trm.isPrinterError()) {
			TextView txt = getText(ctx, trm.getPrinterError());
			if (txt != null) {
				ll.addView(txt);
			}
		}

	}
}
