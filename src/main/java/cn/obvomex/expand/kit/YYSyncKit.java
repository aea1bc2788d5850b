/*
 * Runs a callback on the main thread: execute builds a handler on the main looper and sends it an
 * empty message, and handling that message calls onCompleted.
 */
package cn.obvomex.expand.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class YYSyncKit {
	
	private SyncHandler handler;
	private Looper mainLooper; 
	
	public YYSyncKit(Context context) {
		mainLooper = context.getMainLooper();
	}
	
	public void execute(OnSyncTaskListener listener) {
		// Each call replaces the field, but a message already sent still reaches its own handler
		// and listener.
		handler = new SyncHandler(mainLooper, listener);
		handler.sendEmptyMessage(0);
	}
	

	private class SyncHandler extends Handler {

		private OnSyncTaskListener listener;
		
		public SyncHandler(Looper looper, OnSyncTaskListener listener) {
			super(looper);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listener.onCompleted();
		}
		
		
		
	}
	
	public interface OnSyncTaskListener {
		void onCompleted();
	}

}
