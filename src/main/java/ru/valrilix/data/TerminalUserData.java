/*
 * Names the fields of a terminal's user data in two matching sets. The KEY_ constants are strings,
 * and each holds the same text as the rest of its own name. The int constants hold the R.string
 * resource id of the same name, so KEY_HddModel pairs with HddModel. The strings are lookup keys
 * into the store returned by MySafe.getTerminalsUserData(), read through getValue. The ints name a
 * string resource for the same field. Every declared member is static, so the class holds no
 * per-instance state and works as a namespace of constants plus one lookup helper.
 */
package ru.valrilix.data;

import android.content.Context;
import android.text.TextUtils;

import ru.valrilix.R;
import ru.valrilix.utils.MySafe;

public class TerminalUserData {

	/**
	 * The text of each key in this block is exactly its constant name without the KEY_ prefix.
	 * That match matters because getValue can return the key text itself, so a renamed value
	 * changes what a caller sees as well as which entry is looked up.
	 */
	public static final String KEY_ClientSoftware = "ClientSoftware";
	public static final String KEY_OsVersion = "OsVersion";
	public static final String KEY_FlashVersion = "FlashVersion";
	public static final String KEY_BrowserVersion = "BrowserVersion";
	public static final String KEY_InterfaceVersion = "InterfaceVersion";
	/**
	 * Key texts keep the mixed case shown, for example wdtVersion next to OsVersion. Editing the
	 * case changes the text passed to the store and so which entry getValue asks for.
	 */
	public static final String KEY_wdtVersion = "wdtVersion";
	public static final String KEY_PrinterModel = "PrinterModel";
	public static final String KEY_timeToPrinterPaperOut = "timeToPrinterPaperOut";
	public static final String KEY_timeToPrinterService = "timeToPrinterService";
	public static final String KEY_printerErrorId = "printerErrorId";
	public static final String KEY_CashInModel = "CashInModel";
	public static final String KEY_CashInCapacity = "CashInCapacity";
	public static final String KEY_timeToCashinFull = "timeToCashinFull";
	public static final String KEY_timeToCashinService = "timeToCashinService";
	public static final String KEY_noteErrorId = "noteErrorId";
	/**
	 * The keys that begin with Hdd run as a block through HddSmartAttributeThresholdValue. Their
	 * int ids below follow the same order, which makes a missing partner easy to spot when one is
	 * added.
	 */
	public static final String KEY_HddFactoryNumber = "HddFactoryNumber";
	public static final String KEY_HddModel = "HddModel";
	public static final String KEY_HddTemperature = "HddTemperature";
	public static final String KEY_HddStatus = "HddStatus";
	public static final String KEY_HddSmartAttributeId = "HddSmartAttributeId";
	public static final String KEY_HddSmartAttributeValue = "HddSmartAttributeValue";
	public static final String KEY_HddSmartAttributeThresholdValue = "HddSmartAttributeThresholdValue";
	public static final String KEY_ScreenResolution = "ScreenResolution";
	public static final String KEY_ModemModel = "ModemModel";
	public static final String KEY_cardreaderModel = "cardreaderModel";
	public static final String KEY_MobileOperatorId = "MobileOperatorId";
	public static final String KEY_signalLevel = "signalLevel";
	public static final String KEY_simProviderBalance = "simProviderBalance";
	/**
	 * These are compile-time constant strings, so classes that use them embed the text when they
	 * are compiled. After a value here changes, those classes must be rebuilt to pick it up.
	 */
	public static final String KEY_systemUpTime = "systemUpTime";
	public static final String KEY_progUpTime = "progUpTime";
	public static final String KEY_dataReceived = "dataReceived";
	public static final String KEY_dataSent = "dataSent";
	public static final String KEY_machineStatus = "machineStatus";
	public static final String KEY_lastActivityTime = "lastActivityTime";
	public static final String KEY_paysPerHour = "paysPerHour";
	public static final String KEY_lastPaymentTime = "lastPaymentTime";
	public static final String KEY_errorActivityStatus = "errorActivityStatus";
	public static final String KEY_cardreaderStatus = "cardreaderStatus";
	public static final String KEY_cardreaderUsePerDay = "cardreaderUsePerDay";
	public static final String KEY_cardreaderUsePerHour = "cardreaderUsePerHour";
	/**
	 * The first key block ends here; its int partners form the first id block below, with authId
	 * added to that id block.
	 */
	public static final String KEY_billsPerPay = "billsPerPay";
	
