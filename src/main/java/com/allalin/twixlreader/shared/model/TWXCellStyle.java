/*
 * Holds one browse-cell style row and turns its free-form strings into Android layout values.
 * coverContentMode gives the cover's ImageView scale type, getTextAlignment gives a label Gravity,
 * and the two vertical getters give a RelativeLayout rule through verticalAlignmentRule. Every
 * match ignores case, and null or unknown strings take the default branch, so an unset field still
 * gives a usable value. The other members are plain accessors; the only setters are for the
 * project, the session id and the two font links.
 */
package com.allalin.twixlreader.shared.model;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm-stored look of a browse cell: cover, title and subtitle labels, borders. Sizes and paddings
 * are in scaled units, colours are hex strings without '#'.
 */
public class TWXCellStyle extends RealmObject {

    @PrimaryKey @Required private String id;
    /**
     * Indexed, so styles can be queried by project without following the project link.
     */
    @Index private String projectId;
    /**
     * This link is set by setProject, which does not update the separate projectId string.
     */
    private TWXProject project;
    /**
     * Indexed like projectId, so queries that filter on it are fast. It is written through
     * setSessionId.
     */
    @Index private String sessionId;
    private int colSpan;
    private float rowHeight;
    private String cellBackgroundColor;
    /**
     * Read by coverContentMode, which recognises "fit" and "stretch".
     */
    private String coverScaling;
    private String coverBackgroundColor;
    private float coverPaddingTop;
    private float coverPaddingRight;
    private float coverPaddingBottom;
    private float coverPaddingLeft;
    /**
     * The font id and the linked font are stored independently: setTitleFont changes only the
     * link, never titleFontId.
     */
    private String titleFontId;
    private TWXCustomFont titleFont;
    private float titleSize;
    private float titleLineHeight;
    private String titleColor;
    private String titleBackgroundColor;
    private float titleBackgroundOpacity;
    /**
     * Interpreted by getTextAlignment; an unrecognised value aligns left.
     */
    private String titleHorizontalAlignment;
    /**
     * Interpreted through getTitleVerticalAlignmentForRule; an unrecognised value sticks to the
     * top.
     */
    private String titleVerticalAlignment;
    private float titlePaddingTop;
    private float titlePaddingRight;
    private float titlePaddingBottom;
    private float titlePaddingLeft;
    /**
     * As with the title, setSubtitleFont changes only the link, never subtitleFontId.
     */
    private String subtitleFontId;
    private TWXCustomFont subtitleFont;
    private float subtitleSize;
    private float subtitleLineHeight;
    private String subtitleColor;
    private String subtitleBackgroundColor;
    private float subtitleBackgroundOpacity;
    /**
     * Takes the same values as titleHorizontalAlignment.
     */
    private String subtitleHorizontalAlignment;
    /**
     * Read by getSubtitleVerticalAlignmentForRule, with the same values and fallback as the title.
     */
    private String subtitleVerticalAlignment;
    private float subtitlePaddingTop;
    private float subtitlePaddingRight;
    private float subtitlePaddingBottom;
    private float subtitlePaddingLeft;
    /**
     * Each side has its own width and colour, each read through a separate getter.
     */
    private float borderWidthTop;
    private float borderWidthRight;
    private float borderWidthBottom;
    private float borderWidthLeft;
    private String borderColorTop;
    private String borderColorRight;
    private String borderColorBottom;
    private String borderColorLeft;

