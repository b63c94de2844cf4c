/*
 * Builds the detail screen for one payment terminal and fills it from a Terminal object. The
 * constructor inflates the layout, connects the swipe-to-refresh indicator to the caller's
 * listener and calls refresh. refresh writes the header, the error rows and the status line, then
 * fills each device group through addStatisticDetail in a fixed order. Every row goes through the
 * private setText overloads, which decide whether a row is shown, hidden or left alone. mCtx is
 * replaced on each refresh and read by every helper that loads strings, so those helpers must run
 * after a context has been stored.
 */
package ru.valrilix.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import ru.valrilix.R;
import ru.valrilix.data.xmlobjects.Cash;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.Utils;

/**
 * Holds one inflated layout and the terminal it shows; currentTerminal is never reassigned after
 * construction, so each refresh redraws whatever state that same object holds at the time.
 */
public class TerminalDetailView {
	/**
	 * xml-макет
	 */
	private View view;
	/**
	 * Класс с информацией
	 */
	private Terminal currentTerminal;
	/**
	 * Кучка бит
	 */
	private static String[] bitTexts = null;
	/**
	 * Контекст
	 */
	private Context mCtx;
	/**
	 * Индикатор загрузки
	 */
	private SwipeRefreshLayout swipe;

	/**
	 * Opaque ARGB colors (alpha 0xff) used for status text across the groups: green for a working
	 * part, orange for a warning, red for a fault.
	 */
	private static final int RED = 0xffc50000;
	private static final int ORANGE = 0xffff7F00;
	private static final int GREEN = 0xff007f00;

	/**
	 * Returns the same Terminal instance that was passed to the constructor, not a copy made by
	 * this class.
	 */
	public Terminal getTerminal(){
		return currentTerminal;
	}
	
	/**
	 * Inflates with a null parent, so layout parameters come from wherever the caller adds
	 * getView(). bitTexts is loaded only while it is still null, so later instances reuse the
	 * array read through the first context. The listener is only stored on the SwipeRefreshLayout,
	 * and the spinner is switched off before the first fill.
	 */
	public TerminalDetailView(Context ctx, Terminal terminal, SwipeRefreshLayout.OnRefreshListener listener) {
		if (bitTexts == null) {
			bitTexts = ctx.getResources().getStringArray(R.array.machine_status_bits);
		}
		mCtx = ctx;
		view = LayoutInflater.from(ctx).inflate(R.layout.trm_detail_layout, null, false);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setColorSchemeResources(R.color.QIWI_BLUE, R.color.QIWI_ORANGE, R.color.QIWI_BLUE, R.color.QIWI_ORANGE);
		swipe.setOnRefreshListener(listener);
		swipe.setRefreshing(false);
		currentTerminal = terminal;
		refresh(ctx);
	}

