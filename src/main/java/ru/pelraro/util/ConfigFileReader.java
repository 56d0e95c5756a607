package ru.pelraro.util;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reads the configuration files that the app keeps. */
public class ConfigFileReader {

    private final Context context;

    private ConfigFileReader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigFileReader from(Context context) {
        return new ConfigFileReader(context);
    }

    /** The file's text; null when there is no such file or it can't be read. */
    public String readFile(String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
