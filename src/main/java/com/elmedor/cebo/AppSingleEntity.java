package com.elmedor.cebo;

import java.lang.ref.WeakReference;

/**
 * Base of the objects the application owns. The application is held weakly, so subclasses read it
 * through app.get().
 */
public abstract class AppSingleEntity<T> {
    protected WeakReference<T> app;

    public AppSingleEntity(T app) {
        this.app = new WeakReference<T>(app);
    }
}
