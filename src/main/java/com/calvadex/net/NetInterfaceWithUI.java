/*
 * Runs NetInterface calls on a new background thread per request while an optional progress dialog
 * is shown, then reports results through a NetInterfaceListener. Each public Sync, sync, commit
 * and share method wraps one static NetInterface call in a HandleInterface and passes it to the
 * two-argument showProgressDialog. Two specific failure messages are also posted to a Handler,
 * which hands them to NetworkDictionaryInfo on the thread that created this object. Cancelling the
 * dialog closes the shared HTTP client and notifies an optional OnCancelListener.
 */
package com.calvadex.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class NetInterfaceWithUI implements DialogInterface.OnCancelListener {

	/**
	 * Kept so onCancel can close the HTTP client; constructing it also creates the client that the
	 * static calls use.
	 */
	private NetInterface netInterface;
	private NetInterfaceListener mNetInterfaceListener;
	private ProgressDialog dialog;
	private OnCancelListener mOnCancelListener;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * constructing this object, which therefore needs one.
	 */
	private UIHandler mHandler = new UIHandler(); 
	
	private Context context;
	
	public NetInterfaceWithUI(Context context,
			NetInterfaceListener netInterfaceNotifer) {
		this.context = context;
		this.mNetInterfaceListener = netInterfaceNotifer;
		netInterface = new NetInterface();
		// One dialog is reused for every request; cancelling it routes to onCancel below.
		dialog = new ProgressDialog(context);
		dialog.setMessage("");
		dialog.setOnCancelListener(this);
	}

	/**
	 * Captures the arguments in a HandleInterface; the call itself runs later on the worker
	 * thread, not here.
	 */
	public void SyncArticles(final int index, final int count,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncArticles(index, count);
			}
		},dialogShow);
	}

	public void SyncProducts(final int index, final int count,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncProducts(index, count);
			}
		},dialogShow);
	}

	
	public void SyncPictures(final int index, final int count,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncPics(index, count);
			}
		},dialogShow);
	}

	public void SyncVedios(final int index, final int count,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncVideo(index, count);
			}
		},dialogShow);
	}

	public void SyncArticlesRelated(final int index, final int count,final String recommUri,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncArticleRelated(index, count, recommUri);
			}
		},dialogShow);
	}

	public void SyncHotSpot(final int index, final int count,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncHotSpot(index, count);
			}
		},dialogShow);
	}

	public void syncCalendarBg(final String date,final int deviceType,final boolean dialogShow) {

		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncCalendarBg(date, deviceType);
			}
		},dialogShow);
	}

	public void syncHotSpotDetail(final String hotSpotIndex,final boolean dialogShow) {

		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncHotSpotDetail(hotSpotIndex);
			}
		},dialogShow);
	}

	public void syncDate(final boolean dialogShow) {

		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncDate();
			}
		},dialogShow);
	}
	public void syncHotSpotDetailWithDate(final String calendar,final boolean dialogShow) {

		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncHotSpotDetailWithDate(calendar);
			}
		},dialogShow);
	}

	public void syncVedioRelated(final int index, final int count,final String recommUri,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.syncVedioRelated(index, count, recommUri);
			}
		},dialogShow);
	}

	public void commitVote(final String recommUri,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.commitVote(recommUri);
			}
		},dialogShow);
	}

	public void shareWith(final String recommUri, final String shareWith,final boolean dialogShow) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return NetInterface.shareWith(recommUri, shareWith);
			}

		},dialogShow);
	}

	private void showProgressDialog(final HandleInterface handleInterface) {
		if (handleInterface == null) {
			return;
		}else if(dialog != null){
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetInterfaceStatusDataStruct status = handleInterface.run();
				if(status != null){
					String message = status.getMessage().trim();
					if(!message.equals("") && status.getStatus().equals("1")){
						Message msg = new Message();  
						msg.obj = message;
						mHandler.sendMessage(msg);
						dialog.dismiss();
						if (mNetInterfaceListener != null) {
							mNetInterfaceListener.finish(message);
						}
					}
					if (mNetInterfaceListener != null) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						mNetInterfaceListener.finish(status.getStatus());
						mNetInterfaceListener.finish(status);
					}
				}else{
					if (mNetInterfaceListener != null) {
							dialog.dismiss();
						mNetInterfaceListener.finish("1");
						mNetInterfaceListener.finish(status);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Returns at once when handleInterface is null, so no dialog, thread or listener call happens.
	 */
	private void showProgressDialog(final HandleInterface handleInterface,
			final boolean dialogShow) {
		if (handleInterface == null) {
			return;
		} else if (dialogShow){
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the blocking network call on the worker thread; the listener callbacks
				// below also run on this thread, not the UI thread.
				NetInterfaceStatusDataStruct status = handleInterface.run();
				if (status != null) {
					String message = status.getMessage().trim();
					// Only these two message codes with status "1" are forwarded. For example,
					// status "1" with message "SV0005" gives the listener finish("SV0005"), then
					// finish("1"), then finish(status), while any other message gives only the
					// last two.
					if ((message.equals("SV0004") || message.equals("SV0005")) && status.getStatus().equals("1")) {
						Message msg = new Message();
						msg.obj = message;
						mHandler.sendMessage(msg);
						if (mNetInterfaceListener != null) {
							mNetInterfaceListener.finish(message);
						}
					}
					if (mNetInterfaceListener != null) {
						mNetInterfaceListener.finish(status.getStatus());
						mNetInterfaceListener.finish(status);
					}
				} else {
					// A null result gives only finish("1"); the struct overload is not called.
					if (mNetInterfaceListener != null) {
						mNetInterfaceListener.finish("1");
					}
				}

				// Dismissed after the callbacks, and only when this call showed the dialog.
				if (dialogShow) {
					dialog.dismiss();
				}
			}
		}).start();
	}
	/**
	 * Deferred network call whose result showProgressDialog reports.
	 */
	private interface HandleInterface {
		public NetInterfaceStatusDataStruct run();
	}

	/**
	 * Both overloads are called for a non-null result: the String one with the status and, for the
	 * two forwarded codes, also with the message.
	 */
	public interface NetInterfaceListener {
		public void finish(NetInterfaceStatusDataStruct mStatusDataStruct);
		public void finish(String status);
	}

	/**
	 * Closes the client shared by every NetInterface call, then tells the optional listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		if (netInterface != null) {
			netInterface.close();
		}
		if (mOnCancelListener != null) {
			mOnCancelListener.onCancel();
		}

	}

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.mOnCancelListener = onCancelListener;
	}

	public interface OnCancelListener {
		public void onCancel();
	}
	
	/**
	 * Runs on the thread that built this object and passes each posted message to
	 * NetworkDictionaryInfo, ignoring its boolean result.
	 */
	private class UIHandler extends Handler {  
	      
	    @Override  
	    public void handleMessage(Message msg) {  
	    	NetworkDictionaryInfo.doInfoEvenT(context, msg);
	        super.handleMessage(msg);  
	    }
	      
	}
}
