/*
 * Holds one terminal's descriptive record as fields marked @XmlAttribute. Only the terminal id can
 * be read from outside the package, through getTerminal; every other field is package-private.
 */
package ru.valrilix.data.xmlobjects;

import ru.valrilix.xmla.XmlAttribute;

@SuppressWarnings("UnusedDeclaration")
public class TerminalInfo {
    public int getTerminal() {
        return trm_id;
    }

    /**
     * agt_id, ttp_id and trm_id are the only int fields. Every other field keeps its attribute as
     * a String, with no parsing or validation in this class.
     */
    @XmlAttribute
    int agt_id;
    @XmlAttribute
    int ttp_id;

    @XmlAttribute
    int trm_id;
    @XmlAttribute
    String trm_approved;
    @XmlAttribute
    String trm_dup;
    @XmlAttribute
    String trm_display;
    @XmlAttribute
    String trm_city_id;
    @XmlAttribute
    String trm_district_id;
    @XmlAttribute
    String trm_street_id;
    @XmlAttribute
    String trm_metro_id;
    @XmlAttribute
    String trm_bee_id;
    @XmlAttribute
    String trm_bee_region;
    @XmlAttribute
    String trm_address;
    @XmlAttribute
    String trm_info;
    @XmlAttribute
    String trm_serial;
    @XmlAttribute
    String trm_contact_pers;
    @XmlAttribute
    String trm_phone;
    @XmlAttribute
    String trm_who_added;
    @XmlAttribute
    String trm_monitor_health;
    @XmlAttribute
    String trm_monitor_lastdate;
    @XmlAttribute
    String trm_monitor_bills;
    @XmlAttribute
    String union_code;
    @XmlAttribute
    String trm_tip_mesta;
    @XmlAttribute
    String trm_work_time;
    @XmlAttribute
    String taxpayer_regnum;
    @XmlAttribute
    String kkm_registration_number;
    @XmlAttribute
    String fiscal_mode;

    @XmlAttribute
    String trm_agt_display;
    @XmlAttribute
    String city;
    @XmlAttribute
    String address;
    @XmlAttribute
    String full_address;
    @XmlAttribute
    String url;
    @XmlAttribute
    String main_address;
    @XmlAttribute
    String arenda;
    @XmlAttribute
    String priority;
}
