/*
 * Decodes the bytes into a point on the sm2p256v1 parameters held by SM2PrivateKeySpec, so both
 * specs name the same curve.
 */
package cn.com.torbenia.security.jce.spec;

/**
 * The public point of an SM2 key, uncompressed (04 || x || y), on the curve sm2p256v1.
 */
public class SM2PublicKeySpec extends ECPublicKeySpec {
    public SM2PublicKeySpec(byte[] point) {
        super(SM2PrivateKeySpec.SM2P256V1.getCurve().decodePoint(point), SM2PrivateKeySpec.SM2P256V1);
    }
}
