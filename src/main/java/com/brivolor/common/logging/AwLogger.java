/*
 * Routes static log calls through one shared instance to a LogSink installed once. Before a sink
 * is installed, log and logException fall back to android.util.Log errors, and setUserId is
 * dropped.
 */
package com.brivolor.common.logging;

import android.util.Log;

/**
 * Static logging facade that forwards to the installed LogSink.
 */
public class AwLogger {
    private final static String                  TAG = AwLogger.class.getSimpleName();
    private final static AwLogger AWLOGGER_INSTANCE = new AwLogger();

    private LogSink theRealLogger;


    public AwLogger() { }


    /**
     * Only the first sink takes effect, because later calls are ignored while a sink is set, so an
     * installed sink cannot be replaced.
     */
    public static void install(LogSink logSink) {
        if (AWLOGGER_INSTANCE.getRealLogger() == null) {
            AWLOGGER_INSTANCE.setRealLogger(logSink);
        }
    }


    private void setRealLogger(LogSink logSink) {
        this.theRealLogger = logSink;
    }


    private LogSink getRealLogger() {
        return this.theRealLogger;
    }


    public static void log(int priority, String tag, String msg) {
        LogSink logSink = AWLOGGER_INSTANCE.getRealLogger();

        if ( logSink != null )
            logSink.log(priority, tag, msg);
        else
            Log.e(TAG, "AwLogger.log(priority,tag,message), but no Logger instance is set.");
    }


    /**
     * Writes the message at ERROR priority, then hands the throwable to the sink as a separate
     * call.
     */
    public static void logException(String tag, String msg, Throwable throwable) {
        LogSink logSink = AWLOGGER_INSTANCE.getRealLogger();

        if ( logSink != null ) {
            logSink.log(Log.ERROR, tag, msg);
            logSink.logThrowable(throwable);
        } else
            Log.e(TAG, "AwLogger.logException(tag,message,e), but no Logger instance is set.");
    }


    /**
     * Without an installed sink the user id is discarded silently, with no fallback log.
     */
    public static void setUserId(String userId) {
        LogSink logSink = AWLOGGER_INSTANCE.getRealLogger();

        if ( logSink != null )
            logSink.setUserId(userId);
    }

}
