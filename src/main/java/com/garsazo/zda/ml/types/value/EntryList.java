/*
 * Encodes a record of optional, typed fields as a header, a four-byte payload length, and then
 * each present field's own tagged encoding. Subclasses register Entry objects with addEntry, and
 * each Entry pairs an element with a display name and a present flag. read walks the incoming
 * fields, hands each known one to its entry's element and marks it present, and skips unknown ones
 * by their length code. write, size, appendTo and payloadSize then act only on present entries.
 * The Entry accessors cast the element to one expected value class, so each accessor fits just one
 * kind of entry.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A mapping for tag number to data entry.
 */
public class EntryList extends FieldTag
{
    public EntryList(byte num)
    {
        // The second header argument is 0, the same code that the skip switch in read treats as a
        // four-byte length followed by that many bytes.
        super(num, (byte) 0);
    }

    /**
     * Reads the body only, starting at the four-byte length, and returns the bytes consumed
     * including that length, or -1 when the length is -1. Entries read earlier keep their present
     * flag, so call reset before reading a fresh record.
     */
    public int read(java.io.InputStream inStream)
        throws DecodeException, java.io.IOException
    {
        int size = 0;
        size += ByteIo.readInt(inStream, 4);
        if (size == -1) {
            return -1;
        }
        int bytesRead = 4;
        // The bytes consumed after the length field are compared with the declared size, so the
        // four length bytes already in bytesRead are left out. Each pass decodes one field header
        // with lengthCodec, and delta holds that header's byte count.
        while ((bytesRead - 4) < size) {
            int delta = lengthCodec.read(inStream);
            bytesRead += delta;
            // A field is matched on the header's getType against each registered element's
            // getType, and the first match wins.
            Entry entry = findEntry(lengthCodec.getType());
            if (entry == null) {
                // Unknown field: skip its payload according to its length type
                switch (lengthCodec.getNumber()) {
                // Code 0 is a four-byte length followed by that many bytes, the same layout that
                // StringValue and EntryList write after their header.
                case 0:
                {
                    delta = ByteIo.readInt(inStream, 4);
                    bytesRead += 4;
                    bytesRead += inStream.skip(delta);
                } break;

                // Codes 1 to 6 have fixed widths of 1, 2, 4, 6, 8 and 16 bytes. These match the
                // data written by Int8ValueBase, Int16Value, Int32Value, MacAddressValue,
                // Int64Value or RealValue, and PairValue.
                case 1:
                    bytesRead += inStream.skip(1);
                    break;
                case 2:
                    bytesRead += inStream.skip(2);
                    break;

                case 3:
                    bytesRead += inStream.skip(4);
                    break;

                case 4:
                    bytesRead += inStream.skip(6);
                    break;

                case 5:
                    bytesRead += inStream.skip(8);
                    break;

                case 6:
                    bytesRead += inStream.skip(16);
                    break;

                case 7:
                    // No layout exists here for code 7, so decoding stops with an error, just as
                    // it does for any code the switch does not list.
                    throw new DecodeException("Invalid datalentype - " + lengthCodec.getNumber());

                // Code 8 is one length byte followed by that many bytes.
                case 8:
                {
                    delta = ByteIo.readInt(inStream, 1);
                    bytesRead += 1;
                    bytesRead += inStream.skip(delta);
                } break;

                case 9:
                {
                    delta = ByteIo.readInt(inStream, 1);
                    bytesRead += 1;
                    // Code 9 is a one-byte bit count followed by ceil(bits / 8) bytes, the layout
                    // PrefixValue uses. For 20 bits, (20 - 1) / 8 + 1 = 3 bytes are skipped.
                    delta = (delta - 1) / 8 + 1;
                    bytesRead += inStream.skip(delta);
                } break;

                default:
                    throw new DecodeException("Invalid datalentype - " + lengthCodec.getNumber());
                }
            }
            else if (lengthCodec.getNumber() != entry.value.getNumber()) {
                // A known field whose header code differs from its element's getNumber is
                // rejected, rather than being read with the wrong width.
                throw new DecodeException("DataLenType mismatch - expected:" + entry.value.getNumber() + " got:" + lengthCodec.getNumber());
            }
            else {
                // The element reads only its data bytes, because lengthCodec has already consumed
                // the header.
                bytesRead += entry.value.read(inStream);
                entry.present = true;
            }
        }
        return bytesRead;
    }

