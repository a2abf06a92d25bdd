/*
 * Wraps the singleton Purchase object from mm.purchasesdk for a Unity activity. init stores the
 * activity, shows a waiting dialog and starts SDK initialization. The order, query and unsubscribe
 * methods pass requests to the same singleton, each with a new IAPOnPurchaseListener. That
 * listener logs the SDK's reason text for each result, closes the dialog when initialization ends,
 * and sends the pay code of some billing results to Unity. init must run first, because every
 * other method uses m_context, which stays null until then.
 */
package com.bririnix.runmm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class Ydmm {
	private ProgressDialog mProgressDialog;
	private static final String TAG_STRING = "ydmm";
	private UnityPlayerActivity m_context = null;
	
	/** 显示进度框 */
	private void showProgressDialog(Context con) {
		// The dialog is built once and reused, so repeated calls never stack a second dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(con);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍等...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/** 关闭进度框 */
	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden, so the init listener
		// can call it on any result.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	public void init(UnityPlayerActivity con)
	{    
		m_context = con;
		showProgressDialog(con);

		String mmIdString = "YOUR_MM_APP_ID";
	    String mmKeyString = "YOUR_MM_APP_KEY";

	    Purchase purchase = Purchase.getInstance();
	    purchase.setAppInfo(mmIdString , mmKeyString);
	    purchase.setTimeout(10000, 10000);
	    try 
	    {
	    	// The init listener gets a null name. An exception thrown here is caught and reported
	    	// with a short toast rather than passed to the caller.
	    	purchase.init( con , new IAPOnPurchaseListener(null) );
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(con, "初始化失败,请检查网络,并重新启动游戏", Toast.LENGTH_SHORT).show();
			}
	}
	
	public void order(final String payCode ,final String callBack ,final int count )
	{
		// The SDK call is posted to the activity's UI thread, so this method returns before the
		// purchase starts.
		m_context.runOnUiThread(new Runnable () 
		{  
		    public void run()
		    {  
				Log.v(TAG_STRING , "order_n payCode :" + payCode + " ; count :" + String.valueOf(count) );
				Purchase purchase = Purchase.getInstance();  
				// A count of exactly 1 uses the overload without a quantity; any other count is
				// passed through.
				if ( 1 == count)
				{
					purchase.order( m_context, payCode, new IAPOnPurchaseListener( callBack ) );
				}else{ 
					purchase.order( m_context, payCode, count, new IAPOnPurchaseListener( callBack ) );
				}			
			}  
		});
		
	}
	
	public void order( String Month_payCode ,String callBack ,int count , boolean nextCycle ,String data )
	{
		Log.v(TAG_STRING , "order_time payCode :" + Month_payCode + " ; count :" + String.valueOf(count) );
		Purchase purchase = Purchase.getInstance();
		// A null or empty data string selects the overload that takes no data argument.
		if (data == null || data.isEmpty())
		{
			purchase.order( m_context, Month_payCode, count, nextCycle, new IAPOnPurchaseListener( callBack ) );
		}
		else
		{
			purchase.order( m_context, Month_payCode, count, data, nextCycle, new IAPOnPurchaseListener( callBack ) );
		}
	}
	
	public void query( String payCode , String callBack ,String tradeId )
	{
		Log.v(TAG_STRING , "query  payCode : " + payCode );
		Purchase purchase = Purchase.getInstance();
		// A null or empty tradeId queries by pay code alone.
		if (tradeId == null || tradeId.isEmpty())
		{
			purchase.query( m_context, payCode, new IAPOnPurchaseListener( callBack ) );
		}else{
			purchase.query( m_context, payCode, tradeId, new IAPOnPurchaseListener( callBack ) );
		}		
	}
	
	public void unsubscribe( String payCode , String callBack )
	{
		Log.v(TAG_STRING , "unsubscribe  payCode : " + payCode );
		Purchase purchase = Purchase.getInstance();
		purchase.unsubscribe( m_context, payCode, new IAPOnPurchaseListener( callBack ) );
	}
	    
	
	private class IAPOnPurchaseListener implements OnPurchaseListener{ 

		private String m_objName = null;  
	    
	    public IAPOnPurchaseListener( String objName )
	    {  
	    	m_objName = objName; 
	    }  
	    
		@Override
		public void onAfterApply(){ }

		@Override
		public void onAfterDownload(){ }

		@Override
		public void onBeforeApply(){ }

		@Override
		public void onBeforeDownload(){ }

		@Override
		public void onBillingFinish(int code, HashMap arg1){ 

			final String resultString = Purchase.getReason(code);
	        Log.v(TAG_STRING , resultString );
	        // Only codes 102 and 104 reach Unity; for other billing codes, the reason text is only
	        // logged.
	        if ( 102 == code || code == 104 )
	        {
				String  paycode = (String) arg1.get("Paycode");
		        
		        // Calls the PayGame method on the Unity GameObject named "Main Camera", passing
		        // the "Paycode" value from the result map.
		        UnityPlayer.UnitySendMessage("Main Camera","PayGame",paycode);
	        }
		}

		@Override
		public void onInitFinish(int code) { 

			final String resultString = Purchase.getReason(code);  
            Log.v(TAG_STRING , resultString);

			// Code 100 only closes the dialog. Any other code also shows an alert with the reason
			// text, built on the UI thread.
			if ( 100 !=code  )
            {
            	dismissProgressDialog();   
				m_context.runOnUiThread(new Runnable () {  
				    public void run() {                         
						new AlertDialog.Builder(m_context)   
						   .setTitle("Init Result")   
						   .setMessage(resultString)   
						   .setNegativeButton("OK", null)   
						   .show();  
						}  
				});  
			}
			else
			{
				dismissProgressDialog();   
			}
		}

		@Override
		public void onQueryFinish(int code, HashMap arg1){ 
			
			// Query results and unsubscribe results are only logged; nothing is sent to Unity.
			String resultString = Purchase.getReason(code);
	        Log.v(TAG_STRING , resultString );
		}

		@Override
		public void onUnsubscribeFinish(int code){ 
			
			String resultString = Purchase.getReason(code);
	        Log.v(TAG_STRING , resultString );
		}
	    
	}; 
}
