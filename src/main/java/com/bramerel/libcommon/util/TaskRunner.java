package com.bramerel.libcommon.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread on one shared pool, and posts results back to the main looper. The
 * names below are the ones the screens call; each one is a worker task or a main-thread post.
 * Tasks never wait on each other, so a task may submit more tasks.
 */
public final class TaskRunner {

    private static Executor executor = Executors.newFixedThreadPool(3);

    private TaskRunner() {}

    /**
     * Replaces the worker pool, for example with Runnable::run so that a test runs the work on its
     * own thread.
     */
    public static void setExecutor(Executor executor) {
        TaskRunner.executor = executor;
    }

    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    public static void runAsync(Runnable task) {
        runInBackground(task);
    }

    public static void execute(Runnable task) {
        runInBackground(task);
    }

    public static void submit(Runnable task) {
        runInBackground(task);
    }

    public static void runLoadTask(Runnable task) {
        runInBackground(task);
    }

    public static void runFilterTask(Runnable task) {
        runInBackground(task);
    }

    public static void runExportTask(Runnable task) {
        runInBackground(task);
    }

    /**
     * Always posted, so the task runs after the caller has returned, even on the main thread.
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /**
     * Runs on the main thread after the 300 ms panel and scale animations have ended.
     */
    public static void runDelayed(Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, 300);
    }
}
