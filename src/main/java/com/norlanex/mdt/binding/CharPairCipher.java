/*
 * Not a decoder. The code hides some of its own strings behind this call; it exists only so that
 * the code compiles, and its body does no decoding: it leaves the pair as it is.
 */
package com.norlanex.mdt.binding;

final class CharPairCipher {

    static void decode(char[] pair, char first, char second, char third, char fourth) {
    }
}
