/*
 * Holds one category record of seven fields and moves it between three forms: a JSON object, an
 * Android Parcel, and direct construction through the nested Builder. There are no setters, and
 * the no-argument constructor is private, so the fields are filled only by createFromJSONObject,
 * the Parcel constructor or Builder.build. After that an instance does not change. The JSON keys,
 * the Parcel write order and the Parcel read order all follow the same field sequence.
 */
package com.tortanor.music.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SongCategory implements Parcelable {
    private long id;
    private String title;
    private String description;
    private String cover;
    private String link;
    private long lastmodify;
    private String type;

    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_DESCRIPTION = "description";
    public static final String JSON_KEY_COVER = "cover";
    public static final String JSON_KEY_LINK = "link";
    public static final String JSON_KEY_LASTMODIFY = "lastmodify";
    public static final String JSON_KEY_TYPE = "type";
    
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public long getLastmodify() {
        return lastmodify;
    }

    public String getType() {
        return type;
    }

    /**
     * Each field is put under its JSON_KEY constant. With org.json, putting a null String removes
     * that key, so null title, description, cover, link or type fields are left out of the result.
     * If a put throws, the stack trace is printed and the partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject songsObject = null;
        try {
            songsObject = new JSONObject();
            songsObject.put(JSON_KEY_ID, id);
            songsObject.put(JSON_KEY_TITLE, title);
            songsObject.put(JSON_KEY_DESCRIPTION, description);
            songsObject.put(JSON_KEY_COVER, cover);
            songsObject.put(JSON_KEY_LINK, link);
            songsObject.put(JSON_KEY_LASTMODIFY, lastmodify);
            songsObject.put(JSON_KEY_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Builder(0).setCover("").build();
        return songsObject;
    }
    
    /**
     * The opt getters never throw on a missing key: an absent long becomes 0 and an absent string
     * becomes "". So a category whose title was null when written by toJsonObject comes back with
     * title "" rather than null. aJsonObject must not be null.
     */
    public static SongCategory createFromJSONObject(final JSONObject aJsonObject) {
        final SongCategory category= new SongCategory();
        category.id = aJsonObject.optLong(JSON_KEY_ID);
        category.title = aJsonObject.optString(JSON_KEY_TITLE);
        category.description = aJsonObject.optString(JSON_KEY_DESCRIPTION);
        category.cover = aJsonObject.optString(JSON_KEY_COVER);
        category.link = aJsonObject.optString(JSON_KEY_LINK);
        category.lastmodify = aJsonObject.optLong(JSON_KEY_LASTMODIFY);
        category.type = aJsonObject.optString(JSON_KEY_TYPE);
        return category;
    }

    /**
     * Private, so outside code can only get instances from the JSON factory, the Parcel CREATOR or
     * the Builder.
     */
    private SongCategory() {
        
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them (long, five values alternating
     * as written, long, string). Changing the order in only one of the two methods shifts every
     * later field. Unlike the JSON path, null strings survive a Parcel round trip as null.
     */
    private SongCategory(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.cover = in.readString();
        this.link = in.readString();
        this.lastmodify = in.readLong();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.cover);
        dest.writeString(this.link);
        dest.writeLong(this.lastmodify);
        dest.writeString(this.type);
    }
    
    /**
     * Android looks up this public static field by name to rebuild instances. newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<SongCategory> CREATOR = new Creator<SongCategory>() {
        @Override
        public SongCategory createFromParcel(Parcel source) {
            return new SongCategory(source);
        }

        @Override
        public SongCategory[] newArray(int size) {
            return new SongCategory[size];
        }
    };
    
    /**
     * The id is fixed when the builder is created. Every other value is optional: unset strings
     * stay null and lastmodify stays 0. Each setter returns this for chaining. build copies the
     * current values into a new instance, so one builder can produce several categories.
     */
    public static class Builder {
        
        private final long mId;
        private String mTitle;
        private String mDescription;
        private String mCover;
        private String mLink;
        private long mLastmodify;
        private String mType;
        
        public Builder(long aId) {
            this.mId = aId;
        }
        
        public Builder setTitle(String aTitle) {
            mTitle = aTitle;
            return this;
        }
        
        public Builder setDescription(String aDescription) {
            mDescription = aDescription;
            return this;
        }
        
        public Builder setCover(String aCover) {
            mCover = aCover;
            return this;
        }
        
        public Builder setLink(String aLink) {
            mLink = aLink;
            return this;
        }
        
        public Builder setLastmodify(long aLastmodify) {
            mLastmodify = aLastmodify;
            return this;
        }
        
        public Builder setType(String aType) {
            mType = aType;
            return this;
        }
        
        public SongCategory build() {
            final SongCategory category = new SongCategory();
            category.id = mId;
            category.title = mTitle;
            category.description = mDescription;
            category.cover = mCover;
            category.link = mLink;
            category.lastmodify =mLastmodify;
            category.type = mType;
            return category;
        }
    }

}
