package com.elmedor.cebo;

/**
 * Links the game's Google Analytics reports.
 */
public class Analytics extends NativeInvoker {

    public Analytics(CEBOApplication app) {
        super(app);
    }

    private native void init();

    @Override
    public void initLinker() {
        init();
    }
}
