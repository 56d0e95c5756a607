/*
 * Holds the serializable description of a custom plate: its buttons, texts, image url, close
 * button, avatar emails, type, location and close-button visibility. Nested types describe styled
 * text, buttons and a button's payload. A payload holds a url, an intent description or a
 * CustomPlateButtonAction. Buttons are positional, with the disagree button first and the agree
 * button second. Getters hand back the stored lists themselves, so callers share them with this
 * object.
 */
package ru.pelraro.logic.plates;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ru.pelraro.ui.presentation.Plate;

public class CustomPlateInfo implements Serializable {

    /**
     * Serialized instances only deserialize while this value stays the same.
     */
    private static final long serialVersionUID = 7295189120986472120L;

    /**
     * Positions in mButtons; getAgreeButton and getDisagreeButton depend on the disagree button
     * coming first.
     */
    public static final int BUTTON_DISAGREE_INDEX = 0;
    public static final int BUTTON_AGREE_INDEX = 1;

    /**
     * Must be set through setButtons before getAgreeButton or getDisagreeButton runs, because both
     * call size() on it directly.
     */
    private List<StyledButton> mButtons;
    /**
     * Must be set before getText or getText(Type) is called, since both read it without a null
     * check.
     */
    private List<TextInfo> mTexts;
    private String mImageUrl;
    private Button mCloseButton;
    private String mAvatarRfc822Email;
    private String mAvatarEmailRaw;
    private String mType;
    private Plate.Location mLocation;
    /**
     * Defaults to false until setVisibleCloseButton is called.
     */
    private boolean mVisibleCloseButton;

    public boolean isVisibleCloseButton() {
        return mVisibleCloseButton;
    }

