/*
 * Declares an empty client class with no fields or methods.
 */
package com.seldatix.dmshyperion.dmscore.lib.api.util;

public class RestfulClient {
}
