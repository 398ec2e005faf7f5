package com.allalin.twixlreader.views.detail.article.model;

/**
 * One button action. type is link, page, sound, movie, multistate or weboverlay (see
 * TWXPublicationXmlHandler for what target and value mean). The box is only used by weboverlay.
 */
public class TWXAction extends TWXTwixlElement {
    private String type = "";
    private String target = "";
    private String value = "";

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getValue() {
        return value;
    }
}
