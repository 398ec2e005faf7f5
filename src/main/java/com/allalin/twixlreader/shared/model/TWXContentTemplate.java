/*
 * Realm model for a named Mustache template that belongs to one project, with the template markup
 * in data. renderWithContentItemId turns a content item's local index.json into a flat string map,
 * adds the item's own metadata on top, and writes the rendered template to the item's index file
 * in the same folder. Failures are logged and not rethrown, so callers get no signal that
 * rendering failed.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * - The name field contains the name of the article template.
 * - The data field contains the Mustache template markup.
 */
@SuppressWarnings("unused")
public class TWXContentTemplate extends RealmObject {
    /**
     * Primary key; Realm requires a non-null value.
     */
    @PrimaryKey
    @Required
    private String id;
    /**
     * Indexed because TWXContentRepository.contentTemplateByName looks templates up by name
     * together with projectId.
     */
    @Index
    private String name;
    /**
     * Mustache source that is compiled again on every render.
     */
    private String data;
    @Index
    private String projectId;
    private TWXProject project;
    private String checksum;
    private String sessionId;

    @SuppressWarnings("unused")
    public void setId(String id) {
        this.id = id;
    }

    @SuppressWarnings("WeakerAccess")
    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    @SuppressWarnings("WeakerAccess")
    public String getProjectId() {
        return projectId;
    }

    public void setProject(TWXProject project) {
        this.project = project;
    }

    @SuppressWarnings("unused")
    public TWXProject getProject() {
        return project;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    @SuppressWarnings("WeakerAccess")
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @SuppressWarnings("unused")
    public String getSessionId() {
        return sessionId;
    }

    /**
     * This method will expand all available tokens in the article template and
     * will write the result to the index file of the provided content item ID.
     */
    public void renderWithContentItemId(String contentItemId, Context context) {
        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId, context);
        // An unknown item ID does nothing; a missing index.json also writes nothing.
        if (contentItem != null) {
            try {
                String jsonPath = contentItem.localFolderPath("index.json", context);
                String htmlPath = contentItem.localFolderPath(TWXAppConstants.kIndexFileName, context);

                if (TWXFileKit.fileExists(jsonPath)) {
                    Map<String, String> data = new HashMap<>();
                    JSONObject jsonData = TWXFileKit.readJsonObjectFromFile(jsonPath);

                    Iterator<String> keys = jsonData.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        Object val = jsonData.get(key);
                        // Only string values are copied; numbers, booleans, objects and arrays are
                        // skipped, apart from the image list handled below.
                        if (val instanceof String)
                            data.put(key, (String) val);

                        // The first image URL becomes cover_image_url. Example: "image_urls":
                        // ["a.jpg", "b.jpg"] gives cover_image_url = "a.jpg"; an empty array adds
                        // no key.
                        if (key.equalsIgnoreCase("image_urls")) {
                            JSONArray imageUrls = jsonData.getJSONArray("image_urls");
                            if (imageUrls.length() > 0) {
                                String coverImageUrl = imageUrls.getString(0);
                                data.put("cover_image_url", coverImageUrl);
                            }
                        }
                    }

                    // These puts run after the JSON loop, so the item's stored values replace any
                    // JSON keys with the same names.
                    data.put("title", contentItem.getTitle());
                    data.put("tagline", contentItem.getTagline());
                    data.put("author", contentItem.getAuthor());
                    data.put("category", contentItem.getCategory());
                    data.put("article_url", contentItem.getArticleUrl());

                    // The output file is opened before the template compiles, so a compile or
                    // render error leaves it empty or partly written.
                    Writer writer = new OutputStreamWriter(new FileOutputStream(new File(htmlPath)));
                    try {
                        MustacheFactory mf = new DefaultMustacheFactory();
                        // The template name is used only as the Mustache name of the compiled
                        // template.
                        Mustache mustache = mf.compile(new StringReader(this.getData()), this.getName());

                        mustache.execute(writer, data);
                    } finally {
                        writer.close();
                    }

                }
            } catch (Exception e) {
                TWXLogger.error("Failed to render content item: " + contentItemId, e);
            }

        }
    }
}
