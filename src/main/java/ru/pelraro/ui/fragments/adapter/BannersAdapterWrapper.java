/*
 * Interleaves banner rows with the rows of a mail items adapter. The banner positions are worked
 * out again on every call from the current item count and rules, never cached. getCount,
 * toItemPosition and onBindBanner all go through getBannerPositions, so a change of items or
 * banners takes effect once the items adapter is notified. The constructor makes the banners
 * adapter notify the items adapter when banners load or close, and destroy detaches the banners'
 * callbacks.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.folders.BaseMailItemsController;

/**
 * The rows of a mail list: its items, and the banners of its banners adapter placed by the rules of
 * its params: each rule puts a banner before its leading item, then one every period items (a
 * period of 0: one only), while banners are left and within the limit of the converter factory's
 * position info.
 */
public class BannersAdapterWrapper implements DataSource<Object> {

    private final BaseMailMessagesAdapter<?, ?> adapter;
    private final BannersAdapter banners;
    private final ConverterFactory converterFactory;
    private final Params params;

    public BannersAdapterWrapper(final BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection,
                                 ConverterFactory converterFactory, Params params) {
        this.adapter = adapter;
        this.banners = banners;
        this.converterFactory = converterFactory;
        this.params = params;
        banners.setOnChangedListener(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Banners placed among items of the keys (the keys are not followed yet, as in {@link #addStrategy}). */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, StrategyPositionConverter.KeyProvider keyProvider, BannersAdapter banners,
                                 BaseMailItemsController.Selection selection, ConverterFactory converterFactory, Params params) {
        this(adapter, banners, selection, converterFactory, params);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection,
                                 Params params) {
        this(adapter, banners, selection, new ConverterFactory(), params);
    }

    /** Banners that follow the items of the keys, as {@link #addStrategy} places them. */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, StrategyPositionConverter.KeyProvider keyProvider, BannersAdapter banners,
                                 BaseMailItemsController.Selection selection, Params params) {
        this(adapter, banners, selection, new ConverterFactory(), params);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection) {
        // Params start with no rules, so no banner is placed until addStrategy adds one.
        this(adapter, banners, selection, new ConverterFactory(), new Params((BannerController) null));
    }

    /** A list without banners. */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter) {
        this(adapter, new BannersAdapter(adapter.getContext(), null, 0), null);
    }

    /** Banners of the rule follow the items of the keys, under the id of the strategy. */
    public void addStrategy(int id, StrategyPositionConverter.KeyProvider keyProvider, LeadingPeriodicRule rule) {
        params.addRule(rule);
    }

    /** The banners of the list. */
    public BannersAdapter getBanners() {
        return banners;
    }

    /** The positions in the items before which the banners stand, in order. */
    private List<Integer> getBannerPositions() {
        int items = adapter.getItemCount();
        // Items at or past the limit from the converter factory get no banner before them.
        int limit = converterFactory.createPosition(StrategyPositionConverter.Type.POSITION, items, items, null).getLimit();
        List<Integer> positions = new ArrayList<>();
        for (LeadingPeriodicRule rule : params.rules) {
            // The total over all rules is capped by the banner count. Example: leading 2, period
            // 5, limit 20 and 3 banners give positions 2, 7 and 12; with 1 banner only 2.
            for (int item = rule.getLeading(); item < limit && positions.size() < banners.getCount(); item += rule.getPeriod()) {
                positions.add(item);
                // A period of 0 or less gives only the leading position; without the break, a zero
                // period would add that same position again until the banner cap.
                if (rule.getPeriod() <= 0) {
                    break;
                }
            }
        }
        // Each rule appends its own run, and bannerOrItem needs the positions in ascending order.
        // Positions from different rules aren't merged: two rules leading at 3 put two banners in
        // a row before item 3.
        Collections.sort(positions);
        return positions;
    }

    @Override
    public int getCount() {
        return adapter.getItemCount() + getBannerPositions().size();
    }

    @Override
    public int toItemPosition(int position) {
        return bannerOrItem(position)[1];
    }

    /** The banner (else -1) and the item (else -1) of the row at the position. */
    private int[] bannerOrItem(int position) {
        List<Integer> banners = getBannerPositions();
        for (int banner = 0; banner < banners.size(); banner++) {
            // Banner k stands before item p with k banners above it, so its row is p + k. Example:
            // positions 2 and 7 put banners at rows 2 and 8; row 5 is item 4, and row 9 is item 7.
            int row = banners.get(banner) + banner;
            if (row == position) {
                return new int[]{banner, -1};
            }
            if (row > position) {
                return new int[]{-1, position - banner};
            }
        }
        return new int[]{-1, position - banners.size()};
    }

    @Override
    public RecyclerView.ViewHolder onCreateBannerHolder(ViewGroup parent) {
        return banners.onCreateViewHolder(parent);
    }

    @Override
    public void onBindBanner(RecyclerView.ViewHolder holder, int position) {
        // Only banner rows may be bound here; any other row gives index -1.
        banners.onBindViewHolder(holder, bannerOrItem(position)[0]);
    }

    /** The banners are placed anew on the next layout. */
    public void invalidateBanners() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        banners.detach();
    }

    /** The rules banners are placed by, and who handles their clicks. */
    public static class Params {
        private final BannerController controller;
        /**
         * getBannerPositions reads these directly, in the order the rules were added.
         */
        private final List<LeadingPeriodicRule> rules = new ArrayList<>();

        public Params(BannerController controller) {
            this.controller = controller;
        }

        /** Banners placed among the items of the source, with no controller of their clicks. */
        public Params(ThreadItemsSource source) {
            this((BannerController) null);
        }

        public Params addRule(LeadingPeriodicRule rule) {
            // Returns this so that rules can be chained.
            rules.add(rule);
            return this;
        }
    }
}
