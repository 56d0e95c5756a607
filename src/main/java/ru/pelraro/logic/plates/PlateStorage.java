/*
 * String key-value store that EventPlateRule and PlateCondition read and write.
 */
package ru.pelraro.logic.plates;

/**
 * Values that plate rules keep under keys; a key never put reads as the storage's default value.
 */
public interface PlateStorage {

    String get(String key);

    void put(String key, String value);
}
