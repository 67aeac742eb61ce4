package com.elmedor.cebo;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the user_preferences SharedPreferences file through Android's backup service. PREFS
 * must match the file name the app writes to.
 */
public class PrefsBackupAgent extends BackupAgentHelper {
	// The name of the SharedPreferences file
	static final String PREFS = "user_preferences";

	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "prefs";

	// Allocate a helper and add it to the backup agent
	@Override
	public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
