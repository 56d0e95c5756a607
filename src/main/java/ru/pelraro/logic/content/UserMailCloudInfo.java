/*
 * Holds what the server answered about one login's cloud: the unavailability flag and the used and
 * total byte counts, all fixed at construction. Only loadFailed can change later; it starts false
 * and is set by whoever checked the cloud.
 */
package ru.pelraro.logic.content;

/** The mail cloud of an account: whether it has one, the bytes its files take of its quota, and whether the last look at it failed. */
public class UserMailCloudInfo {

    private final String login;
    private final boolean unavailable;
    private final long used;
    private final long total;
    /**
     * This is the one mutable field, and the drawer's row reports the error case whenever it is
     * true, before used and total are looked at.
     */
    private boolean loadFailed;

    public UserMailCloudInfo(String login, boolean unavailable, long used, long total) {
        this.login = login;
        this.unavailable = unavailable;
        this.used = used;
        this.total = total;
    }

    public long getUsed() {
        return used;
    }

    public long getTotal() {
        return total;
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
        return "UserMailCloudInfo{login=" + login + ", unavailable=" + unavailable + ", used=" + used + ", total=" + total + ", loadFailed=" + loadFailed + "}";
    }
}
