/*
 * Manual driver programs that exercise the provider against files on a local drive. main1111
 * builds an SM2 private key from a fixed byte string, parses and verifies certificates and a .p7b
 * bundle, generates EC and SM2 key pairs, round-trips SM3withSM2 signing and SM2 encryption, runs
 * SM4-CBC, and copies the first PKCS#12 entry into a TJKS store that it writes and reads back.
 * main copies the private key entries of a PKCS#12 file into a new TPKCS12 store under fixed
 * aliases, writes it over the file it read, and asks a key manager from a provider named TassJSSE
 * to choose server aliases. Any exception is only printed.
 */
package cn.com.torbenia.security.jce;

import cn.com.torbenia.bc.asn1.gm.GMNamedCurves;
import cn.com.torbenia.bc.asn1.x9.X9ECParameters;
import cn.com.torbenia.bc.crypto.params.ECDomainParameters;
import cn.com.torbenia.bc.util.encoders.Hex;
import cn.com.torbenia.security.jce.asymmetric.sm2.SM2PrivateKey;
import cn.com.torbenia.security.jce.asymmetric.x509.X509CertificateFactorySpi;
import cn.com.torbenia.security.jce.spec.ECParameterSpec;
import cn.com.torbenia.security.jce.spec.SM2PrivateKeySpec;
import cn.com.torbenia.security.jce.spec.SM2PublicKeySpec;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.ECPrivateKey;
import java.util.Collection;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

