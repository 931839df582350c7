package org.xutils.image;

/**
 * Replacement for xUtils3's image options (the library is not served here). The app only builds the
 * default options, so they carry nothing.
 */
public class ImageOptions {

    public static class Builder {
        public ImageOptions build() {
            return new ImageOptions();
        }
    }
}
