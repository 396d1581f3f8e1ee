/*
 * Maps the two key store type names onto the library's key store classes by class-name string;
 * each $ separates the outer class from the nested class that is loaded.
 */
package cn.com.torbenia.security.jce.keystore;

import cn.com.torbenia.security.jce.config.ConfigurableProvider;
import cn.com.torbenia.security.jce.util.AsymmetricAlgorithmProvider;

/**
 * The provider's key store types, on the library's formats: TJKS is its BKS, TPKCS12 its PKCS#12.
 */
public class KeyStore {
    private static final String PREFIX = "cn.com.torbenia.security.jce.keystore.";

    public static class Mappings extends AsymmetricAlgorithmProvider {
        public Mappings() {
        }

        @Override
        public void configure(ConfigurableProvider provider) {
            provider.addAlgorithm("KeyStore.TJKS", PREFIX + "bc.BcKeyStoreSpi$Std");
            provider.addAlgorithm("KeyStore.TPKCS12", PREFIX + "pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
        }
    }
}
