/*
 * Prefetches images into Glide's disk cache and reports the outcome of a whole batch to a
 * PreloadListener. preloadAuthorized sets pendingCount to the total number of URLs and starts one
 * Glide request per URL. Each request's ImageLoadListener holds the preloader weakly and either
 * counts a finished load down or, on the last one, reports success. The first failure resets the
 * count to -1 and reports failure, which silences later results of that batch. URLs in
 * unauthorizedUrls are loaded with a cookie or an access token, depending on the authenticator
 * config.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.accounts.Account;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ru.pelraro.auth.AccountManager2;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.CookieFactory;
import ru.pelraro.util.AuthenticatedUrl;
import ru.pelraro.util.TrustedUrlChecker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GlideImagePreLoader")
public class ImagePreloader {
    private static final Log log = Log.getLog(ImagePreloader.class);

    /**
     * Used for the Glide requests, the authenticator and the trusted-URL check.
     */
    private final Context context;
    @Nullable
    private PreloadListener listener;
    /**
     * Loads still awaited in the current batch; -1 before any batch and after a failure, and while
     * negative no load result is reported.
     */
    private int pendingCount = -1;

    public ImagePreloader(Context context) {
        this.context = context;
    }

    public void setListener(PreloadListener listener) {
        this.listener = listener;
    }

    public void preloadImages(String... urls) {
        // Only loads without credentials: no second array and no account.
        preloadAuthorized(urls, null, null);
    }

    /**
     * The count covers both arrays up front. If unauthorized URLs come without an account, or a
     * URL fails the trusted check, those loads never start and are taken off the count; if no
     * load starts at all, success is reported at once.
     */
    public void preloadAuthorized(@NonNull String[] authorizedUrls,
                                  @Nullable String[] unauthorizedUrls,
                                  @Nullable Account account) {
        // For example, 3 entries in authorizedUrls and 2 in unauthorizedUrls give a count of 5;
        // without an account both credential loads are skipped and 3 remain.
        int size = authorizedUrls.length + (unauthorizedUrls != null ? unauthorizedUrls.length : 0);
        pendingCount = size;
        for (String url : authorizedUrls) {
            // These requests carry neither a cookie nor a token.
            loadImage(url, null, null);
        }
        if (unauthorizedUrls != null && unauthorizedUrls.length > 0) {
            if (account == null) {
                log.e("You have to pass non-null account if you want to preload images with authorization!");
                skipPending(unauthorizedUrls.length);
                return;
            }
            String cookie = null;
            String accessToken = null;
            AccountManager2 manager = Authenticator.from(context);
            // With OAuth enabled, the access token is passed to AuthenticatedUrl under the name
            // access_token. Otherwise the account's auth token becomes a cookie for the domain of
            // its account type.
            if (AuthenticatorConfig.getInstance().isOAuthEnabled()) {
                accessToken = manager.peekAuthToken(account, "ru.pelraro.oauth2.access");
            } else {
                String authToken = manager.peekAuthToken(account, "ru.pelraro");
                Authenticator.ValidAccountTypes accountType = Authenticator.ValidAccountTypes.getEnumByValue(account.type);
                String cookieDomain = accountType.getCookieDomain();
                cookie = CookieFactory.buildCookie(authToken, cookieDomain);
            }
            TrustedUrlChecker checker = new TrustedUrlChecker(context);
            for (String url : unauthorizedUrls) {
                String trustedUrl = checker.getTrustedUrl(url);
                if (trustedUrl != null) {
                    loadImage(url, cookie, accessToken);
                } else {
                    log.e("URL " + url + " should be added to trusted URLs!");
                    skipPending(1);
                }
            }
        }
    }

    /**
     * A non-empty cookie wins over an access token, and with neither the bare URL is requested.
     * The request only fills the disk cache: every disk strategy is enabled, the memory cache is
     * skipped, and submit() uses no view target.
     */
    private void loadImage(String url, @Nullable String cookie, @Nullable String accessToken) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        GlideUrl glideUrl = new GlideUrl(url);
        if (!TextUtils.isEmpty(cookie)) {
            LazyHeaders headers = builder
                .addHeader("Cookie", cookie)
                .build();
            glideUrl = new GlideUrl(url, headers);
        } else if (!TextUtils.isEmpty(accessToken)) {
            glideUrl = new AuthenticatedUrl(url, "access_token", accessToken);
        }
        // A new listener per request holds the preloader weakly, so an outstanding Glide request
        // does not keep it or its listener reachable.
        ImageLoadListener listener = new ImageLoadListener(ImagePreloader.this);
        Glide
            .with(context)
            .load(glideUrl)
            .apply(RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .skipMemoryCache(true))
            .listener(listener)
            .submit();
    }

    private void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    /**
     * When the finishing load is the last one, the count is not decremented, so it stays at 1
     * after a successful batch.
     */
    private boolean isLastPending() {
        return pendingCount == 1;
    }

    private void decrementPending() {
        --pendingCount;
    }

    private void resetPending() {
        pendingCount = -1;
    }

    /**
     * Removes loads that will never start; the count reaching exactly 0 means nothing is left to
     * wait for, so success is reported immediately.
     */
    private void skipPending(int count) {
        pendingCount -= count;
        if (pendingCount == 0) {
            notifySuccess();
        }
    }

    public interface PreloadListener {
        void onSuccess();

        void onFailure();
    }

    private static class ImageLoadListener implements RequestListener {
        private final Reference<ImagePreloader> ownerRef;

        ImageLoadListener(ImagePreloader owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            ImagePreloader owner = ownerRef.get();
            if (owner != null && owner.pendingCount > 0) {
                owner.resetPending();
                owner.notifyFailure();
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // The resource is cast to Drawable, the default resource type of
            // Glide.with(context).load(...).
            return onImageLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
        }

        /**
         * For example, with a count of 3 the first two loads lower it to 2 and then 1, and the
         * third sees 1 and reports success.
         */
        public boolean onImageLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            ImagePreloader owner = ownerRef.get();
            if (owner != null) {
                if (owner.isLastPending()) {
                    owner.notifySuccess();
                } else {
                    owner.decrementPending();
                }
            }
            return false;
        }
    }
}
