/*
 * Adapts a BackgroundJob to Runnable so a Thread can run it; run just calls the job's execute.
 */
package com.zendalia.data.worker;

class JobRunner implements Runnable {

    final JobExecutor executor;
    final BackgroundJob job;

    JobRunner(JobExecutor executor, BackgroundJob job) {
        this.executor = executor;
        this.job = job;
    }

    @Override
    public void run() {
        job.execute();
    }
}