    public String getId() {
        return id;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getColSpan() {
        return colSpan;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    public String getCellBackgroundColor() {
        return cellBackgroundColor;
    }

    public String getCoverScaling() {
        return coverScaling;
    }

    public String getCoverBackgroundColor() {
        return coverBackgroundColor;
    }

    public float getCoverPaddingTop() {
        return coverPaddingTop;
    }

    public float getCoverPaddingRight() {
        return coverPaddingRight;
    }

    public float getCoverPaddingBottom() {
        return coverPaddingBottom;
    }

    public float getCoverPaddingLeft() {
        return coverPaddingLeft;
    }

    public String getTitleFontId() {
        return titleFontId;
    }

    public TWXCustomFont getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(TWXCustomFont titleFont) {
        this.titleFont = titleFont;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public float getTitleLineHeight() {
        return titleLineHeight;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    public float getTitleBackgroundOpacity() {
        return titleBackgroundOpacity;
    }

    public String getTitleHorizontalAlignment() {
        return titleHorizontalAlignment;
    }

    public String getTitleVerticalAlignment() {
        return titleVerticalAlignment;
    }

    public float getTitlePaddingTop() {
        return titlePaddingTop;
    }

    public float getTitlePaddingRight() {
        return titlePaddingRight;
    }

    public float getTitlePaddingBottom() {
        return titlePaddingBottom;
    }

    public float getTitlePaddingLeft() {
        return titlePaddingLeft;
    }

    public String getSubtitleFontId() {
        return subtitleFontId;
    }

    public TWXCustomFont getSubtitleFont() {
        return subtitleFont;
    }

    public void setSubtitleFont(TWXCustomFont subtitleFont) {
        this.subtitleFont = subtitleFont;
    }

    public float getSubtitleSize() {
        return subtitleSize;
    }

    public float getSubtitleLineHeight() {
        return subtitleLineHeight;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public String getSubtitleBackgroundColor() {
        return subtitleBackgroundColor;
    }

    public float getSubtitleBackgroundOpacity() {
        return subtitleBackgroundOpacity;
    }

    public String getSubtitleHorizontalAlignment() {
        return subtitleHorizontalAlignment;
    }

    public String getSubtitleVerticalAlignment() {
        return subtitleVerticalAlignment;
    }

    public float getSubtitlePaddingTop() {
        return subtitlePaddingTop;
    }

    public float getSubtitlePaddingRight() {
        return subtitlePaddingRight;
    }

    public float getSubtitlePaddingBottom() {
        return subtitlePaddingBottom;
    }

    public float getSubtitlePaddingLeft() {
        return subtitlePaddingLeft;
    }

    public float getBorderWidthTop() {
        return borderWidthTop;
    }

    public float getBorderWidthRight() {
        return borderWidthRight;
    }

    public float getBorderWidthBottom() {
        return borderWidthBottom;
    }

    public float getBorderWidthLeft() {
        return borderWidthLeft;
    }

    public String getBorderColorTop() {
        return borderColorTop;
    }

    public String getBorderColorRight() {
        return borderColorRight;
    }

    public String getBorderColorBottom() {
        return borderColorBottom;
    }

    public String getBorderColorLeft() {
        return borderColorLeft;
    }

    /**
     * "fit" shows the whole cover, "stretch" fills the cell without keeping the aspect ratio, and any
     * other value fills the cell and crops. "none" shows no cover at all, which the callers check.
     */
    public ImageView.ScaleType coverContentMode() {
        // Example: "FIT" matches despite its case and gives FIT_CENTER. Null, "none" and "Fill"
        // all reach CENTER_CROP.
        if ("fit".equalsIgnoreCase(coverScaling))
            return ImageView.ScaleType.FIT_CENTER;
        if ("stretch".equalsIgnoreCase(coverScaling))
            return ImageView.ScaleType.FIT_XY;
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Gravity of a label for "left", "center" or "right"; anything else aligns left.
     */
    public int getTextAlignment(String horizontalAlignment) {
        // Only horizontal gravity is returned; vertical placement comes from verticalAlignmentRule
        // instead.
        if ("center".equalsIgnoreCase(horizontalAlignment))
            return Gravity.CENTER_HORIZONTAL;
        // Gravity.RIGHT and LEFT are absolute, so they do not mirror in right-to-left layouts as
        // START and END would.
        if ("right".equalsIgnoreCase(horizontalAlignment))
            return Gravity.RIGHT;
        return Gravity.LEFT;
    }

    /**
     * The returned verb is meant for RelativeLayout.LayoutParams.addRule on the title label.
     */
    public int getTitleVerticalAlignmentForRule() {
        return verticalAlignmentRule(titleVerticalAlignment);
    }

    /**
     * Uses the same mapping as the title, applied to the subtitle's own vertical alignment.
     */
    public int getSubtitleVerticalAlignmentForRule() {
        return verticalAlignmentRule(subtitleVerticalAlignment);
    }

    /**
     * RelativeLayout rule for "top", "middle"/"center" or "bottom"; anything else sticks to the top.
     */
    private static int verticalAlignmentRule(String verticalAlignment) {
        // Example: "Middle" and "CENTER" both give CENTER_VERTICAL, "BOTTOM" gives
        // ALIGN_PARENT_BOTTOM, and null gives ALIGN_PARENT_TOP.
        if ("bottom".equalsIgnoreCase(verticalAlignment))
            return RelativeLayout.ALIGN_PARENT_BOTTOM;
        if ("middle".equalsIgnoreCase(verticalAlignment) || "center".equalsIgnoreCase(verticalAlignment))
            return RelativeLayout.CENTER_VERTICAL;
        return RelativeLayout.ALIGN_PARENT_TOP;
    }
}