	/**
	 * KEY_authId opens the second key block, but its int partner authId sits in the first id block
	 * next to ClientSoftware. The key blocks and id blocks therefore do not mirror each other one
	 * for one, although each key still has an int of the same name.
	 */
	public static final String KEY_authId = "authId";
	public static final String KEY_label = "label";
	public static final String KEY_agent_name = "agent_name";
	public static final String KEY_address = "address";
	public static final String KEY_configuration = "configuration";
	public static final String KEY_url = "url";
	public static final String KEY_info = "info";
	public static final String KEY_phone = "phone";
	public static final String KEY_lastUpdate = "lastUpdate";
	public static final String KEY_priority = "priority";
	public static final String KEY_region_id = "region_id";
	public static final String KEY_agt_id = "agt_id";
	public static final String KEY_union_code = "union_code";
	public static final String KEY_city = "city";
	public static final String KEY_main_address = "main_address";
	public static final String KEY_receipt_address = "receipt_address";
	public static final String KEY_arenda = "arenda";
	public static final String KEY_region_name = "region_name";
	public static final String KEY_taxpayer_regnum = "taxpayer_regnum";
	public static final String KEY_kkm_registration_number = "kkm_registration_number";
	public static final String KEY_fiscal_mode = "fiscal_mode";
	public static final String KEY_full_address = "full_address";
	/**
	 * The double underscore in the name is part of the key text, so lookups use address__name
	 * exactly as written.
	 */
	public static final String KEY_address__name = "address__name";
	public static final String KEY_trm_address = "trm_address";
	public static final String KEY_trm_bee_region = "trm_bee_region";
	public static final String KEY_trm_agt_display = "trm_agt_display";
	public static final String KEY_trm_approved = "trm_approved";
	public static final String KEY_trm_bee_id = "trm_bee_id";
	public static final String KEY_ttp_id = "ttp_id";
	public static final String KEY_trm_serial = "trm_serial";
	public static final String KEY_trm_work_time = "trm_work_time";
	public static final String KEY_trm_monitor_bills = "trm_monitor_bills";
	public static final String KEY_trm_monitor_health = "trm_monitor_health";
	public static final String KEY_trm_monitor_lastdate = "trm_monitor_lastdate";
	public static final String KEY_trm_dup = "trm_dup";
	public static final String KEY_trm_phone = "trm_phone";
	public static final String KEY_trm_contact_pers = "trm_contact_pers";
	public static final String KEY_trm_info = "trm_info";
	public static final String KEY_trm_tip_mesta = "trm_tip_mesta";
	public static final String KEY_trm_district_id = "trm_district_id";
	public static final String KEY_trm_metro_id = "trm_metro_id";
	public static final String KEY_trm_street_id = "trm_street_id";
	public static final String KEY_trm_city_id = "trm_city_id";
	/**
	 * The last key of the second block; every key from authId down to here has a matching int in
	 * the ids that follow.
	 */
	public static final String KEY_trm_who_added = "trm_who_added";
	
	/**
	 * Each int is a generated R.string id named like the suffix of a KEY_ string. The value is a
	 * resource id, not text, so it has to go through a resources call such as Context.getString to
	 * become readable.
	 */
	public static final int ClientSoftware = R.string.ClientSoftware;
	public static final int authId = R.string.authId;
	public static final int OsVersion = R.string.OsVersion;
	public static final int FlashVersion = R.string.FlashVersion;
	public static final int BrowserVersion = R.string.BrowserVersion;
	public static final int InterfaceVersion = R.string.InterfaceVersion;
	public static final int wdtVersion = R.string.wdtVersion;
	public static final int PrinterModel = R.string.PrinterModel;
	public static final int timeToPrinterPaperOut = R.string.timeToPrinterPaperOut;
	public static final int timeToPrinterService = R.string.timeToPrinterService;
	public static final int printerErrorId = R.string.printerErrorId;
	public static final int CashInModel = R.string.CashInModel;
	public static final int CashInCapacity = R.string.CashInCapacity;
	public static final int timeToCashinFull = R.string.timeToCashinFull;
	public static final int timeToCashinService = R.string.timeToCashinService;
	public static final int noteErrorId = R.string.noteErrorId;
	public static final int HddFactoryNumber = R.string.HddFactoryNumber;
	public static final int HddModel = R.string.HddModel;
	public static final int HddTemperature = R.string.HddTemperature;
	public static final int HddStatus = R.string.HddStatus;
	public static final int HddSmartAttributeId = R.string.HddSmartAttributeId;
	public static final int HddSmartAttributeValue = R.string.HddSmartAttributeValue;
	public static final int HddSmartAttributeThresholdValue = R.string.HddSmartAttributeThresholdValue;
	public static final int ScreenResolution = R.string.ScreenResolution;
	public static final int ModemModel = R.string.ModemModel;
	public static final int cardreaderModel = R.string.cardreaderModel;
	public static final int MobileOperatorId = R.string.MobileOperatorId;
	public static final int signalLevel = R.string.signalLevel;
	public static final int simProviderBalance = R.string.simProviderBalance;
	public static final int systemUpTime = R.string.systemUpTime;
	public static final int progUpTime = R.string.progUpTime;
	public static final int dataReceived = R.string.dataReceived;
	public static final int dataSent = R.string.dataSent;
	public static final int machineStatus = R.string.machineStatus;
	public static final int lastActivityTime = R.string.lastActivityTime;
	public static final int paysPerHour = R.string.paysPerHour;
	public static final int lastPaymentTime = R.string.lastPaymentTime;
	public static final int errorActivityStatus = R.string.errorActivityStatus;
	public static final int cardreaderStatus = R.string.cardreaderStatus;
	public static final int cardreaderUsePerDay = R.string.cardreaderUsePerDay;
	public static final int cardreaderUsePerHour = R.string.cardreaderUsePerHour;
	public static final int billsPerPay = R.string.billsPerPay;
	
