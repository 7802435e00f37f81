package org.huomei.market.export;

import android.app.Activity;
import android.os.Handler;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/** Requests from the script layer go to the activity's UI handler, responses to a Lua global function. */
public class GameChannel {

	public static final int PAY_REQUEST_FLAG = 1000;

	private static GameChannel instance = null;

	private Activity activity = null;
	private Handler handler = null;

	public static synchronized GameChannel getInstance() {
		if (instance == null) {
			instance = new GameChannel();
		}
		return instance;
	}

	public void start(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** Called by the script layer with {"payInfo": ...}. */
	public void requestPay(String json) {
		handler.sendMessage(handler.obtainMessage(PAY_REQUEST_FLAG, json));
	}

	public void notifyResponsePay(String json) {
		callRegisterLuaFunction("responsePay", json);
	}

	public void notifyResponseLogin(String json) {
		callRegisterLuaFunction("responseLogin", json);
	}

	public void notifyResponseLocation(String json) {
		callRegisterLuaFunction("responseLocation", json);
	}

	public void notifyResponseChannel(Object obj) {
		callRegisterLuaFunction("responseChannel", String.valueOf(obj));
	}

	public void callRegisterLuaFunction(final String luaFunctionName, final String value) {
		((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
			}
		});
	}

	/** No channel SDK is attached, so the lifecycle calls have nothing to pass on. */
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy() {
		activity = null;
		handler = null;
	}
}
