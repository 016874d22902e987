/*
 * Plain fields filled by the client's JSON converter; StickerLoader copies adConfig and listColor
 * into AppCache and then follows shopUrl.
 */
package f.a.sticker;

import java.util.List;

import app.common.AdConfig;

/** The material config the server serves. */
public class StickerConfig {
    public AdConfig adConfig;
    /** The path of the shop JSON, relative to the server. */
    public String shopUrl;
    /** The editors' picker colours, as "#RRGGBB". */
    public List<String> listColor;
}
