/*
 * Hosts the Cocos2d-x game in an Android activity and connects it to Alipay payment, QQ login,
 * location, clipboard, battery and network status. onCreate reads app IDs from manifest meta-data,
 * builds the WeChat, QQ and Xianliao API objects from them, then starts the listeners, broadcast
 * receivers and periodic location updates that the lifecycle callbacks later pause, resume and
 * release. GameChannel is handed uiMessageHandler, whose messages drive the payment flow and
 * channel responses, and results go back through GameChannel notify calls as JSON strings. Static
 * fields expose the current instance, the API objects and a room number taken from launch intents.
 */
package com.garribex.baoleqipai;

import ali.pay.core.PayResult;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.huomei.app.AppBatteryReceiver;
import org.huomei.app.AppBugly;
import org.huomei.app.AppClipChangedListener;
import org.huomei.app.AppLocationListener;
import org.huomei.app.AppNetworkReceiver;
import org.huomei.app.AppPhoneStateListener;
import org.huomei.common.utils.CommonUtils;
import org.huomei.common.utils.JSONUtils;
import org.huomei.market.export.GameChannel;
import org.huomei.permissiongen.PermissionFail;
import org.huomei.permissiongen.PermissionGen;
import org.huomei.permissiongen.PermissionSuccess;
import org.json.JSONException;
import org.json.JSONObject;
import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.SGAPIFactory;

