package com.bw.core.app;

import android.app.Application;

@SuppressWarnings("unused")
public abstract class AppSubClass extends Application {
	// The running application, set in onCreate; before that getInstance lazily creates one with
	// empty hooks.
	private static AppSubClass instance = null;
	protected String appDataPath;

	/**
	 * Returns the running application once its onCreate has run. Before that it returns an
	 * instance whose hooks do nothing, built with new, so it has no base Context.
	 */
	public static AppSubClass getInstance() {
        if (instance == null) {
            instance = new AppSubClass() {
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
        return instance;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	protected abstract void initApp();

	protected abstract void initDB();
	
	protected abstract void checkOrCreateDataFile();
	
	protected abstract void checkOrCreateDataDir();
}
