/*
 * Wraps a single public url string that stays null until assigned directly.
 */
package com.seldatix.dmshyperion.checker.entities;

import java.io.Serializable;

public class ImageEntity implements Serializable {
    public String url;
}
