package com.alsario.sdk.manager;

import android.os.AsyncTask;

/**
 * Runs SDKManager.runAction off the main thread and hands the result to the listener.
 */
class ExecuteTask extends AsyncTask<String, Integer, String> {
	
	final SDKManager manager;
	/** The action this task runs, taken when it is created, so a later excuteAction can't change it. */
	final SDKManagerAction action;
	
		ExecuteTask(SDKManager manager){
			super();
			this.manager=manager;
			this.action=manager.action;
		}
		protected String executeRequest(String... params) 
		{
			return this.manager.runAction(this.action, params);
		}
		
		/**
		 * @see android.os.AsyncTask#onPostExecute(Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			deliverResult(result);
		}
		protected void deliverResult(String result) 
		{   
			super.onPostExecute(result);
			try
			{		
				  // The listener receives the action that produced this result.
				  SDKManagerAction action = this.action;
				  this.manager.action = SDKManagerAction.SDK_NONE;
				  if (this.manager.listener != null) {
				      this.manager.listener.SDKExcuteResult(action, result);
				    }
				  System.gc();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}  
		}
		
		@Override
		protected String doInBackground(String... params) {
			return executeRequest(params);
		}
		
}
