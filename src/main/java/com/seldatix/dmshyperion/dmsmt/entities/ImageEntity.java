/*
 * Serializable holder of a single image URL in a public field that is assigned directly.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import java.io.Serializable;

public class ImageEntity implements Serializable
{
    public String url;
}
