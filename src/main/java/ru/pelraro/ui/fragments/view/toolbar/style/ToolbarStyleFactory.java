/*
 * Chooses the toolbar design. createStyle returns a new LeelooToolbarStyle when CommonDataManager
 * reports the LEELOO_DESIGN feature enabled for the stored context, and a new LightToolbarStyle
 * otherwise. The flag is checked again on each call.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.content.Context;

import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class ToolbarStyleFactory {

    private final Context context;

    public ToolbarStyleFactory(Context context){
        this.context = context;
    }

    public ToolbarStyle createStyle(){
        return isLeelooEnabled() ? new LeelooToolbarStyle(context) : new LightToolbarStyle(context);
    }

    private boolean isLeelooEnabled(){
        return CommonDataManager.from(context).isFeatureEnabled(ContentFeature.LEELOO_DESIGN, context);
    }
}
