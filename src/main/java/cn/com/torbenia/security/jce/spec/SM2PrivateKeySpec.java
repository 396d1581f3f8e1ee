/*
 * The bytes are read as an unsigned big-endian integer, so a first byte of 0x80 or more still
 * gives a positive value; SM2PublicKeySpec uses the same curve parameters.
 */
package cn.com.torbenia.security.jce.spec;

import cn.com.torbenia.security.jce.ECNamedCurveTable;

import java.math.BigInteger;

/**
 * The 32-byte private value of an SM2 key, on the curve sm2p256v1.
 */
public class SM2PrivateKeySpec extends ECPrivateKeySpec {
    static final ECParameterSpec SM2P256V1 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public SM2PrivateKeySpec(byte[] privateKey) {
        super(new BigInteger(1, privateKey), SM2P256V1);
    }
}