    /**
     * Writes the header, then payloadSize as four bytes, then each present entry in registration
     * order. The count returned is the header bytes plus 4 plus the entries' write results.
     */
    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        // The length comes from the same present entries that are written below, so it is right
        // only while each element's size() agrees with what its write emits.
        ByteIo.writeInt(outStream, this.payloadSize(), 4);
        size += 4;
        Enumeration refs = entries.elements();
        while (refs.hasMoreElements())
        {
            Entry entry = (Entry) refs.nextElement();
            if (entry.present) {
                size += entry.value.write(outStream);
            }
        }
        return size;
    }

    /**
     * Linear search that returns null when no entry has this type; read treats that null as an
     * unknown field to skip.
     */
    protected Entry findEntry(byte number)
    {
        Enumeration refs = entries.elements();
        while (refs.hasMoreElements()) {
            Entry entry = (Entry)refs.nextElement();
            if (entry.value.getType() == number) {
                return entry;
            }
        }
        return null;
    }

    protected void addEntry(Entry entry)
    {
        // Registration order fixes the order of write and appendTo, and matches compares entries
        // position by position in that order. If two entries share a type, findEntry never reaches
        // the second one.
        entries.addElement(entry);
    }

    /**
     * Append the contents of this collection to the StringBuffer.
     * @param s The StringBuffer to which to append the contents.
     * @param ilevel The indent level.
     */
    public void appendTo(StringBuffer s, int ilevel)
    {
        // Absent entries print nothing, so a list with no present entries appends nothing.
        Enumeration refs = entries.elements();
        while (refs.hasMoreElements())
        {
            Entry entry = (Entry) refs.nextElement();
            if (entry.present)
            {
                s.append('\n');
                ByteIo.appendIndent(s, ilevel);
                s.append(entry.name);
                s.append(" = ");
                entry.value.appendTo(s, ilevel + 2);
            }
        }
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element)
    {
        // Lists match only when they hold the same number of entries and every pair at the same
        // position passes sameAs. The null tests cover entries that were added as null.
        if (element instanceof EntryList)
        {
            EntryList entryList = (EntryList) element;
            if (entries.size() != entryList.entries.size()) {
                return false;
            }
            Enumeration ours = entries.elements();
            Enumeration theirs = entryList.entries.elements();
            while (ours.hasMoreElements() && theirs.hasMoreElements())
            {
                Entry oEntry = (Entry) ours.nextElement();
                Entry tEntry = (Entry) theirs.nextElement();
                if ((oEntry == null) || (tEntry == null) ||
                        !oEntry.sameAs(tEntry)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public Object getEntryValue(Entry entry)
    {
        // Returns the element only if the entry belongs to this list and is present; unlike
        // Entry.getValue, it never sets present.
        return (entries.contains(entry) && entry.present) ? entry.value : null;
    }


    /**
     * The 5 covers the header and the four-byte length, counting the header as one byte as the
     * value classes' size() methods do.
     */
    public int size() { return 5 + payloadSize(); }
    /**
     * Clears every present flag, so a later read or write starts from an empty record.
     */
    public void reset() {
        super.reset();
        Enumeration refs = entries.elements();
        while (refs.hasMoreElements()) {
            Entry e = (Entry)refs.nextElement();
            e.present = false;
            // A list read again must not keep the elements its nested vectors read before.
            e.value.reset();
        }
    }
    /**
     * Closes each element after the base class, skipping null elements.
     */
    public void close() {
        super.close();
        Enumeration refs = entries.elements();
        while (refs.hasMoreElements()) {
            Entry e = (Entry)refs.nextElement();
            if (e.value != null)
                e.value.close();
        }
    }

    /**
     * Sums size() over the present entries, each including its own header. For example, a present
     * Int16Value (3) and Int32Value (5) give 8.
     */
    protected int payloadSize()
    {
        Enumeration refs = entries.elements();
        int size = 0;
        while (refs.hasMoreElements())
        {
            Entry entry = (Entry) refs.nextElement();
            if (entry.present)
                size += entry.value.size();
        }
        return size;
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    /**
     * Holds only the field header that read decoded most recently; each pass overwrites it.
     */
    private FieldTag lengthCodec = new FieldTag();
    protected Vector entries = new Vector();

    /**
     * Binds one element to its display name and to a present flag that decides whether write, size
     * and appendTo include it.
     */
    public class Entry
    {
        public Entry(com.garsazo.zda.ml.MlElement value, String name, boolean present)
        {
            this.value = value;
            this.name = name;
            this.present = present;
        }

        public com.garsazo.zda.ml.MlElement getValue()
        {
            // Fetching the element also marks the entry present, so an element filled in through
            // this getter becomes part of the next write.
            present = true;
            return value;
        }

        public void setValue2(String value)
        {
            // Every setter marks the entry present and casts the element to one class, so calling
            // the wrong overload throws ClassCastException. The setValue2 forms pick StringValue,
            // IntValue and Uint64Value, while setValue with the same parameter types picks
            // MacAddressValue, Int8Value and Int64Value.
            present = true;
            ((com.garsazo.zda.ml.types.value.StringValue)this.value).value = value;
        }

        public void setValue2(int value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.IntValue)this.value).value = value;
        }

        public void setValue2(long value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.Uint64Value)this.value).value = value;
        }

        public void setValue(boolean value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.BooleanField)this.value).value = value;
        }

        public void setValue(String value)
        {
            // The text is parsed as colon-separated hex by MacAddressValue.setAddress(String).
            present = true;
            ((com.garsazo.zda.ml.types.value.MacAddressValue)this.value).setAddress(value);
        }

        public void setValue(int value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.Int8Value)this.value).value = value;
        }

        public void setValue(long value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.Int64Value)this.value).value = value;
        }

        public void setValue(double value)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.RealValue)this.value).value = value;
        }

        public void setValue(byte []bytes)
        {
            present = true;
            ((com.garsazo.zda.ml.types.value.ByteArrayField)this.value).data = bytes;
        }

        public boolean sameAs(Entry test)
        {
            // Names are compared with ==, that is, by reference. Values are compared only when
            // both entries are present, so two absent entries with the same name match whatever
            // they hold.
            return name == test.name &&
                present == test.present && (
                    !present || value.matches(test.value));
        }

        public com.garsazo.zda.ml.MlElement getValueIfPresent() {
            // Returns null for an absent entry and leaves present unchanged, unlike getValue.
            return (present) ? value : null;
        }

        public String getStringOr(String alt)
        {
            // Each getter returns the fallback when the entry is absent; otherwise it casts to the
            // same class as the matching setter. getIntOr pairs with setValue(int), and getIntOr2
            // pairs with setValue2(int).
            return (present) ? ((com.garsazo.zda.ml.types.value.StringValue)value).value : alt;
        }

        public boolean getBooleanOr(boolean orValue)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.BooleanField)value).value : orValue;
        }

        public byte[] getBytesOr(byte[] orValue)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.ByteArrayField)value).data : orValue;
        }

        public int getIntOr(int i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.Int8Value)value).value : i;
        }

        public int getIntOr2(int i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.IntValue)value).value : i;
        }

        public long getPrefixOr(long i)
        {
            // The prefix getters return PrefixValue's left-aligned 48-bit address and its mask.
            return (present) ? ((com.garsazo.zda.ml.types.value.PrefixValue)value).getAddress() : i;
        }

        public long getPrefixMaskOr(long i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.PrefixValue)value).getMask() : i;
        }

        public long getLongOr(long i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.Int64Value)value).value : i;
        }

        public double getDoubleOr(double i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.RealValue)value).value : i;
        }

        public long getUint64Or(long i)
        {
            return (present) ? ((com.garsazo.zda.ml.types.value.Uint64Value)value).value : i;
        }

        public void markAbsent() {
            // The element's contents are left untouched; only write, size and appendTo stop
            // including it.
            present = false;
        }

        public com.garsazo.zda.ml.MlElement value;
        public String name;
        public boolean present;
    }

}