	/**
	 * Returns without touching the view when text is null, empty, "-1" or "-1.0", so such a row
	 * keeps whatever visibility and text it had from the layout or an earlier refresh. Otherwise
	 * visible sets the row to VISIBLE or GONE, and only a shown row gets new text and color.
	 * Callers that prefix a label, e.g. "Model " + null, never reach the early return, so for them
	 * the visible flag alone decides.
	 */
	private void setText(int id, boolean visible, String text, int color) {
		if (TextUtils.isEmpty(text) || "-1".equals(text) || "-1.0".equals(text)){
			return;
		}
		View v = view.findViewById(id);
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			((TextView) v).setText(text);
			((TextView) v).setTextColor(color);
		}
	}

	/**
	 * Paints the text black; rows that need another color use the four-argument form, or recolor
	 * the view afterwards as refresh does for the status word.
	 */
	private void setText(int id, boolean visible, String text) {
		setText(id, visible, text, Color.BLACK);
	}

	/**
	 * Resolves the string resource through mCtx, so it depends on the context stored by the
	 * constructor or by the last refresh.
	 */
	private void setText(int id, boolean visible, int textId) {
		setText(id, visible, mCtx.getString(textId));
	}

	/**
	 * Lets the caller drive the loading spinner, e.g. switch it on while a reload started from the
	 * listener runs; the next refresh switches it off again.
	 */
	public void setSwiped(boolean value){
		swipe.setRefreshing(value);
	}
	/**
	 * A null context leaves the whole screen unchanged, spinner included. Otherwise the rows are
	 * written top to bottom from currentTerminal, and then addStatisticDetail fills the groups. A
	 * single now value is taken and passed to every time-based call, so the time texts, the status
	 * word and the image all use the same moment.
	 */
	public void refresh(Context ctx) {
		if (ctx == null){
			return;
		}
		mCtx = ctx;
		swipe.setRefreshing(false);
		// These two rows show the terminal's own error text; when that text is empty, setText
		// returns early and the row keeps its previous state even if the error flag is false.
		setText(R.id.err1, currentTerminal.isPrinterError(), currentTerminal.getPrinterError());
		setText(R.id.err2, currentTerminal.isNoteError(), currentTerminal.getNoteError());
		// Each error row pairs a status bit with the text at the same index of bitTexts, e.g. bit 9
		// with bitTexts[9]. Bit 13 also drives the proxy row in the modem group.
		setText(R.id.err3, currentTerminal.isBitSetted(Terminal.BIT_STOP_AT_DEVICE_ERRORS), bitTexts[Terminal.BIT_STOP_AT_DEVICE_ERRORS]);
		setText(R.id.err4, currentTerminal.isBitSetted(Terminal.BIT_STOP_AT_INTERFACE_CONFIG), bitTexts[Terminal.BIT_STOP_AT_INTERFACE_CONFIG]);
		setText(R.id.err5, currentTerminal.isBitSetted(Terminal.BIT_STOP_AT_DEVICE_NOT_FOUND), bitTexts[Terminal.BIT_STOP_AT_DEVICE_NOT_FOUND]);
		setText(R.id.err6, currentTerminal.isBitSetted(Terminal.BIT_STOP_AT_AGENT_OR_MONEY_OUT), bitTexts[Terminal.BIT_STOP_AT_AGENT_OR_MONEY_OUT]);
		setText(R.id.err7, currentTerminal.isBitSetted(Terminal.BIT_PAPER_OUT), bitTexts[Terminal.BIT_PAPER_OUT]);
		setText(R.id.err8, currentTerminal.isBitSetted(Terminal.BIT_HDD_PROBLEMS), bitTexts[Terminal.BIT_HDD_PROBLEMS]);
		setText(R.id.err9, currentTerminal.isBitSetted(Terminal.BIT_PROXY_IS_PRESENT), bitTexts[Terminal.BIT_PROXY_IS_PRESENT]);
		setText(R.id.err10, currentTerminal.isBitSetted(Terminal.BIT_INTERFACE_IS_MODIFIED), bitTexts[Terminal.BIT_INTERFACE_IS_MODIFIED]);
		setText(R.id.err11, currentTerminal.isBitSetted(25), bitTexts[25]);
		// Shown only for that single activity status code, with a fixed resource text instead of
		// an entry from bitTexts.
		setText(R.id.err12, currentTerminal.errorActivityStatus() == 246, mCtx.getString(R.string.err_246));
		Date now = DateUtils.now();
		// The label prefix means this header text is never empty, so the row is always shown, with
		// the name followed by the id in parentheses.
		setText(R.id.textView2, true, mCtx.getString(R.string.terminal) + ": " + currentTerminal.getName() + " (" + currentTerminal.getTerminalId() + ")");
		setText(R.id.textView3, true, currentTerminal.getAddress());
		// Time rows are written only when a timestamp exists; a missing one leaves the row as it
		// was, and getTime receives both now and the stored time.
		if (currentTerminal.getLastActivityTime() != null) {
			setText(R.id.textView5, true, currentTerminal.getTime(mCtx, now, currentTerminal.getLastActivityTime()), Color.WHITE);
		}
		if (currentTerminal.getLastPaymentTime() != null) {
			setText(R.id.textView7, true, currentTerminal.getTime(mCtx, now, currentTerminal.getLastPaymentTime()), Color.WHITE);
		}
		// The note and coin totals need at least one currency entry; a Cash object holding no
		// currencies leaves both rows untouched.
		if (currentTerminal.getCash() != null && currentTerminal.getCash().getCurrenciesSize() > 0){
			setText(R.id.textView9, true, currentTerminal.getCash().getNotesCount() + " " + mCtx.getString(R.string.pts), Color.WHITE);
			setText(R.id.textView17, true, currentTerminal.getCash().getCoinsCount() + " " + mCtx.getString(R.string.pts), Color.WHITE);
		}
		
		// The sum row uses only the first currency. Any exception while reading it or building the
		// Money text is logged and swallowed, so the status line and the groups below are still
		// filled.
		try {
			if (currentTerminal.getCash() != null){
				Cash.Currency currency = currentTerminal.getCash().getCurrencyAt(0);
				setText(R.id.textView11, true, new Money(currency.getCommonSumm(), currency.getCurrency()).toFullString(), Color.WHITE);
			}
		} catch (Exception e) {
			Utils.log(e);
		}
		if (!TextUtils.isEmpty(currentTerminal.getHddTemperature())) {
			setText(R.id.textView13, true, currentTerminal.getHddTemperature(), Color.WHITE);
		}
		if (!TextUtils.isEmpty(currentTerminal.getClientSoftware())) {
			setText(R.id.textView15, true, currentTerminal.getClientSoftware(), Color.WHITE);
		}
		setText(R.id.trm_info, !TextUtils.isEmpty(currentTerminal.getTrmInfo()), currentTerminal.getTrmInfo());
		// Working is checked before warning, so a terminal that passes both checks shows as
		// working. Because this setText form paints black, each branch recolors the row right
		// afterwards with green, orange or red.
		if (currentTerminal.isInGroupWorking(now)) {
			setText(R.id.textView1, true, mCtx.getString(R.string.work));
			((TextView) view.findViewById(R.id.textView1)).setTextColor(GREEN);
		} else if (currentTerminal.isInGroupWarning(now)) {
			setText(R.id.textView1, true, mCtx.getString(R.string.warn));
			((TextView) view.findViewById(R.id.textView1)).setTextColor(ORANGE);
		} else {
			setText(R.id.textView1, true, mCtx.getString(R.string.unwork));
			((TextView) view.findViewById(R.id.textView1)).setTextColor(RED);
		}

		((ImageView) view.findViewById(R.id.imageView1)).setImageResource(currentTerminal.getImage(now));
		// The groups are filled last, after the status image, and again on every refresh.
		addStatisticDetail();
	}

	public View getView() {
		return view;
	}

	/**
	 * Fills the groups in screen order: cash-in first, then one note-detail view per currency,
	 * then the card reader, printer, disk, monitor, modem, traffic, updates, uptime, versions and
	 * watchdog.
	 */
	private void addStatisticDetail() {
		addCashinInfo();
		// The currency container is emptied before each fill, so repeated refreshes replace the
		// note-detail views instead of stacking them. An exception here is logged, and the
		// remaining groups are still filled.
		try{
			((LinearLayout) view.findViewById(R.id.linearLayout3)).removeAllViews();
			if (currentTerminal.getCash() != null){
				for (int i = 0; i < currentTerminal.getCash().getCurrenciesSize(); i++) {
					addCurrencyDetail(currentTerminal.getCash().getCurrencyAt(i));
				}
			}
		}catch(Exception e){
			Utils.log(e);
		}
		addCardreaderInfo();
		addPrinterInfo();
		addGroupHDD();
		addMonitorInfo();
		addModemInfo();
		addNetworkStatistic();
		addUpdateInfo();
		addSectionTimeUp();
		addVersionInfo();
		addWDTInfo();
	}

	/**
	 * The group appears only when the terminal reports card-reader data. Status is green OK or red
	 * error from isCardreaderWorked. The model row is always shown with whatever model value comes
	 * back, while the per-hour and per-day rows each depend on their own value being non-empty.
	 */
	private void addCardreaderInfo() {
		if (currentTerminal.hasCardreaderInfo()) {
			view.findViewById(R.id.group_cardreader).setVisibility(View.VISIBLE);
			boolean cardReaderStatusIsOk = currentTerminal.isCardreaderWorked();
			
			setText(R.id.group_cardreader_name, true, R.string.trm_detail_cardreader_name);
			setText(R.id.group_cardreader_status, true, cardReaderStatusIsOk ? mCtx.getString(R.string.trm_detail_cardreader_status_ok) : mCtx.getString(R.string.trm_detail_cardreader_status_err), cardReaderStatusIsOk ? GREEN : RED);
			setText(R.id.group_cardreader_model, true, mCtx.getString(R.string.trm_detail_cardreader_model) + " " + currentTerminal.getCardreaderModel());
			setText(R.id.group_cardreared_per_hour, !TextUtils.isEmpty(currentTerminal.getCardreaderUsePerHour()), mCtx.getString(R.string.trm_detail_cardreader_perhour)+ " " + currentTerminal.getCardreaderUsePerHour());
			setText(R.id.group_cardreared_per_day, !TextUtils.isEmpty(currentTerminal.getCardreaderUsePerDay()), mCtx.getString(R.string.trm_detail_cardreader_perday) + " " + currentTerminal.getCardreaderUsePerDay());
		}
	}

	/**
	 * Currencies with neither notes nor coins get no view. Each other currency gets a NotesDetails
	 * view with 10 pixels of top padding, appended to the container in the order the currencies
	 * are listed.
	 */
	private void addCurrencyDetail(Cash.Currency currency) {
		if (currency.getCoinsCount() > 0 || currency.getNotesCount() > 0) {
			View v = new NotesDetails(mCtx, currency, Money.getCurrencyName(currency.getCurrency())).getView();
			v.setPadding(0, 10, 0, 0);
			((LinearLayout) view.findViewById(R.id.linearLayout3)).addView(v);
		}
	}

	/**
	 * Six status bits each enable their own row, and the group is made visible when at least one
	 * of them is set; with none set, this method changes nothing on screen.
	 */
	private void addUpdateInfo() {
		boolean uploadSoftware = currentTerminal.isBitSetted(Terminal.BIT_UPLOAD_NEW_VERSION);
		boolean uploadConfig = currentTerminal.isBitSetted(Terminal.BIT_UPDATE_CONFIG);
		boolean uploadNumbers = currentTerminal.isBitSetted(Terminal.BIT_UPDATE_PHONE_NUMBERS);
		boolean uploadProviders = currentTerminal.isBitSetted(Terminal.BIT_UPDATE_PROVIDERS);
		boolean uploadAdvert = currentTerminal.isBitSetted(Terminal.BIT_UPDATE_PLAYLIST);
		boolean uploadFiles = currentTerminal.isBitSetted(Terminal.BIT_UPDATE_FILES);

		if (uploadConfig || uploadNumbers || uploadProviders || uploadAdvert || uploadFiles || uploadSoftware) {
			view.findViewById(R.id.group_update).setVisibility(View.VISIBLE);
			setText(R.id.group_update_name, true, R.string.trm_detail_upload);
			setText(R.id.group_update_1, uploadSoftware, R.string.trm_detail_upload_software);
			setText(R.id.group_update_2, uploadConfig, R.string.trm_detail_upload_config);
			setText(R.id.group_update_3, uploadNumbers, R.string.trm_detail_upload_numbers);
			setText(R.id.group_update_4, uploadProviders, R.string.trm_detail_upload_providers);
			setText(R.id.group_update_5, uploadAdvert, R.string.trm_detail_upload_advert);
			setText(R.id.group_update_6, uploadFiles, R.string.trm_detail_upload_files);
		}
	}

	/**
	 * The group appears when either the received or the sent value is present. Each row reads as
	 * label, value and size unit, and hides when its own value is empty.
	 */
	private void addNetworkStatistic() {
		boolean empty = TextUtils.isEmpty(currentTerminal.getDataReceived()) && TextUtils.isEmpty(currentTerminal.getDataSent());
		if (!empty) {
			view.findViewById(R.id.group_data).setVisibility(View.VISIBLE);
			setText(R.id.group_data_name, true, R.string.trm_detail_data);
			setText(R.id.group_data_1, !TextUtils.isEmpty(currentTerminal.getDataReceived()), mCtx.getString(R.string.trm_detail_dataReceived) + " " + currentTerminal.getDataReceived() + " " + mCtx.getString(R.string.trm_detail_dataSize));
			setText(R.id.group_data_2, !TextUtils.isEmpty(currentTerminal.getDataSent()), mCtx.getString(R.string.trm_detail_dataSent) + " " + currentTerminal.getDataSent() + " " + mCtx.getString(R.string.trm_detail_dataSize));
		}
	}

	/**
	 * The group appears when at least one of the five version values is present; each row then
	 * hides on its own empty value.
	 */
	private void addVersionInfo() {
		boolean empty = TextUtils.isEmpty(currentTerminal.getBrowserVersion()) && TextUtils.isEmpty(currentTerminal.getClientSoftware()) && TextUtils.isEmpty(currentTerminal.getFlashVersion()) && TextUtils.isEmpty(currentTerminal.getInterfaceVersion()) && TextUtils.isEmpty(currentTerminal.getOsVersion());
		if (!empty) {
			view.findViewById(R.id.group_version).setVisibility(View.VISIBLE);
			setText(R.id.group_version_name, true, R.string.trm_detail_version);
			setText(R.id.group_version_1, !TextUtils.isEmpty(currentTerminal.getBrowserVersion()), mCtx.getString(R.string.trm_detail_BrowserVersion) + " " + currentTerminal.getBrowserVersion());
			setText(R.id.group_version_2, !TextUtils.isEmpty(currentTerminal.getClientSoftware()), mCtx.getString(R.string.trm_detail_ClientSoftware) + " " + currentTerminal.getClientSoftware());
			setText(R.id.group_version_3, !TextUtils.isEmpty(currentTerminal.getFlashVersion()), mCtx.getString(R.string.trm_detail_FlashVersion) + " " + currentTerminal.getFlashVersion());
			setText(R.id.group_version_4, !TextUtils.isEmpty(currentTerminal.getInterfaceVersion()), mCtx.getString(R.string.trm_detail_InterfaceVersion) + " " + currentTerminal.getInterfaceVersion());
			setText(R.id.group_version_5, !TextUtils.isEmpty(currentTerminal.getOsVersion()), mCtx.getString(R.string.trm_detail_OsVersion) + " " + currentTerminal.getOsVersion());
		}
	}

	/**
	 * Always shown. Status depends only on isPrinterError: on in green, off in red. The time rows
	 * use -1 for a missing value, so 12 reads as label, 12 and the hours unit, while -1 hides the
	 * row.
	 */
	private void addPrinterInfo() {
		view.findViewById(R.id.group_printer).setVisibility(View.VISIBLE);
		setText(R.id.group_printer_name, true, R.string.trm_detail_printer);
		boolean printerIsOk = !currentTerminal.isPrinterError();
		String status = null;
		int color = Color.WHITE;
		if (printerIsOk) {
			status = mCtx.getString(R.string.trm_detail_status_on);
			color = GREEN;
		} else {
			status = mCtx.getString(R.string.trm_detail_status_off);
			color = RED;
		}
		setText(R.id.group_printer_status, true, status, color);
		setText(R.id.group_printer_model, !TextUtils.isEmpty(currentTerminal.getPrinterModel()), mCtx.getString(R.string.trm_detail_printer_model) + " " + currentTerminal.getPrinterModel());
		setText(R.id.group_printer_timetopaperout, (currentTerminal.getPrinterTimeToPaperOut() != -1), mCtx.getString(R.string.trm_detail_timeToPrinterPaperOut) + " " + currentTerminal.getPrinterTimeToPaperOut() + " " + mCtx.getString(R.string.hours));
		setText(R.id.group_printer_timetoservice, (currentTerminal.getPrinterTimeToService() != -1), mCtx.getString(R.string.trm_detail_timeToPrinterService) + " " + currentTerminal.getPrinterTimeToService() + " " + mCtx.getString(R.string.hours));
	}

	/**
	 * Always shown. Status is chosen in two steps: the note error picks on in green or off in
	 * orange, and then the cash-in-out bit can override that result.
	 */
	private void addCashinInfo() {
		view.findViewById(R.id.group_cashin).setVisibility(View.VISIBLE);
		setText(R.id.group_cashin_name, true, R.string.trm_detail_cashin);
		boolean noteIsOk = !currentTerminal.isNoteError();
		String status = null;
		int color = Color.WHITE;
		if (noteIsOk) {
			status = mCtx.getString(R.string.trm_detail_status_on);
			color = GREEN;
		} else {
			status = mCtx.getString(R.string.trm_detail_status_off);
			color = ORANGE;
		}
		// This bit wins over the note check, e.g. a working acceptor with the bit set still shows
		// the cash-in-out text in red.
		if (currentTerminal.isBitSetted(Terminal.BIT_CASHIN_IS_OUT)) {
			status = mCtx.getString(R.string.trm_detail_cashin_out);
			color = RED;
		}

		setText(R.id.group_cashin_status, true, status, color);
		setText(R.id.group_cashin_model, !TextUtils.isEmpty(currentTerminal.getCashInModel()), mCtx.getString(R.string.trm_detail_CashInModel) + " " + currentTerminal.getCashInModel());
		// Capacity is shown only when it is above zero, while the two time rows below hide only at
		// -1, so a zero time is still printed.
		setText(R.id.group_cashin_capacity, (currentTerminal.getCashinCapacity() > 0), mCtx.getString(R.string.cashin_notes_max_count) + " " + currentTerminal.getCashinCapacity());
		setText(R.id.group_cashin_payscnt, !TextUtils.isEmpty(currentTerminal.getPaysPerHour()), mCtx.getString(R.string.trm_detail_paysPerHour) + " " + currentTerminal.getPaysPerHour());
		setText(R.id.group_cashin_billscnt, !TextUtils.isEmpty(currentTerminal.getBillsPerPay()), mCtx.getString(R.string.trm_detail_billsPerPay) + " " + currentTerminal.getBillsPerPay());
		setText(R.id.group_cashin_timetofull, (currentTerminal.getTimeToFull() != -1), mCtx.getString(R.string.trm_detail_timeToCashinFull) + " " + currentTerminal.getTimeToFull() + " " + mCtx.getString(R.string.hours));
		setText(R.id.group_cashin_timetoservice, (currentTerminal.getTimeToService() != -1), mCtx.getString(R.string.trm_detail_timeToCashinService) + " " + currentTerminal.getTimeToService() + " " + mCtx.getString(R.string.hours));
	}

	/**
	 * empty holds only when the model and the SIM balance are empty and the signal level is -1.
	 */
	private void addModemInfo() {
		boolean empty = TextUtils.isEmpty(currentTerminal.getModemModel()) 
				       && (currentTerminal.getSignalLevel() == -1)
				       && (TextUtils.isEmpty(currentTerminal.getSimProviderBalance()));
		// modemError is true when the proxy bit is set or when the signal level is anything other
		// than 200.
		boolean modemError = currentTerminal.isBitSetted(Terminal.BIT_PROXY_IS_PRESENT) || (currentTerminal.getSignalLevel() != 200);
		if (!empty | modemError) {
			view.findViewById(R.id.group_modem).setVisibility(View.VISIBLE);
			setText(R.id.group_modem_name, true, R.string.trm_detail_modem);
			setText(R.id.group_modem_1, !TextUtils.isEmpty(currentTerminal.getModemModel()), mCtx.getString(R.string.trm_detail_ModemModel) + " " + currentTerminal.getModemModel());
			// Level 200 writes no signal, operator or balance rows. Levels 101 and -1 show the
			// unknown-level text. Any other value is printed as is, e.g. label then 57. The
			// operator and balance rows are written only in the last two cases.
			switch (currentTerminal.getSignalLevel()){
			case 200:
				break;
			case 101:
			case -1:
				setText(R.id.group_modem_2, true, mCtx.getString(R.string.trm_detail_signalLevel) + " " + mCtx.getString(R.string.signalLevelUnknown));
				setText(R.id.group_modem_3, !TextUtils.isEmpty(currentTerminal.getMobileOperatorId()), mCtx.getString(R.string.trm_detail_MobileOperatorId) + " " + currentTerminal.getMobileOperatorId());
				setText(R.id.group_modem_4, !TextUtils.isEmpty(currentTerminal.getSimProviderBalance()), mCtx.getString(R.string.trm_detail_simProviderBalance) + " " + currentTerminal.getSimProviderBalance());
				break;
			default:
				setText(R.id.group_modem_2, true, mCtx.getString(R.string.trm_detail_signalLevel) + " " + currentTerminal.getSignalLevel());
				setText(R.id.group_modem_3, !TextUtils.isEmpty(currentTerminal.getMobileOperatorId()), mCtx.getString(R.string.trm_detail_MobileOperatorId) + " " + currentTerminal.getMobileOperatorId());
				setText(R.id.group_modem_4, !TextUtils.isEmpty(currentTerminal.getSimProviderBalance()), mCtx.getString(R.string.trm_detail_simProviderBalance) + " " + currentTerminal.getSimProviderBalance());
			}
			// Uses the same proxy bit that also drives one of the error rows in refresh.
			setText(R.id.group_modem_6, currentTerminal.isBitSetted(Terminal.BIT_PROXY_IS_PRESENT), mCtx.getString(R.string.trm_detail_proxy_connection));
		}
	}

	/**
	 * Always shown. The monitor-off bit selects off in red, and otherwise on in green. The
	 * second-monitor row follows its own bit.
	 */
	private void addMonitorInfo() {
		view.findViewById(R.id.group_monitor).setVisibility(View.VISIBLE);
		setText(R.id.group_monitor_name, true, R.string.trm_detail_monitor);

		boolean monOff = currentTerminal.isBitSetted(Terminal.BIT_MONITOR_IS_OFF);
		String status = !monOff ? mCtx.getString(R.string.trm_detail_status_on) : mCtx.getString(R.string.trm_detail_status_off);
		int color = !monOff ? GREEN : RED;
		setText(R.id.group_monitor_status, true, status, color);
		setText(R.id.group_monitor_screen, !TextUtils.isEmpty(currentTerminal.getScreenResolution()), mCtx.getString(R.string.trm_detail_ScreenResolution) + " " + currentTerminal.getScreenResolution());
		setText(R.id.group_monitor_second, currentTerminal.isBitSetted(Terminal.BIT_SECOND_MONITOR_IS_PRESENT), mCtx.getString(R.string.trm_detail_second_monitor));
	}

	/**
	 * Both uptimes use -1 for missing; the group appears when either one is known, and each row
	 * hides on its own -1.
	 */
	private void addSectionTimeUp() {
		boolean empty =  currentTerminal.getProgUpTime() == -1 && currentTerminal.getSystemUpTime() == -1;
		if (!empty) {
			view.findViewById(R.id.group_stat).setVisibility(View.VISIBLE);
			setText(R.id.group_stat_name, true, R.string.trm_detail_worktime);
			setText(R.id.group_stat_1, (currentTerminal.getSystemUpTime() != -1), mCtx.getString(R.string.trm_detail_systemUpTime) + " " + currentTerminal.getSystemUpTime() + " " + mCtx.getString(R.string.hours));
			setText(R.id.group_stat_2, (currentTerminal.getProgUpTime() != -1), mCtx.getString(R.string.trm_detail_progUpTime) + " " + currentTerminal.getProgUpTime() + " " + mCtx.getString(R.string.hours));
		}
	}

	/**
	 * empty holds only when all five disk values are missing: status -1, SMART id 0, and empty
	 * temperature, serial and model.
	 */
	private void addGroupHDD() {
		boolean empty = (currentTerminal.getHddStatus() == -1) 
						 && TextUtils.isEmpty(currentTerminal.getHddTemperature())  
						 && TextUtils.isEmpty(currentTerminal.getHddFactoryNumber()) 
						 && (currentTerminal.getHddSmartAttributeId() == 0) 
						 && TextUtils.isEmpty(currentTerminal.getHddModel());
		if (!empty) {
			view.findViewById(R.id.group_hdd).setVisibility(View.VISIBLE);
			setText(R.id.group_hdd_name, true, R.string.trm_detail_hdd);
			// Inside the group the status row is always shown. With status -1 it reads entry 3 of
			// hddstatus and gets the fallback color from getStatusColor.
			setText(R.id.group_hdd_status, true, getStatus(currentTerminal.getHddStatus()), getStatusColor(currentTerminal.getHddStatus()));
			setText(R.id.group_hdd_model, !TextUtils.isEmpty(currentTerminal.getHddModel()), mCtx.getString(R.string.trm_detail_HddModel) + " " + currentTerminal.getHddModel());
			setText(R.id.group_hdd_temp, !TextUtils.isEmpty(currentTerminal.getHddTemperature()), mCtx.getString(R.string.trm_detail_HddTemp) + " " + currentTerminal.getHddTemperature());
			setText(R.id.group_hdd_serial, !TextUtils.isEmpty(currentTerminal.getHddFactoryNumber()), mCtx.getString(R.string.trm_detail_HddSerial) + " " + currentTerminal.getHddFactoryNumber());
			// Both SMART rows depend on a nonzero attribute id. The value row shows the value
			// followed by the threshold in parentheses, e.g. label, 98 and then (36).
			setText(R.id.group_hdd_smart_id, (currentTerminal.getHddSmartAttributeId() != 0), mCtx.getString(R.string.trm_detail_HddSmartId) + " " + currentTerminal.getHddSmartAttributeId());
			setText(R.id.group_hdd_smart_value, (currentTerminal.getHddSmartAttributeId() != 0), mCtx.getString(R.string.trm_detail_HddSmartValue) + " " + currentTerminal.getHddSmartAttributeValue() + " (" + currentTerminal.getHddSmartAttributeThresholdValue() + ")");
		}
	}

	/**
	 * Always shown. The watchdog bit is read twice, once for the on/off text and once for the
	 * matching green or red color. The version row hides when the value is empty.
	 */
	private void addWDTInfo() {
		view.findViewById(R.id.group_wdt).setVisibility(View.VISIBLE);
		setText(R.id.group_wdt_name, true, R.string.trm_detail_wdt);
		setText(R.id.group_wdt_1, true, (currentTerminal.isBitSetted(Terminal.BIT_WDT_IS_ON) ? mCtx.getString(R.string.trm_detail_wdt_state_on) :  mCtx.getString(R.string.trm_detail_wdt_state_off)), (currentTerminal.isBitSetted(Terminal.BIT_WDT_IS_ON)? GREEN : RED));
		setText(R.id.group_wdt_2, !TextUtils.isEmpty(currentTerminal.getWDTVersion()), mCtx.getString(R.string.trm_detail_version) + " " + currentTerminal.getWDTVersion());
	}

	/**
	 * Loads the hddstatus array from resources on every call instead of caching it the way
	 * bitTexts is cached.
	 */
	private String getStatus(int status) {
		String[] statuses = mCtx.getResources().getStringArray(R.array.hddstatus);
		// The index wraps modulo 4, e.g. status 6 reads entry 2, and a missing status (-1) reads
		// entry 3, so the hddstatus array needs four entries.
		return statuses[status < 0 ? 3 : (status % 4)];
	}

	/**
	 * Codes 0, 1 and 2 map to green, orange and red. Any other code, including -1, gets
	 * 0x7f000000, which is black with an alpha of 0x7f, roughly half opaque.
	 */
	private int getStatusColor(int code) {
		switch (code) {
		case 0:
			return GREEN;
		case 1:
			return ORANGE;
		case 2:
			return RED;
		}
		return 0x7f000000;
	}

	@SuppressWarnings("unused")
	private String getAttributeName(int code) {
		switch (code) {
		case 1:
			return "Raw Read Error Rate";
		case 2:
			return "Throughput Performance";
		case 3:
			return "Spin Up Time";
		case 4:
			return "Start/Stop Count";
		case 5:
			return "Reallocated Sector Count";
		case 6:
			return "Read Channel Margin";
		case 7:
			return "Seek Error Rate";
		case 8:
			return "Seek Time Performance";
		case 9:
			return "Power-On Hours Count";
		case 10:
			return "Spin Retry Count";
		case 11:
			return "Recalibration Retries";
		case 12:
			return "Device Power Cycle Count";
		case 13:
			return "Soft Read Error Rate";
		case 190:
			return "Temperature Limit(WDC)";
		case 191:
			return "G-Sense Error Rate";
		case 192:
			return "Power-Off Retract Cycle";
		case 193:
			return "Load/Unload Cycle Count";
		case 194:
			return "Temperature";
		case 196:
			return "Reallocation Events Count";
		case 197:
			return "Current Pending Sector Count";
		case 198:
			return "Uncorrectable Sector Count";
		case 199:
			return "UltraDMA CRC Error Rate";
		case 200:
			return "Write Error Rate (MultiZone Error Rate)";
		case 201:
			return "TA Counter Detected";
		case 202:
			return "TA Counter Increased";
		case 220:
			return "Disk Shift";
		case 221:
			return "G-Sense Error Rate (Shock Sense Error Rate)";
		case 222:
			return "Loaded Hours";
		case 223:
			return "Load/Unload Retry Count";
		case 224:
			return "Load Friction";
		case 225:
			return "Load/Unload Cycle Count";
		case 226:
			return "Load-in Time";
		case 227:
			return "Torque Amplification Count";
		case 228:
			return "Power-Off Retract Count";
		case 229:
			return "IBM DTTA";
		case 230:
			return "GMR Head Amplitude";
		case 231:
			return "Temperature";
		case 240:
			return "Head Flying Hours";
		case 250:
			return "Read Error Retry Rate";
		default:
			return "Unknown";
		}
	}
}
