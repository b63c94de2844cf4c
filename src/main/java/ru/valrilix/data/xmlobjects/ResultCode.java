/*
 * Holds an error id and its text, read from the err_id and err_text XML attributes; both are
 * exposed read-only.
 */
package ru.valrilix.data.xmlobjects;

import ru.valrilix.xmla.XmlAttribute;

public class ResultCode {
    public int getErrorId() {
        return mErrorId;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    @XmlAttribute("err_text")
    String mErrorDescription;
    @XmlAttribute("err_id")
    int mErrorId;
}
