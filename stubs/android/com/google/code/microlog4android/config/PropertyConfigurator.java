// Stand-in for microlog4android's PropertyConfigurator (the library is not served on Maven Central): the app ships no microlog.properties, so configure() adds no appender.
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {
    public static PropertyConfigurator getConfigurator(Context context) {
        return new PropertyConfigurator();
    }

    public void configure() {
    }
}
