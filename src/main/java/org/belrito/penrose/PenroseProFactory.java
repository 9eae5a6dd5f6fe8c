package org.belrito.penrose;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PenroseProFactory extends PenroseFactory {

    /**
     * True only when the license resource beside this class carries a signature (license.sig) that
     * verifies against the maker's public key (public.key). Any failure to read or verify gives false.
     */
    public boolean checkLicense() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(read("public.key")));

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(read("license"));
            return signature.verify(read("license.sig"));

        } catch (Exception e) {
            log.debug("License check failed: "+e);
            return false;
        }
    }

    private byte[] read(String name) throws Exception {
        InputStream in = PenroseProFactory.class.getResourceAsStream(name);
        if (in == null) throw new Exception("Missing "+name);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
