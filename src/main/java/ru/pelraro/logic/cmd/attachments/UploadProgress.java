package ru.pelraro.logic.cmd.attachments;

/** How far the upload of a letter's attachments has gone. */
public class UploadProgress {
}
