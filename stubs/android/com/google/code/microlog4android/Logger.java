// Stand-in for microlog4android's Logger (the library is not served on Maven Central): hands each message to its appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

public class Logger {
    private final String name;
    private final List<Appender> appenders = new ArrayList<Appender>();

    public Logger(String name) {
        this.name = name;
    }

    public synchronized void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public synchronized int getNumberOfAppenders() {
        return appenders.size();
    }

    public synchronized void log(Level level, Object message, Throwable t) {
        for (Appender appender : appenders) {
            appender.doLog(name, level, message, t);
        }
    }
}