public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Set in onCreate and read through getAppActivity and by the many methods that use it instead
	 * of this; it stays null until the first onCreate that is not finished early.
	 */
	private static AppActivity activity = null;

	public static String weixin_app_id = null;
	public static String weixin_app_secret = null;
	/**
	 * Scope string passed to the QQ login call in doQQLogin.
	 */
	private static final String SCOPE = "all";
	public static String qq_app_id = null;

	public static String xianliao_app_id = null;
	public static String xianliao_app_secret = null;

	/**
	 * These three are built in onCreate from the meta-data IDs, so they are null before it and are
	 * shared statically with other classes.
	 */
	public static IWXAPI wx_api = null;
	public static Tencent qq_api = null;
	public static ISGAPI xl_api = null;

	private AppNetworkReceiver networkReceiver = null;
	private AppBatteryReceiver batteryReceiver = null;
	private TelephonyManager telephonyManager = null;
	private AppPhoneStateListener phoneStateListener = null;
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	private LocationClient locationClient = null;
	private AppLocationListener appLocationListener = null;

	private ClipboardManager clipboard = null;
	private AppClipChangedListener clipChangedListener = null;


	/**
	 * Room number to join, set from launch or new intents and read back by getJoinRoomNumber; it
	 * starts empty.
	 */
	private static String joinRoomNumber = "";
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the result to PermissionGen, which dispatches to the methods annotated with the
		// matching request code, here 1.
		PermissionGen.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	@PermissionSuccess(requestCode = 1)
	public void requestAudioSuccess() {
		Log.e("AppLog", "requestAudioSuccess");
	}

	@PermissionFail(requestCode = 1)
	public void requestAudioFail() {
		Log.e("AppLog", "requestAudioFail");
		// Offers a shortcut to the app's settings page so the user can grant the recording
		// permission, or a toast warning that voice will not work.
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("使用语音功能需要访问录音的权限")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommonUtils.openAppDetailsSetiings(activity);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "语音功能将无法正常使用", Toast.LENGTH_SHORT).show();
					}
				}).create().show();
	}

	/**
	 * Message code for a finished payment, posted from the payment thread back to
	 * uiMessageHandler.
	 */
	private static final int SDK_PAY_FLAG = 1001;
	/**
	 * Expects msg.obj to be a JSON string with a "payInfo" field; if parsing fails, the stack
	 * trace is printed and no payment starts and no result is reported.
	 */
	public void requestAliPay(Message msg) {
		final String jsonStr = (String)msg.obj;
		try {
			JSONObject json = new JSONObject(jsonStr);
			final String payInfo = json.getString("payInfo");
			// PayTask.pay blocks until the payment UI finishes, so it runs on a new thread and the
			// result map travels back to the UI thread as an SDK_PAY_FLAG message.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(activity);
					Map<String, String> result = alipay.pay(payInfo, true);
					Message aliMsg = new Message();
					aliMsg.what = SDK_PAY_FLAG;
					aliMsg.obj = result;
					uiMessageHandler.sendMessage(aliMsg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread through uiMessageHandler, which the toasts need; msg.obj is the map
	 * returned by PayTask.pay.
	 */
	public void responseAliPay(Message msg) {
		PayResult payResult = new PayResult((Map<String, String>)msg.obj);
		Log.e("AliPay", payResult.getResult());
		String resultStatus = payResult.getResultStatus();
		// Only the status "9000" counts as success and sends status 1; any other value, including
		// null, sends status 0. Both replies carry payChannel 2.
		if (TextUtils.equals(resultStatus, "9000")) {
			JSONObject json = new JSONObject();
			try {
				json.put("status", 1);
				json.put("payChannel", 2);
				GameChannel.getInstance().notifyResponsePay(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("status", 0);
				json.put("payChannel", 2);
				GameChannel.getInstance().notifyResponsePay(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void channelResonpse(Message msg) {
		GameChannel.getInstance().notifyResponseChannel(msg.obj);
	}

    @SuppressLint("HandlerLeak")
    private Handler uiMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case SDK_PAY_FLAG:
					responseAliPay(msg);
            		break;
				case GameChannel.PAY_REQUEST_FLAG:
					requestAliPay(msg);
					break;
				case 10000:
					channelResonpse(msg);
					break;
            }
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the launcher brings an existing task to the front, this new instance is closed at
        // once and none of the setup below runs, so the static activity keeps pointing to the
        // earlier instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
        	Log.e("AppLog", "onCreate");
			activity = this;

            // Order matters: the meta-data IDs must be read before the three API objects are
            // created from them, and initManager must run before initListener, which uses the
            // clipboard service.
            initBugly();
            
            setScreenKeepOn();
            
            initGameChannel();
            
            getApplicationMetaData();
            createWXAPI();
            createQQAPI();
            createXLAPI();
            
            initManager();
            initListener();
            initReceiver();
            registerReceiver();
            
            initBaiDuLocation();

            // Only the data URI is checked at first launch; extras are read by handlerIntentXL
            // only for intents delivered to onNewIntent.
            handlerIntentQP(getIntent());
        }
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new one rather than the
		// launch intent.
		setIntent(intent);
		handlerIntentXL(intent);
		// Runs after handlerIntentXL, so a roomId in the URI takes precedence over one in the
		// extras.
		handlerIntentQP(intent);
	}

    private void handlerIntentXL(Intent intent) {
        String roomId = intent.getStringExtra("roomId");
        String openId = intent.getStringExtra("openId");
        String roomToken = intent.getStringExtra("roomToken");
        Log.e("AppLog", "handlerIntentXL roomId = " + roomId);
        Log.e("AppLog", "handlerIntentXL openId = " + openId);
        Log.e("AppLog", "handlerIntentXL roomToken = " + roomToken);
		// getStringExtra returns null when the extra is absent, so any intent without "roomId"
		// sets the room number to null.
		setJoinRoomNumber(roomId);
    }

	private void handlerIntentQP(Intent intent) {
		Uri uri = intent.getData();
		Log.e("AppLog", "handlerIntentQP uri = " + uri);
		// Without a data URI the room number is left as is; with a URI lacking the parameter it
		// becomes null.
		if (uri != null) {
			String roomId = uri.getQueryParameter("roomId");
			Log.e("AppLog", "handlerIntentQP roomId = " + roomId);
			setJoinRoomNumber(roomId);
		}
	}

	private void initBugly() {
		AppBugly.initBuglyAddProcessName(getApplicationContext());
	}

	private void initBaiDuLocation() {
		locationClient = new LocationClient(getApplicationContext());
		appLocationListener = new AppLocationListener(activity);
		locationClient.registerLocationListener(appLocationListener);
		// Requests high-accuracy WGS84 fixes with address and location description every 3000 ms,
		// with GPS on; results reach appLocationListener.
		LocationClientOption options = new LocationClientOption();
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		options.setCoorType("WGS84");
		options.setScanSpan(3000);
		options.setIsNeedAddress(true);
		options.setOpenGps(true);
		options.setLocationNotify(true);
		options.setIsNeedLocationDescribe(true);
		options.setIsNeedLocationPoiList(false);
		options.setIgnoreKillProcess(false);
		options.SetIgnoreCacheException(false);
		options.setEnableSimulateGps(false);
		locationClient.setLocOption(options);
		locationClient.start();
	}
	
	private void unregisterListener() {
		// Stops the client only if it was started, and detaches the clipboard listener registered
		// in initListener.
		if (appLocationListener != null && locationClient != null) {
			locationClient.unRegisterLocationListener(appLocationListener);
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
		if (clipboard != null && clipChangedListener != null) {
			clipboard.removePrimaryClipChangedListener(clipChangedListener);
		}
	}
	
	public LocationClient getLocationClient() {
		return locationClient;
	}
	
	private void setScreenKeepOn() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void initGameChannel() {
		GameChannel.getInstance().start(this, uiMessageHandler);
	}
	
	private void getApplicationMetaData() {
		try {
			// Reads IDs from the application's manifest meta-data; if the package lookup fails,
			// they all stay null and the API objects are created with null IDs.
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			weixin_app_id = info.metaData.getString("weixin_app_id");
			weixin_app_secret = info.metaData.getString("weixin_app_secret");
			qq_app_id = info.metaData.getString("qq_app_id");
			xianliao_app_id = info.metaData.getString("xianliao_app_id");
			xianliao_app_secret = info.metaData.getString("xianliao_app_secret");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void createWXAPI() {
		wx_api = WXAPIFactory.createWXAPI(this, weixin_app_id, true);
		// Registers the app ID with WeChat right after creating the API object.
		wx_api.registerApp(weixin_app_id);
	}
	
	private void createQQAPI() {
		qq_api = Tencent.createInstance(qq_app_id, this);
	}

	private void createXLAPI() {
		xl_api = SGAPIFactory.createSGAPI(this, xianliao_app_id);
	}

	private void initManager() {
		// The application context is used for all four services, so they do not hold this
		// activity.
		wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
		connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
		clipboard = (ClipboardManager)getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
	}
	
	private void initListener() {
		phoneStateListener = new AppPhoneStateListener();
		clipChangedListener = new AppClipChangedListener(activity);
		// Called once by hand so the listener captures whatever is already on the clipboard before
		// any change event arrives.
		clipChangedListener.onPrimaryClipChanged();
		clipboard.addPrimaryClipChangedListener(clipChangedListener);
	}
	
	private void startListener() {
		// Signal strength is tracked only while in the foreground; pauseListener switches it off
		// with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	private void pauseListener() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private void initReceiver() {
        // Each receiver is created only if absent, so a repeated call reuses the existing objects.
        if (batteryReceiver == null) {
        	batteryReceiver = new AppBatteryReceiver();
        }
        if (networkReceiver == null) {
        	networkReceiver = new AppNetworkReceiver();
        }
    }

    private void registerReceiver() {
    	IntentFilter battery_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Both receivers are registered on the application context, which is the same context
		// unregisterReceiver uses to remove them.
		this.getApplicationContext().registerReceiver(batteryReceiver, battery_filter);
		IntentFilter network_filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.getApplicationContext().registerReceiver(networkReceiver, network_filter);
    }

    private void unregisterReceiver() {
    	// Fields are set to null after unregistering, so a second call does nothing; afterwards
    	// getBatteryLevel and getNetType have no receiver to ask.
    	if (batteryReceiver != null) {
    		this.getApplicationContext().unregisterReceiver(batteryReceiver);
    		batteryReceiver = null;
    	}
    	if (networkReceiver!= null) {
    		this.getApplicationContext().unregisterReceiver(networkReceiver);
    		networkReceiver = null;
    	}
    }
    
    public int getBatteryLevel() {
		return batteryReceiver.getBatteryLevel();
	}
    
    // Caps the reported signal level at 4
    private int getSingnalLevel() {
		// For example, a reported level of 6 returns 4 and a level of 3 returns 3.
		int level = phoneStateListener.getSingnalLevel();
		return (5 <= level ) ? 4 : level;
	}
	
	private int getWifiLevel() {
		int level = 0;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int RSSI = wifiInfo.getRssi();
		// Maps RSSI in dBm to 0 to 4 bars: -45 gives 4, -65 gives 3, -75 gives 2, -90 gives 1, and
		// values above 0 or below -100 give 0.
		if (RSSI <= 0 && RSSI >= -50) {
			level = 4;
		} else if (RSSI < -50 && RSSI >= -70) {
			level = 3;
		} else if (RSSI < -70 && RSSI >= -80) {
			level = 2;
		}else if (RSSI < -80 && RSSI >= -100) {
			level = 1;
		}
		return level;
	}
	
	/**
	 * Returns JSON with "type" 1 for Wi-Fi or 0 otherwise, and a 0 to 4 "level"; no active network
	 * or any type other than mobile or Wi-Fi yields type 0 and level 0.
	 */
	public String getNetLevel() {
		JSONObject json = new JSONObject();
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			try {
	            json.put("type", 0);
	            json.put("level", 0);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			return json.toString();
		}
		int type = networkInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			try {
	            json.put("type", 0);
	            json.put("level", getSingnalLevel());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			return json.toString();
		} else if (type == ConnectivityManager.TYPE_WIFI) {
			try {
	            json.put("type", 1);
	            json.put("level", getWifiLevel());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			return json.toString();
		}
		try {
            json.put("type", 0);
            json.put("level", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return json.toString();
	}
	
	public String getNetType() {
		return networkReceiver.getNetType(getContext());
	}
	
	public String getLocation() {
	    return appLocationListener.getLocationStr();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Lets GameChannel react first, then resumes signal tracking and tells the Lua side
        // through the "enterForeground" callback.
        GameChannel.getInstance().onResume(this);
        startListener();
        Log.e("AppLog", "onResume");
        GameChannel.getInstance().callRegisterLuaFunction("enterForeground", "onResume");
    }

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("AppLog", "onStop");
		// The Lua side is told the app went to the background on stop rather than on pause.
		GameChannel.getInstance().callRegisterLuaFunction("enterBackground", "onStop");
	}

	@Override
	protected void onPause() {
		// GameChannel and the phone listener are paused before super.onPause, mirroring the order
		// in onResume.
		GameChannel.getInstance().onPause(this);
		pauseListener();
		super.onPause();
		Log.e("AppLog", "onPause");
	}

	@Override
	protected void onDestroy() {
		Log.e("AppLog", "onDestroy");
		// Releases receivers and listeners before super.onDestroy while the fields are still
		// valid.
		GameChannel.getInstance().onDestroy();
		unregisterReceiver();
		unregisterListener();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results from screens the QQ SDK opened back to it; this listener only logs, while
		// the real login outcome goes to the listener given in doQQLogin.
		Tencent.onActivityResultData(requestCode,resultCode,data, new IUiListener() {
			@Override
			public void onComplete(Object ret) {
				Log.e("AppLog", "QQ onActivityResultData = " + ((JSONObject)ret).toString());
			}
			@Override
			public void onCancel() {
			}
			@Override
			public void onError(UiError e) {
			}
		});
	}
	
	/**
	 * Reports to GameChannel with status 1 for a response whose "ret" is 0 (a missing "ret" reads
	 * as -1), 0 for an error and -1 for a cancel. A complete response with any other ret sends
	 * nothing.
	 */
	public void doQQLogin() {
		IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
                Log.e("AppLog", "QQ login onError");
                JSONObject json = new JSONObject();
        		try {
					json.put("status", 0);
					GameChannel.getInstance().notifyResponseLogin(json.toString());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
            }
            @Override
            public void onComplete(Object response) {
            	JSONObject json = (JSONObject) response;
            	Log.e("AppLog", "QQ login = " + json.toString());
            	if (JSONUtils.getInt(json, "ret", -1) == 0) {
					try {
						// The whole QQ response is forwarded, with status added to it.
						json.put("status", 1);
						GameChannel.getInstance().notifyResponseLogin(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            }
            @Override
            public void onCancel() {
                Log.e("AppLog", "QQ login onCancel");
                JSONObject json = new JSONObject();
        		try {
					json.put("status", -1);
					GameChannel.getInstance().notifyResponseLogin(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
        qq_api.login(activity, SCOPE, listener);
	}
	
	public void doQQLogout() {
		qq_api.logout(this);
	}
	
	public void startLocation() {
		// With no cached location yet, it restarts the client and returns without notifying; a
		// cached location without "addrStr" is also not reported.
		String locString = appLocationListener.getLocationStr();
		if (locString == null || "".equals(locString.trim())) {
			locationClient.start();
			return;
		}
		String addrStr = JSONUtils.getString(locString, "addrStr", "");
        if ("".equals(addrStr.trim())) {
        	return;
        }
		GameChannel.getInstance().notifyResponseLocation(locString);
	}
	
	public String getClipString() {
		return clipChangedListener.getClipString();
	}
	
	public static String getJoinRoomNumber() {
		return joinRoomNumber;
	}

	public static void setJoinRoomNumber(String joinRoomNumber) {
		AppActivity.joinRoomNumber = joinRoomNumber;
	}

	/**
	 * Null until an onCreate that is not finished early has run.
	 */
	public static AppActivity getAppActivity() {
		return activity;
	}

	/**
	 * Type 1 asks for sensor landscape and type 2 for sensor portrait. It returns true only when
	 * the requested orientation actually changes, and false when it is already set or the type is
	 * unknown.
	 */
	public boolean changeScreenOrientation(int orientationType) {
		if (orientationType == 1) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				//设置横屏屏，还可以细分横屏上下左右
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				return false;
			}
		} else if (orientationType == 2) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				return false;
			}

		} else {
			return false;
		}
		return true;
	}
}
