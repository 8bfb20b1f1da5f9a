/*
 * Describes one column of a result set: its name, type and caption, plus display attributes for
 * format, visibility, width and alignment. DataResult compares getName against a requested column
 * name to find the index it reads row values from. NAME is therefore the field that lookup depends
 * on, and the other fields are simply carried alongside it.
 */
package com.seldatix.dmshyperion.checker.entities.message;

public class ColumnDefinition {
    private String NAME;
    private String TYPE;
    private String CAPTION;
    private int ALLOW_FORMAT;
    private String FORMAT_PATTERN;
    private int VISIBLE;
    private int WIDTH;
    private String ALIGN;

    /**
     * Public no-argument constructor, so an instance can be created empty and filled through the
     * setters.
     */
    public ColumnDefinition() {
    }

    /**
     * Package-private, so only code in the message package can build a fully populated definition
     * in one call.
     */
    ColumnDefinition(String NAME, String TYPE, String CAPTION, int ALLOW_FORMAT, String FORMAT_PATTERN, int VISIBLE, int WIDTH, String ALIGN) {
        this.NAME = NAME;
        this.TYPE = TYPE;
        this.CAPTION = CAPTION;
        this.ALLOW_FORMAT = ALLOW_FORMAT;
        this.FORMAT_PATTERN = FORMAT_PATTERN;
        this.VISIBLE = VISIBLE;
        this.WIDTH = WIDTH;
        this.ALIGN = ALIGN;
    }

    /**
     * Must not return null for any column in a searched result, because DataResult calls
     * toUpperCase on this value.
     */
    public String getName() {
        return NAME;
    }

    public void setName(String name) {
        this.NAME = name;
    }

    public String getType() {
        return TYPE;
    }

    public void setType(String type) {
        this.TYPE = type;
    }

    public String getCaption() {
        return CAPTION;
    }

    public void setCaption(String caption) {
        this.CAPTION = caption;
    }

    public int getAllowFormat() {
        return ALLOW_FORMAT;
    }

    public void setAllowFormat(int allowFormat) {
        this.ALLOW_FORMAT = allowFormat;
    }

    public String getFormatPattern() {
        return FORMAT_PATTERN;
    }

    public void setFormatPattern(String formatPattern) {
        this.FORMAT_PATTERN = formatPattern;
    }

    /**
     * Stored as an int, not a boolean, and no range is enforced for it here.
     */
    public int getVisible() {
        return VISIBLE;
    }

    public void setVisible(int visible) {
        this.VISIBLE = visible;
    }

    public int getWidth() {
        return WIDTH;
    }

    public void setWidth(int width) {
        this.WIDTH = width;
    }

    public String getAlign() {
        return ALIGN;
    }

    public void setAlign(String align) {
        this.ALIGN = align;
    }
}
