/*
 * parse turns a mailto link into recipients, cc, subject and body; it is the only way to create an
 * instance, and the fields are not changed afterwards. The getters return the fields as they are.
 */
package com.allalin.twixlreader.shared.categories;

import android.net.Uri;

import java.util.Locale;

/**
 * A parsed mailto: link, e.g. mailto:a@example.com?cc=b@example.com,c@example.com&subject=Hi&body=Text
 */
public final class TWXMailTo {

    private static final String kMailtoScheme = "mailto:";

    private String to;
    /**
     * Starts as an empty array, so getCc never returns null even without a cc parameter; subject
     * and body stay null when they are absent.
     */
    private String[] cc = new String[0];
    private String subject;
    private String body;

    private TWXMailTo() {
    }

    /**
     * Parses a mailto link; every part is percent-decoded. A "to" parameter is added to the
     * addresses before the '?'.
     */
    public static TWXMailTo parse(String mailtoUrl) {
        TWXMailTo mailTo = new TWXMailTo();
        // A null link is parsed as an empty one.
        String rest = mailtoUrl == null ? "" : mailtoUrl;
        // The scheme is matched case-insensitively, e.g. "MAILTO:a@x" leaves "a@x"; a link without
        // the scheme is parsed the same way.
        if (rest.regionMatches(true, 0, kMailtoScheme, 0, kMailtoScheme.length())) {
            rest = rest.substring(kMailtoScheme.length());
        }
        int queryStart = rest.indexOf('?');
        // Without a '?' the query is empty; splitting "" yields one empty pair, which the check
        // below skips.
        String query = queryStart >= 0 ? rest.substring(queryStart + 1) : "";
        mailTo.to = Uri.decode(queryStart >= 0 ? rest.substring(0, queryStart) : rest);

        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            // Skips pairs with no '=' and pairs with an empty name such as "=x".
            if (equals <= 0) {
                continue;
            }
            // Names are lower-cased so "Subject=" matches. A repeated cc, subject or body replaces
            // the earlier one, while "to" accumulates: "a@x?to=b@x" gives "a@x,b@x".
            String name = pair.substring(0, equals).toLowerCase(Locale.US);
            String value = Uri.decode(pair.substring(equals + 1));
            if (name.equals("to")) {
                mailTo.to = mailTo.to.isEmpty() ? value : mailTo.to + "," + value;
            } else if (name.equals("cc")) {
                mailTo.cc = splitAddresses(value);
            } else if (name.equals("subject")) {
                mailTo.subject = value;
            } else if (name.equals("body")) {
                mailTo.body = value;
            }
        }
        return mailTo;
    }

    /**
     * A blank value gives an empty array; "b@x, c@x" gives ["b@x", "c@x"] with the spaces trimmed.
     */
    private static String[] splitAddresses(String addresses) {
        if (addresses.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = addresses.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    public String getTo() {
        return to;
    }

    public String[] getCc() {
        return cc;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
