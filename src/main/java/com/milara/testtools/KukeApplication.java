/*
 * Keeps a static reference to the running Application and owns one KukeHttpUrlConnection.
 * getInstance returns null until onCreate has run.
 */
package com.milara.testtools;

import android.app.Application;

import com.milara.testtools.net.KukeHttpUrlConnection;

public class KukeApplication extends Application {
    private static KukeApplication instance;
    private KukeHttpUrlConnection kukeHttpUrlConnection;

    public static KukeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        initHttpTask();
        super.onCreate();
    }

    private void initHttpTask() {
        kukeHttpUrlConnection = new KukeHttpUrlConnection();
    }

    /**
     * Creates a connection on demand if none is held yet, so callers always get a non-null object.
     */
    public KukeHttpUrlConnection getUrlConnection() {
        if (kukeHttpUrlConnection == null) {
            kukeHttpUrlConnection = new KukeHttpUrlConnection();
        }
        return kukeHttpUrlConnection;
    }

    public void setUrlConnection(KukeHttpUrlConnection kukeHttpUrlConnection) {
        // A null argument is ignored, which keeps the held connection non-null.
        if (kukeHttpUrlConnection != null) {
            this.kukeHttpUrlConnection = kukeHttpUrlConnection;
        }
    }
}
