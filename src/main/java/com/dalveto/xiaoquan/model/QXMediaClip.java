/*
 * Media item, image or video, stored by ORMLite in the xq_media table with name, path, uri, id,
 * size, duration and pixel dimensions. The setters for path and uri also derive the lower-case
 * extension, which isVideo and isImage look up in fixed format sets, so the last path or uri
 * setter called decides the type. Several setters take string input and parse sizes and durations
 * into numbers. isCopy and photo carry no DatabaseField and are not persisted.
 */
package com.dalveto.xiaoquan.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "xq_media")
public class QXMediaClip extends QXModel {


    /**
     * Entries are lower case, matching the extension setters, which all lower-case their input; a
     * null extension makes both checks false.
     */
    private final Set<String> VideoFormats = new HashSet<>(
            Arrays.asList("3gp", "mp4", "ts", "mkv", "webm"));
    private final Set<String> ImageFormats = new HashSet<>(
            Arrays.asList("jpeg", "jpg", "gif", "png", "bmp", "webp")); // png and apng with the same extension. jpg and jpeg

    @DatabaseField(columnName = "name")
    protected String name;
    @DatabaseField(columnName = "path")
    protected String path;
    @DatabaseField(columnName = "extension")
    protected String extension;
    @DatabaseField(columnName = "uri")
    protected String uri;

    /**
     * The id is the primary key and the caller supplies it, since ORMLite does not generate it
     * here.
     */
    @DatabaseField(generatedId = false, id = true)
    protected String id;

    @DatabaseField(columnName = "length")
    protected Long length;
    @DatabaseField(columnName = "duration")
    private Long duration;
    @DatabaseField(columnName = "width")
    protected Integer width;
    @DatabaseField(columnName = "height")
    protected Integer height;

    protected boolean isCopy;
    @DatabaseField(columnName = "foreignMsid")
    private String foreignMsid;
    private List<QXMediaClip> photo;

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public void setV_size(String length) {
        // Empty text becomes 0; a null argument throws NullPointerException, and non-numeric text
        // such as "12k" throws NumberFormatException.
        if (!length.isEmpty())
            this.length = Long.parseLong(length);
        else
            this.length = 0l;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setV_dur(String duration) {
        if (!duration.isEmpty())
            this.duration = Long.parseLong(duration);
        else
            this.duration = 0l;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
        // The extension is the text after the last dot, so "a/B.JPG" gives "jpg"; with no dot,
        // lastIndexOf is -1, so the whole lower-cased path becomes the extension.
        this.extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
    }

    /**
     * setPit1 sets path and uri to the same string and derives the extension from it.
     */
    public void setPit1(String path) {
        this.path = path;
        this.uri = path;
        this.extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
    }

    public boolean isCopy() {
        return isCopy;
    }

    public void setIsCopy(boolean isCopy) {
        this.isCopy = isCopy;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String ext) {
        this.extension = ext.toLowerCase();
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getUri() {
        return this.uri;
    }

    public String getUri_m() {
        // Appends a fixed suffix to uri; a null uri gives text that begins with "null".
        return this.uri + "@base@tag=imgScale&m=0&w=900&h=900";
    }

    public void setUri(String uri) {
        this.uri = uri;
        this.extension = uri.substring(uri.lastIndexOf(".") + 1).toLowerCase();
    }

    public void setUrl(String uri) {
        this.uri = uri;
        this.extension = uri.substring(uri.lastIndexOf(".") + 1).toLowerCase();
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setSize(String size) {
        // "640_480" sets width 640 and height 480. A half that fails to parse becomes 0, and input
        // that does not split into exactly two parts, such as "640", leaves both untouched.
        String[] t = size.split("_");
        if (t.length == 2) {
            try {
                this.width = Integer.parseInt(t[0]);
            } catch (Exception e) {
                this.width = 0;
            }
            try {
                this.height = Integer.parseInt(t[1]);
            } catch (Exception e) {
                this.height = 0;
            }

        }
    }

    public String getSize() {
        // Unset dimensions print as "null", giving "null_null", which setSize turns back into 0
        // and 0.
        return width + "_" + height;
    }

    public boolean isVideo() {
        return VideoFormats.contains(extension);
    }

    public boolean isImage() {
        return ImageFormats.contains(extension);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * setPhotoId writes the same primary-key id as setId.
     */
    public void setPhotoId(String photoId) {
        this.id = photoId;
    }

    public List<QXMediaClip> getPhoto() {
        return photo;
    }

    public String getForeignMsid() {
        return foreignMsid;
    }

    public void setForeignMsid(String foreignMsid) {
        this.foreignMsid = foreignMsid;
    }

}
