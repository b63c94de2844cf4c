/*
 * Represents a node in a tree of agents, built from XML attributes or constructor arguments and
 * serialized by hand through Externalizable. Each node carries an id, a parent distributor id, a
 * name, a city and a visibility flag that starts false. setVisibleWithChildren applies one flag to
 * this node and to every node the TreeNode iterator yields. writeExternal and readExternal use the
 * same field order, which must stay in step.
 */
package ru.valrilix.data;

import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import org.xml.sax.Attributes;

import ru.valrilix.utils.TreeNode;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlAttribute;

public class Subagent extends TreeNode implements Externalizable {

    private static final long serialVersionUID = 1L;

    /**
     * These annotations tie each field to its XML attribute name.
     */
    @XmlAttribute("agt_id")
    private int agt_id;
    @XmlAttribute("agt_distributor_id")
    private int agt_distributor_id;
    @XmlAttribute("agt_name")
    private String agt_name;
    @XmlAttribute("agt_city")
    private String agt_city;

    private boolean mVisible;

    /**
     * An empty or null name falls back to the id in brackets, so id 42 gives "[42]"; the city
     * starts as an empty string.
     */
    public Subagent(int agentId, int agentParent, String agentName) {
        super();
        agt_id = agentId;
        agt_distributor_id = agentParent;
        agt_name = agentName;
        mVisible = false;
        if (TextUtils.isEmpty(agt_name)) {
            agt_name = "[" + agt_id + "]";
        }
        agt_city = "";
    }

    public Subagent(Attributes attr) {
        super();
        // Missing numeric attributes become 0; a missing agt_city attribute leaves the city null,
        // because SAX getValue returns null for absent attributes.
        agt_id = Utils.getIntValue(attr, "agt_id", 0);
        agt_distributor_id = Utils.getIntValue(attr, "agt_distributor_id", 0);
        agt_name = attr.getValue("agt_name");
        mVisible = false;
        if (TextUtils.isEmpty(agt_name)) {
            agt_name = "[" + agt_id + "]";
        }
        agt_city = attr.getValue("agt_city");
    }

    /**
     * Externalizable requires this public no-argument constructor, which runs before readExternal
     * fills the fields.
     */
    public Subagent() {
        super();
    }

    @Override
    public int getId() {
        return agt_id;
    }

    public int getParentId() {
        return agt_distributor_id;
    }

    public String getName() {
        return agt_name;
    }

    public String getAddress() {
        return agt_city;
    }

    /**
     * текущее состояние видимости точки: true - видимо, false - не видимо
     *
     * @return состояние видимости точки
     */
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * установить состояние видимости текущей точки
     *
     * @param value true - точка видима, false - не видима для пользователя. Не распространяется на дочерние и родительски точки
     */
    public void setVisible(boolean value) {
        mVisible = value;
    }

    /**
     * Each node from the iterator is cast to Subagent, so a non-Subagent node throws
     * ClassCastException.
     */
    public void setVisibleWithChildren(boolean value) {
        mVisible = value;
        Iterator<TreeNode> i = iterator();
        while (i.hasNext()) {
            ((Subagent) i.next()).setVisible(value);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(agt_id);
        out.writeInt(agt_distributor_id);
        out.writeBoolean(mVisible);
        out.writeObject(agt_name);
        out.writeObject(agt_city);
    }

    /**
     * The reads mirror writeExternal's order (id, parent id, visibility, name, city); any mismatch
     * misreads every later field.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        agt_id = in.readInt();
        agt_distributor_id = in.readInt();
        mVisible = in.readBoolean();
        agt_name = (String) in.readObject();
        agt_city = (String) in.readObject();
    }
}
