/*
 * Holds one terminal's hardware and software report as fields marked @XmlAttribute with no
 * explicit name. trmId is the only int, and it is the only field readable outside the package,
 * through getTerminal. Every other value, including the disk, printer, modem and version entries,
 * stays a String, so any numeric use needs parsing by the caller.
 */
package ru.valrilix.data.xmlobjects;

import ru.valrilix.xmla.XmlAttribute;

public class TerminalSettings {
    public int getTerminal() {
        return trmId;
    }

    @XmlAttribute
    int trmId;
    @XmlAttribute
    String CardReaderModel;
    @XmlAttribute
    String PrinterModel;
    @XmlAttribute
    String HddModel;
    @XmlAttribute
    String HddFactoryNumber;
    @XmlAttribute
    String HddSmartAttributeValue;
    @XmlAttribute
    String HddSmartAttributeId;
    @XmlAttribute
    String HddSmartAttributeThresholdValue;
    @XmlAttribute
    String HddTemperature;
    @XmlAttribute
    String HddStatus;
    @XmlAttribute
    String CashInModel;
    @XmlAttribute
    String CashInCapacity;
    @XmlAttribute
    String MobileOperatorId;
    @XmlAttribute
    String OsVersion;
    @XmlAttribute
    String ClientSoftware;
    @XmlAttribute
    String BrowserVersion;
    @XmlAttribute
    String FlashVersion;
    @XmlAttribute
    String InterfaceVersion;
    @XmlAttribute
    String wdtVersion;
    @XmlAttribute
    String ModemModel;
    @XmlAttribute
    String ScreenResolution;
    @XmlAttribute
    String dataSent;
    @XmlAttribute
    String dataReceived;
}
