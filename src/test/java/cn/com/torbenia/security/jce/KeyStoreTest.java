/*
 * Round-trips an SM2 key entry and a certificate entry through each provider key store type. The
 * key comes from a PKCS#12 resource, and both entries go into an empty store whose bytes are then
 * reloaded. The test checks the aliases, the entry kinds, that the key is equal, and that a wrong
 * password is refused.
 */
package cn.com.torbenia.security.jce;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class KeyStoreTest {
    static final char[] PASSWORD = "123456".toCharArray();
    static final KeyStore.PasswordProtection PROTECTION = new KeyStore.PasswordProtection(PASSWORD);

    @BeforeClass
    public static void install() {
        // addProvider returns -1 and changes nothing when a provider of the same name is already
        // installed, so several test classes can each call it.
        Security.addProvider(new TaGmJceProvider());
    }

    @Test
    public void storesAndLoadsEachType() throws Exception {
        KeyStore openssl = KeyStore.getInstance("TPKCS12");
        openssl.load(ProviderTest.resource("sm2pfx.p12"), PASSWORD);
        KeyStore.PrivateKeyEntry sm2 = (KeyStore.PrivateKeyEntry)openssl.getEntry("sm2", PROTECTION);

        for (String type : new String[] {"TJKS", "TPKCS12"}) {
            KeyStore store = KeyStore.getInstance(type);
            // load(null, null) creates an empty store; without it the store is uninitialised and
            // setKeyEntry throws KeyStoreException.
            store.load(null, null);
            store.setKeyEntry("key", sm2.getPrivateKey(), PASSWORD, sm2.getCertificateChain());
            store.setCertificateEntry("cert", sm2.getCertificate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, PASSWORD);

            KeyStore loaded = KeyStore.getInstance(type);
            loaded.load(new ByteArrayInputStream(out.toByteArray()), PASSWORD);
            assertEquals(type, new HashSet<>(Arrays.asList("key", "cert")), new HashSet<>(Collections.list(loaded.aliases())));
            assertTrue(type, loaded.isCertificateEntry("cert"));
            assertFalse(type, loaded.isCertificateEntry("key"));
            assertEquals(type, sm2.getPrivateKey(), ((KeyStore.PrivateKeyEntry)loaded.getEntry("key", PROTECTION)).getPrivateKey());
            try {
                // Loading the same bytes under a different password must fail with IOException,
                // the exception KeyStore.load declares for such failures.
                loaded.load(new ByteArrayInputStream(out.toByteArray()), "654321".toCharArray());
                fail(type + " loaded with a wrong password");
            } catch (IOException expected) {
            }
        }
    }
}
