/*
 * Turns server JSON descriptions of ad providers into AdsProvider entities, along with their
 * cards, parallax images and statistics. parseArray walks the array and keeps each provider that
 * passes both isValidProvider and isSupportedProvider. It records rejected and empty elements as
 * ParserEntry diagnostics in the entries field, which getEntries exposes after the call. Most
 * colours and many settings go through getExtraString or getExtraInt, which prefer a key inside
 * "extras" over the same key at the top level. Missing or unparseable colours fall back to fixed
 * defaults, and only "timeout", "name" and card IDs are strictly required.
 */
package ru.pelraro.data.cmd.server.parser;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.cmd.server.parser.entries.ParserEntry;
import ru.pelraro.data.cmd.server.parser.entries.visitor.EntryVisitor;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.utils.JsonMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AdsProviderParser")
public class AdsProviderParser extends BaseJsonParser {

    private static final Log LOG = Log.getLog(AdsProviderParser.class);

    /**
     * Matches sizes such as " 300x250 ", with surrounding whitespace allowed; group 1 is the width
     * and group 2 the height.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("\\s*(\\d+)x(\\d+)\\s*");

    @Override
    public Object parseObject(JSONObject json) throws JSONException {
        return parseProvider(json);
    }

    /**
     * Returns the diagnostics from the most recent parseArray call. Before any such call it is an
     * empty immutable list, and parseObject and parseProvider never change it.
     */
    public Collection<ParserEntry> getEntries() {
        return entries;
    }

    private Collection<ParserEntry> entries = Collections.emptyList();

    @Override
    protected boolean isValid(JSONObject jsonObject) {
        // An element counts as valid when it has at least one key; an empty {} becomes an
        // InvalidEntry in parseArray.
        return jsonObject.length() > 0;
    }

