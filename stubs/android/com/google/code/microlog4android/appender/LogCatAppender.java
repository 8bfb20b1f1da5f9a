// Stand-in for microlog4android's LogCatAppender (the library is not served on Maven Central): writes to android.util.Log.
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogCatAppender implements Appender {
    @Override
    public void doLog(String name, Level level, Object message, Throwable t) {
        String text = String.valueOf(message);
        switch (level) {
            case DEBUG:
                Log.d(name, text, t);
                break;
            case INFO:
                Log.i(name, text, t);
                break;
            case WARN:
                Log.w(name, text, t);
                break;
            default:
                Log.e(name, text, t);
                break;
        }
    }
}
