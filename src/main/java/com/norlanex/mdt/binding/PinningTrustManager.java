/*
 * Accepts a server certificate chain only at the first index i where the certificate's
 * CertificatePin string is one of three pins built in the constructor and isSignedChain accepts
 * the certificates before i. checkServerTrusted walks the chain from index 0 and stops at the
 * first such index. If no index qualifies, it records an event with EventTracker and throws
 * CertificateException. Client checks and getAcceptedIssuers are not supported and throw
 * UnsupportedOperationException.
 */
package com.norlanex.mdt.binding;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class PinningTrustManager implements X509TrustManager {
    private final List pins;
    private static char[] keyChars = {};
    private static long xorKey = -5979436026537963616L;

    /**
     * The three pins come from consecutive 44-character slices of keyChars, at offsets 0, 44 and
     * 88.
     */
    public PinningTrustManager() {
        pins = Arrays.asList(
                decodeString(44, 0, '\000').intern(),
                decodeString(44, 44, '\000').intern(),
                decodeString(44, 88, '\000').intern()
        );
    }

    private static String decodeString(int length, int offset, char init) {
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            // Each char is keyChars[offset + i] XOR (i * xorKey) XOR init, cut to 16 bits. At i =
            // 0 the middle term is zero, so the first char is just keyChars[offset] ^ init.
            chars[i] = (char) (keyChars[offset + i] ^ (i * xorKey) ^ init);
        }
        String s = new String(chars);
        return s;
    }

    /**
     * Returns true when every certificate at indices 0 to end-1 is currently valid and verifies
     * against the public key of the next one. For end 0 no check runs and the result is true.
     * Callers pass end below chains.length, so chains[j + 1] exists. Any GeneralSecurityException
     * becomes false rather than propagating.
     */
    private static boolean isSignedChain(X509Certificate[] chains, int end) {
        try {
            for (int j = 0; j < end; j++) {
                chains[j].checkValidity();
                chains[j].verify(chains[j + 1].getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }


    /**
     * @see X509TrustManager#checkClientTrusted(X509Certificate[], String)
     */
    @Override
    public final void checkClientTrusted(final X509Certificate[] chains, final String authType) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see X509TrustManager#checkServerTrusted(X509Certificate[], String)
     */
    @Override
    public final void checkServerTrusted(final X509Certificate[] chains, final String authType)
            throws CertificateException {
        // An empty chain fails with IllegalArgumentException instead of the CertificateException
        // used for untrusted chains.
        if (chains.length == 0) {
            throw new IllegalArgumentException(decodeString(37, 132, '\u8ff7').intern());
        }

        boolean ret = false;
        for (int i = 0; i < chains.length; i++) {
            X509Certificate cert = chains[i];
            CertificatePin pin = new CertificatePin(cert);
            new StringBuilder().append(decodeString(8, 169, '\000').intern()).append(pin.toString());
            LogUtil.debug();

            // if valid hash matches
            if (pins.contains(pin.toString()) && isSignedChain(chains, i)) {
                ret = true;
                decodeString(9, 177, '\u2bf4').intern();
                LogUtil.debug();
                break;
            }
        }

        if (!ret) {
            EventTracker.instance.track(decodeString(3, 186, '\000').intern(), 1);
            // The failure message embeds the full list of accepted pins.
            throw new CertificateException(decodeString(36, 189, '\000').intern() + pins.toString() + decodeString(1, 225, '\u1f82').intern());
        }
    }

    /**
     * @see X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        throw new UnsupportedOperationException();
    }

    /**
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        String s = decodeString(33, 226, '\ued2d').intern() + pins.toString() + decodeString(1, 259, '\u85d8').intern();
        return s;
    }
}
