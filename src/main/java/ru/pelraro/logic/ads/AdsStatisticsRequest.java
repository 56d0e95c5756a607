/*
 * A fluent builder that picks statistics entries and then requests their URLs on the default
 * scheduler. The constructor prepares the click entries, and prepare(type) or prepareAll replace
 * that selection. withListener sets a holder for a completion callback. send, or its alias
 * execute, requests each prepared URL in order.
 */
package ru.pelraro.logic.ads;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.ListenerHolder;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;

/**
 * Calls the statistics URLs of an ad or a plate: its click ones, or all of them once prepared; then
 * the listener, if any, is told on the main thread. A URL that fails is logged and skipped.
 */
public class AdsStatisticsRequest {

    private static final Log LOG = Log.getLog(AdsStatisticsRequest.class);

    private final Collection<AdsStatistic> statistics;
    private final List<AdsStatistic> prepared = new ArrayList<>();
    private ListenerHolder listener;

    AdsStatisticsRequest(Collection<AdsStatistic> statistics) {
        this.statistics = statistics;
        prepare(AdsStatistic.ActionType.CLICK);
    }

    public AdsStatisticsRequest prepare(AdsStatistic.ActionType type) {
        // Each call replaces the selection. With three entries of which one is a click, the
        // default sends one URL and prepareAll sends three.
        prepared.clear();
        for (AdsStatistic statistic : statistics) {
            if (statistic.getActionType() == type) {
                prepared.add(statistic);
            }
        }
        return this;
    }

    public AdsStatisticsRequest prepareAll() {
        prepared.clear();
        prepared.addAll(statistics);
        return this;
    }

    public AdsStatisticsRequest withListener(ListenerHolder listener) {
        this.listener = listener;
        return this;
    }

    public void send() {
        CommandContext.defaultScheduler().execute(new Runnable() {
            @Override
            public void run() {
                for (AdsStatistic statistic : prepared) {
                    call(statistic.getUrl());
                }
                // The listener is told after every URL was tried, failed ones included; its holder
                // must hold a DataManager.OnCompleteListener, since it is cast to one.
                if (listener != null) {
                    CommandContext.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            ((DataManager.OnCompleteListener) listener.getListener()).onCompleted();
                        }
                    });
                }
            }
        });
    }

    public void execute() {
        send();
    }

    private static void call(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // getResponseCode sends the request and waits for the answer; the body is not
                // read, and the connection closes in the finally block.
                LOG.d("Statistics " + url + ": " + connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LOG.e("Statistics " + url + " failed", e);
        }
    }
}
