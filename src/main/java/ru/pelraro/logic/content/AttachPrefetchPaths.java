/*
 * Builds a path only; no directory or file is created here.
 */
package ru.pelraro.logic.content;

import android.content.Context;

import java.io.File;

import ru.pelraro.data.entities.MailMessageContent;

/** Where attachments fetched ahead of being opened are kept: the cache, a folder per account and letter. */
public final class AttachPrefetchPaths {

    private AttachPrefetchPaths() {
    }

    public static String getPrefetchPath(Context context, MailMessageContent content, AttachInformation attach) {
        File letter = new File(new File(new File(context.getCacheDir(), "prefetch"), content.getAccountName()), content.getId());
        // Slashes in the name become underscores so it cannot add directories: id 2 with name
        // a/b.txt gives 2_a_b.txt, and a null name gives 2_null.
        return new File(letter, attach.getAttachId() + "_" + String.valueOf(attach.getName()).replace('/', '_')).getPath();
    }
}
