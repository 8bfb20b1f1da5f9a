/*
 * Declares an empty public class that has no fields or methods.
 */
package com.seldatix.dmshyperion.dmscore.view.supervisor.order;

public class ListOrderAcceptDTO {
}
