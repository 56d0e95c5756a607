package ru.pelraro.util;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

/** A picture's link with the account's token added as a query parameter. */
public class AuthenticatedUrl extends GlideUrl {

    public AuthenticatedUrl(String url, String tokenParameter, String token) {
        super(Uri.parse(url).buildUpon().appendQueryParameter(tokenParameter, token).build().toString());
    }
}
