/*
 * Builds a JCA provider whose constructor loads digest, cipher, asymmetric and keystore mapping
 * classes by name, creates each one and hands it this provider so it can register its entries.
 * Registration goes through addAlgorithm and addAttributes, which write into the provider's own
 * property table and refuse any key already present, so a key defined twice aborts construction.
 * Key-info converters keyed by OID sit in one static map shared by every instance, with access
 * synchronized on that map. Parameter changes are passed on to a fresh BouncyCastleProvider rather
 * than kept here.
 */
package cn.com.torbenia.security.jce;

import cn.com.torbenia.bc.asn1.ASN1ObjectIdentifier;
import cn.com.torbenia.security.jce.asymmetric.DH;
import cn.com.torbenia.security.jce.asymmetric.DSA;
import cn.com.torbenia.security.jce.asymmetric.EC;
import cn.com.torbenia.security.jce.asymmetric.RSA;
import cn.com.torbenia.security.jce.asymmetric.SM2;
import cn.com.torbenia.security.jce.asymmetric.X509;
import cn.com.torbenia.security.jce.config.ConfigurableProvider;
import cn.com.torbenia.security.jce.digest.MD2;
import cn.com.torbenia.security.jce.digest.MD4;
import cn.com.torbenia.security.jce.digest.MD5;
import cn.com.torbenia.security.jce.digest.SHA1;
import cn.com.torbenia.security.jce.digest.SHA224;
import cn.com.torbenia.security.jce.digest.SHA256;
import cn.com.torbenia.security.jce.digest.SHA3;
import cn.com.torbenia.security.jce.digest.SHA384;
import cn.com.torbenia.security.jce.digest.SHA512;
import cn.com.torbenia.security.jce.digest.SM3;
import cn.com.torbenia.security.jce.keystore.KeyStore;
import cn.com.torbenia.security.jce.provider.BouncyCastleProvider;
import cn.com.torbenia.security.jce.symmetric.AES;
import cn.com.torbenia.security.jce.symmetric.ChaCha;
import cn.com.torbenia.security.jce.symmetric.DESede;
import cn.com.torbenia.security.jce.symmetric.OpenSSLPBKDF;
import cn.com.torbenia.security.jce.symmetric.PBEPBKDF1;
import cn.com.torbenia.security.jce.symmetric.PBEPBKDF2;
import cn.com.torbenia.security.jce.symmetric.PBEPKCS12;
import cn.com.torbenia.security.jce.symmetric.Poly1305;
import cn.com.torbenia.security.jce.symmetric.RC2;
import cn.com.torbenia.security.jce.symmetric.RC5;
import cn.com.torbenia.security.jce.symmetric.RC6;
import cn.com.torbenia.security.jce.symmetric.Rijndael;
import cn.com.torbenia.security.jce.symmetric.SM4;
import cn.com.torbenia.security.jce.symmetric.TLSKDF;
import cn.com.torbenia.security.jce.symmetric.Threefish;
import cn.com.torbenia.security.jce.symmetric.util.ClassUtil;
import cn.com.torbenia.security.jce.util.AlgorithmProvider;
import cn.com.torbenia.security.jce.util.AsymmetricKeyInfoConverter;

import java.security.AccessController;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

public class TaGmJceProvider extends Provider implements ConfigurableProvider {
    private static String providerInfo = "Tass Gm Security Provider v1.0";
    public static final String PROVIDER_NAME = "Ta_GmJce";
    private static double version = 1.0;
    /**
     * Static, so a converter added through any instance is returned by every instance.
     */
    private static final Map<ASN1ObjectIdentifier, AsymmetricKeyInfoConverter> keyInfoConverters = new HashMap<>();

    public static boolean useRapidSM4 = false;

    public TaGmJceProvider() {
        super(PROVIDER_NAME, version, providerInfo);
        // Running setup under doPrivileged makes permission checks during class loading and
        // property writes stop at this class's protection domain instead of also checking callers
        // further up the stack.
        AccessController.doPrivileged(new SetupAction(this));
    }
    /**
     * Group order affects which mapping class is blamed for a clash: because addAlgorithm rejects
     * repeated keys, a key defined by two mapping classes fails while loading the later one, and
     * that class's name appears in the InternalError.
     */
    final void setup() {
        addDigests();
        addCiphers();
        addAsymmetric();
        loadMappings(KeyStore.Mappings.class.getName());
    }