    @Override
    public List<AdsProvider> parseArray(JSONArray jsonArray) throws JSONException {
        List<AdsProvider> providers = new ArrayList<>();
        final int length = jsonArray.length();
        // A fresh list on each call, so diagnostics from an earlier array are dropped.
        entries = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (isValid(jsonObject)) {
                JSONObject extrasJson = jsonObject.optJSONObject("extras");
                final AdsProvider provider = parseProvider(jsonObject);
                // True when the provider fails isValidProvider: a carousel with fewer than three
                // cards, or a banner type that matched no constant.
                final boolean returnNullBecauseOfExtrasParsingLogic = !isValidProvider(provider);
                if(!returnNullBecauseOfExtrasParsingLogic && isSupportedProvider(extrasJson, provider)) {
                    providers.add(provider);
                }
                // A rejected provider is reported only when its extras are non-empty. Rejected
                // providers without extras, and valid ones filtered out by isSupportedProvider,
                // leave no entry.
                if(hasExtras(extrasJson) && returnNullBecauseOfExtrasParsingLogic) {
                    entries.add(new CardProviderEntry(i, provider.getType(), describeCards(provider, extrasJson)));
                }
            } else {
                entries.add(new InvalidEntry(i));
            }
        }
        return providers;
    }

    /**
     * The three RB_SERVER types are kept only with non-empty extras, while every other type passes
     * regardless. Example: RB_SERVER_BIG with extras {} is dropped, but a different type with no
     * extras is kept.
     */
    private boolean isSupportedProvider(JSONObject extrasJson, AdsProvider adsProvider) {
        return !(AdsProvider.Type.RB_SERVER.equals(adsProvider.getType())
                || AdsProvider.Type.RB_SERVER_BIG.equals(adsProvider.getType())
                || AdsProvider.Type.RB_SERVER_CAROUSEL.equals(adsProvider.getType()))
                || hasExtras(extrasJson);
    }

    private boolean isValidProvider(AdsProvider adsProvider) {
        boolean res = adsProvider != null;
        // a carousel needs at least three cards
        if (res && adsProvider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL) {
            res = adsProvider.getCards().size() >= 3;
        }

        // A banner type that matched no enum constant (see parseBannerType) rejects the provider
        // even when the card count is fine.
        res = res && !AdsProvider.BannerType.UNSUPPORTED_FORMAT.equals(adsProvider.getBannerType());
        return res;
    }

    private static boolean hasExtras(JSONObject extrasJson) {
        return !isEmptyObject(extrasJson);
    }

    /**
     * Null and {} are treated alike, so callers need no separate null check.
     */
    private static boolean isEmptyObject(JSONObject extrasJson) {
        return extrasJson == null || extrasJson.length() == 0;
    }

    private static boolean hasCards(JSONObject o) {
        // True only when extras is non-empty and has a "cards" key, whatever that key's value is.
        return hasExtras(o) && o.has("cards");
    }

    /**
     * "timeout" (an int) and "name" are required; getInt and getString throw JSONException when
     * either is missing. Every other field is optional and falls back to a default.
     */
    public AdsProvider parseProvider(JSONObject json) throws JSONException {
        AdsProvider adsProvider = new AdsProvider();
        adsProvider.setDelayTimeout(json.getInt("timeout"));
        // An unrecognised name does not fail the parse but becomes RB_SERVER, which
        // isSupportedProvider then keeps only when extras is non-empty.
        adsProvider.setProvider(parseProviderType(json, AdsProvider.Type.RB_SERVER));
        adsProvider.setPlacementId(JsonMerger.optString(json, "placementId", ""));
        adsProvider.setAdvertizingCorrelator(parseCorrelatorType(json));
        adsProvider.setBid(JsonMerger.optString(json, "fbbid", ""));

        JSONObject callToAction = parseCallToAction(json);
        if (callToAction != null) {
            applyCallToAction(callToAction, adsProvider);
        }

        // getExtraString gives an empty string when neither extras nor the top level has the key,
        // so TextUtils.isEmpty sends absent values straight to the default.
        String contentBgColor = getExtraString(json, "content_bg_color");
        adsProvider.setBgColor(!TextUtils.isEmpty(contentBgColor) ? parseColorOrDefault(contentBgColor, 0) : 0);
        int progressTextColorDefault = Color.parseColor("#bcbcbc");

        String progressTextColor = getExtraString(json, "progress_text_color");
        adsProvider.setProgressTextColor(!TextUtils.isEmpty(progressTextColor) ? parseColorOrDefault(progressTextColor, progressTextColorDefault) : progressTextColorDefault);

        int progressTextFrameColorDefault = Color.parseColor("#d9d9d9");
        String progressTextFrameColor = getExtraString(json, "progress_text_frame_color");
        adsProvider.setProgressTextFrameColor(!TextUtils.isEmpty(progressTextFrameColor) ? parseColorOrDefault(progressTextFrameColor, progressTextFrameColorDefault) : progressTextFrameColorDefault);

        int progressColorDefault = Color.parseColor("#64000000");
        String progressColor = getExtraString(json, "progress_color");
        adsProvider.setProgressColor(!TextUtils.isEmpty(progressColor) ? parseColorOrDefault(progressColor, progressColorDefault) : progressColorDefault);

        String strokeColor = getExtraString(json, "frame_color");
        adsProvider.setStrokeColor(!TextUtils.isEmpty(strokeColor) ? parseColorOrDefault(strokeColor, 0) : 0);

        // Without non-empty extras, no card fields are read and the banner type is fixed to
        // NATIVE. Such a provider therefore never fails the unsupported-format check.
        if (json.has("extras") && hasExtras(json.optJSONObject("extras"))) {
            final JSONObject extras = json.optJSONObject("extras");
            applyCardFields(extras, adsProvider);
        } else {
            adsProvider.setBannerType(AdsProvider.BannerType.NATIVE);
        }
        // Top-level statistics are appended after any added from extras by applyCardFields, so
        // entries from extras come first in the list.
        adsProvider.getStatistics().addAll(parseStatistics(json));

        adsProvider.setAdMarkTextColor(getAdMarkTextColor(json));
        adsProvider.setSubjectTextColor(getSubjectTextColor(json));
        adsProvider.setSnippetTextColor(getSnippetTextColor(json));
        adsProvider.setAvatarBorderColor(getAvatarBorderColor(json));
        adsProvider.setAdMarkTextColorGoogle(getAdMarkTextColorGoogle(json));
        adsProvider.setGoogleAdLabelBgColor(getGoogleAdLabelBgColor(json));

        // Read only from the top level, unlike most settings here; when absent it is true.
        adsProvider.setHighlightAdLabel(json.optBoolean("highlightAdLabel", true));

        // An extras value wins over the top-level one; a missing or non-integer value gives 4.
        adsProvider.setFrameThicknessSize(getExtraInt(json, "frame_thickness", 4));

        return adsProvider;
    }

    @Nullable
    private JSONObject parseCallToAction(JSONObject json) throws JSONException {
        boolean hasCtaField = json.has("call-to-action");
        JSONObject extras = json.optJSONObject("extras");
        boolean hasCtaExtras = hasExtras(extras) && extras.has("call-to-action");
        JSONObject callToAction = null;
        if (hasCtaField || hasCtaExtras) {
            callToAction = hasCtaField ? json.getJSONObject("call-to-action") : new JSONObject();
            JSONObject callToActionJsonObject = hasCtaExtras ? extras.getJSONObject("call-to-action") : null;
            JsonMerger.merge(callToAction, callToActionJsonObject);
            return callToAction;
        }
        return null;
    }

    /**
     * Looks in extras first, then the top level; an absent or malformed value gives the fixed
     * fallback colour, as do the other colour getters that use getExtraString.
     */
    private static int getGoogleAdLabelBgColor(JSONObject json) {
        return parseColorOrDefault(getExtraString(json, "google_admark_background"), Color.parseColor("#ffc311"));
    }

    private void applyCallToAction(JSONObject json, AdsProvider adsProvider) throws JSONException {
        // When "color" is missing, the fallback string is Color.GRAY's decimal value. parseColor
        // rejects it because it has no leading '#' and is no colour name, so the catch returns
        // Color.GRAY.
        int ctaColor = parseColorOrDefault(json.optString("color", String.valueOf(Color.GRAY)), Color.GRAY);
        int borderColor = json.has("border_color") ? parseColorOrDefault(json.getString("border_color"), Color.GRAY) : Color.GRAY;
        // An absent "visible" means shown; a present non-boolean value throws JSONException.
        boolean visible = json.has("visible") ? json.getBoolean("visible") : true;
        String title = json.optString("title");
        if (title != null) {
            adsProvider.setCtaTitle(title);
        }
        adsProvider.setCtaColor(ctaColor);
        adsProvider.setCtaBorderColor(borderColor);
        adsProvider.setCtaVisible(visible);
        adsProvider.setCtaBtnBgColor(getCtaBtnBgColor(json));
    }

    private String describeCards(AdsProvider adsProvider, JSONObject extrasJson) {
        // Payload for CardProviderEntry: the parsed card count when extras has "cards", otherwise
        // the literal string "null".
        return hasCards(extrasJson) ? String.valueOf(adsProvider.getCards().size()) : "null";
    }

    private static int getAdMarkTextColorGoogle(JSONObject json) {
        // Unlike the other label colours, this reads only the top-level key and ignores extras.
        // When absent it yields white through the same rejected-decimal fallback.
        return parseColorOrDefault(json.optString("google_admark_color", String.valueOf(Color.WHITE)), Color.WHITE);
    }

    private static int getAvatarBorderColor(JSONObject json) {
        return parseColorOrDefault(getExtraString(json, "adico_bg_color"), Color.parseColor("#14000000"));
    }

    private static int getSnippetTextColor(JSONObject json) {
        return parseColorOrDefault(getExtraString(json, "adtext_color"), Color.parseColor("#808080"));
    }

    private static int getSubjectTextColor(JSONObject json) {
        return parseColorOrDefault(getExtraString(json, "title_color"), Color.parseColor("#333333"));
    }

    private static int getAdMarkTextColor(JSONObject json) {
        return parseColorOrDefault(getExtraString(json, "admark_color"), Color.parseColor("#808080"));
    }

    /**
     * Receives the merged call-to-action object. A missing "background" falls back to
     * Color.TRANSPARENT's decimal string, which parseColor rejects, so the result is
     * Color.TRANSPARENT.
     */
    private static int getCtaBtnBgColor(JSONObject adsProvider) {
        return parseColorOrDefault(adsProvider.optString("background", String.valueOf(Color.TRANSPARENT)), Color.TRANSPARENT);
    }

    /**
     * Reads content fields from the extras object only; missing string keys become null and a
     * missing rating becomes -1. Cards are set only when "cards" exists. Parallax images are
     * parsed only for a PARALLAX banner, so a "parallax_image" array on any other type is ignored.
     */
    private void applyCardFields(JSONObject json, AdsProvider adsProvider) throws JSONException {
        adsProvider.setTitle(JsonMerger.optString(json, "title", null));
        adsProvider.setDescription(JsonMerger.optString(json, "description", null));
        adsProvider.setExternId(JsonMerger.optString(json, "extern_id", null));
        adsProvider.setUrlScheme(JsonMerger.optString(json, "urlscheme", null));
        adsProvider.setRating(JsonMerger.optFloat(json, "rating", -1));
        adsProvider.setIconUrl(JsonMerger.optString(json, "icon", null));
        adsProvider.setImageUrl(JsonMerger.optString(json, "image", null));
        adsProvider.setTrackLink(JsonMerger.optString(json, "trackingLink", null));
        adsProvider.setDeepLink(JsonMerger.optString(json, "deepLink", null));

        final AdsProvider.BannerType bannerType = parseBannerType(json, AdsProvider.BannerType.NATIVE);
        adsProvider.setBannerType(bannerType);
        adsProvider.setDisclaimerTitle(JsonMerger.optString(json, "disclaimer_title", null));
        adsProvider.setDisclaimerDescription(JsonMerger.optString(json, "disclaimer_description", null));
        adsProvider.setAdvertisingLabel(JsonMerger.optString(json, "advertising_label", null));
        adsProvider.setAgeRestrictions(JsonMerger.optString(json, "age_restrictions", null));

        if (json.has("cards")) {
            JSONArray jsonArray = json.getJSONArray("cards");
            adsProvider.setCards(parseCards(jsonArray));
        }
        if (bannerType == AdsProvider.BannerType.PARALLAX && json.has("parallax_image")) {
            adsProvider.setParallaxImages(parseParallaxImages(json.getJSONArray("parallax_image"), adsProvider));
        }
        adsProvider.getStatistics().addAll(parseStatistics(json));
    }

    /**
     * Each image keeps a reference back to its provider. A missing "url" becomes an empty string,
     * and a missing or malformed "size" leaves width and height unset.
     */
    private ArrayList<AdsParallaxImage> parseParallaxImages(JSONArray parallaxImages, AdsProvider adsProvider) throws JSONException {
        ArrayList<AdsParallaxImage> images = new ArrayList<>();
        for (int i = 0; i < parallaxImages.length(); ++i) {
            JSONObject item = parallaxImages.getJSONObject(i);
            AdsParallaxImage image = new AdsParallaxImage();
            image.setAdsProvider(adsProvider);
            image.setUrl(item.optString("url"));
            applyImageSize(image, item.optString("size"));
            images.add(image);
        }
        return images;
    }

    /**
     * Example: "  640x360 " sets width 640 and height 360, while "640*360" or "" leaves both
     * unchanged. Digit runs beyond the int range make parseInt throw NumberFormatException, which
     * is not caught here.
     */
    private void applyImageSize(AdsParallaxImage image, String sizeStr) {
        final Matcher matcher = SIZE_PATTERN.matcher(sizeStr);
        if (matcher.matches()) {
            image.setWidth(Integer.parseInt(matcher.group(1)));
            image.setHeight(Integer.parseInt(matcher.group(2)));
        }
    }

    /**
     * Every card needs an int "cardID", or JSONException aborts the whole provider. Link fields
     * are optional, and each card gets its own statistics list.
     */
    private Collection<AdsCard> parseCards(JSONArray jsonArray) throws JSONException {
        Collection<AdsCard> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AdsCard adsCard = new AdsCard();
            adsCard.setTrackLink(JsonMerger.optString(jsonObject, "trackingLink", null));
            adsCard.setDeepLink(JsonMerger.optString(jsonObject, "deepLink", null));
            adsCard.setCardId(jsonObject.getInt("cardID"));
            adsCard.setCardImages(parseCardImages(jsonObject));
            adsCard.getStatistics().addAll(parseStatistics(jsonObject));
            result.add(adsCard);
        }
        return result;
    }

    /**
     * The three fixed size keys pick the small, medium and large image URLs from the card's
     * "images" object.
     */
    private AdsCardImage parseCardImages(JSONObject jsonObject) throws JSONException {
        JSONObject imageJson = jsonObject.optJSONObject("images");
        AdsCardImage adsCardImage = new AdsCardImage();
        adsCardImage.setImageSmallSize(JsonMerger.optString(imageJson, "150x150", null));
        adsCardImage.setImageMediumSize(JsonMerger.optString(imageJson, "300x300", null));
        adsCardImage.setImageLargeSize(JsonMerger.optString(imageJson, "600x600", null));

        return adsCardImage;
    }

    /**
     * A missing "statistics" array gives an empty list, and entries whose type maps to UNKNOWN are
     * dropped. Each entry needs "url" and "type", or AdsStatisticParser throws.
     */
    private Collection<AdsStatistic> parseStatistics(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.optJSONArray("statistics");
        AdsStatisticParser parser = new AdsStatisticParser();

        Collection<AdsStatistic> adsStatisticses = new ArrayList<>();
        if (jsonArray == null) {
            return adsStatisticses;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            AdsStatistic adsStatistic = parser.parseStatistic(jsonArray.getJSONObject(i));
            if (!adsStatistic.getActionType().equals(AdsStatistic.ActionType.UNKNOWN)) {
                adsStatisticses.add(adsStatistic);
            }
        }
        return adsStatisticses;
    }

    private static AdsProvider.Type parseProviderType(JSONObject json, AdsProvider.Type defaultValue) throws JSONException {
        String provider = json.getString("name");
        try {
            // Example: "rb_server_big" becomes "RB_SERVER_BIG". A fixed locale stops letters such
            // as 'i' from uppercasing differently under locales like Turkish.
            return AdsProvider.Type.valueOf(provider.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private static AdsProvider.CorrelatorType parseCorrelatorType(JSONObject jsonObject) {
        // An absent key yields "NONE", which maps straight to CorrelatorType.NONE; unknown values
        // also end as NONE.
        String correlator = JsonMerger.optString(jsonObject, "advertizing_correlator", AdsProvider.CorrelatorType.NONE.name());
        try {
            return AdsProvider.CorrelatorType.valueOf(correlator.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return AdsProvider.CorrelatorType.NONE;
        }
    }

    /**
     * Catches any RuntimeException, so malformed strings, empty strings and the null from
     * getExtraString's failure path all yield the default.
     */
    private static int parseColorOrDefault(String color, int defaultValue) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    @Nullable
    private static String getExtraString(JSONObject json, String key) {
        try {
            JSONObject extras = json.optJSONObject("extras");
            return hasExtras(extras) && extras.has(key) ? extras.getString(key) : json.optString(key);
        } catch (JSONException e) {
            LOG.e("Failed to parse key " + key, e);
            return null;
        }
    }

    /**
     * Same lookup order as getExtraString, but a non-numeric value in extras falls back to
     * defaultValue rather than to the top-level value.
     */
    private static int getExtraInt(JSONObject json, String key, int defaultValue) {
        JSONObject extras = json.optJSONObject("extras");
        if (hasExtras(extras) && extras.has(key)) {
            return extras.optInt(key, defaultValue);
        }
        return json.optInt(key, defaultValue);
    }

    /**
     * A missing or empty "type" gives the caller's default. Any value matching no constant after
     * uppercasing becomes UNSUPPORTED_FORMAT, which isValidProvider rejects. Example: "parallax"
     * gives PARALLAX.
     */
    private static AdsProvider.BannerType parseBannerType(JSONObject json, AdsProvider.BannerType defaultValue) {
        final String bannerTypeEntry = json.optString("type");
        if (!bannerTypeEntry.isEmpty()) {
            try {
                return AdsProvider.BannerType.valueOf(bannerTypeEntry.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                return AdsProvider.BannerType.UNSUPPORTED_FORMAT;
            }
        }
        return defaultValue;
    }

    /**
     * Diagnostic for a non-empty provider rejected by isValidProvider; it hands its type and
     * card-count payload to EntryVisitor.onProviderRejected.
     */
    private static class CardProviderEntry extends ParserEntry {
        private final AdsProvider.Type type;
        private final String payload;

        public CardProviderEntry(int position, AdsProvider.Type type, String payload) {
            super(position);
            this.type = type;
            this.payload = payload;
        }

        @Override
        public void accept(EntryVisitor visitor) {
            visitor.onProviderRejected(getLabel(), getIndex(), type, payload);
        }
    }

    /**
     * Diagnostic for an empty array element, reported through EntryVisitor.onInvalidObject.
     */
    private static class InvalidEntry extends ParserEntry {
        public InvalidEntry(int position) {
            super(position);
        }

        @Override
        public void accept(EntryVisitor visitor) {
            visitor.onInvalidObject(getTag(), getLabel(), getIndex());
        }
    }
}
