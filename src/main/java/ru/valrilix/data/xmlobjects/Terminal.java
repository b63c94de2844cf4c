/*
 * Holds everything the app knows about one monitored terminal, merged from four server feeds:
 * directory data, live status, hardware and software settings, and statistics. Each feed has its
 * own setter that takes either SAX Attributes or an already parsed object, and each setter
 * overwrites only its own group of fields. The status fields (last activity time, last payment
 * time and the machineStatus flag string) drive the isInGroup… predicates and the image and sort
 * helpers; all of these take the caller's "now", and their timeouts come from Safe settings.
 * copyFrom merges a freshly loaded partial record into an existing one, group by group, and
 * writeExternal/readExternal persist the fields in one fixed order.
 */
package ru.valrilix.data.xmlobjects;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.xml.sax.Attributes;

import ru.valrilix.R;
import ru.valrilix.data.TerminalDetailView;
import ru.valrilix.data.TerminalStub;
import ru.valrilix.data.celladapters.GroupsSettingsElement;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.utils.DateUtils;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.Money;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;

/**
 * Most raw values are kept as the strings the server sent, and the numeric getters parse them on
 * each call with a fallback value. Equality and hashing depend only on id.
 */
public class Terminal extends TerminalStub implements Externalizable
{
    private String region_id;
    private String region_name;

    /**
     * Copied into ReqParams by prepare(). copyFrom overwrites it only with a nonzero value, and
     * only when the source carries an activity time.
     */
    private int authId;

    private String billsPerPay;
    private String simProviderBalance;
    private String CashInCapacity ;
    private String CashInModel    ;
    private String paysPerHour    ;
    private String timeToCashinFull     ;
    private String timeToCashinService  ;
    private String PrinterModel;
    private String timeToPrinterPaperOut;
    private String timeToPrinterService ;
    private String HddStatus;
    private String HddSmartAttributeValue;
    private String HddSmartAttributeThresholdValue;
    private String HddSmartAttributeId;
    private String ModemModel;
    private String MobileOperatorId;
    private String signalLevel;
    /**
     * A string of '0'/'1' characters in which the character at index n is the flag BIT_n, read
     * through isBitSetted. Example: "000001" has only BIT_PAPER_OUT (index 5) set.
     */
    private String machineStatus;
    /**
     * Any value other than null or "OK" counts as a validator error in isNoteError. printerErrorId
     * follows the same rule in isPrinterError.
     */
    private String noteErrorId;

    private String cardreaderUsePerHour;
    private String cardreaderUsePerDay;

    public boolean isHidden() { return isHidden; }

    public String getSimProviderBalance() {
        return simProviderBalance;
    }

    /**
     * -1 is the fallback given to Utils.parseInt when the stored level is parsed.
     */
    public int getSignalLevel() { return Utils.parseInt(signalLevel, -1); }

    public String getWDTVersion() { return wdtVersion; }

    public int getSubagent() { return agt_id; }

    /**
     * Directory fields, filled by setGetTerminalsResult. copyFrom takes them from a source only
     * when that source's agt_id is nonzero.
     */
    private String address, 	arenda, 	city, 	fiscal_mode, 	full_address, 	kkm_registration_number, 	main_address, 		trm_address, 	trm_agt_display, 	trm_bee_id, 	trm_bee_region, 	trm_city_id, 	trm_contact_pers,  	trm_district_id, 	trm_monitor_bills, 	trm_monitor_health, 	trm_phone, 			trm_serial, 	trm_street_id, 	trm_tip_mesta, 	trm_who_added, 	trm_work_time;
    private String priority, taxpayer_regnum, trm_approved, trm_dup, trm_info, trm_metro_id, trm_monitor_lastdate, union_code, url;
    private String address__name, agent_name, configuration, info, phone, receipt_address;
    /**
     * ttp_id is matched against the asos list in isASO. A nonzero agt_id is also the marker
     * copyFrom uses for a directory record.
     */
    private int agt_id, ttp_id;

    public String getAddress() {
		return address;
	}

	public String getHddTemperature() {
		return HddTemperature;
	}

    public String getClientSoftware() {
        return ClientSoftware;
    }

	public String getTrmInfo() {
		return trm_info;
	}

	public String getCashInModel() {
		return CashInModel;
	}

	public String getPaysPerHour() {
		return paysPerHour;
	}

	public String getBillsPerPay() {
		return billsPerPay;
	}

    /**
     * -1 is the fallback passed to Utils.parseInt, so callers can test these results against -1.
     */
    public int getTimeToFull() { return Utils.parseInt(timeToCashinFull, -1); }
    public int getTimeToService() { return Utils.parseInt(timeToCashinService, -1); }

	public String getPrinterModel() {
		return PrinterModel;
	}

    public int getPrinterTimeToPaperOut() { return Utils.parseInt(timeToPrinterPaperOut, -1); }
    public int getPrinterTimeToService() { return Utils.parseInt(timeToPrinterService, -1); }

	public int getHddStatus() {
        return Utils.parseInt(HddStatus, -1);
	}

	public String getHddFactoryNumber() {
		return HddFactoryNumber;
	}

    /**
     * Unlike the neighbouring numeric getters, this one falls back to 0 rather than -1.
     */
    public int getHddSmartAttributeId() { return Utils.parseInt(HddSmartAttributeId, 0); }

	public String getHddModel() {
		return HddModel;
	}


	public String getHddSmartAttributeValue() {
		return HddSmartAttributeValue;
	}

	public String getHddSmartAttributeThresholdValue() {
		return HddSmartAttributeThresholdValue;
	}

	public String getScreenResolution() {
		return ScreenResolution;
	}

	public String getModemModel() {
		return ModemModel;
	}

	public String getMobileOperatorId() {
		return MobileOperatorId;
	}

	public String getDataReceived() {
		return dataReceived;
	}

	public String getDataSent() {
		return dataSent;
	}

    public int getProgUpTime() { return Utils.parseInt(progUpTime, -1); }
    public int getSystemUpTime() { return Utils.parseInt(systemUpTime, -1); }

	public String getBrowserVersion() {
		return BrowserVersion;
	}

	public String getFlashVersion() {
		return FlashVersion;
	}

