package com.elmedor.cebo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What the activity and the workers need from the application. Every implementation is an
 * Application, so callers may cast it to one.
 */
public interface CEBOApplication {
    void setMainActivity(MainActivity act);

    MainActivity getMainActivity();

    Utils getUtils();

    void initialize();

    void finish();

    void setExtensionsAvailable(boolean b);

    boolean isExpansionAvailable();

    void onMainActivityCreate(Bundle savedInstanceState);

    void onMainActivityResume(Activity activity);

    void onMainActivityPause(Activity activity);

    void onMainActivitySaveInstanceState(Bundle outState);

    void onMainActivityDestroy();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