    private void addCiphers() {
        loadMappings(AES.Mappings.class.getName());
        loadMappings(ChaCha.Mappings.class.getName());
        loadMappings(cn.com.torbenia.security.jce.symmetric.DES.Mappings.class.getName());
        loadMappings(DESede.Mappings.class.getName());
        loadMappings(cn.com.torbenia.security.jce.symmetric.Noekeon.Mappings.class.getName());
        loadMappings(OpenSSLPBKDF.Mappings.class.getName());
        loadMappings(PBEPBKDF1.Mappings.class.getName());
        loadMappings(PBEPBKDF2.Mappings.class.getName());
        loadMappings(PBEPKCS12.Mappings.class.getName());
        loadMappings(Poly1305.Mappings.class.getName());
        loadMappings(RC2.Mappings.class.getName());
        loadMappings(RC5.Mappings.class.getName());
        loadMappings(RC6.Mappings.class.getName());
        loadMappings(Rijndael.Mappings.class.getName());
        loadMappings(SM4.Mappings.class.getName());
        loadMappings(Threefish.Mappings.class.getName());
        loadMappings(TLSKDF.Mappings.class.getName());
    }

    private void addAsymmetric() {
        loadMappings(DH.Mappings.class.getName());
        loadMappings(DSA.Mappings.class.getName());
        loadMappings(EC.Mappings.class.getName());
        loadMappings(RSA.Mappings.class.getName());
        loadMappings(SM2.Mappings.class.getName());
        loadMappings(X509.Mappings.class.getName());
    }

    private void addDigests() {
        loadMappings(MD2.Mappings.class.getName());
        loadMappings(MD4.Mappings.class.getName());
        loadMappings(MD5.Mappings.class.getName());
        loadMappings(SHA1.Mappings.class.getName());
        loadMappings(SHA3.Mappings.class.getName());
        loadMappings(SHA224.Mappings.class.getName());
        loadMappings(SHA256.Mappings.class.getName());
        loadMappings(SHA384.Mappings.class.getName());
        loadMappings(SHA512.Mappings.class.getName());
        loadMappings(SM3.Mappings.class.getName());
    }
    private void loadMappings(String algorithmMapping) {
        // When ClassUtil returns null the whole group is skipped without any error.
        Class cls = ClassUtil.loadClass(TaGmJceProvider.class, algorithmMapping);
        if (cls != null) {
            try {
                // newInstance needs an accessible no-argument constructor; configure receives this
                // provider and registers entries through its ConfigurableProvider methods.
                AlgorithmProvider mapper = (AlgorithmProvider)cls.newInstance();
                mapper.configure(this);
            } catch (Exception e) {
                // Any failure, including the IllegalStateException for a duplicate key, becomes an
                // InternalError, which propagates out of the constructor.
                throw new InternalError("cannot create instance of " + algorithmMapping + ": " + e);
            }
        }
    }

    @Override
    public boolean hasAlgorithm(String type, String name) {
        // For type Cipher and name SM4 this is true if either "Cipher.SM4" or
        // "Alg.Alias.Cipher.SM4" is a key, so an alias counts as present; the key string must
        // match exactly.
        return this.containsKey(type + "." + name) || this.containsKey("Alg.Alias." + type + "." + name);
    }
    @Override
    public void addAlgorithm(String key, String value) {
        // An existing key is never overwritten; the clash is reported instead.
        if (this.containsKey(key)) {
            throw new IllegalStateException("duplicate provider key (" + key + ") found");
        } else {
            put(key, value);
        }
    }

    @Override
    public void addAlgorithm(String type, ASN1ObjectIdentifier oid, String className) {
        // Each OID yields two keys, e.g. type Signature with OID 1.2.3 gives "Signature.1.2.3" and
        // "Signature.OID.1.2.3", both mapped to the class name; registering the same OID twice for
        // a type fails on the first key.
        this.addAlgorithm(type + "." + oid, className);
        this.addAlgorithm(type + ".OID." + oid, className);
    }
    @Override
    public void addKeyInfoConverter(ASN1ObjectIdentifier oid, AsymmetricKeyInfoConverter keyInfoConverter) {
        // Unlike addAlgorithm, a second converter for the same OID replaces the first.
        synchronized(keyInfoConverters) {
            keyInfoConverters.put(oid, keyInfoConverter);
        }
    }
    @Override
    public AsymmetricKeyInfoConverter getKeyInfoConverter(ASN1ObjectIdentifier oid) {
        synchronized(keyInfoConverters) {
            // Returns null when no converter was registered for the OID.
            return keyInfoConverters.get(oid);
        }
    }
    @Override
    public void setParameter(String parameterName, Object parameter) {
        // The library's SPIs read its shared configuration, whose class is package-private, so
        // the library's provider sets it.
        new BouncyCastleProvider().setParameter(parameterName, parameter);
    }
    @Override
    public void addAttributes(String key, Map<String, String> attributeMap) {
        for (String attributeName : attributeMap.keySet()) {
            // For key "Cipher.SM4" and attribute "SupportedModes" this gives "Cipher.SM4
            // SupportedModes", the key-space-name form JCA uses for service attributes.
            String attributeKey = key + " " + attributeName;
            // Each attribute is checked just before it is written, so a duplicate partway through
            // the map leaves the earlier attributes of that map already stored.
            if (this.containsKey(attributeKey)) {
                throw new IllegalStateException("duplicate provider attribute key (" + attributeKey + ") found");
            }
            put(attributeKey, attributeMap.get(attributeName));
        }
    }
}
