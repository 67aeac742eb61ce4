/*
 * Base for app-wide objects that hand work to native code. Subclasses must implement initLinker;
 * the lifecycle hooks for app termination, activity results and the main activity's create, save,
 * pause, resume and destroy do nothing unless overridden.
 */
package com.elmedor.cebo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class NativeInvoker extends AppSingleEntity<CEBOApplication> {

  public NativeInvoker(CEBOApplication app) {
    super(app);
  }

  public abstract void initLinker();

  public void onTerminate() {
  }

  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onMainActivityCreate(Bundle savedInstanceState) {
  }

  public void onMainActivitySaveInstanceState(Bundle outState) {
  }

  public void onMainActivityPause(Activity context) {
  }

  public void onMainActivityResume(Activity context) {
  }

  public void onMainActivityDestroy() {
  }
}