	public String getInterfaceVersion() {
		return InterfaceVersion;
	}

	public String getOsVersion() {
		return OsVersion;
	}

    /**
     * Used to turn the minute and day setting values from Safe into millisecond thresholds for the
     * timeout checks.
     */
    public static final long MILLIS_IN_ONE_MINUTE = 60 * 1000;
    public static final long MILLIS_IN_ONE_HOUR = 60 * MILLIS_IN_ONE_MINUTE;
    public static final long MILLIS_IN_ONE_DAY = 24 * MILLIS_IN_ONE_HOUR;

    /**
     * Each BIT_ constant is a character index into machineStatus, not a bit mask, so test flags
     * with isBitSetted rather than with bitwise operators.
     */
    public static final int BIT_STOP_AT_DEVICE_ERRORS     = 0 ;
    public static final int BIT_STOP_AT_INTERFACE_CONFIG  = 1 ;
    public static final int BIT_UPLOAD_NEW_VERSION        = 2 ;
    public static final int BIT_STOP_AT_DEVICE_NOT_FOUND  = 3 ;

    public static final int BIT_WDT_IS_ON                 = 4 ;
    public static final int BIT_PAPER_OUT                 = 5 ;
    public static final int BIT_CASHIN_IS_OUT             = 6 ;

    public static final int BIT_REQUISITES_IS_ERROR_OR_NOT_FOUND = 7 ;

    public static final int BIT_HDD_PROBLEMS              = 8 ;
    public static final int BIT_STOP_AT_AGENT_OR_MONEY_OUT= 9 ;
    public static final int BIT_SECOND_MONITOR_IS_PRESENT = 10;
    public static final int BIT_LOCAL_NETWORK             = 11;
    public static final int BIT_OTHER_SOFTWARE_DETECTED   = 12;
    public static final int BIT_PROXY_IS_PRESENT          = 13;
    public static final int BIT_RESERVED14                = 14;
    public static final int BIT_UPDATE_CONFIG             = 15;
    public static final int BIT_UPDATE_PHONE_NUMBERS      = 16;
    public static final int BIT_UPDATE_PROVIDERS          = 17;
    public static final int BIT_UPDATE_PLAYLIST           = 18;
    public static final int BIT_UPDATE_FILES              = 19;
    public static final int BIT_RESERVED20                = 20;
    public static final int BIT_SOFTWARE_IS_MODIFIED      = 21;
    public static final int BIT_INTERFACE_IS_MODIFIED     = 22;
    public static final int BIT_MONITOR_IS_OFF            = 23;

    /**
     * Returned by getSortId. Within the code shown they serve only as distinct keys.
     */
    public static final int SORT_1 = 123;
    public static final int SORT_2 = 234;
    public static final int SORT_3 = 345;
    public static final int SORT_4 = 456;

    // terminal type ids treated as ASO
    private static final int[] asos = {4, 19};

	private String label;

    /**
     * Read from the status feed, defaulting to 0 when the attribute is absent. isInGroupStopped
     * compares it against 246.
     */
    private int     errorActivityStatus ;

    private String	printerErrorId		;

    /**
     * Taken from the status feed, persisted, and copied by copyFrom together with the other status
     * fields.
     */
    private String  wdtDoorAlarmCount, wdtDoorOpenCount, wdtEvent;

    /**
     * Null until setCash or copyFrom supplies a value. getSumm, getSummMap and getNotesCount treat
     * null as empty or zero.
     */
    private TerminalCash cash;
    /**
     * Stamped with DateUtils.now() on every status load. copyFrom keeps the existing value when
     * the source's value is null.
     */
    private Date   lastUpdate;
    /**
     * Last activity time, which drives isSignalHas, isSignalWas and isSignalLost. A null value
     * counts as a lost signal.
     */
    private Date   mLAT;
    /**
     * Last payment time. A null value makes noPayments return true.
     */
    private Date   mLPT;
    /**
     * Touched only by copyFrom, which takes the source's value while this one is still 0.
     */
    private long   mTime = 0;
    /**
     * An opaque object attached by the caller through setTag and getTag. It is never persisted or
     * copied.
     */
    private Object mTag;

	public TerminalCash getCash() {
		return cash;
	}

    public void setCash(TerminalCash value) {
		cash = value;
	}

	public int getAuthID() {
		return authId;
	}

	public void setAuthID(int value) {
                Logs.i(this, "setAuthID: " + value + " for termianl " + this);
		authId = value;
	}

    public Date getLastUpdate() { return lastUpdate;}
    public String getCardreaderModel() { return cardreaderModel; }
    public String getCardreaderUsePerHour() { return cardreaderUsePerHour; }
    public String getCardreaderUsePerDay() { return cardreaderUsePerDay; }
    /**
     * True only for the exact string "1"; null and any other value count as not working.
     */
    public boolean isCardreaderWorked() { return "1".equals(cardreaderStatus); }
    /**
     * Needs both the status from the status feed and a non-empty model from the settings feed.
     */
    public boolean hasCardreaderInfo() { return cardreaderStatus != null && !TextUtils.isEmpty(cardreaderModel); }

    public int errorActivityStatus() {return errorActivityStatus;}

    /**
     * Set by buildDetailView and null before the first call to it.
     */
    private TerminalDetailView tdv;

    public TerminalDetailView getViewBuilder() {
        return tdv;
    }

