// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua here. Each call is logged with
// the function's name and value, which is how a run or a test sees what the game was told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + " " + value);
		return 0;
	}
}
