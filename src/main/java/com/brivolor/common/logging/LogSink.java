/*
 * Destination that AwLogger forwards log lines, throwables and the user id to.
 */
package com.brivolor.common.logging;

public interface LogSink {
    void log(int priority, String tag, String msg);
    void logThrowable(Throwable throwable);
    void setUserId(String userId);
}
