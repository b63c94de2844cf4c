/*
 * Adds a terminal id to the inherited cash data. save writes the id into the _id column of every
 * row the superclass produces. load reads the id from column 0 of the cursor's first row.
 */
package ru.valrilix.data.xmlobjects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import ru.valrilix.xmla.XmlAttribute;

public class TerminalCash extends Cash implements Serializable {

    private static final long serialVersionUID = 123L;

    @Override
    public List<ContentValues> save() {
        // Each ContentValues row gets the same _id, so every saved row is keyed by this terminal.
        List<ContentValues> ret = super.save();
        for (ContentValues cv : ret) {
            cv.put("_id", mTerminalId);
        }
        return ret;
    }

    @Override
    public void load(final Cursor cursor) {
        // load moves the cursor to the first row itself, so the superclass also receives it
        // positioned there.
        cursor.moveToFirst();
        mTerminalId = cursor.getInt(0);
        super.load(cursor);
    }

    @Override
    public String toString() {
        return String.format("{ trm: %d, cash: \n%s }", mTerminalId, super.toString());
    }

    public int getTerminal() {
        return mTerminalId;
    }

    @XmlAttribute("id")
    private int mTerminalId;

    public void copyFrom(final TerminalCash other) {
        // Copies the inherited fields first, then the terminal id.
        super.copyFrom(other);
        mTerminalId = other.mTerminalId;
    }
}
