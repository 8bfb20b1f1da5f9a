/*
 * Declares an empty public class with no fields or methods.
 */
package com.seldatix.dmshyperion.dmsmt.adapter;

public class ArrayOrderListAdapter {
}
