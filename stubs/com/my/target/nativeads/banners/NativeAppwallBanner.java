package com.my.target.nativeads.banners;

/**
 * Stand-in for the myTarget ad SDK's appwall banner (the SDK is not served): a partner app offered
 * in the drawer, with its title and the link it opens.
 */
public class NativeAppwallBanner {

    private final String title;
    private final String link;

    public NativeAppwallBanner(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
