package ru.pelraro.logic.content;

/** The mail cloud of an account: whether it has one, and whether the last look at it failed. */
public class UserMailCloudInfo {

    private final String login;
    private final boolean unavailable;
    private boolean loadFailed;

    public UserMailCloudInfo(String login, boolean unavailable) {
        this.login = login;
        this.unavailable = unavailable;
    }

    public String getLogin() {
        return login;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    @Override
    public String toString() {
        return "UserMailCloudInfo{login=" + login + ", unavailable=" + unavailable + ", loadFailed=" + loadFailed + "}";
    }
}
