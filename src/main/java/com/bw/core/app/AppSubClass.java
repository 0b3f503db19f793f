package com.bw.core.app;

import android.app.Application;

@SuppressWarnings("unused")
public abstract class AppSubClass extends Application {
	// Singleton instance; getInstance lazily creates one with empty hooks.
	private static AppSubClass instances = null;
	protected String appDataPath;

	/**
	 * Nothing else assigns the field, so this returns an instance whose hooks do nothing. It is
	 * built with new rather than by the system, so it has no base Context.
	 */
	public static AppSubClass getInstance() {
        if (instances == null) {
            instances = new AppSubClass() {
                @Override
                protected void initDB() {
                }

                @Override
                protected void initApp() {
                }

                @Override
                protected void checkOrCreateDataFile() {
                }

                @Override
                protected void checkOrCreateDataDir() {
                }
            };
        }
        return instances;
    }

	protected abstract void initApp();

	protected abstract void initDB();
	
	protected abstract void checkOrCreateDataFile();
	
	protected abstract void checkOrCreateDataDir();
}
