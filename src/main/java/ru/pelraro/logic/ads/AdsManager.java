package ru.pelraro.logic.ads;

/** The source of the ads the drawer shows in its apps section. */
public interface AdsManager {
}
