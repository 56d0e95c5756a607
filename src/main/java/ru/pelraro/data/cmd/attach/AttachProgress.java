/*
 * Immutable pair of byte counts. A total of -1 means the size is unknown, so the fraction loaded
 * over total has no meaning in that case.
 */
package ru.pelraro.data.cmd.attach;

/**
 * How much of an attachment has been downloaded, or of a letter's attachments uploaded: bytes so far
 * of the total (-1 when unknown).
 */
public class AttachProgress {

    private final long loaded;
    private final long total;

    public AttachProgress(long loaded, long total) {
        this.loaded = loaded;
        this.total = total;
    }

    public long getLoaded() {
        return loaded;
    }

    public long getTotal() {
        return total;
    }
}
