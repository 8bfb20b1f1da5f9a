// Stand-in for microlog4android's Appender (the library is not served on Maven Central).
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

public interface Appender {
    void doLog(String name, Level level, Object message, Throwable t);
}
