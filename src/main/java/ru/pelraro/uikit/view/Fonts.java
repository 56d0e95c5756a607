package ru.pelraro.uikit.view;

/** The fonts of the app's texts. */
public enum Fonts {
    ROBOTO_REGULAR_TTF("Roboto-Regular.ttf");

    private final String fileName;

    Fonts(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
