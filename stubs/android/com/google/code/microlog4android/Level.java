// Stand-in for microlog4android's Level (the library is not served on Maven Central).
package com.google.code.microlog4android;

public enum Level {
    DEBUG, INFO, WARN, ERROR
}
