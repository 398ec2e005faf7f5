package com.allalin.twixlreader.views.detail.article.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class TWXPublicationUtil {

    /**
     * The design sizes a publication XML can be made for, in order of preference for tablets and
     * for phones.
     */
    public enum XmlTypes {
        ANDROID_TABLET("1280x800", false),
        IPAD("1024x768", false),
        ANDROID_SMALL_TABLET("1024x600", false),
        IPHONE_PLUS("736x414", true),
        IPHONE("667x375", true),
        IPHONE_SMALL("568x320", true);

        private final String name;
        private final boolean phone;

        XmlTypes(String name, boolean phone) {
            this.name = name;
            this.phone = phone;
        }

        public String getName() {
            return name;
        }
    }

    private TWXPublicationUtil() {
    }

    /**
     * Name of the publication XML in the article folder for the device: the first type of its
     * kind (deviceType containing "phone" means a phone) that the folder holds, else any
     * publication_WxH.xml there, else the iPad file name.
     */
    public static String getXmlFileForDevice(String articlePath, String deviceType) {
        boolean phone = deviceType != null && deviceType.toLowerCase(Locale.ENGLISH).contains("phone");
        String[] names = new File(articlePath).list();
        List<String> files = Arrays.asList(names == null ? new String[0] : names);
        Collections.sort(files);
        for (XmlTypes type : XmlTypes.values()) {
            if (type.phone == phone && files.contains(fileName(type))) {
                return fileName(type);
            }
        }
        for (String name : files) {
            if (name.matches("publication_\\d+x\\d+\\.xml")) {
                return name;
            }
        }
        return fileName(XmlTypes.IPAD);
    }

    /**
     * The type named in publicationXml (e.g. "1024x768" or "publication_1024x768.xml"), or null.
     */
    public static XmlTypes getPublicationXmlType(String publicationXml) {
        for (XmlTypes type : XmlTypes.values()) {
            if (publicationXml != null && publicationXml.contains(type.name)) {
                return type;
            }
        }
        return null;
    }

    private static String fileName(XmlTypes type) {
        return "publication_" + type.name + ".xml";
    }
}
