/*
 * Exercises the SM2 services end to end on one generated key pair. The signature accepts the right
 * message and rejects a changed message or a changed signature. Encryption round-trips and rejects
 * a changed ciphertext. Key specs, SM2PrivateKey and its PKCS#8 encoding all convert back to equal
 * keys.
 */
package cn.com.torbenia.security.jce;

import cn.com.torbenia.bc.asn1.gm.GMObjectIdentifiers;
import cn.com.torbenia.bc.asn1.pkcs.PrivateKeyInfo;
import cn.com.torbenia.bc.util.BigIntegers;
import cn.com.torbenia.security.jce.asymmetric.sm2.SM2PrivateKey;
import cn.com.torbenia.security.jce.spec.SM2PrivateKeySpec;
import cn.com.torbenia.security.jce.spec.SM2PublicKeySpec;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class SM2Test {
    static final String NAME = TaGmJceProvider.PROVIDER_NAME;
    static final byte[] MESSAGE = "123".getBytes();

    @BeforeClass
    public static void install() {
        Security.addProvider(new TaGmJceProvider());
    }

    static boolean verify(PublicKey key, byte[] message, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SM3WITHSM2", NAME);
        verifier.initVerify(key);
        verifier.update(message);
        return verifier.verify(signature);
    }

    @Test
    public void signsEncryptsAndConvertsKeys() throws Exception {
        // No initialize call is needed, because KeyPairGeneratorSpi already chose sm2p256v1 in its
        // constructor.
        KeyPair pair = KeyPairGenerator.getInstance("SM2", NAME).generateKeyPair();
        Signature signer = Signature.getInstance("SM3WITHSM2", NAME);
        signer.initSign(pair.getPrivate());
        signer.update(MESSAGE);
        byte[] signature = signer.sign();
        assertTrue(verify(pair.getPublic(), MESSAGE, signature));
        assertFalse(verify(pair.getPublic(), "124".getBytes(), signature));
        // Flipping the lowest bit of the last byte changes the signature by one bit; the test
        // expects verify to return false rather than throw.
        signature[signature.length - 1] ^= 1;
        assertFalse(verify(pair.getPublic(), MESSAGE, signature));

        Cipher cipher = Cipher.getInstance("SM2/ECB/NoPadding", NAME);
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] encrypted = cipher.doFinal(MESSAGE);
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(MESSAGE, cipher.doFinal(encrypted));
        encrypted[encrypted.length - 1] ^= 1;
        try {
            // The cipher already holds the private key from the decryption above; a one-bit change
            // to the last ciphertext byte must fail with BadPaddingException.
            cipher.doFinal(encrypted);
            fail("tampered ciphertext decrypted");
        } catch (BadPaddingException expected) {
        }

        KeyFactory factory = KeyFactory.getInstance("SM2", NAME);
        SM2PublicKeySpec publicSpec = factory.getKeySpec(pair.getPublic(), SM2PublicKeySpec.class);
        assertEquals(pair.getPublic(), factory.generatePublic(publicSpec));
        BigInteger d = ((ECPrivateKey)pair.getPrivate()).getS();
        // asUnsignedByteArray(32, d) left-pads d to exactly 32 bytes, so a d whose top byte is
        // zero still gives 32 bytes. SM2PrivateKeySpec reads those bytes back as the same unsigned
        // value.
        PrivateKey fromSpec = factory.generatePrivate(new SM2PrivateKeySpec(BigIntegers.asUnsignedByteArray(32, d)));
        assertTrue(fromSpec instanceof SM2PrivateKey);
        // Wrapping the generated key gives an SM2PrivateKey as well, so equality compares two
        // encodings of the same value and curve.
        assertEquals(new SM2PrivateKey((ECPrivateKey)pair.getPrivate()), fromSpec);

        byte[] encoded = fromSpec.getEncoded();
        // The PKCS#8 algorithm parameters must be the curve OID itself, not explicit curve
        // parameters.
        assertEquals(GMObjectIdentifiers.sm2p256v1,
                PrivateKeyInfo.getInstance(encoded).getPrivateKeyAlgorithm().getParameters());
        assertEquals(fromSpec, SM2PrivateKey.parsePkcs8Key(encoded));
        try {
            // A DSA spec passes through to the library's EC factory via super and must be refused
            // with InvalidKeySpecException.
            factory.generatePrivate(new DSAPrivateKeySpec(d, d, d, d));
            fail("a DSA key spec read as SM2");
        } catch (InvalidKeySpecException expected) {
        }
    }
}
