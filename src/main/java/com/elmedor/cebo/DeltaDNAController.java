package com.elmedor.cebo;

/**
 * Links the game's DeltaDNA analytics to the SDK that TouchApplication starts.
 */
public class DeltaDNAController extends NativeInvoker {

    public DeltaDNAController(CEBOApplication app) {
        super(app);
    }

    private native void init();

    @Override
    public void initLinker() {
        init();
    }
}
