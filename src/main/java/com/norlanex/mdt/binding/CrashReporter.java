package com.norlanex.mdt.binding;

/**
 * The SDK's crash reports. The server that reports are sent to is not part of this tree, so a
 * report goes nowhere; callers log the exception themselves first.
 */
final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    static CrashReporter getInstance() {
        return INSTANCE;
    }

    void report(Throwable throwable) {
    }
}
