/*
 * Extends the library's EC key factory with two SM2 cases and hands every other spec or key to it.
 * An SM2PrivateKeySpec becomes an SM2PrivateKey. A request for an SM2PublicKeySpec is answered by
 * asking the parent for an ECPublicKeySpec and re-encoding its point.
 */
package cn.com.torbenia.security.jce.asymmetric.sm2;

import cn.com.torbenia.security.jce.asymmetric.ec.KeyFactorySpi.EC;
import cn.com.torbenia.security.jce.spec.ECPublicKeySpec;
import cn.com.torbenia.security.jce.spec.SM2PrivateKeySpec;
import cn.com.torbenia.security.jce.spec.SM2PublicKeySpec;

import java.security.Key;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * The library's EC key factory, which also reads SM2 key specs and gives private keys as SM2PrivateKey.
 */
public class KeyFactorySpi extends EC {
    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        if (keySpec instanceof SM2PrivateKeySpec) {
            return new SM2PrivateKey((SM2PrivateKeySpec)keySpec);
        }
        return super.engineGeneratePrivate(keySpec);
    }

    @Override
    protected KeySpec engineGetKeySpec(Key key, Class spec) throws InvalidKeySpecException {
        if (spec == SM2PublicKeySpec.class) {
            ECPublicKeySpec ecSpec = (ECPublicKeySpec)super.engineGetKeySpec(key, ECPublicKeySpec.class);
            // getEncoded(false) gives the uncompressed form 04 || x || y, which is what
            // SM2PublicKeySpec's constructor decodes; SM2Test turns the result back into an equal
            // public key.
            return new SM2PublicKeySpec(ecSpec.getQ().getEncoded(false));
        }
        return super.engineGetKeySpec(key, spec);
    }
}
