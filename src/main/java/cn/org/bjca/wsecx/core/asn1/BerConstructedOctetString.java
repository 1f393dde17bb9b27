/*
 * An ASN.1 OCTET STRING that keeps its whole content as one byte array but can also be written in
 * BER's constructed, indefinite-length form. Built from a Vector of DEROctetString chunks, it
 * stores their concatenation and keeps the chunks for encoding. Built from bytes, it has no chunks
 * and slices the content when encoding. getOctetStrings returns the stored chunks or, when there
 * are none, pieces split at zero-byte pairs.
 */
package cn.org.bjca.wsecx.core.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class BerConstructedOctetString
    extends DEROctetString
{
    /**
     * Chunks given to the constructor, or null when built from a byte array; encode and
     * getOctetStrings choose their path on this.
     */
    private Vector chunks;

    public BerConstructedOctetString(Vector octs)
    {
        super(concatOctets(octs));
        this.chunks = octs;
    }

    public BerConstructedOctetString(byte[] string)
    {
        super(string);
    }

    /**
     * Joins each chunk's octets in order; for example, chunks 01 02 and 03 give 01 02 03. An
     * element that is not a DEROctetString raises IllegalArgumentException naming its class.
     */
    private static byte[] concatOctets(Vector octs)
    {
        ByteArrayOutputStream   bOut = new ByteArrayOutputStream();

        for (int i = 0; i != octs.size(); i++)
        {
            try
            {
                DEROctetString  o = (DEROctetString)octs.elementAt(i);

                bOut.write(o.getOctets());
            }
            catch (ClassCastException e)
            {
                throw new IllegalArgumentException(octs.elementAt(i).getClass().getName() + " found in input should only contain DEROctetString");
            }
            catch (IOException e)
            {
                throw new IllegalArgumentException("exception converting octets " + e.toString());
            }
        }

        return bOut.toByteArray();
    }

    // A chunk ends at the first byte of each 0x00 0x00 pair; the rest forms the last chunk.
    private Vector splitChunks()
    {
        Vector v = new Vector();

        int end = 0;
        int start = 0;
        // Example: 05 00 00 07 splits into 05 00 and 00 07. An empty string yields one empty
        // chunk.
        for (; end + 1 < string.length; end++)
        {
            if (string[end] == 0 && string[end + 1] == 0)
            {
                byte[] b = new byte[end - start + 1];
                System.arraycopy(string, start, b, 0, b.length);
                v.addElement(new DEROctetString(b));
                start = end + 1;
            }
        }

        byte[] b = new byte[string.length - start];
        System.arraycopy(string, start, b, 0, b.length);
        v.addElement(new DEROctetString(b));
        return v;
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException
    {
        if (out instanceof DerOutputStream || out instanceof BerOutputStream)
        {
            // constructed OCTET STRING tag
            out.write(0x24);
            // 0x80 is BER's indefinite-length marker, so the content ends with the two zero bytes
            // written after the pieces.
            out.write(0x80);
            if (this.chunks != null) {
                for (int i = 0; i != chunks.size(); i++) {
                    out.writeObject(chunks.elementAt(i));
                }
            }
            else {
                // Without chunks, the content is written in 1000-byte pieces: 2500 bytes give
                // pieces of 1000, 1000 and 500. An empty string writes no piece at all.
                for (int i = 0; i < this.string.length; i += 1000) {
                    int end = (i + 1000) > this.string.length ? this.string.length : (i + 1000);
                    byte[] bs = new byte[end - i];
                    System.arraycopy(string, i, bs, 0, bs.length);
                    out.writeObject(new DEROctetString(bs));
                }
            }
            out.write(0x00);
            out.write(0x00);
        }
        else
        {
            // Any other stream type gets the plain DEROctetString encoding.
            super.encode(out);
        }
    }

    @Override
    public byte[] getOctets()
    {
        return string;
    }

    public Enumeration getOctetStrings()
    {
        if (null == this.chunks) {
            return splitChunks().elements();
        }
        return chunks.elements();
    }
}
