/*
 * Describes one column of a tabular result: its name, type, caption, formatting switch and
 * pattern, visibility, width and alignment. It is a plain mutable bean. The no-argument
 * constructor leaves strings null and ints zero, so fields are then filled through the setters.
 * The eight-argument constructor sets every field at once.
 */
package com.seldatix.dmshyperion.dmscore.util.message;

public class ColumnDefinition {
    private String NAME;
    private String TYPE;
    private String CAPTION;
    /**
     * Kept as an int, like VISIBLE and WIDTH. Nothing in this class limits it to particular
     * values.
     */
    private int ALLOW_FORMAT;
    private String FORMAT_PATTERN;
    private int VISIBLE;
    private int WIDTH;
    private String ALIGN;

    public ColumnDefinition() {
    }

    /**
     * Arguments are positional and several share a type, so swapping caption and name, or width
     * and visible, compiles without error.
     */
    public ColumnDefinition(String _name, String _type, String _caption, int _allowFormat,
                            String _formatPattern, int _visivble, int _width, String _align) {
        this.NAME=_name;
        this.TYPE=_type;
        this.CAPTION=_caption;
        this.ALLOW_FORMAT=_allowFormat;
        this.FORMAT_PATTERN=_formatPattern;
        this.VISIBLE=_visivble;
        this.WIDTH=_width;
        this.ALIGN=_align;
    }

    /**
     * DataResult.getValByColName calls toUpperCase on this value, so a null name throws there.
     */
    public String getName() {
        return NAME;
    }

    public void setName(String _name) {
        this.NAME=_name;
    }

    public String getType() {
        return TYPE;
    }

    public void setType(String _type) {
        this.TYPE=_type;
    }

    public String getCaption() {
        return CAPTION;
    }

    public void setCaption(String _caption) {
        this.CAPTION=_caption;
    }

    public int getAllowFormat() {
        return ALLOW_FORMAT;
    }

    public void setAllowFormat(int _allowFormat) {
        this.ALLOW_FORMAT=_allowFormat;
    }

    public String getFormatPattern() {
        return FORMAT_PATTERN;
    }

    public void setFormatPattern(String _formatPattern) {
        this.FORMAT_PATTERN=_formatPattern;
    }

    public int getVisible() {
        return VISIBLE;
    }

    public void setVisible(int _viwible) {
        this.VISIBLE=_viwible;
    }

    public int getWidth() {
        return WIDTH;
    }

    public void setWidth(int _width) {
        this.WIDTH=_width;
    }

    public String getAlign() {
        return ALIGN;
    }

    public void setAlign(String _align) {
        this.ALIGN=_align;
    }
}
