// Stand-in for the BJCA signing SDK (not served by any registry here): an ASN.1 OCTET STRING,
// encoded in DER by BouncyCastle.
package cn.org.bjca.wsecx.core.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;

public class DEROctetString {

    protected byte[] string;

    public DEROctetString(byte[] string) {
        this.string = string;
    }

    public byte[] getOctets() {
        return string;
    }

    public void encode(Asn1OutputStream out) throws IOException {
        out.write(new org.bouncycastle.asn1.DEROctetString(string).getEncoded(ASN1Encoding.DER));
    }
}