    /**
     * Returns the int id widened to long.
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * Falls back from days to hours to minutes while the count is 0. Only the hour and minute
     * forms get the "(time)" footer. A null last gives "? " with 10000 passed to formatDaysCount.
     * A last time in the future gives negative differences, which are shown as 0.
     */
    public String getTime(Context ctx, Date now, Date last)
    {
        String text;

        if(last == null) {
            text = "? " + Utils.formatDaysCount(10000, ctx);
        } else {
            String footer = "";
            String unit = "";

            // The day count is computed first, and its formatted unit is kept whenever it is
            // nonzero, so the day form never gets a footer. The cast narrows the long to int for
            // formatDaysCount.
            long diff = Utils.getDifferentInDays(now, last);
            unit = Utils.formatDaysCount((int) diff, ctx);

            // Example: last is 3 hours before now. The day difference is 0, so this branch
            // switches to hours and gives 3 with the hours string and the time in parentheses.
            if (diff == 0) {
                diff = Utils.getDifferentInHours(now, last);
                unit = ctx.getString(R.string.hours);
                footer = "("+Utils.timeToString(ctx, last)+")";
            }
            // Reaching this with diff still 0 means less than one hour has passed. Example: after
            // 40 minutes both the day and hour counts are 0, so the text becomes 40 with the
            // minutes string and the time footer.
            if(diff == 0) {
                diff = Utils.getDifferentInMinutes(now, last);
                unit = ctx.getString(R.string.mins);
                footer = "("+Utils.timeToString(ctx, last)+")";
            }

            // Only clamps the number. The unit and footer chosen above are kept.
            if(diff < 0) diff = 0;
            text = String.valueOf(diff) + " " + unit + " " + footer;
        }
        return text;
    }

    /**
     * Working is tested first and warning second. Every other case, including a stopped terminal
     * or a lost signal, gets the error image.
     */
    public int getImage(Date now)
    {
        return isInGroupWorking(now) ? R.drawable.trm_state_ok:
               isInGroupWarning(now) ? R.drawable.trm_state_warning: R.drawable.trm_state_error;
    }

    public SparseArray<Long> getSummMap()
    {
        // Returns a new empty SparseArray on each call when there is no cash data.
        return cash == null ? new SparseArray<Long>() : cash.getSummMap();
    }

    public String[] getSumm()
    {
        // Returns an empty array when there is no cash data. Otherwise each Money total becomes
        // one string, in the same order as getCommonSumms returned them.
        if(cash == null) return new String[] {};
        Money[] res = cash.getCommonSumms();
        String[] summs = new String[res.length];

        for(int i =0; i < res.length; i++)
            summs[i] = res[i].toFullString();

        return summs;
    }

    public int getCashinCapacity() { return Utils.parseInt(CashInCapacity, 0); }
    /**
     * Integer percent, truncated. Example: 450 notes with a capacity of 1000 give 450*100/1000 =
     * 45. A capacity of 0, or one that falls back to 0, returns 0 instead of dividing.
     */
    public int getCashinInPercent() {
        int capacity = getCashinCapacity();
        return capacity > 0 ? getNotesCount() * 100 / capacity : 0;
    }

    /**
     * The order of the tests decides the key. A lost signal wins first. Recent silence
     * (isSignalWas) and stopped both give SORT_1, a warning gives SORT_2, and everything else
     * gives SORT_3. Example: with the default settings, a terminal silent for 2 hours is not lost
     * (under 5 days) but isSignalWas is true, so it gets SORT_1.
     */
    public int getSortId(Date now)
    {
        return isSignalLost(now) ? SORT_4 :
               isSignalWas(now)  ? SORT_1 :
               isInGroupStopped(now) ? SORT_1 :
               isInGroupWarning(now) ? SORT_2 : SORT_3;
    }

    /**
     * A null string or one too short to contain the index returns false, so shorter strings from
     * older feeds read as all flags off. Any character other than '1' counts as off.
     */
    public boolean isBitSetted(int bitNum)
    {
        return machineStatus != null &&
               machineStatus.length() > bitNum &&
               machineStatus.charAt(bitNum) == '1';
    }

    public boolean isPrinterError()
    {
        // The comparison with "OK" is exact and case-sensitive.
        return printerErrorId != null && !"OK".equals(printerErrorId);
    }

    public boolean isNoteError()
    {
        return noteErrorId != null && !"OK".equals(noteErrorId);
    }

    public String getPrinterError()
    {
        // Gives null for an empty id as well as for a null one, so callers need to check only for
        // null.
        return Utils.nullIfEmpty(printerErrorId);
    }

    public String getNoteError()
    {
        return Utils.nullIfEmpty(noteErrorId);
    }

    /**
     * A linear scan of asos; the result is true when ttp_id equals any entry.
     */
    public boolean isASO()
    {
        boolean is_aso = false;
        for(int aso : asos) { if(ttp_id == aso) {is_aso = true; break;} }
        return is_aso;
    }

    public int getNotesCount() { return cash == null ? 0 : cash.getNotesCount(); }

    /**
     * The threshold is strict (>) and defaults to 30 minutes. Example: a last payment 31 minutes
     * ago gives 1,860,000 ms, which is more than 1,800,000, so the result is true. A missing last
     * payment time is always true.
     */
    public boolean noPayments(Date now) {
        return mLPT == null || now.getTime() - mLPT.getTime()
                >  MILLIS_IN_ONE_MINUTE * Safe.getInteger("key_timeout_no_payments", 30);

    }

    /**
     * Two thresholds, checked in order. First, an absolute note count (default 950). Second, a
     * fill percentage (default 80). Here an unparsable capacity falls back to 1000, unlike the 0
     * used by getCashinCapacity. Example: 820 notes with a capacity of 1000 give 82, which is at
     * least 80, so the result is true. A capacity of "0" gives false.
     */
    public boolean isInGroupCashinFill(Date now)
    {
        if(isSignalLost(now)) return false;
        if(getNotesCount() >= Safe.getInteger("fillncount", 950)) return true;

        int capacity = Utils.parseInt(CashInCapacity, 1000);
        return capacity > 0 && getNotesCount() * 100 / capacity >= Safe.getInteger("fillpercent", 80);
    }

