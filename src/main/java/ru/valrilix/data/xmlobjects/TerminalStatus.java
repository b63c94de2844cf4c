package ru.valrilix.data.xmlobjects;

import java.util.Date;

import ru.valrilix.xmla.XmlAttribute;

@SuppressWarnings("UnusedDeclaration")
public class TerminalStatus {
    public int getTerminal() {
        return mTerminalId;
    }

    @XmlAttribute("trmId")
    int mTerminalId;
    @XmlAttribute("agtId")
    int mAgentId;
    /**
     * The two time fields are typed as Date. The terminal, agent and error-activity fields are
     * ints, and every other status value stays a String.
     */
    @XmlAttribute("lastActivityTime")
    Date mLastActivityTime;
    @XmlAttribute("lastPaymentTime")
    Date mLastPaymentTime;
    @XmlAttribute("machineStatus")
    String mMachineStatus;
    @XmlAttribute("errorActivityStatus")
    int mErrorActivityStatus;
    @XmlAttribute("simProviderBalance")
    String mSimProviderBalance;
    @XmlAttribute("signalLevel")
    String mSignalLevel;
    @XmlAttribute("CardReaderStatus")
    String mCardReaderStatus;
    @XmlAttribute("printerErrorId")
    String mPrinterErrorId;
    @XmlAttribute("noteErrorId")
    String mNoteErrorId;
    @XmlAttribute("wdtEvent")
    String mWdtEvent;
    @XmlAttribute("wdtDoorOpenCount")
    String mWdtDoorOpenCount;
    @XmlAttribute("wdtDoorAlarmCount")
    String mWdtDoorAlarmCount;
}
