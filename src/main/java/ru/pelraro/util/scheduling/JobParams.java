/*
 * Immutable bundle of a Job and three flags, filled through Builder; each flag starts false and
 * only its builder method sets it. JobScheduler reads networkRequired to hold the job until a
 * connection exists, and replaceCurrent to cancel and replace an equal job already known.
 */
package ru.pelraro.util.scheduling;

/**
 * A job with the conditions it is scheduled under.
 */
public class JobParams {

    private final Job job;
    private final boolean networkRequired;
    private final boolean persisted;
    private final boolean replaceCurrent;

    /**
     * Copies the builder's values, so changing the builder afterwards does not alter a built
     * JobParams.
     */
    private JobParams(Builder builder) {
        job = builder.job;
        networkRequired = builder.networkRequired;
        persisted = builder.persisted;
        replaceCurrent = builder.replaceCurrent;
    }

    public Job getJob() {
        return job;
    }

    public boolean isNetworkRequired() {
        return networkRequired;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isReplaceCurrent() {
        return replaceCurrent;
    }

    public static class Builder {
        private final Job job;
        private boolean networkRequired;
        private boolean persisted;
        private boolean replaceCurrent;

        public Builder(Job job) {
            this.job = job;
        }

        public Builder requireNetwork() {
            networkRequired = true;
            return this;
        }

        public Builder setPersisted() {
            persisted = true;
            return this;
        }

        public Builder replaceCurrent() {
            replaceCurrent = true;
            return this;
        }

        public JobParams build() {
            return new JobParams(this);
        }
    }
}
