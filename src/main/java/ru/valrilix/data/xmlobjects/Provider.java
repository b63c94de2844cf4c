/*
 * Holds a provider's numeric id, short name and long name, built either from XML attributes or
 * from an id and one name used for both. The object is written with Java externalization, and
 * readExternal must read the fields in the same order that writeExternal writes them: int id,
 * short name, long name. The getters only read these fields, and getSmallName lower-cases the
 * short name on each call.
 */
package ru.valrilix.data.xmlobjects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OptionalDataException;

import org.xml.sax.Attributes;

import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlAttribute;

@SuppressWarnings("UnusedDeclaration")
public class Provider implements Externalizable {

    @SuppressWarnings("WeakerAccess")
    public Provider(final Attributes attr) {
        // A missing prv-id attribute is read with -1 as the default passed in. With neither name
        // attribute, id 42 gives "[42]" for both names, so both are non-null after parsing.
        mPrvId = Utils.getIntValue(attr, "prv-id", -1);
        mName = attr.getValue("short-name");
        if (mName == null)
            mName = '[' + String.valueOf(mPrvId) + ']';

        mLongName = attr.getValue("long-name");
        if (mLongName == null)
            mLongName = '[' + String.valueOf(mPrvId) + ']';
    }

    public Provider(final int id, final String name) {
        mPrvId = id;
        mName = name;
        mLongName = name;
    }

    @Override
    public void readExternal(final ObjectInput objectInput) throws IOException, ClassNotFoundException {
        mPrvId = objectInput.readInt();
        mName = (String) objectInput.readObject();
        // A stream that holds no object after the short name raises OptionalDataException here. It
        // is logged and the long name is left null, so getLongName can return null after
        // deserialization.
        try {
            mLongName = (String) objectInput.readObject();
        } catch (OptionalDataException ode) {
            Utils.log(ode);
            mLongName = null;
        }
    }

    @Override
    public void writeExternal(final ObjectOutput objectOutput) throws IOException {
        objectOutput.writeInt(mPrvId);
        objectOutput.writeObject(mName);
        objectOutput.writeObject(mLongName);
    }

    public int getId() {
        return mPrvId;
    }

    public String getName() {
        return mName;
    }

    public String getSmallName() {
        // Lower-cases with the default locale.
        return mName.toLowerCase();
    }

    public String getLongName() {
        return mLongName;
    }

    @XmlAttribute("prv-id")
    private int mPrvId;
    @XmlAttribute("short-name")
    private String mName;

    @XmlAttribute("long-name")
    private String mLongName;

    private static final long serialVersionUID = 1L;

    /**
     * Externalizable needs this public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public Provider() {
    }
}
