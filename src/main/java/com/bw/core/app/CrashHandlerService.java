/*
 * A bound Service whose onBind returns a binder that hands the caller this service object
 * directly.
 */
package com.bw.core.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CrashHandlerService extends Service{

	/**
	 * One binder per service, returned for every bind.
	 */
	private CrashServiceBinder crashServiceBinder = new CrashServiceBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return crashServiceBinder;
	}

	class CrashServiceBinder extends Binder{
		public CrashHandlerService getService(){
			return CrashHandlerService.this;
		}
	}
	
	public void excute(){
		
	}
	
}
