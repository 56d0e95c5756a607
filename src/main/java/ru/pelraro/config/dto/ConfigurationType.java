package ru.pelraro.config.dto;

/** A kind of configuration section, with the file that keeps it. */
public enum ConfigurationType {
    SETTINGS("settings.json");

    private final String fileName;

    ConfigurationType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
