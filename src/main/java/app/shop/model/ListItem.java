/*
 * Holds one list entry as public fields, filled either by the constructors below or, for shop
 * packs, under the names the JSON uses. One int, type, says what the entry is and also serves as
 * the shop's download status, so changing either changes both.
 */
package app.shop.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One entry of a list: a shop pack from the material server, a downloaded pack, or a sticker,
 * frame, background or overlay image from the assets, the storage or memory.
 *
 * The type tells what it is. For the shop: 1 a pack not downloaded yet (a tap opens the preview),
 * 2 a downloaded pack (a tap uses it), 4 and 32 ad rows. For the editors' images: 0 an asset or
 * stored file at assetPath, 2 a file at filePath, 3 an asset (or a bitmap held in memory).
 * The shop's download status is the same value: getStatus/setStatus read and write the type.
 */
public class ListItem {
    /**
     * Stays -1 unless a constructor that takes a resource id sets it.
     */
    public int resId = -1;
    public String assetPath;
    public String filePath;
    public String label;
    /**
     * Being transient keeps the bitmap out of Java serialization.
     */
    public transient Bitmap bitmap;

    // Shop fields, as the material server's JSON names them.
    public String name;
    public String url;
    public String thumbUrl;
    public int version;
    /**
     * Defaults to 0, so the no-argument and resId constructors give an asset or stored-file entry.
     */
    public int type;
    public boolean premium;
    public int count;
    public String packageName;
    public String folder;
    public List<String> keywords;

    public ListItem() {
    }

    public ListItem(int resId) {
        this.resId = resId;
    }

    public ListItem(int resId, String assetPath) {
        this.resId = resId;
        this.assetPath = assetPath;
    }

    /** An image file in the storage. */
    public ListItem(String filePath, String name, String label, String thumbUrl) {
        this.filePath = filePath;
        this.name = name;
        this.label = label;
        this.thumbUrl = thumbUrl;
        // Type 2 marks a file at filePath, which getPath does not return.
        this.type = 2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return type;
    }

    /**
     * Writing 2 here turns a shop pack from "download" to "use", since the adapter reads the same
     * field.
     */
    public void setStatus(int status) {
        this.type = status;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getCount() {
        return count;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFolder() {
        return folder;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    /** The asset (or stored file) path of an image entry. */
    public String getPath() {
        // Returns assetPath only; entries made with the file-path constructor give null here.
        return assetPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A loaded native ad shown as a row of the shop list. */
    public static class ObjectWrapper extends ListItem {
        public final Object nativeAd;

        public ObjectWrapper(Object nativeAd) {
            this.nativeAd = nativeAd;
        }
    }
}
