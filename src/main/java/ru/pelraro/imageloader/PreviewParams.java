/*
 * Holds an image URL and the wanted preview width and height; they are fixed at construction and
 * only read through the getters.
 */
package ru.pelraro.imageloader;

/** An image to load a preview of, and the size the preview is wanted in. */
public class PreviewParams {

    private final String url;
    private final int width;
    private final int height;

    public PreviewParams(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
