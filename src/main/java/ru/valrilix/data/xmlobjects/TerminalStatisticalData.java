/*
 * Per-terminal statistics annotated with XmlAttribute, with only the integer terminal id exposed
 * publicly.
 */
package ru.valrilix.data.xmlobjects;

import ru.valrilix.xmla.XmlAttribute;

public class TerminalStatisticalData {
    /**
     * Returns trmId, the only field with a public accessor.
     */
    public int getTerminal() {
        return trmId;
    }

    @XmlAttribute
    int trmId;
    /**
     * These values stay raw strings, so nothing here parses them or checks their units.
     */
    @XmlAttribute
    String systemUpTime;
    @XmlAttribute
    String progUpTime;
    @XmlAttribute
    String paysPerHour;
    @XmlAttribute
    String billsPerPay;
    @XmlAttribute
    String CardReaderUsedDay;
    @XmlAttribute
    String CardReaderUsedHour;
    @XmlAttribute
    String timeToPrinterPaperOut;
    @XmlAttribute
    String timeToPrinterService;
    @XmlAttribute
    String timeToCashinFull;
    @XmlAttribute
    String timeToCashinService;
}
