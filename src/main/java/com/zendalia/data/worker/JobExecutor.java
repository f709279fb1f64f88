/*
 * startJob starts a new thread for each job, named by getName, and returns without waiting.
 */
package com.zendalia.data.worker;

public abstract class JobExecutor {

    protected void startJob(BackgroundJob job) {
        JobRunner runner = new JobRunner(this, job);
        Thread t = new Thread(runner, job.getName());
        t.start();
    }

}
