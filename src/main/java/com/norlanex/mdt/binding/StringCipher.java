/*
 * Not a decoder. The code hides some of its own strings behind this call; it exists only so that
 * the code compiles, and its body does no decoding: it hands the chars back as they came.
 */
package com.norlanex.mdt.binding;

final class StringCipher {

    static char[] transform(long key, char[] data) {
        return data;
    }
}
