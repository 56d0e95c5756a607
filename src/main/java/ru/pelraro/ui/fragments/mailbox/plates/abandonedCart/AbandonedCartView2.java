/*
 * Extends the plate contract for an abandoned cart: the view adds update and visibility calls, and
 * its controls add a view model, a dialog, and default and awaiting states.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart;

import ru.pelraro.ui.fragments.mailbox.plates.PlateView;

public interface AbandonedCartView2 extends PlateView {

    void onCartUpdated();

    void setCartVisible(boolean visible);

    interface AbandonedCartControls extends PlateControls {

        void showModel(AbandonedCartViewModel abandonedCartViewModel);

        void setCartEnabled(boolean enabled);

        void showCartDialog(String title, String message);

        void showDefaultState();

        void showAwaitingState();
    }
}
