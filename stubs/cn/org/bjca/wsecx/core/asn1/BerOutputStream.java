// Stand-in for the BJCA signing SDK (not served by any registry here): the BER output stream.
package cn.org.bjca.wsecx.core.asn1;

import java.io.OutputStream;

public class BerOutputStream extends Asn1OutputStream {

    public BerOutputStream(OutputStream out) {
        super(out);
    }
}
