/*
 * Declares an empty class with no fields or methods.
 */
package com.seldatix.dmshyperion.dmscore.view.sale.catalog;

public class CatalogViewSale {
}
