package com.seldatix.dmshyperion.dmsmt.entities.message;

/**
 * One column of a DataResult; its position in the definition list is the index of its cell in every row.
 */
public class ColumnDefinition {
    private String NAME;
    private String TYPE;
    private String CAPTION;
    private int ALLOW_FORMAT;
    private String FORMAT_PATTERN;
    private int VISIBLE;
    private int WIDTH;
    private String ALIGN;

    public String getName() {
        return NAME;
    }

    public String getCaption() {
        return CAPTION;
    }

    public int getVisible() {
        return VISIBLE;
    }

    public int getWidth() {
        return WIDTH;
    }
}
