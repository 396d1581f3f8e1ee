/*
 * Registers the SM2 service names with a configurable provider. Key generation and key specs point
 * to classes in the sm2 package, while signing and encryption point to classes in the ec package.
 * Each class is given as a name string, and a $ in the name marks a nested class.
 */
package cn.com.torbenia.security.jce.asymmetric;

import cn.com.torbenia.bc.asn1.gm.GMObjectIdentifiers;
import cn.com.torbenia.security.jce.config.ConfigurableProvider;
import cn.com.torbenia.security.jce.util.AsymmetricAlgorithmProvider;

/**
 * SM2 key generation and key specs are this provider's own; signing and encryption are the library's.
 */
public class SM2 {
    private static final String PREFIX = "cn.com.torbenia.security.jce.asymmetric.sm2.";
    private static final String EC_PREFIX = "cn.com.torbenia.security.jce.asymmetric.ec.";

    public static class Mappings extends AsymmetricAlgorithmProvider {
        public Mappings() {
        }

        @Override
        public void configure(ConfigurableProvider provider) {
            provider.addAlgorithm("KeyPairGenerator.SM2", PREFIX + "KeyPairGeneratorSpi");
            provider.addAlgorithm("KeyFactory.SM2", PREFIX + "KeyFactorySpi");
            provider.addAlgorithm("Signature.SM3WITHSM2", EC_PREFIX + "GMSignatureSpi$sm3WithSM2");
            // The alias key is built from the OID's dotted string form, so a request by the
            // sm2sign_with_sm3 identifier reaches SM3WITHSM2; ProviderTest checks this through
            // hasAlgorithm.
            provider.addAlgorithm("Alg.Alias.Signature." + GMObjectIdentifiers.sm2sign_with_sm3, "SM3WITHSM2");
            provider.addAlgorithm("Cipher.SM2", EC_PREFIX + "GMCipherSpi$SM2");
            // The library's SM2 cipher refuses mode ECB, so the full transformation is looked up first.
            provider.addAlgorithm("Cipher.SM2/ECB/NoPadding", EC_PREFIX + "GMCipherSpi$SM2");
        }
    }
}
