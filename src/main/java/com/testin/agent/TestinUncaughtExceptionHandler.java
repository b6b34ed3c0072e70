/*
 * A one-method callback for the moment after a crash report.
 */
package com.testin.agent;

/**
 * Called by CrashHandler after a crash has been reported, in place of the previous default handler.
 */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
