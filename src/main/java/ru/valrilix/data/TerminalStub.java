/*
 * A minimal identified terminal with an id and a name. The public constructor makes a placeholder
 * with id 0 and the select-all-terminals label, and getName falls back to "[id]" when the name is
 * empty.
 */
package ru.valrilix.data;

import android.content.Context;
import android.text.TextUtils;

import ru.valrilix.R;

public class TerminalStub implements IDable {

    protected int id;
    protected String terminalName;

    /**
     * Leaves id at 0 and the name null for subclasses to fill.
     */
    protected TerminalStub() {}

    public TerminalStub(Context ctx) {
        id = 0;
        terminalName = ctx.getString(R.string.terminal_select_all_terminals);
    }

    public String getName() {
        return TextUtils.isEmpty(terminalName) ? "[" + id + "]" : terminalName;
    }

    @Override
    public long getId() {
        return id;
    }
}
