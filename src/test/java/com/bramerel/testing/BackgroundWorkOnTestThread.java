package com.bramerel.testing;

import com.bramerel.libcommon.util.TaskRunner;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Executors;

/** The screens' TaskRunner work runs at once on the test's thread; afterwards a pool like TaskRunner's own takes it again. */
public class BackgroundWorkOnTestThread extends ExternalResource {
    @Override
    protected void before() {
        TaskRunner.setExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        TaskRunner.setExecutor(Executors.newFixedThreadPool(3));
    }
}
