package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;

/**
 * Realm-stored custom font of a project. The font file is fetched from url into the fonts folder,
 * named after the id and the checksum, so a font whose checksum changes is fetched again.
 */
public class TWXCustomFont extends RealmObject {

    @PrimaryKey @Required private String id;
    @Index private String projectId;
    private TWXProject project;
    @Index private String sessionId;
    private String url;
    private String checksum;

    public String getId() {
        return id;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChecksum() {
        return checksum;
    }

    public String localPath(Context context) {
        return TWXContentRepository.fontsPath(context) + File.separator + id + (checksum == null ? "" : "-" + checksum);
    }

    public boolean isDownloaded(Context context) {
        return TWXFileKit.fileExists(localPath(context));
    }

    /**
     * Fetches the font file unless this version is already on disk. A failure is only logged: the
     * font then stays missing and the default typeface is used.
     */
    public void persistFont(Context context) {
        if (isDownloaded(context) || TextUtils.isEmpty(url))
            return;

        try {
            TWXFileKit.createDirectory(TWXContentRepository.fontsPath(context));
            File file = new File(localPath(context));
            HttpRequest request = HttpRequest.get(url);
            if (request.ok()) {
                File temp = new File(file.getPath() + ".tmp");
                request.receive(temp);
                if (!temp.renameTo(file))
                    temp.delete();
            } else {
                TWXLogger.error("Failed to download font: " + id + " (" + request.code() + ")");
            }
        } catch (Exception e) {
            TWXLogger.error("Failed to download font: " + id, e);
        }
    }

    public Typeface getTypeface(Context context) {
        return TWXFontKit.typefaceFromFile(localPath(context));
    }
}
