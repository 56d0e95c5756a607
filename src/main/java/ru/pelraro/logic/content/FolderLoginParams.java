package ru.pelraro.logic.content;

/** What was entered to open a folder whose access is restricted. */
public class FolderLoginParams {

    private final long folderId;
    private final String password;

    public FolderLoginParams(long folderId, String password) {
        this.folderId = folderId;
        this.password = password;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getPassword() {
        return password;
    }
}
