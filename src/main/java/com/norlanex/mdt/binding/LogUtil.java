package com.norlanex.mdt.binding;

/**
 * The log calls of this package. Their messages were made from hidden strings and are dropped
 * before the call, so there is nothing left to write.
 */
final class LogUtil {

    static void debug() {
    }

    static void error() {
    }
}
