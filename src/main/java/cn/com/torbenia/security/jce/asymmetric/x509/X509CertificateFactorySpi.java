package cn.com.torbenia.security.jce.asymmetric.x509;

/**
 * The library's X.509 certificate factory under the name the demo uses directly.
 */
public class X509CertificateFactorySpi extends CertificateFactory {
}
