/*
 * Keeps two maps under the scheduler's lock: running, from job to the command executing it, and
 * waiting, from job to its params until a connection appears. schedule either runs a job at once
 * or parks it and registers one connectivity receiver, whose broadcasts drain waiting through
 * runWaiting. Each command's callback goes to finished, which clears the job from running.
 */
package ru.pelraro.util.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.util.log.Log;

/**
 * Runs scheduled jobs for as long as the process lives. A job that needs the network waits for
 * a connection. A job equal to one already waiting or running is dropped, unless it is scheduled
 * to replace the current one: then that one is cancelled and this one takes its place.
 */
public class JobScheduler {

    private static final Log LOG = Log.getLog(JobScheduler.class);

    private final Context context;
    private final Command selector;
    /**
     * Keyed by the job, so duplicates are found through Job's equals, which Job itself leaves as
     * identity.
     */
    private final Map<Job, BaseMailCommand<?, ?>> running = new LinkedHashMap<>();
    private final Map<Job, JobParams> waiting = new LinkedHashMap<>();
    private boolean listening;

    public JobScheduler(Context context, Command selector) {
        // The application context is kept, since the connectivity receiver is registered on it and
        // stays for the process's life.
        this.context = context.getApplicationContext();
        this.selector = selector;
    }

    public synchronized void schedule(JobParams params) {
        Job job = params.getJob();
        if (running.containsKey(job) || waiting.containsKey(job)) {
            if (!params.isReplaceCurrent()) {
                LOG.d("Job " + job + " is already scheduled");
                return;
            }
            // A replaced running command is cancelled and removed here, so its later callback
            // finds another command under the key.
            BaseMailCommand<?, ?> current = running.remove(job);
            if (current != null) {
                current.cancel();
            }
            waiting.remove(job);
        }
        if (params.isNetworkRequired() && !isConnected()) {
            waiting.put(job, params);
            listenForNetwork();
        } else {
            run(job);
        }
    }

    private void run(final Job job) {
        LOG.d("Running job " + job);
        final BaseMailCommand<?, CommandStatus<?>> command = job.createCommand(context);
        // Registered before execute, so a callback that arrives at once still finds this command
        // and removes it.
        running.put(job, command);
        command.execute(selector).observe(CommandContext.current(), new Command2.CommandCallback<Object>() {
            @Override
            public void onDone(Object o) {
                finished(job, command, String.valueOf(o));
            }

            @Override
            public void onError(Exception e) {
                finished(job, command, e.toString());
            }

            @Override
            public void onCancelled() {
                finished(job, command, "cancelled");
            }
        });
    }

    private synchronized void finished(Job job, BaseMailCommand<?, ?> command, String outcome) {
        LOG.d("Job " + job + " finished: " + outcome);
        // Removes only its own command: if job A's command c1 was replaced by c2, c1's late
        // onCancelled sees c2 and leaves it.
        if (running.get(job) == command) {
            running.remove(job);
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void listenForNetwork() {
        // The receiver is registered at most once; the flag is never cleared.
        if (listening) {
            return;
        }
        listening = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                runWaiting();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private synchronized void runWaiting() {
        if (!isConnected()) {
            return;
        }
        // Keys are copied before waiting is cleared, and each job then moves to running; a
        // broadcast that finds no connection leaves the jobs waiting.
        List<Job> jobs = new ArrayList<>(waiting.keySet());
        waiting.clear();
        for (Job job : jobs) {
            run(job);
        }
    }
}