    public void setVisibleCloseButton(final boolean isVisibleCloseButton) {
        this.mVisibleCloseButton = isVisibleCloseButton;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public List<StyledButton> getButtons() {
        return mButtons;
    }

    @Nullable
    public StyledButton getAgreeButton() {
        // With a one-element list this returns null, while getDisagreeButton returns that single
        // button.
        return mButtons.size() > BUTTON_AGREE_INDEX ? mButtons.get(BUTTON_AGREE_INDEX) : null;
    }

    @Nullable
    public StyledButton getDisagreeButton() {
        // Returns null only for an empty list; a null element at index 0 is returned as is.
        return mButtons.size() > BUTTON_DISAGREE_INDEX ? mButtons.get(BUTTON_DISAGREE_INDEX) : null;
    }

    public void setButtons(List<StyledButton> button) {
        this.mButtons = button;
    }

    public void setCloseButton(Button closeButton) {
        this.mCloseButton = closeButton;
    }

    public Button getCloseButton() {
        return mCloseButton;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getAvatarRfc822Email() {
        return mAvatarRfc822Email;
    }

    /**
     * Writes mAvatarRfc822Email, which getAvatarRfc822Email reads; the raw form is kept apart in
     * mAvatarEmailRaw.
     */
    public void setFormattedAvatarEmail(String avatarEmail) {
        this.mAvatarRfc822Email = avatarEmail;
    }

    public String getRawAvatarEmail() {
        return mAvatarEmailRaw;
    }

    public void setRawAvatarEmail(final String rawAvatarEmail) {
        this.mAvatarEmailRaw = rawAvatarEmail;
    }

    public List<TextInfo> getTexts() {
        return mTexts;
    }

    @Nullable
    public TextInfo getText() {
        // Returns the first text whatever its type, or null for an empty list.
        return mTexts.size() > 0 ? (mTexts.get(0) == null ? null : mTexts.get(0)) : null;
    }

    @Nullable
    public TextInfo getText(TextInfo.Type type) {
        // Returns the first non-null entry whose type matches and skips null entries. A null
        // argument matches the first entry whose type was never set.
        for (TextInfo textInfo : mTexts) {
            if (textInfo != null && textInfo.mType == type) return textInfo;
        }
        return null;
    }

    public void setTexts(List<TextInfo> text) {
        this.mTexts = text;
    }

    public Plate.Location getLocation() {
        return mLocation;
    }

    public void setLocation(Plate.Location location) {
        this.mLocation = location;
    }

    @Override
    public String toString() {
        // Close button, avatar emails and location are left out of this string.
        return "CustomPlateInfo{" +
                "mButtons=" + mButtons +
                ", mTexts=" + mTexts +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mType='" + mType + '\'' +
                ", mVisibleCloseButton=" + mVisibleCloseButton + "'" +
                '}';
    }

    /**
     * One text block of a plate. getText(Type) reads mType directly because the class has a setter
     * for it but no getter.
     */
    public static class TextInfo implements Serializable {
        private static final long serialVersionUID = 8172648448791108951L;
        public enum Type {
            TITLE, CONTENT
        }

        /**
         * Alignment and size are raw ints and colors are strings; nothing here checks their
         * values.
         */
        private int mAlignment;
        private int mSize;
        private Type mType;
        private String mTextColor;
        private String mText;
        /**
         * Filled only through setFormattedText, independently of mText.
         */
        private String mFormattedText;

        public void setAlignment(int align) {
            this.mAlignment = align;
        }

        public void setSize(int size) {
            this.mSize = size;
        }

        public void setText(String text) {
            this.mText = text;
        }

        public void setType(Type type) {
            this.mType = type;
        }

        public void setTextColor(String textColor) {
            this.mTextColor = textColor;
        }

        public int getAlignment() {
            return mAlignment;
        }

        public int getSize() {
            return mSize;
        }

        public String getText() {
            return mText;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public String getFormattedText() {
            return mFormattedText;
        }

        public void setFormattedText(String text) {
            this.mFormattedText = text;
        }

        @Override
        public String toString() {
            // mType is not part of this string.
            return "TextInfo{" +
                    "mAlignment=" + mAlignment +
                    ", mSize=" + mSize +
                    ", mTextColor='" + mTextColor + '\'' +
                    ", mText='" + mText + '\'' +
                    ", mFormattedText='" + mFormattedText + '\'' +
                    '}';
        }
    }

    /**
     * Base type for the close button, carrying only a payload. It declares no serialVersionUID, so
     * Java derives one from the class structure.
     */
    public static class Button implements Serializable {
        protected ButtonPayload mPayload;

        public void setPayload(ButtonPayload payload) {
            this.mPayload = payload;
        }

        public ButtonPayload getPayload() {
            return mPayload;
        }
    }

    /**
     * The type stored in mButtons; it adds a title and fill, stroke and text colors to the
     * payload.
     */
    public static class StyledButton extends Button {
        private static final long serialVersionUID = -7315411151921901083L;
        private String mTitle;
        private String mFillColor;
        private String mStrokeColor;
        private String mTextColor;

        public String getFillColor() {
            return mFillColor;
        }

        public void setFillColor(String fillColor) {
            this.mFillColor = fillColor;
        }

        public String getStrokeColor() {
            return mStrokeColor;
        }

        public void setStrokeColor(String strokeColor) {
            this.mStrokeColor = strokeColor;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public void setTextColor(String color) {
            this.mTextColor = color;
        }
    }

    /**
     * Describes what a button does on click. All three fields are nullable, and nothing here
     * prevents several from being set at once.
     */
    public static class ButtonPayload implements Serializable {
        private static final long serialVersionUID = 337036562968499597L;

        /**
         * Describes an intent as plain strings: type, component package and class, category,
         * action and uri, plus extras.
         */
        public static class IntentInfo implements Serializable {

            private static final long serialVersionUID = 7363002281792971070L;
            private String mType;
            private String mComponentPackage;
            private String mComponentClassName;
            private String mCategory;
            private String mAction;
            private String mUri;
            /**
             * Extras are limited to string keys and string values.
             */
            private Map<String, String> mExtras;

            public String getType() {
                return mType;
            }

            public void setType(String type) {
                this.mType = type;
            }

            public String getComponentClassName() {
                return mComponentClassName;
            }

            public void setComponentClassName(String componentClassName) {
                this.mComponentClassName = componentClassName;
            }

            public String getComponentPackage() {
                return mComponentPackage;
            }

            public void setComponentPackage(String componentPackage) {
                this.mComponentPackage = componentPackage;
            }

            public String getCategory() {
                return mCategory;
            }

            public void setCategory(String category) {
                this.mCategory = category;
            }

            public String getAction() {
                return mAction;
            }

            public void setAction(String action) {
                this.mAction = action;
            }

            public Map<String, String> getExtras() {
                return mExtras;
            }

            public void setExtras(Map<String, String> extras) {
                this.mExtras = extras;
            }

            public String getUri() {
                return mUri;
            }

            public void setUri(String uri) {
                this.mUri = uri;
            }

            @Override
            public String toString() {
                // Only action, uri and extras appear in this string.
                return "IntentInfo{" +
                        "mAction='" + mAction + '\'' +
                        ", mUri='" + mUri + '\'' +
                        ", mExtras=" + mExtras +
                        '}';
            }
        }

        @Nullable
        private String mUrl;
        @Nullable
        private IntentInfo mIntentInfo;
        /**
         * Enum values serialize by constant name, so renaming a CustomPlateButtonAction constant
         * stops stored payloads that use it from deserializing.
         */
        @Nullable
        private CustomPlateButtonAction mAction;

        public void setIntentInfo(@Nullable IntentInfo intentInfo) {
            this.mIntentInfo = intentInfo;
        }

        @Nullable
        public IntentInfo getIntentInfo() {
            return mIntentInfo;
        }

        public void setUrl(@Nullable String url) {
            this.mUrl = url;
        }

        @Nullable
        public String getUrl() {
            return mUrl;
        }

        public void setAction(@Nullable CustomPlateButtonAction customPlateButtonAction) {
            this.mAction = customPlateButtonAction;
        }

        @Nullable
        public CustomPlateButtonAction getAction() {
            return mAction;
        }
    }
}
