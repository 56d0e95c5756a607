package ru.pelraro.util;

/** Holds the Shopfully SDK for the application; the SDK itself is not part of this build. */
public class ShopfullySdkWrapper {
}
