/*
 * The host's folders drawer calls the given callback with the item the user picked.
 */
package ru.pelraro.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.pelraro.ui.bottomdrawer.model.BottomDrawerItem;

/** The activity whose folders drawer tells it the item the user chose. */
public interface FoldersDrawerHost {

    void setFoldersDrawerAction(Function1<? super BottomDrawerItem, Unit> callback);
}
