// Stand-in for the BJCA signing SDK (not served by any registry here): the DER output stream.
package cn.org.bjca.wsecx.core.asn1;

import java.io.OutputStream;

public class DerOutputStream extends Asn1OutputStream {

    public DerOutputStream(OutputStream out) {
        super(out);
    }
}
