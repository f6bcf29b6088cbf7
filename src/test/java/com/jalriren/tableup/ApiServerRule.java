package com.jalriren.tableup;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;

import apiserver.ApiServer;

/**
 * Starts the stand-in API server (fresh data) on the port of R.string.api_url_base before each test and
 * stops it after; the app's AsyncTasks run their background work inline, so a test only idles the
 * main looper.
 */
public class ApiServerRule extends ExternalResource {
    public final ApiServer server = new ApiServer();

    @Override
    protected void before() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_url_base);
        server.start(URI.create(base).getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
    }
}
