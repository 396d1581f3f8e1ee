/*
 * Calls initialize in the constructor, so KeyPairGenerator.getInstance("SM2") yields a generator
 * that makes sm2p256v1 pairs with no initialize call by the caller.
 */
package cn.com.torbenia.security.jce.asymmetric.sm2;

import cn.com.torbenia.security.jce.asymmetric.ec.KeyPairGeneratorSpi.EC;
import cn.com.torbenia.security.jce.provider.BouncyCastleProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

/**
 * The library's EC key pair generator, set to the curve sm2p256v1 so that it works uninitialised.
 */
public class KeyPairGeneratorSpi extends EC {
    public KeyPairGeneratorSpi() {
        super("EC", BouncyCastleProvider.CONFIGURATION);
        try {
            this.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
        } catch (InvalidAlgorithmParameterException e) {
            // Reached only if the library's curve table has no sm2p256v1; construction then fails
            // instead of leaving a generator with no curve.
            throw new IllegalStateException("sm2p256v1 unknown: " + e);
        }
    }
}
