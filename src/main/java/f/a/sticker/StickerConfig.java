package f.a.sticker;

import app.common.AdConfig;

/** The material config the server serves. */
public class StickerConfig {
    public AdConfig adConfig;
}
