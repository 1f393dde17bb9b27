// Stand-in for the BJCA signing SDK (not served by any registry here): a stream that writes ASN.1
// objects, each in its own encoding.
package cn.org.bjca.wsecx.core.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Asn1OutputStream extends FilterOutputStream {

    public Asn1OutputStream(OutputStream out) {
        super(out);
    }

    public void writeObject(Object obj) throws IOException {
        if (!(obj instanceof DEROctetString)) {
            throw new IOException("can't encode " + obj);
        }
        ((DEROctetString) obj).encode(this);
    }
}