	/**
	 * This second id block follows the order of the second key block, from label through
	 * trm_who_added.
	 */
	public static final int label = R.string.label;
	public static final int agent_name = R.string.agent_name;
	public static final int address = R.string.address;
	public static final int configuration = R.string.configuration;
	public static final int url = R.string.url;
	public static final int info = R.string.info;
	public static final int phone = R.string.phone;
	public static final int lastUpdate = R.string.lastUpdate;
	public static final int priority = R.string.priority;
	public static final int region_id = R.string.region_id;
	public static final int agt_id = R.string.agt_id;
	public static final int union_code = R.string.union_code;
	public static final int city = R.string.city;
	public static final int main_address = R.string.main_address;
	public static final int receipt_address = R.string.receipt_address;
	public static final int arenda = R.string.arenda;
	public static final int region_name = R.string.region_name;
	public static final int taxpayer_regnum = R.string.taxpayer_regnum;
	public static final int kkm_registration_number = R.string.kkm_registration_number;
	public static final int fiscal_mode = R.string.fiscal_mode;
	public static final int full_address = R.string.full_address;
	public static final int address__name = R.string.address__name;
	public static final int trm_address = R.string.trm_address;
	public static final int trm_bee_region = R.string.trm_bee_region;
	public static final int trm_agt_display = R.string.trm_agt_display;
	public static final int trm_approved = R.string.trm_approved;
	public static final int trm_bee_id = R.string.trm_bee_id;
	public static final int ttp_id = R.string.ttp_id;
	public static final int trm_serial = R.string.trm_serial;
	public static final int trm_work_time = R.string.trm_work_time;
	public static final int trm_monitor_bills = R.string.trm_monitor_bills;
	public static final int trm_monitor_health = R.string.trm_monitor_health;
	public static final int trm_monitor_lastdate = R.string.trm_monitor_lastdate;
	public static final int trm_dup = R.string.trm_dup;
	public static final int trm_phone = R.string.trm_phone;
	public static final int trm_contact_pers = R.string.trm_contact_pers;
	public static final int trm_info = R.string.trm_info;
	public static final int trm_tip_mesta = R.string.trm_tip_mesta;
	public static final int trm_district_id = R.string.trm_district_id;
	public static final int trm_metro_id = R.string.trm_metro_id;
	public static final int trm_street_id = R.string.trm_street_id;
	public static final int trm_city_id = R.string.trm_city_id;
	public static final int trm_who_added = R.string.trm_who_added;
	
	/**
	 * The wdtEvent, wdtDoorOpenCount and wdtDoorAlarmCount entries keep their keys and ids
	 * together here, apart from the blocks above, but follow the same pairing rule of equal names.
	 */
	public static final String KEY_wdtEvent = "wdtEvent";
	public static final String KEY_wdtDoorOpenCount = "wdtDoorOpenCount";
	public static final String KEY_wdtDoorAlarmCount = "wdtDoorAlarmCount";
	public static final int wdtEvent = R.string.wdtEvent;
	public static final int wdtDoorOpenCount = R.string.wdtDoorOpenCount;
	public static final int wdtDoorAlarmCount = R.string.wdtDoorAlarmCount;
	
	// Returns the stored terminal value for the key, or the key itself when nothing is stored
	public static String getValue(Context ctx, String key)
	{
		// The store is fetched from MySafe on each call, and nothing is cached in this class. The
		// result reflects the store's content at the moment of the call.
		String res = MySafe.getTerminalsUserData().get(key);
		// TextUtils.isEmpty is true both for null and for a zero-length string, so a stored empty
		// value falls back exactly as a missing one does.
		if (TextUtils.isEmpty(res)) {
			// Example: with no text stored under "HddModel", getValue(ctx, KEY_HddModel) yields
			// "HddModel", so the caller sees the bare key name.
			return key;
		} 
		else {
			// Any non-empty stored text is returned unchanged, including text made only of spaces,
			// since isEmpty checks length only.
			return res;
		}
	}	
	
}
