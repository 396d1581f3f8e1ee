/*
 * Checks the provider named by TaGmJceProvider.PROVIDER_NAME with fixed expected outputs and round
 * trips: digest, block cipher, password key derivation, EC signing and agreement, and SM2
 * certificate reading. It also checks the ConfigurableProvider rules on names, attributes, key
 * info converters and parameters. resource is shared with the other test classes.
 */
package cn.com.torbenia.security.jce;

import cn.com.torbenia.bc.asn1.ASN1ObjectIdentifier;
import cn.com.torbenia.bc.asn1.gm.GMObjectIdentifiers;
import cn.com.torbenia.bc.util.encoders.Hex;
import cn.com.torbenia.security.jce.asymmetric.ec.KeyFactorySpi;
import cn.com.torbenia.security.jce.asymmetric.x509.X509CertificateFactorySpi;
import cn.com.torbenia.security.jce.config.ConfigurableProvider;
import cn.com.torbenia.security.jce.provider.BouncyCastleProvider;
import cn.com.torbenia.security.jce.spec.ECParameterSpec;
import cn.com.torbenia.security.jce.util.AsymmetricKeyInfoConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ProviderTest {
    static final String NAME = TaGmJceProvider.PROVIDER_NAME;

    @BeforeClass
    public static void install() {
        Security.addProvider(new TaGmJceProvider());
    }

    /**
     * getResourceAsStream gives null for a missing name instead of throwing, so a missing file
     * only surfaces where the stream is used. KeyStore.load even accepts a null stream as a
     * request for an empty store.
     */
    static InputStream resource(String name) {
        return ProviderTest.class.getResourceAsStream("/" + name);
    }

    @Test
    public void servesEachFamilyItLoads() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(MessageDigest.getInstance("SM3", NAME).digest(abc)));

        byte[] sm4Vector = Hex.decode("0123456789abcdeffedcba9876543210");
        // The same 16 bytes serve as key and plaintext; NoPadding needs input that is a whole
        // number of 16-byte blocks, here exactly one.
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", NAME);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sm4Vector, "SM4"));
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(sm4.doFinal(sm4Vector)));

        // The arguments are password, salt, 2 iterations and a 160-bit key length, so the result
        // is 20 bytes, or 40 hex digits.
        PBEKeySpec password = new PBEKeySpec("password".toCharArray(), "salt".getBytes("US-ASCII"), 2, 160);
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", Hex.toHexString(
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", NAME).generateSecret(password).getEncoded()));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", NAME);
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair alice = generator.generateKeyPair();
        KeyPair bob = generator.generateKeyPair();
        Signature ecdsa = Signature.getInstance("SHA256WITHECDSA", NAME);
        ecdsa.initSign(alice.getPrivate());
        ecdsa.update(abc);
        byte[] signature = ecdsa.sign();
        ecdsa.initVerify(alice.getPublic());
        ecdsa.update(abc);
        assertTrue(ecdsa.verify(signature));
        // ECDH must give the same secret from either side: alice's private key with bob's public
        // key equals bob's private key with alice's public key. Both pairs share secp256r1 because
        // they come from one generator.
        assertArrayEquals(agree(alice.getPrivate(), bob.getPublic()), agree(bob.getPrivate(), alice.getPublic()));
    }

    static byte[] agree(Key privateKey, Key publicKey) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH", NAME);
        agreement.init(privateKey);
        agreement.doPhase(publicKey, true);
        return agreement.generateSecret();
    }

    @Test
    public void readsSm2CertificatesAndBundles() throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", NAME);
        Certificate root = factory.generateCertificate(resource("sm2root.cer"));
        X509CertificateFactorySpi spi = new X509CertificateFactorySpi();
        Certificate leaf = spi.engineGenerateCertificate(resource("sm2.cer"));
        // verify returns normally on success. The root's key must check the leaf and the leaf's
        // own key must not, which shows the leaf is not self-signed.
        leaf.verify(root.getPublicKey());
        try {
            leaf.verify(leaf.getPublicKey());
            fail("a leaf signed by the root verified with its own key");
        } catch (SignatureException expected) {
        }
        // The PKCS#7 bundle must yield exactly two certificates, so a reader that stopped after
        // the first would fail.
        assertEquals(2, spi.engineGenerateCertificates(resource("sm2Root.p7b")).size());
        try {
            // 30 03 is a DER SEQUENCE with a three-byte body that is not a certificate. Parsing
            // must fail with CertificateException, not some other exception type.
            factory.generateCertificate(new ByteArrayInputStream(new byte[] {0x30, 3, 1, 2, 3}));
            fail("garbage read as a certificate");
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void configurableProviderRules() throws Exception {
        TaGmJceProvider provider = new TaGmJceProvider();
        assertTrue(provider.hasAlgorithm("Signature", GMObjectIdentifiers.sm2sign_with_sm3.getId()));
        assertFalse(provider.hasAlgorithm("Signature", "NOSUCHALGORITHM"));
        try {
            // Cipher.SM4 is already registered, and addAlgorithm throws instead of overwriting an
            // existing key.
            provider.addAlgorithm("Cipher.SM4", "x.Y");
            fail("duplicate key replaced");
        } catch (IllegalStateException expected) {
        }

        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.3.4.5");
        // The OID form stores the class under both the dotted id and the OID.-prefixed id, as the
        // next two asserts check.
        provider.addAlgorithm("Signature", oid, "x.Y");
        assertEquals("x.Y", provider.getProperty("Signature.1.2.3.4.5"));
        assertEquals("x.Y", provider.getProperty("Signature.OID.1.2.3.4.5"));
        Map<String, String> attributes = Collections.singletonMap("ImplementedIn", "Software");
        provider.addAttributes("Signature.1.2.3.4.5", attributes);
        // Attributes are kept as provider properties whose key is the service key, a space and the
        // attribute name.
        assertEquals("Software", provider.getProperty("Signature.1.2.3.4.5 ImplementedIn"));
        try {
            provider.addAttributes("Signature.1.2.3.4.5", attributes);
            fail("duplicate attribute replaced");
        } catch (IllegalStateException expected) {
        }

        AsymmetricKeyInfoConverter converter = new KeyFactorySpi.EC();
        // The converter is registered on one instance but must be found through a new one, so the
        // test expects the converter table to be shared across instances.
        provider.addKeyInfoConverter(oid, converter);
        assertSame(converter, new TaGmJceProvider().getKeyInfoConverter(oid));

        ECParameterSpec implicitlyCa = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        // Setting EC_IMPLICITLY_CA changes the static BouncyCastleProvider.CONFIGURATION, the
        // object the SM2 key classes are built with. It stays changed for every later test in the
        // same JVM.
        provider.setParameter(ConfigurableProvider.EC_IMPLICITLY_CA, implicitlyCa);
        assertSame(implicitlyCa, BouncyCastleProvider.CONFIGURATION.getEcImplicitlyCa());
    }
}