public class test {
    public static void main1111(String[] args) {
        try {
            // addProvider appends to the end of the list, so lookups without a provider name, such
            // as KeyFactory.getInstance("SM2"), reach this provider only if no earlier one offers
            // the algorithm.
            Security.addProvider(new TaGmJceProvider());
            // The 32 ASCII bytes of the string are passed as the key material.
            SM2PrivateKeySpec privateKeySpec = new SM2PrivateKeySpec("12345678123456781234567812345678".getBytes());
            SM2PrivateKey privateKey = new SM2PrivateKey(privateKeySpec);
            KeyFactory keyFactory = KeyFactory.getInstance("SM2");
            Signature sig = Signature.getInstance("SHA256WITHECDSA");
            // The factory SPI is called directly, so no provider lookup happens for certificate
            // parsing.
            X509CertificateFactorySpi spi = new X509CertificateFactorySpi();
            Certificate cer;
            Certificate cer2;
            try (FileInputStream cerIn = new FileInputStream("D:\\cert\\sm2.cer");
                 FileInputStream cer2In = new FileInputStream("D:\\cert\\sm2root.cer")) {
                cer = spi.engineGenerateCertificate(cerIn);
                cer2 = spi.engineGenerateCertificate(cer2In);
            }
            // Throws, ending the run in the catch block, if the root certificate's public key does
            // not verify cer's signature.
            cer.verify(cer2.getPublicKey());
            cer.getPublicKey();
            Collection certificates;
            try (FileInputStream p7bIn = new FileInputStream("D:\\cert\\sm2Root.p7b")) {
                certificates = spi.engineGenerateCertificates(p7bIn);
            }
            // Kept for the PKCS#8 parse and the hex dump further down.
            byte[] key = privateKey.getEncoded();
            X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters parameters = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
            // Curve, base point and order of the named curve sm2p256v1, used to initialize the EC
            // generator.
            ECParameterSpec spec = new ECParameterSpec(x9.getCurve(), x9.getG(), x9.getN());
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("EC", TaGmJceProvider.PROVIDER_NAME);
            keyGen.initialize(spec, new SecureRandom());
            KeyPair EcKeyPair = keyGen.generateKeyPair();
            keyGen = KeyPairGenerator.getInstance("SM2", TaGmJceProvider.PROVIDER_NAME);
            // The SM2 generator is never initialized, so it relies on the default set up by the
            // provider's generator SPI.
            KeyPair keyPair = keyGen.generateKeyPair();
            PrivateKey aKey = keyFactory.generatePrivate(privateKeySpec);
            // Round trip: public key to SM2PublicKeySpec and back to a public key through the same
            // factory.
            SM2PublicKeySpec sm2spec = keyFactory.getKeySpec(keyPair.getPublic(), SM2PublicKeySpec.class);
            PublicKey publicKey = keyFactory.generatePublic(sm2spec);
            Signature signature = Signature.getInstance("SM3WITHSM2");
            signature.initSign(keyPair.getPrivate());
            signature.update("123".getBytes());
            byte[] signatureValue = signature.sign();
            // initVerify resets the signature object, so the same data must be fed again before
            // verify.
            signature.initVerify(keyPair.getPublic());
            signature.update("123".getBytes());
            boolean tst = signature.verify(signatureValue);
            System.out.println("sign:" + new String(Hex.encode(signatureValue)));
            System.out.println("verify ret:" + tst);
            SM2PrivateKey privateKey1 = new SM2PrivateKey((ECPrivateKey)keyPair.getPrivate());
            // Parses the encoding taken from the fixed-byte key; "true" is printed only if the
            // parsed key equals the original.
            SM2PrivateKey sm2Privatekey2 = SM2PrivateKey.parsePkcs8Key(key);
            if (privateKey.equals(sm2Privatekey2)) {
                System.out.println("true");
            }

            // getBytes and new String both use the platform default charset, so the decrypted text
            // prints as the source only if that charset can encode these characters.
            String src = "中国1232123中国213123中国1232123中国213123中国1232123中国213123中国1232123中国213123中国1232123中国213123";
            Cipher cipher = Cipher.getInstance("SM2/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            cipher.update(src.getBytes());
            byte[] outBuff = cipher.doFinal();
            System.out.println(new String(Hex.encode(outBuff)));
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] newSrc = cipher.doFinal(outBuff);
            System.out.println(new String(newSrc));
            cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("1234567812345678".getBytes(), "SM4"), new IvParameterSpec("1234567812345678".getBytes()));
            cipher.update("123123".getBytes());
            // The 6 input bytes are less than one 16-byte SM4 block, so update buffers them and
            // doFinal pads with 10 bytes and returns a single 16-byte block.
            byte[] sm4Out = cipher.doFinal();
            System.out.println(new String(Hex.encode(sm4Out)));
            System.out.println(new String(Hex.encode(key)));
            KeyStore tk = KeyStore.getInstance("TJKS");
            KeyStore t12 = KeyStore.getInstance("TPKCS12");
            // load(null, null) creates an empty store, which must happen before any entry is set.
            tk.load(null, null);
            try (FileInputStream p12In = new FileInputStream("D:\\cert\\sm2pfx.p12")) {
                t12.load(p12In, "123456".toCharArray());
            }
            Enumeration<String> aliases = t12.aliases();
            String alias = null;
            // Only the first alias is copied; an empty source leaves the TJKS store empty.
            if (aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                // Throws ClassCastException if the first entry is not a private key entry.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)t12.getEntry(alias, new KeyStore.PasswordProtection("123456".toCharArray()));
                System.out.println("alias=[" + alias + "]");
                // The copied key is protected with the same password and keeps its chain; the
                // chain's first certificate is also added as a trusted entry under a second alias.
                tk.setKeyEntry("tass", privateKeyEntry.getPrivateKey(), "123456".toCharArray(), privateKeyEntry.getCertificateChain());
                tk.setCertificateEntry("tass2", privateKeyEntry.getCertificateChain()[0]);
            }

            // Writes the store and then reopens the same path, checking that it reads back with
            // the same password.
            try (FileOutputStream tjksOut = new FileOutputStream("D:\\cert\\newpfx.tjks")) {
                tk.store(tjksOut, "123456".toCharArray());
            }
            KeyStore nt = KeyStore.getInstance("TJKS");
            try (FileInputStream tjksIn = new FileInputStream("D:\\cert\\newpfx.tjks")) {
                nt.load(tjksIn, "123456".toCharArray());
            }
            Enumeration<String> newAliases = nt.aliases();
            KeyStore.Entry entry = null;
            while(newAliases.hasMoreElements()) {
                alias = newAliases.nextElement();
                // Trusted certificates only print a marker; every other entry is cast to a private
                // key entry, so a secret key entry would throw.
                if (nt.isCertificateEntry(alias)) {
                    Certificate trustCertificate = nt.getCertificate(alias);
                    System.out.println("1111");
                } else {
                    entry = (KeyStore.PrivateKeyEntry)nt.getEntry(alias, new KeyStore.PasswordProtection("123456".toCharArray()));
                }

                System.out.println("alias=[" + alias + "]");
            }

            System.out.println(t12);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) {
        try {
            Security.addProvider(new TaGmJceProvider());
            // addProvider returns -1 and does nothing when a provider with the same name is
            // already installed, so this second call adds nothing.
            Security.addProvider(new TaGmJceProvider());
            KeyStore desKey = KeyStore.getInstance("TPKCS12");
            desKey.load(null, null);
            KeyStore t12 = KeyStore.getInstance("TPKCS12");
            try (FileInputStream pfxIn = new FileInputStream("D:\\temp\\CertTool\\SM2\\sm22.pfx")) {
                t12.load(pfxIn, "123456".toCharArray());
            }
            Enumeration<String> aliases = t12.aliases();
            String alias = null;
            // Each key entry is written to the same four target aliases, so with several key
            // entries only the last survives.
            while(aliases.hasMoreElements()) {
                alias = aliases.nextElement();
                if (t12.isCertificateEntry(alias)) {
                    Certificate trustCertificate = t12.getCertificate(alias);
                    System.out.println("1111");
                } else {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)t12.getEntry(alias, new KeyStore.PasswordProtection("123456".toCharArray()));
                    // SM2_SIGN and SM2_ENC get the same private key and a one-certificate chain
                    // holding only the entry's first certificate.
                    desKey.setKeyEntry("SM2_SIGN",privateKeyEntry.getPrivateKey(),"123456".toCharArray(),new Certificate[]{privateKeyEntry.getCertificate()});
                    desKey.setKeyEntry("SM2_ENC",privateKeyEntry.getPrivateKey(),"123456".toCharArray(),new Certificate[]{privateKeyEntry.getCertificate()});
                    desKey.setCertificateEntry("SM2_SIGN_CERT", privateKeyEntry.getCertificate());
                    desKey.setCertificateEntry("SM2_ENC_CERT", privateKeyEntry.getCertificate());
                }

                System.out.println("alias=[" + alias + "]");
            }

            // Opening the stream truncates the source file; t12 is already in memory, so the key
            // manager below still sees its original entries.
            try (FileOutputStream pfxOut = new FileOutputStream("D:\\temp\\CertTool\\SM2\\sm22.pfx")) {
                desKey.store(pfxOut, "123456".toCharArray());
            }

            // getInstance throws NoSuchProviderException unless a provider named TassJSSE is
            // installed, and this code installs only Ta_GmJce.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "TassJSSE");
            // Initialized with t12, the source store, not desKey, which holds the SM2_ aliases.
            kmf.init(t12, "123456".toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            X509ExtendedKeyManager x509KeyManager = (X509ExtendedKeyManager)keyManagers[0];
            // The first argument is a key type, here given alias strings, with no issuers or
            // socket; chooseServerAlias returns null when no entry matches the key type.
            String s = x509KeyManager.chooseServerAlias("SM2_ENC", null, null);
            String s2 = x509KeyManager.chooseServerAlias("SM2_SIGN", null, null);


            System.out.println(s);
            System.out.println(s2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
