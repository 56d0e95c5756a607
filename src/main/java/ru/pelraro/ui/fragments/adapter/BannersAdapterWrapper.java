package ru.pelraro.ui.fragments.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.folders.BaseMailItemsController;

/**
 * The rows of a mail list: its items, and the banners of its banners adapter placed by the rules of
 * its params. No ad network serves this build, so the rows are the items.
 */
public class BannersAdapterWrapper implements DataSource<Object> {

    private final BaseMailMessagesAdapter<?, ?> adapter;
    private final BannersAdapter banners;

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection,
                                 ConverterFactory converterFactory, Params params) {
        this.adapter = adapter;
        this.banners = banners;
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection,
                                 Params params) {
        this(adapter, banners, selection, new ConverterFactory(), params);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter banners, BaseMailItemsController.Selection selection) {
        this(adapter, banners, selection, new ConverterFactory(), new Params((BannerController) null));
    }

    /** A list without banners. */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter) {
        this(adapter, new BannersAdapter(adapter.getContext(), null, 0), null);
    }

    /** Banners of the rule follow the items of the keys, under the id of the strategy. */
    public void addStrategy(int id, StrategyPositionConverter.KeyProvider keyProvider, LeadingPeriodicRule rule) {
    }

    /** The banners of the list, or null when it has none. */
    public BannersAdapter getBanners() {
        return banners.getCount() > 0 ? banners : null;
    }

    @Override
    public int getCount() {
        return adapter.getItemCount();
    }

    @Override
    public int toItemPosition(int position) {
        return position;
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
        private final List<LeadingPeriodicRule> rules = new ArrayList<>();

        public Params(BannerController controller) {
            this.controller = controller;
        }

        /** Banners placed among the items of the source, with no controller of their clicks. */
        public Params(ThreadItemsSource source) {
            this((BannerController) null);
        }

        public Params addRule(LeadingPeriodicRule rule) {
            rules.add(rule);
            return this;
        }
    }
}
