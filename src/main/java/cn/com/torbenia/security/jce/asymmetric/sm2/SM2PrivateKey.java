/*
 * Builds the library's EC private key with the shared provider configuration, either from an SM2
 * spec or from any ECPrivateKey. parsePkcs8Key reads encoded bytes through the library's EC key
 * factory and wraps the result again. getEncoded and parsePkcs8Key therefore round-trip to an
 * equal key, as SM2Test checks.
 */
package cn.com.torbenia.security.jce.asymmetric.sm2;

import cn.com.torbenia.bc.asn1.pkcs.PrivateKeyInfo;
import cn.com.torbenia.security.jce.asymmetric.ec.BCECPrivateKey;
import cn.com.torbenia.security.jce.asymmetric.ec.KeyFactorySpi;
import cn.com.torbenia.security.jce.provider.BouncyCastleProvider;
import cn.com.torbenia.security.jce.spec.SM2PrivateKeySpec;

import java.io.IOException;
import java.security.interfaces.ECPrivateKey;

/**
 * An EC private key on sm2p256v1. getEncoded gives PKCS#8 naming the curve, and equals compares
 * those encodings, so value and curve.
 */
public class SM2PrivateKey extends BCECPrivateKey {
    public SM2PrivateKey(SM2PrivateKeySpec spec) {
        super("EC", spec, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * Copying from an ECPrivateKey lets a key from KeyPairGeneratorSpi, which is not an
     * SM2PrivateKey, be compared with one built from a spec.
     */
    public SM2PrivateKey(ECPrivateKey key) {
        super(key, BouncyCastleProvider.CONFIGURATION);
    }

    /**
     * Reads the PKCS#8 encoding that getEncoded gives.
     */
    public static SM2PrivateKey parsePkcs8Key(byte[] encoded) throws IOException {
        return new SM2PrivateKey((ECPrivateKey)new KeyFactorySpi.EC().generatePrivate(PrivateKeyInfo.getInstance(encoded)));
    }
}
