/*
 * Unity host activity that sets up the Ydmm billing wrapper and the AoiSDK in onCreate, then turns
 * item numbers into pay-code orders. Pay and custom post messages to a Handler bound to the UI
 * thread. Only what 2 is handled; it calls PayGame, which maps the item string to one pay-code
 * constant and orders it. If ordering throws, a Toast is shown.
 */
package com.bririnix.runmm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcc.aoe.sdk.AoiSDK;
import com.unity3d.player.UnityPlayerActivity;

public class PayActivity extends UnityPlayerActivity{
	private Ydmm ydmm;
	public Context context;
	public Handler handler;
	private AoiSDK aoi;
	public YdmmYtCallBack cb;
	public static final String APPID="YOUR_APP_ID"; 
	public static final String APPKEY="YOUR_APP_KEY"; 

	/**
	 * 正式代码
	 */
	public static final String mPaycode_1 = "YOUR_PAYCODE_03";
	public static final String mPaycode_2 = "YOUR_PAYCODE_01";
	public static final String mPaycode_4 = "YOUR_PAYCODE_02";
	public static final String mPaycode_8 = "YOUR_PAYCODE_10";
	public static final String mPaycode_huo = "YOUR_PAYCODE_04";
	public static final String mPaycode_shengcun = "YOUR_PAYCODE_05"; //生存
	public static final String mpaycode_def = "YOUR_PAYCODE_06"; //防御
	public static final String mPaycode_ac = "YOUR_PAYCODE_07";
	public static final String mpaycode_skill = "YOUR_PAYCODE_11"; //技能
	public static final String mPaycode_relift = "YOUR_PAYCODE_13"; //复活
	public static final String mpaycode_dragon = "YOUR_PAYCODE_12";
	public static final String mpaycode_unlockall = "YOUR_PAYCODE_14"; //全关卡
	public static final String mPaycode_10 = "YOUR_PAYCODE_08";
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Kept as a field so the callback object and the error Toast can use this activity.
		context=this;
		 ydmm = new Ydmm();  
	        ydmm.init(this);
	        
	        aoi = new AoiSDK();
	        cb=new YdmmYtCallBack();
	        cb.setContext(context);
	        // AoiSDK is given the application context rather than the activity, along with the app
	        // ID and the callback object.
	        aoi.init(getApplicationContext(), APPID, cb);
	        aoi.dataReport("01", null);
	        
	        
	        // Created here on the UI thread, so messages from Pay run PayGame on that thread. A
	        // Pay call made before this line has run would find handler still null.
	        handler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					if(msg.what==2){
						PayGame((String)msg.obj);
					}
					
				}
	        	
	        };
	        
	}
	
	
	public void Pay(String item){
		Message mss=new Message();
		mss.what=2;
		mss.obj=item;
		handler.sendMessage(mss);
		
	}
	public void custom(String number){
		Message mss=new Message();
		mss.what=5;
		mss.obj=number;
		handler.sendMessage(mss);
		
	}

	
 
	/**
	 * Item numbers do not follow the constant names: "3" orders mPaycode_4, "4" orders mPaycode_8
	 * and "5" orders mPaycode_10. A string with no branch, such as "13", orders nothing. Each
	 * order passes the chosen code for both leading arguments and 1 as the last.
	 */
	public void PayGame(String item){
		try{
			if(item.equals("1")){
				ydmm.order(mPaycode_1, mPaycode_1, 1);
			}
			else if(item.equals("2")){
				ydmm.order(mPaycode_2, mPaycode_2, 1);
			}
			else if(item.equals("3")){
				ydmm.order(mPaycode_4, mPaycode_4, 1);
			}
			else if(item.equals("4")){
				ydmm.order(mPaycode_8, mPaycode_8, 1);
			}else if(item.equals("5")){
				ydmm.order(mPaycode_10, mPaycode_10, 1);
			}
			else if(item.equals("6")){
				ydmm.order(mPaycode_huo, mPaycode_huo, 1);
			}	
			else if(item.equals("7")){
				ydmm.order(mPaycode_relift, mPaycode_relift, 1);
			}
			else if(item.equals("8")){
				ydmm.order(mPaycode_shengcun, mPaycode_shengcun, 1);
			}
			else if(item.equals("9")){
				ydmm.order(mPaycode_ac, mPaycode_ac, 1);
			}
			else if(item.equals("10")){
				ydmm.order(mpaycode_def, mpaycode_def, 1);
			}
			else if(item.equals("11")){
				ydmm.order(mpaycode_skill, mpaycode_skill, 1);
			}
			else if(item.equals("12")){
				ydmm.order(mpaycode_dragon, mpaycode_dragon, 1);
			}else if(item.equals("14")){
				ydmm.order(mpaycode_unlockall, mpaycode_unlockall, 1);
			}
					 
			
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, "支付错误,请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

}
