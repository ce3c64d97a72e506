/*
 * Holds one item record of string fields plus two int flags. It is filled through its constructors
 * and setters, or by parse from a JSONObject, and turned back into ContentValues or into a
 * readable string. The PK_ constants serve both as the JSON keys parse reads and as the column
 * names toContentValues writes, so the two stay in step only while they share these names. Every
 * string field starts as an empty string. A record built with the no-arg constructor and parsed
 * from sparse JSON therefore returns non-null values from its getters, unless a constructor or
 * setter passed null.
 */
package com.mineto.util;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketData extends BaseData {

    /**
     * Keys shared by parse and toContentValues; PK_DOWNLOADED is read by neither, so the
     * downloaded flag travels only through the full constructor and its setter.
     */
    public static final String PK_DESC = "desc";
    public static final String PK_TITLE = "title";
    public static final String PK_ID = "_id";
    public static final String PK_COVER = "cover_preview";
    public static final String PK_DL_LINK = "download_link";
    public static final String PK_SIZE = "size";
    public static final String PK_IMG_URL = "image_url";
    public static final String PK_BROWSER_URL = "browser_url";
    public static final String PK_AD_TYPE = "ad_type";
    public static final String PK_AD_POS = "ad_position";
    public static final String PK_NEXT_POS = "next_pos";
    public static final String PK_ENTRY_TITLE = "entry_title";
    public static final String PK_FULL_IMG = "full_img";
    public static final String PK_CITY = "city";
    public static final String PK_IS_FIX = "isFix";
    public static final String PK_DOWNLOADED = "isdownloaded";

    /**
     * Empty-string defaults mean a key missing from the JSON leaves the field as "" rather than
     * null.
     */
    private String desc = "";
    private String title = "";
    private String _id = "";
    private String dlLink = "";
    private String cover = "";
    private String size = "";
    private String imgUrl = "";
    private String browserUrl = "";
    private String adType = "";
    private String adPos = "";
    private String nextPos = "";
    private String entryTitle = "";
    private String fullImg = "";
    private String city = "";
    /**
     * Both flags are ints that default to 0; parse only ever assigns isFix.
     */
    private int isDownloaded = 0;
    private int isFix = 0;

    public PacketData() {

    }

    /**
     * Sets the seven fields given; desc, cover, size, adPos, nextPos, fullImg and city keep their
     * "" defaults, and both flags stay 0.
     */
    public PacketData(String _id, String adType, String entryTitle, String imgUrl, String dlLink,
            String browserUrl, String title) {
        this._id = _id;
        this.adType = adType;
        this.entryTitle = entryTitle;
        this.imgUrl = imgUrl;
        this.dlLink = dlLink;
        this.browserUrl = browserUrl;
        this.title = title;
    }

    /**
     * Sets every field, with packDLink stored as dlLink.
     */
    public PacketData(String desc, String title, String _id, String cover, String packDLink,
            String size, String imgUrl, String browserUrl, String adType, String adPos,
            String nextPos, String entryTitle, String fullImg, String city, int isDownloaded,
            int isFix) {
        this.desc = desc;
        this.title = title;
        this._id = _id;
        this.cover = cover;
        this.dlLink = packDLink;
        this.size = size;
        this.imgUrl = imgUrl;
        this.browserUrl = browserUrl;
        this.adType = adType;
        this.adPos = adPos;
        this.nextPos = nextPos;
        this.entryTitle = entryTitle;
        this.fullImg = fullImg;
        this.city = city;
        this.isDownloaded = isDownloaded;
        this.isFix = isFix;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setDlLink(String dlLink) {
        this.dlLink = dlLink;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAdPos(String adPos) {
        this.adPos = adPos;
    }

    public void setEntryTitle(String entryTitle) {
        this.entryTitle = entryTitle;
    }

    public void setFullImg(String fullImg) {
        this.fullImg = fullImg;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return _id;
    }

    public String getDlLink() {
        return dlLink;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getSize() {
        return size;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setBrowserUrl(String browserUrl) {
        this.browserUrl = browserUrl;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdPos() {
        return adPos;
    }

    public void setNextPos(String nextPos) {
        this.nextPos = nextPos;
    }

    public String getNextPos() {
        return nextPos;
    }

    public String getEntryTitle() {
        return entryTitle;
    }

    public String getFullImg() {
        return fullImg;
    }

    public String getCity() {
        return city;
    }

    public void setIsDownloaded(int isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public int getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsFix(int isFix) {
        this.isFix = isFix;
    }

    public int getIsFix() {
        return isFix;
    }

    /**
     * Copies each key that is present and not JSON null into its field. A key that is absent keeps
     * whatever value the object already held, so a partial JSON object is laid over the existing
     * record.
     */
    @Override
    public boolean parse(JSONObject obj) {
        try {
            // isNull is true both for a missing key and for an explicit null, so neither
            // overwrites the field; getString turns a non-string value such as the number 12 into
            // "12".
            if (!obj.isNull(PK_DESC)) {
                desc = obj.getString(PK_DESC);
            }
            if (!obj.isNull(PK_TITLE)) {
                title = obj.getString(PK_TITLE);
            }
            if (!obj.isNull(PK_ID)) {
                _id = obj.getString(PK_ID);
            }
            if (!obj.isNull(PK_COVER)) {
                cover = obj.getString(PK_COVER);
            }
            if (!obj.isNull(PK_DL_LINK)) {
                dlLink = obj.getString(PK_DL_LINK);
            }
            if (!obj.isNull(PK_SIZE)) {
                size = obj.getString(PK_SIZE);
            }
            if (!obj.isNull(PK_IMG_URL)) {
                imgUrl = obj.getString(PK_IMG_URL);
            }
            if (!obj.isNull(PK_BROWSER_URL)) {
                browserUrl = obj.getString(PK_BROWSER_URL);
            }
            if (!obj.isNull(PK_AD_TYPE)) {
                adType = obj.getString(PK_AD_TYPE);
            }
            if (!obj.isNull(PK_AD_POS)) {
                adPos = obj.getString(PK_AD_POS);
            }

            if (!obj.isNull(PK_NEXT_POS)) {
                nextPos = obj.getString(PK_NEXT_POS);
            }

            if (!obj.isNull(PK_ENTRY_TITLE)) {
                entryTitle = obj.getString(PK_ENTRY_TITLE);
            }

            if (!obj.isNull(PK_FULL_IMG)) {
                fullImg = obj.getString(PK_FULL_IMG);
            }

            if (!obj.isNull(PK_CITY)) {
                city = obj.getString(PK_CITY);
            }

            // isFix is read as an int: a numeric string such as "1" becomes 1, while a value
            // getInt cannot convert, such as "yes", falls back to 0 without ending the parse.
            if (!obj.isNull(PK_IS_FIX)) {
                try {
                    isFix = obj.getInt(PK_IS_FIX);
                } catch (Exception e) {
                    isFix = 0;
                }

            }

        } catch (JSONException e) {
            // A failure on any other key stops the copy at that key: fields assigned before it
            // keep their new values, and later ones keep their old values.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true on every path, including after a caught exception.
        return true;
    }

    /**
     * Writes the same fifteen keys parse reads, with isFix as an Integer and every other value as
     * a String; isDownloaded is not included.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PK_DESC, desc);
        values.put(PK_TITLE, title);
        values.put(PK_ID, _id);
        values.put(PK_COVER, cover);
        values.put(PK_DL_LINK, dlLink);
        values.put(PK_SIZE, size);
        values.put(PK_IMG_URL, imgUrl);
        values.put(PK_BROWSER_URL, browserUrl);
        values.put(PK_AD_TYPE, adType);
        values.put(PK_AD_POS, adPos);
        values.put(PK_NEXT_POS, nextPos);
        values.put(PK_ENTRY_TITLE, entryTitle);
        values.put(PK_FULL_IMG, fullImg);
        values.put(PK_CITY, city);
        values.put(PK_IS_FIX, isFix);
        return values;
    }

    /**
     * Builds a brace-wrapped key:value list in field order. cover, dlLink, size, imgUrl,
     * browserUrl, adPos, nextPos, entryTitle, fullImg and city are wrapped in double quotes, while
     * desc, title, _id, adType and isFix are not, and no value is escaped.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(PK_DESC + ":" + desc + "," + PK_TITLE + ":" + title + "," + PK_ID + ":" + _id
                + "," + PK_COVER + ":\"" + cover + "\"," + PK_DL_LINK + ":\"" + dlLink + "\","
                + PK_SIZE + ":\"" + size + "\"," + PK_IMG_URL + ":\"" + imgUrl + "\","
                + PK_BROWSER_URL + ":\"" + browserUrl + "\"," + PK_AD_TYPE + ":" + adType + ","
                + PK_AD_POS + ":\"" + adPos + "\"," + PK_NEXT_POS + ":\"" + nextPos + "\","
                + PK_ENTRY_TITLE + ":\"" + entryTitle + "\"," + PK_FULL_IMG + ":\"" + fullImg
                + "\"," + PK_CITY + ":\"" + city + "\"," + PK_IS_FIX + ":" + isFix);
        sb.append("}");
        return sb.toString();
    }

}