    /**
     * Both checks are switched by group settings that default to true. A terminal matches when its
     * printer or validator error id is absent, or when its model is the literal "Empty Printer" or
     * "Empty validator". A lost signal never matches.
     */
    public boolean isInGroupError(Date now)
    {
        if(!isSignalLost(now))
        {
            boolean show_printers_errors = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_PRINTER, true);
            boolean show_cashin_errors   = GroupsSettingsElement.getValue(GroupsSettingsElement.TSE_EMPTY_CASHIN, true);

            if(show_printers_errors && (printerErrorId == null || "Empty Printer".equals(PrinterModel))) return true;
            if(show_cashin_errors && (noteErrorId == null || "Empty validator".equals(CashInModel))) return true;
        }
        return false;
    }

    /**
     * These groups exclude only a lost signal (the long timeout). isInGroupNoPayments instead
     * requires a present signal (the short timeout) and a terminal that is not stopped.
     */
    public boolean isInGroupHDDError(Date now)   { return !isSignalLost(now) && isBitSetted(BIT_HDD_PROBLEMS); }
    public boolean isInGroupNoPayments(Date now) { return isSignalHas(now) && !isStopped() && noPayments(now); }
    public boolean isInGroupCashinError(Date now){ return !isSignalLost(now) &&
                                                           (isNoteError() || isBitSetted(BIT_CASHIN_IS_OUT));
    }
    public boolean isInGroupPaperOut(Date now) { return !isSignalLost(now) && isBitSetted(BIT_PAPER_OUT); }
    public boolean isInGroupPrinterError(Date now) { return !isSignalLost(now) && isPrinterError();}

    /**
     * && binds tighter than ||, so the terminal is in this group when it is stopped and its signal
     * is not lost, or when it has a signal and either a validator error or errorActivityStatus
     * 246.
     */
    public boolean isInGroupStopped(Date now) {
        return  isStopped() && !isSignalLost(now) ||
                isSignalHas(now) && (isNoteError() || errorActivityStatus == 246);
    }

    /**
     * Needs a present signal and no validator error or stop flag. Then any one of the four warning
     * flags, a printer error, or a long gap without payments puts the terminal in this group.
     */
    public boolean isInGroupWarning(Date now) {
        return isSignalHas(now)  &&
               !isNoteError()    &&
               !isStopped()      &&
                (isBitSetted(BIT_PAPER_OUT)                 ||
                 isBitSetted(BIT_HDD_PROBLEMS)              ||
                 isBitSetted(BIT_OTHER_SOFTWARE_DETECTED)   ||
                 isBitSetted(BIT_SOFTWARE_IS_MODIFIED)      ||
                 isPrinterError()                           ||
                 noPayments(now)
                );
    }

    /**
     * Every condition must hold: no warning flags, no stop flags, no validator error, a signal
     * within the short timeout, and a recent payment.
     */
    public boolean isInGroupWorking(Date now) {
        return !isWarning() && !isStopped() && !isNoteError() && isSignalHas(now) && !noPayments(now);
    }

    /**
     * Looks only at the flag string, with no time check, so it stays true for a terminal whose
     * signal is lost.
     */
    public boolean isWarning() {
        return isBitSetted(BIT_PAPER_OUT)   ||
               isBitSetted(BIT_HDD_PROBLEMS)||
               isBitSetted(BIT_OTHER_SOFTWARE_DETECTED) ||
               isBitSetted(BIT_SOFTWARE_IS_MODIFIED);
    }

    /**
     * Only these four flags mean stopped. BIT_UPLOAD_NEW_VERSION at index 2 is not one of them.
     */
    public boolean isStopped()
    {
        return  isBitSetted(BIT_STOP_AT_DEVICE_ERRORS)     ||
                isBitSetted(BIT_STOP_AT_INTERFACE_CONFIG)  ||
                isBitSetted(BIT_STOP_AT_DEVICE_NOT_FOUND)  ||
                isBitSetted(BIT_STOP_AT_AGENT_OR_MONEY_OUT);
    }

    /**
     * With the default 30-minute setting, activity less than 30 minutes before now counts as a
     * present signal. A null activity time is false.
     */
    public boolean isSignalHas(Date now)
    {
        return mLAT != null && now.getTime() - mLAT.getTime() < MILLIS_IN_ONE_MINUTE * Safe.getInteger("key_timeout_no_signal", 30);
    }

    // signal was seen recently, but not within the short timeout
    public boolean isSignalWas(Date now)
    {
        // The null check short-circuits before the subtraction. The assignment inside the
        // expression lets both bounds use the same elapsed time: more than the short timeout
        // (default 30 minutes) and less than the long one (default 5 days).
        long sinceActivity;
        return mLAT != null &&
                (sinceActivity = now.getTime() - mLAT.getTime())
                < MILLIS_IN_ONE_DAY * Safe.getInteger("key_timeout_no_signal_longtime", 5) &&
                sinceActivity > MILLIS_IN_ONE_MINUTE * Safe.getInteger("key_timeout_no_signal", 30);
    }

    public boolean isSignalLost(Date now)
    {
        // With the default setting, silence of more than 5 days, or no activity time at all,
        // counts as lost.
        return mLAT == null || now.getTime() - mLAT.getTime() > MILLIS_IN_ONE_DAY * Safe.getInteger("key_timeout_no_signal_longtime", 5);
    }


    /**
     * Persisted by writeExternal. copyFrom does not touch it.
     */
    private boolean isHidden = false;

    /**
     * Filled by the settings feed. copyFrom copies them only when the source's ClientSoftware is
     * non-empty.
     */
    private String  ClientSoftware, BrowserVersion, FlashVersion, HddFactoryNumber,
                    HddModel, HddTemperature,
                    InterfaceVersion, OsVersion, ScreenResolution,
                    dataReceived, dataSent, wdtVersion;

    private String	cardreaderModel		;
    private String	cardreaderStatus	;

    /**
     * Kept as strings and parsed by getProgUpTime and getSystemUpTime. copyFrom uses systemUpTime
     * to tell whether a source holds statistics.
     */
    private String  systemUpTime, progUpTime;

    /**
     * Externalizable creates the object through this public no-arg constructor before calling
     * readExternal.
     */
    public Terminal(){}

    public Terminal(int id) { this.id = id; }

    public void setHidden(boolean hidden) { this.isHidden  = hidden; }

	/**
	 * Overwrites every directory field. SAX getValue returns null for an attribute that is
	 * missing, so missing attributes clear what was stored. The id comes from "trm_id", defaulting
	 * to 0, and the display name goes into terminalName.
	 */
	public void setGetTerminalsResult(Attributes attr) {

        id  = Utils.getIntValue(attr,"trm_id", 0);

		agt_id = Utils.getIntValue(attr, "agt_id", 0);
		ttp_id = Utils.getIntValue(attr,"ttp_id", 0);

		address = attr.getValue("address");
		arenda = attr.getValue("arenda");
		city = attr.getValue("city");
		fiscal_mode = attr.getValue("fiscal_mode");
		full_address = attr.getValue("full_address");
		kkm_registration_number = attr.getValue("kkm_registration_number");
		main_address = attr.getValue("main_address");
		priority = attr.getValue("priority");
		taxpayer_regnum = attr.getValue("taxpayer_regnum");
		trm_address = attr.getValue("trm_address");
		trm_agt_display = attr.getValue("trm_agt_display");
		trm_approved = attr.getValue("trm_approved");
		trm_bee_id = attr.getValue("trm_bee_id");
		trm_bee_region = attr.getValue("trm_bee_region");
		trm_city_id = attr.getValue("trm_city_id");
		trm_contact_pers = attr.getValue("trm_contact_pers");
        terminalName     = attr.getValue("trm_display");
		trm_district_id = attr.getValue("trm_district_id");
		trm_dup = attr.getValue("trm_dup");

        trm_info = attr.getValue("trm_info");

		trm_metro_id = attr.getValue("trm_metro_id");
		trm_monitor_bills = attr.getValue("trm_monitor_bills");
		trm_monitor_health = attr.getValue("trm_monitor_health");
		trm_monitor_lastdate = attr.getValue("trm_monitor_lastdate");
		trm_phone = attr.getValue("trm_phone");
		trm_serial = attr.getValue("trm_serial");
		trm_street_id = attr.getValue("trm_street_id");
		trm_tip_mesta = attr.getValue("trm_tip_mesta");
		trm_who_added = attr.getValue("trm_who_added");
		trm_work_time = attr.getValue("trm_work_time");
		union_code = attr.getValue("union_code");
        url = attr.getValue("url");
	}

    /**
     * The parsed-object twin of the Attributes overload. Keep the two field lists in step when
     * either one changes.
     */
    public void setGetTerminalsResult(TerminalInfo terminal)
    {
        id = terminal.trm_id;
		agt_id = terminal.agt_id;
		ttp_id = terminal.ttp_id;
		address = terminal.address;
		arenda = terminal.arenda;
		city = terminal.city;
		fiscal_mode = terminal.fiscal_mode;
		full_address = terminal.full_address;
		kkm_registration_number = terminal.kkm_registration_number;
		main_address = terminal.main_address;
		priority = terminal.priority;
		taxpayer_regnum = terminal.taxpayer_regnum;
		trm_address = terminal.trm_address;
		trm_agt_display = terminal.trm_agt_display;
		trm_approved = terminal.trm_approved;
		trm_bee_id = terminal.trm_bee_id;
		trm_bee_region = terminal.trm_bee_region;
		trm_city_id = terminal.trm_city_id;
		trm_contact_pers = terminal.trm_contact_pers;
        terminalName  = terminal.trm_display;
		trm_district_id = terminal.trm_district_id;
		trm_dup = terminal.trm_dup;
		trm_info = terminal.trm_info;
		trm_metro_id = terminal.trm_metro_id;
		trm_monitor_bills = terminal.trm_monitor_bills;
		trm_monitor_health = terminal.trm_monitor_health;
		trm_monitor_lastdate = terminal.trm_monitor_lastdate;
		trm_phone = terminal.trm_phone;
		trm_serial = terminal.trm_serial;
		trm_street_id = terminal.trm_street_id;
		trm_tip_mesta = terminal.trm_tip_mesta;
		trm_who_added = terminal.trm_who_added;
		trm_work_time = terminal.trm_work_time;
		union_code = terminal.union_code;
        url = terminal.url;
    }

	/**
	 * The id attribute here is "trmId", not "trm_id" as in the directory feed. Both dates go
	 * through DateUtils.parseDateTime, and lastUpdate is stamped at the end.
	 */
	public void setGetTerminalsStatus(Attributes attr) {

        id  = Utils.getIntValue(attr, "trmId", 0);
		mLAT = DateUtils.parseDateTime(attr.getValue("lastActivityTime"));
        mLPT = DateUtils.parseDateTime(attr.getValue("lastPaymentTime"));
		errorActivityStatus = Utils.getIntValue(attr, "errorActivityStatus", 0);
		machineStatus = attr.getValue("machineStatus");
		noteErrorId = attr.getValue("noteErrorId");
		printerErrorId = attr.getValue("printerErrorId");
        signalLevel = attr.getValue("signalLevel");
        simProviderBalance = attr.getValue("simProviderBalance");
        wdtDoorAlarmCount = attr.getValue("wdtDoorAlarmCount");
        wdtDoorOpenCount = attr.getValue("wdtDoorOpenCount");
        wdtEvent = attr.getValue("wdtEvent");
        cardreaderStatus = attr.getValue("CardReaderStatus");

        lastUpdate = DateUtils.now();
	}

    /**
     * The parsed-object twin of the status overload, including the lastUpdate stamp.
     */
    public void setGetTerminalsStatus(TerminalStatus terminalStatus)
    {
        id = terminalStatus.mTerminalId;
        mLAT = terminalStatus.mLastActivityTime;
        mLPT = terminalStatus.mLastPaymentTime;
        errorActivityStatus = terminalStatus.mErrorActivityStatus;
        machineStatus = terminalStatus.mMachineStatus;
        noteErrorId = terminalStatus.mNoteErrorId;
		printerErrorId = terminalStatus.mPrinterErrorId;
        signalLevel = terminalStatus.mSignalLevel;
        simProviderBalance = terminalStatus.mSimProviderBalance;
        wdtDoorAlarmCount = terminalStatus.mWdtDoorAlarmCount;
        wdtDoorOpenCount = terminalStatus.mWdtDoorOpenCount;
        wdtEvent = terminalStatus.mWdtEvent;
        cardreaderStatus = terminalStatus.mCardReaderStatus;
        lastUpdate = DateUtils.now();
    }

	/**
	 * The id defaults to -1 here when "trmId" is missing, whereas the status loader uses 0.
	 */
	public void setGetTerminalsSettings(Attributes attr) {

        id = Utils.getIntValue(attr, "trmId", -1);
		BrowserVersion = attr.getValue("BrowserVersion");
		CashInModel = attr.getValue("CashInModel");
		CashInCapacity = attr.getValue("CashInCapacity");
		ClientSoftware = attr.getValue("ClientSoftware");
		FlashVersion = attr.getValue("FlashVersion");
		HddFactoryNumber = attr.getValue("HddFactoryNumber");
		HddModel = attr.getValue("HddModel");
		HddSmartAttributeId = attr.getValue("HddSmartAttributeId");
		HddSmartAttributeThresholdValue = attr.getValue("HddSmartAttributeThresholdValue");
		HddSmartAttributeValue = attr.getValue("HddSmartAttributeValue");
		HddStatus = attr.getValue("HddStatus");
		HddTemperature = attr.getValue("HddTemperature");
		InterfaceVersion = attr.getValue("InterfaceVersion");
		ModemModel = attr.getValue("ModemModel");
		MobileOperatorId = attr.getValue("MobileOperatorId");
		OsVersion = attr.getValue("OsVersion");
		PrinterModel = attr.getValue("PrinterModel");
		ScreenResolution = attr.getValue("ScreenResolution");
		dataReceived = attr.getValue("dataReceived");
		dataSent = attr.getValue("dataSent");
        wdtVersion = attr.getValue("wdtVersion");
		cardreaderModel = attr.getValue("CardReaderModel");
	}

    public void setGetTerminalsSettings(TerminalSettings terminalSettings)
    {
        id = terminalSettings.trmId;
        BrowserVersion = terminalSettings.BrowserVersion;
        CashInModel = terminalSettings.CashInModel;
        CashInCapacity = terminalSettings.CashInCapacity;
        ClientSoftware = terminalSettings.ClientSoftware;
        FlashVersion = terminalSettings.FlashVersion;
        HddFactoryNumber = terminalSettings.HddFactoryNumber;
        HddModel = terminalSettings.HddModel;
        HddSmartAttributeId = terminalSettings.HddSmartAttributeId;
        HddSmartAttributeThresholdValue = terminalSettings.HddSmartAttributeThresholdValue;
        HddSmartAttributeValue = terminalSettings.HddSmartAttributeValue;
        HddStatus = terminalSettings.HddStatus;
        HddTemperature = terminalSettings.HddTemperature;
        InterfaceVersion = terminalSettings.InterfaceVersion;
        ModemModel = terminalSettings.ModemModel;
        MobileOperatorId = terminalSettings.MobileOperatorId;
        OsVersion = terminalSettings.OsVersion;
        PrinterModel = terminalSettings.PrinterModel;
        ScreenResolution = terminalSettings.ScreenResolution;
        dataReceived = terminalSettings.dataReceived;
        dataSent = terminalSettings.dataSent;
        wdtVersion = terminalSettings.wdtVersion;
        cardreaderModel = terminalSettings.CardReaderModel;
    }

	/**
	 * The card reader counters come from the attributes "CardReaderUsedHour" and
	 * "CardReaderUsedDay". The id defaults to -1.
	 */
	public void setGetTerminalStatisticalData(Attributes attr) {

        id = Utils.getIntValue(attr, "trmId", -1);
		billsPerPay = attr.getValue("billsPerPay");
		paysPerHour = attr.getValue("paysPerHour");
		progUpTime = attr.getValue("progUpTime");
		systemUpTime = attr.getValue("systemUpTime");
		timeToCashinFull = attr.getValue("timeToCashinFull");
		timeToCashinService = attr.getValue("timeToCashinService");
		timeToPrinterPaperOut = attr.getValue("timeToPrinterPaperOut");
		timeToPrinterService = attr.getValue("timeToPrinterService");
		cardreaderUsePerHour = attr.getValue("CardReaderUsedHour");
		cardreaderUsePerDay = attr.getValue("CardReaderUsedDay");
	}

    /**
     * The parsed-object twin of the statistics overload. Keep the two field lists in step.
     */
    public void setGetTerminalStatisticalData(TerminalStatisticalData terminal)
    {
        id = terminal.trmId;
        billsPerPay = terminal.billsPerPay;
        paysPerHour = terminal.paysPerHour;
        progUpTime = terminal.progUpTime;
        systemUpTime = terminal.systemUpTime;
        timeToCashinFull = terminal.timeToCashinFull;
        timeToCashinService = terminal.timeToCashinService;
        timeToPrinterPaperOut = terminal.timeToPrinterPaperOut;
        timeToPrinterService = terminal.timeToPrinterService;
        cardreaderUsePerHour = terminal.CardReaderUsedHour;
        cardreaderUsePerDay = terminal.CardReaderUsedDay;
    }

    public int  getTerminalId()       { return  id; }
    public Date getLastActivityTime() { return  mLAT; }
    public Date getLastPaymentTime()  { return  mLPT; }

    /**
     * The hash is the id itself, and equals compares hashes, so two Terminal objects with the same
     * id are equal whatever their other fields hold.
     */
    @Override
    public int hashCode() { return id;}

    @Override
    public boolean equals(Object o) { return o == this || o instanceof Terminal && o.hashCode() == hashCode();}


    /**
     * Must read in exactly the order writeExternal writes, so any added field has to go into both
     * methods at the same position, or previously saved streams will misalign.
     * errorActivityStatus, lastUpdate, mTime, the tag and the detail view are not in the stream,
     * so they keep the defaults from the no-arg constructor.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = in.readInt();
        agt_id = in.readInt();
        ttp_id = in.readInt();
        authId = in.readInt();
        address = (String) in.readObject();
        arenda = (String) in.readObject();
        city = (String) in.readObject();
        fiscal_mode = (String) in.readObject();
        full_address = (String) in.readObject();
        kkm_registration_number = (String) in.readObject();
        main_address = (String) in.readObject();
        priority = (String) in.readObject();
        taxpayer_regnum = (String) in.readObject();
        trm_address = (String) in.readObject();
        trm_agt_display = (String) in.readObject();
        trm_approved = (String) in.readObject();
        trm_bee_id = (String) in.readObject();
        trm_bee_region = (String) in.readObject();
        trm_city_id = (String) in.readObject();
        trm_contact_pers = (String) in.readObject();
        terminalName = (String) in.readObject();
        trm_district_id = (String) in.readObject();
        trm_dup = (String) in.readObject();
        trm_info = (String) in.readObject();
        trm_metro_id = (String) in.readObject();
        trm_monitor_bills = (String) in.readObject();
        trm_monitor_health = (String) in.readObject();
        trm_monitor_lastdate = (String) in.readObject();
        trm_phone = (String) in.readObject();
        trm_serial = (String) in.readObject();
        trm_street_id = (String) in.readObject();
        trm_tip_mesta = (String) in.readObject();
        trm_who_added = (String) in.readObject();
        trm_work_time = (String) in.readObject();
        union_code = (String) in.readObject();
        url = (String) in.readObject();
        machineStatus = (String) in.readObject();
        noteErrorId = (String) in.readObject();
        printerErrorId = (String) in.readObject();
        signalLevel = (String) in.readObject();
        simProviderBalance = (String) in.readObject();
        wdtDoorAlarmCount = (String) in.readObject();
        wdtDoorOpenCount = (String) in.readObject();
        wdtEvent = (String) in.readObject();
        BrowserVersion = (String) in.readObject();
        CashInModel = (String) in.readObject();
        CashInCapacity = (String) in.readObject();
        ClientSoftware = (String) in.readObject();
        FlashVersion = (String) in.readObject();
        HddFactoryNumber = (String) in.readObject();
        HddModel = (String) in.readObject();
        HddSmartAttributeId = (String) in.readObject();
        HddSmartAttributeThresholdValue = (String) in.readObject();
        HddSmartAttributeValue = (String) in.readObject();
        HddStatus = (String) in.readObject();
        HddTemperature = (String) in.readObject();
        InterfaceVersion = (String) in.readObject();
        ModemModel = (String) in.readObject();
        MobileOperatorId = (String) in.readObject();
        OsVersion = (String) in.readObject();
        PrinterModel = (String) in.readObject();
        ScreenResolution = (String) in.readObject();
        dataReceived = (String) in.readObject();
        dataSent = (String) in.readObject();
        wdtVersion = (String) in.readObject();
        billsPerPay = (String) in.readObject();
        paysPerHour = (String) in.readObject();
        progUpTime = (String) in.readObject();
        systemUpTime = (String) in.readObject();
        timeToCashinFull = (String) in.readObject();
        timeToCashinService = (String) in.readObject();
        timeToPrinterPaperOut = (String) in.readObject();
        timeToPrinterService = (String) in.readObject();
        cardreaderModel = (String) in.readObject();
        cardreaderStatus = (String) in.readObject();
        cardreaderUsePerHour = (String) in.readObject();
        cardreaderUsePerDay = (String) in.readObject();
        // cash may be null in the stream. When it is present, TerminalCash has to be serializable
        // for writeObject to have stored it.
        cash = (TerminalCash) in.readObject();
        isHidden = in.readBoolean();
        mLAT = (Date) in.readObject();
        mLPT = (Date) in.readObject();
    }

    /**
     * Writes primitives first, then the string groups in feed order (directory, status, settings,
     * statistics, card reader), then cash, the hidden flag and the two dates.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(id);
        out.writeInt(agt_id);
        out.writeInt(ttp_id);
        out.writeInt(authId);
        out.writeObject(address);
        out.writeObject(arenda);
        out.writeObject(city);
        out.writeObject(fiscal_mode);
        out.writeObject(full_address);
        out.writeObject(kkm_registration_number);
        out.writeObject(main_address);
        out.writeObject(priority);
        out.writeObject(taxpayer_regnum);
        out.writeObject(trm_address);
        out.writeObject(trm_agt_display);
        out.writeObject(trm_approved);
        out.writeObject(trm_bee_id);
        out.writeObject(trm_bee_region);
        out.writeObject(trm_city_id);
        out.writeObject(trm_contact_pers);
        out.writeObject(terminalName);
        out.writeObject(trm_district_id);
        out.writeObject(trm_dup);
        out.writeObject(trm_info);
        out.writeObject(trm_metro_id);
        out.writeObject(trm_monitor_bills);
        out.writeObject(trm_monitor_health);
        out.writeObject(trm_monitor_lastdate);
        out.writeObject(trm_phone);
        out.writeObject(trm_serial);
        out.writeObject(trm_street_id);
        out.writeObject(trm_tip_mesta);
        out.writeObject(trm_who_added);
        out.writeObject(trm_work_time);
        out.writeObject(union_code);
        out.writeObject(url);

        out.writeObject(machineStatus);
        out.writeObject(noteErrorId);
        out.writeObject(printerErrorId);
        out.writeObject(signalLevel);
        out.writeObject(simProviderBalance);
        out.writeObject(wdtDoorAlarmCount);
        out.writeObject(wdtDoorOpenCount);
        out.writeObject(wdtEvent);

        out.writeObject(BrowserVersion);
        out.writeObject(CashInModel);
        out.writeObject(CashInCapacity);
        out.writeObject(ClientSoftware);
        out.writeObject(FlashVersion);
        out.writeObject(HddFactoryNumber);
        out.writeObject(HddModel);
        out.writeObject(HddSmartAttributeId);
        out.writeObject(HddSmartAttributeThresholdValue);
        out.writeObject(HddSmartAttributeValue);
        out.writeObject(HddStatus);
        out.writeObject(HddTemperature);
        out.writeObject(InterfaceVersion);
        out.writeObject(ModemModel);
        out.writeObject(MobileOperatorId);
        out.writeObject(OsVersion);
        out.writeObject(PrinterModel);
        out.writeObject(ScreenResolution);
        out.writeObject(dataReceived);
        out.writeObject(dataSent);
        out.writeObject(wdtVersion);

        out.writeObject(billsPerPay);
        out.writeObject(paysPerHour);
        out.writeObject(progUpTime);
        out.writeObject(systemUpTime);
        out.writeObject(timeToCashinFull);
        out.writeObject(timeToCashinService);
        out.writeObject(timeToPrinterPaperOut);
        out.writeObject(timeToPrinterService);

        out.writeObject(cardreaderModel);
        out.writeObject(cardreaderStatus);
        out.writeObject(cardreaderUsePerHour);
        out.writeObject(cardreaderUsePerDay);

        // writeObject accepts null, so a terminal without cash data is written with a null entry
        // in this position.
        out.writeObject(cash);
        out.writeBoolean(isHidden);
        out.writeObject(mLAT);
        out.writeObject(mLPT);

    }

    /**
     * Builds a new TerminalDetailView on every call and replaces the stored one, so getViewBuilder
     * returns the latest view.
     */
    public View buildDetailView(Context ctx, SwipeRefreshLayout.OnRefreshListener listener)
    {
        tdv = new TerminalDetailView(ctx, this, listener);
        return tdv.getView();
    }

    /**
     * Request parameters carry the auth id and the terminal id. The auth id is 0 if none was ever
     * set or restored.
     */
    public ReqParams prepare()
    {
        ReqParams rp = new ReqParams();
        rp.authId = authId;
        rp.terminal = id;
        return rp;
    }

    /**
     * Merges a partial record with the same id, group by group. Each group is copied only when its
     * marker shows that the source holds it: a non-null activity time for status, a nonzero agt_id
     * for the directory, a non-empty ClientSoftware for settings, and a systemUpTime other than -1
     * for statistics. Example: a source loaded only from the status feed has mLAT set, agt_id 0
     * and ClientSoftware null, so only the status fields move.
     */
    public void copyFrom(Terminal src)
    {
        // Rejects a source with a different id before anything is changed.
        if(id != src.id) throw new IllegalArgumentException("src terminal has different id");

        // The status group is keyed on the activity time alone, so a null mLPT or a null error id
        // in the source replaces the current value.
        if(src.mLAT != null) {
            mLAT = src.mLAT;
            mLPT = src.mLPT;

            cardreaderStatus = src.cardreaderStatus;

            machineStatus = src.machineStatus;
            noteErrorId = src.noteErrorId;
            printerErrorId = src.printerErrorId;

            signalLevel = src.signalLevel;
            simProviderBalance = src.simProviderBalance;

            wdtDoorAlarmCount = src.wdtDoorAlarmCount;
            wdtDoorOpenCount = src.wdtDoorOpenCount;
            wdtEvent = src.wdtEvent;
            errorActivityStatus = src.errorActivityStatus;

            // A source with auth id 0 leaves the existing auth id in place.
            if(src.authId != 0)
                authId = src.authId;
        }

        // These two ids are copied independently of the directory block below, and only when they
        // are nonzero.
        if(src.agt_id != 0) agt_id = src.agt_id;
        if(src.ttp_id != 0) ttp_id = src.ttp_id;

        if(src.lastUpdate != null) lastUpdate = src.lastUpdate;

        if(src.agt_id != 0) {
            address = src.address;
            arenda = src.arenda;
            city = src.city;
            fiscal_mode = src.fiscal_mode;
            full_address = src.full_address;
            kkm_registration_number = src.kkm_registration_number;
            main_address = src.main_address;
            priority = src.priority;
            taxpayer_regnum = src.taxpayer_regnum;
            trm_address = src.trm_address;
            trm_agt_display = src.trm_agt_display;
            trm_approved = src.trm_approved;
            trm_bee_id = src.trm_bee_id;
            trm_bee_region = src.trm_bee_region;
            trm_city_id = src.trm_city_id;
            trm_contact_pers = src.trm_contact_pers;
            terminalName = src.terminalName;
            trm_district_id = src.trm_district_id;
            trm_dup = src.trm_dup;
            trm_info = src.trm_info;
            trm_metro_id = src.trm_metro_id;
            trm_monitor_bills = src.trm_monitor_bills;
            trm_monitor_health = src.trm_monitor_health;
            trm_monitor_lastdate = src.trm_monitor_lastdate;
            trm_phone = src.trm_phone;
            trm_serial = src.trm_serial;
            trm_street_id = src.trm_street_id;
            trm_tip_mesta = src.trm_tip_mesta;
            trm_who_added = src.trm_who_added;
            trm_work_time = src.trm_work_time;
            union_code = src.union_code;
            url = src.url;
        }

        // An empty or null ClientSoftware in the source means the settings feed never filled it,
        // so the whole settings block is kept.
        if(!TextUtils.isEmpty(src.ClientSoftware)) {
            BrowserVersion = src.BrowserVersion;
            CashInModel = src.CashInModel;
            CashInCapacity = src.CashInCapacity;
            ClientSoftware = src.ClientSoftware;
            cardreaderModel = src.cardreaderModel;
            FlashVersion = src.FlashVersion;
            HddFactoryNumber = src.HddFactoryNumber;
            HddModel = src.HddModel;
            HddSmartAttributeId = src.HddSmartAttributeId;
            HddSmartAttributeThresholdValue = src.HddSmartAttributeThresholdValue;
            HddSmartAttributeValue = src.HddSmartAttributeValue;
            HddStatus = src.HddStatus;
            HddTemperature = src.HddTemperature;
            InterfaceVersion = src.InterfaceVersion;
            ModemModel = src.ModemModel;
            MobileOperatorId = src.MobileOperatorId;
            OsVersion = src.OsVersion;
            PrinterModel = src.PrinterModel;
            ScreenResolution = src.ScreenResolution;
            dataReceived = src.dataReceived;
            dataSent = src.dataSent;
            wdtVersion = src.wdtVersion;
        }

        // A source whose systemUpTime gives the -1 fallback is taken as having no statistics, and
        // the whole statistics block is kept.
        if(src.getSystemUpTime() != -1) {
            billsPerPay = src.billsPerPay;
            paysPerHour = src.paysPerHour;
            progUpTime = src.progUpTime;
            systemUpTime = src.systemUpTime;
            timeToCashinFull = src.timeToCashinFull;
            timeToCashinService = src.timeToCashinService;
            timeToPrinterPaperOut = src.timeToPrinterPaperOut;
            timeToPrinterService = src.timeToPrinterService;
            cardreaderUsePerHour = src.cardreaderUsePerHour;
            cardreaderUsePerDay = src.cardreaderUsePerDay;
        }

        if(mTime == 0) mTime = src.mTime;

        // Builds a fresh TerminalCash filled through its copyFrom, so the source's instance is not
        // stored here. A null source cash leaves the current cash unchanged.
        if(src.cash != null) {
            cash = new TerminalCash();
            cash.copyFrom(src.cash);
        }
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return this.mTag;
    }
}
