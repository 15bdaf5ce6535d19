/*
 * Reads DSA key values from DER bytes into the inherited p, q, g, y and x fields, then calls
 * buildKeys. After the outer sequence and version, the domain parameters are read either directly
 * or from inside a constructed algorithm-identifier element. The private value is read next,
 * possibly wrapped in an octet string and possibly preceded by the public value.
 */
package ZaldaRia;

import java.math.BigInteger;

class DsaKeyDecoder extends DsaKeyBase {

    DsaKeyDecoder(byte[] privateKeyBytes, String password) {
        try {

            AsnStream der = new AsnStream(privateKeyBytes);
            AsnStream contexts = der;
            try {
                der.readSequence();
                der.readVersion();
            } catch (Exception ex) { // Probably an invalid password.
                throw new AppException(280, "Error decoding key: password was incorrect.");
            }

            byte[] bytes = der.readValue();

            int type = der.lastTag();
            // A constructed element holds the algorithm identifier followed by the DSA parameters.
            if ((type & 16) == 16) {
                AsnStream contexts2 = new AsnStream(bytes);
                contexts2.skip();
                contexts = new AsnStream(contexts2.readValue());
                bytes = contexts.readValue();
            }
            // Bit 2 is set for the INTEGER tag (2), so the value read must be an integer before it
            // is taken as p.
            if ((contexts.lastTag() & 2) != 2) {
                throw new AppException(280, "Unknown ASN.1 format for DSA key.");
            }

            p = new BigInteger(1, bytes);
            q = new BigInteger(1, contexts.readValue());
            g = new BigInteger(1, contexts.readValue());

            bytes = der.readValue();
            int type1 = der.lastTag();
            // The private value may be wrapped in an octet string.
            if ((type1 & 4) == 4) {
                der = new AsnStream(bytes);
                bytes = der.readValue();
            }
            if ((der.lastTag() & 2) != 2) {
                throw new AppException(280, "Unknown ASN.1 format for DSA key.");
            }

            // When another element follows, the integer just read is the public value y and the
            // next integer is x. Otherwise the single integer is x.
            if (der.hasMore()) {
                y = new BigInteger(1, bytes);
                bytes = der.readValue();
                if ((der.lastTag() & 2) != 2) {
                    throw new AppException(280, "Unknown ASN.1 format for DSA key.");
                }
            }

            x = new BigInteger(1, bytes);

        } catch (Exception ex) {
            // Every failure inside the try, including the format errors thrown above, surfaces as
            // this one error 280.
            throw new AppException(280, "Error decoding key: password was incorrect.");
        }
        buildKeys(null);
    }
}
