/*
 * Contracts for presenting a plate. They cover the presenter's show, hide, refresh, more and
 * dismiss actions, a permission check, and a view that binds, updates and unbinds a view model.
 * They also cover the model itself, with its image kind, icon, texts, left and right content and
 * up to three actions.
 */
package ru.pelraro.ui.presentation;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.Permission;

public interface PlatePresenter {
    void show();
    void hide();

    void onMoreClicked();

    void onDismiss();
    void refresh();

    /**
     * Kind of image the model carries; getImageInfo is annotated never to return null.
     */
    enum ImageInfo {
        NONE,
        URL,
        AVATAR,
        DRAWABLE
    }

    interface PermissionChecker {
        boolean isPermissionGranted(Permission permission);
    }

    interface PlateView {
        void bind(PlateViewModel model);
        void update(PlateViewModel model);
        void unbind();
    }

    interface PlateViewModel {
        enum Location {
            HEADER,

            POPUP
        }

        enum Alignment {
            LEFT,
            CENTER,
            RIGHT
        }

        @NonNull
        ImageInfo getImageInfo();

        @Nullable
        Drawable getIcon();

        @Nullable
        String getTitleText();

        @Nullable
        String getSubtitleText();

        @Nullable
        ContentModel getLeftContent();

        @Nullable
        ContentModel getRightContent();

        @Nullable
        ActionModel getPrimaryAction();

        @Nullable
        ActionModel getSecondaryAction();

        @Nullable
        ActionModel getTertiaryAction();

        /**
         * This is a boxed Boolean, so unlike a primitive the value can be null.
         */
        Boolean isVisible();
        String getHint();

        interface ActionModel {
            String getLabel();
            ClickHandler getClickHandler();

            @Nullable
            Integer getIconResId();

            @Nullable
            Integer getColorResId();

            /**
             * Handlers receive the presenter, so an action can call show, hide, refresh or the
             * other presenter methods on it.
             */
            interface ClickHandler {
                void onClick(PlatePresenter presenter);
            }
        }

        /**
         * Text, colours and alignment are each marked nullable; the subtext has no nullability
         * annotation.
         */
        interface ContentModel {
            @Nullable
            String getText();

            String getSubtext();

            @Nullable
            Integer getTextColorResId();

            @Nullable
            Integer getBackgroundColorResId();

            @Nullable
            Alignment getAlignment();
        }
    }
}
