/*
 * Robolectric tests that drive AppActivity through launch, new intents, the lifecycle and its
 * callbacks, then check what it reports. Most checks read the script-layer calls, which bridge()
 * collects in order from the log tag Cocos2dxLuaJavaBridge. Because launch already sends one call,
 * an expected index depends on the calls made before it. System services are set up through
 * Robolectric shadows, and a Geocoder shadow supplies the addresses the location stub asks for.
 * Static state outlives a test: setLocation clears the Geocoder addresses before it adds one, and
 * the pay test puts the PayTask status back in a finally block.
 */
package com.garribex.baoleqipai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.alipay.sdk.app.PayTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.huomei.market.export.GameChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** The geocoder's answer for any Geocoder the app makes. */
	@Implements(Geocoder.class)
	public static class ShadowAddressGeocoder {
		/**
		 * Static, so the test and every shadowed Geocoder see one list; setLocation clears it
		 * because it is shared across tests.
		 */
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults; an empty list means the fix gets no address.
			return addresses;
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A null link launches without intent data; setup() takes the activity through create, start
	 * and resume.
	 */
	private static ActivityController<AppActivity> launch(String link) {
		Intent intent = new Intent(app(), AppActivity.class);
		if (link != null) {
			intent.setData(Uri.parse(link));
		}
		return Robolectric.buildActivity(AppActivity.class, intent).setup();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted messages and broadcast
		// deliveries, so that their effects can be asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the script layer was told, as "name value", in order. */
	private static List<String> bridge() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private static String awaitBridge(String name) throws InterruptedException {
		// Polls up to 500 times with a 10 ms sleep each, at least about 5 s, so that a call made
		// later, such as a payment answer, is still found. It returns null when nothing arrives,
		// and the assertEquals then fails.
		for (int i = 0; i < 500; i++) {
			idle();
			for (String call : bridge()) {
				// Matching the name plus a space keeps a name from matching a longer name that
				// starts the same way.
				if (call.startsWith(name + " ")) {
					return call;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void launchReadsManifestIdsAndIgnoresBroughtToFront() {
		AppActivity activity = launch(null).get();
		assertEquals(activity.getString(R.string.weixin_app_id), AppActivity.weixin_app_id);
		assertEquals(activity.getString(R.string.weixin_app_secret), AppActivity.weixin_app_secret);
		assertEquals(activity.getString(R.string.qq_app_id), AppActivity.qq_app_id);
		assertEquals(activity.getString(R.string.xianliao_app_id), AppActivity.xianliao_app_id);
		assertEquals(activity.getString(R.string.xianliao_app_secret), AppActivity.xianliao_app_secret);
		assertNotNull(AppActivity.wx_api);
		assertNotNull(AppActivity.qq_api);
		assertNotNull(AppActivity.xl_api);
		assertEquals(activity.getString(R.string.BUGLY_APPID), CrashReport.getAppID());
		assertEquals(activity.getString(R.string.BUGLY_APP_VERSION), CrashReport.getAppVer());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// A second launch flagged BROUGHT_TO_FRONT must finish at once and leave the first
		// instance as the activity that getAppActivity returns.
		Intent relaunch = new Intent(app(), AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		AppActivity duplicate = Robolectric.buildActivity(AppActivity.class, relaunch).create().get();
		assertTrue(duplicate.isFinishing());
		assertSame(activity, AppActivity.getAppActivity());
	}

	@Test
	public void joinRoomFromLinkExtraAndLinkWithoutRoom() {
		String scheme = app().getString(R.string.qp_app_scheme);
		// The room id comes from the link's query. A later intent with a roomId extra replaces it,
		// and a link without roomId clears it to null.
		ActivityController<AppActivity> controller = launch(scheme + "://join?roomId=8866");
		assertEquals("8866", AppActivity.getJoinRoomNumber());
		controller.newIntent(new Intent().putExtra("roomId", "1234"));
		assertEquals("1234", AppActivity.getJoinRoomNumber());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://join")));
		assertNull(AppActivity.getJoinRoomNumber());
	}

	@Test
	public void screenOrientation() {
		AppActivity activity = launch(null).get();
		// 1 asks for landscape and 2 for portrait; asking again for the current orientation, or
		// passing an unknown code such as 3, returns false.
		assertTrue(activity.changeScreenOrientation(1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertFalse(activity.changeScreenOrientation(1));
		assertTrue(activity.changeScreenOrientation(2));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		assertFalse(activity.changeScreenOrientation(3));
	}

	@Test
	public void lifecycleTellsScriptLayerAndReleasesOnDestroy() {
		ActivityController<AppActivity> controller = launch(null);
		// Launch sends exactly this one call, which is why the later tests find their own calls
		// from index 1.
		assertEquals(Collections.singletonList("enterForeground onResume"), bridge());
		controller.pause().stop();
		assertEquals("enterBackground onStop", bridge().get(1));
		controller.destroy();
		// After destroy, no receivers stay registered and location scanning has stopped.
		assertTrue(shadowOf(app()).getRegisteredReceivers().isEmpty());
		assertFalse(controller.get().getLocationClient().isStarted());
	}

	@Test
	public void channelResponseReachesScriptLayer() {
		// The message's obj reaches the script layer unchanged as the value of responseChannel.
		launch(null).get().channelResonpse(Message.obtain(null, 10000, "{\"channel\":7}"));
		assertTrue(bridge().contains("responseChannel {\"channel\":7}"));
	}

	@Test
	public void aliPayIgnoresBadRequestsAndReportsUnpaidAndPaid() throws InterruptedException {
		launch(null);
		// A request without payInfo and one that is not JSON are both dropped: after idling, only
		// the launch call is logged.
		GameChannel.getInstance().requestPay("{\"order\":1}");
		GameChannel.getInstance().requestPay("not json");
		idle();
		assertEquals(1, bridge().size());
		GameChannel.getInstance().requestPay("{\"payInfo\":\"order-1\"}");
		// The PayTask stub answers 6001 by default, which is reported as status 0 with payChannel
		// 2 and a failure toast.
		assertEquals("responsePay {\"status\":0,\"payChannel\":2}", awaitBridge("responsePay"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// Clears the log so that awaitBridge cannot find the first responsePay again.
		ShadowLog.clear();
		// 9000 makes the stub report success; the finally block restores 6001 so that later tests
		// see the default answer.
		PayTask.setResultStatus("9000");
		try {
			GameChannel.getInstance().requestPay("{\"payInfo\":\"order-2\"}");
			assertEquals("responsePay {\"status\":1,\"payChannel\":2}", awaitBridge("responsePay"));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			PayTask.setResultStatus("6001");
		}
	}

	private static void answerQQLogin(AppActivity activity, int resultCode, String response) {
		activity.doQQLogin();
		// doQQLogin goes through the Tencent stub, which starts ACTION_LOGIN for a result, and
		// feeding a result back plays the login screen's answer.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Tencent.ACTION_LOGIN, started.getAction());
		shadowOf(activity).receiveResult(started, resultCode, new Intent().putExtra(Tencent.KEY_RESPONSE, response));
	}

	@Test
	public void qqLoginCompletesCancelsAndFails() {
		AppActivity activity = launch(null).get();
		answerQQLogin(activity, Activity.RESULT_OK, "{\"ret\":0,\"openid\":\"open-1\"}");
		// On a successful completion the response JSON reaches the script layer with status 1
		// added; a cancel gives status -1, and any other non-OK code gives status 0.
		assertEquals("responseLogin {\"ret\":0,\"openid\":\"open-1\",\"status\":1}", bridge().get(1));
		answerQQLogin(activity, Activity.RESULT_CANCELED, null);
		assertEquals("responseLogin {\"status\":-1}", bridge().get(2));
		answerQQLogin(activity, Activity.RESULT_FIRST_USER, null);
		assertEquals("responseLogin {\"status\":0}", bridge().get(3));
		answerQQLogin(activity, Activity.RESULT_OK, "{\"ret\":1}");
		// A completed response whose ret is not 0 sends nothing to the script layer.
		assertEquals(4, bridge().size());
	}

	@Test
	public void audioPermissionGrantedAndDenied() {
		AppActivity activity = launch(null).get();
		String[] audio = {Manifest.permission.RECORD_AUDIO};
		// Request code 1 is the audio request; a grant is logged under the tag AppLog.
		activity.onRequestPermissionsResult(1, audio, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(ShadowLog.getLogsForTag("AppLog").toString().contains("requestAudioSuccess"));

		activity.onRequestPermissionsResult(1, audio, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A denial shows a dialog. Its positive button opens this app's settings page, and its
		// negative button shows a toast.
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.garribex.baoleqipai", settings.getDataString());

		activity.onRequestPermissionsResult(1, audio, new int[] {PackageManager.PERMISSION_DENIED});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("语音功能将无法正常使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryLevelFromBroadcast() {
		AppActivity activity = launch(null).get();
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
		idle();
		// Level 40 on scale 200 gives 40*100/200 = 20 percent.
		assertEquals(20, activity.getBatteryLevel());
	}

	private static void setNetwork(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null type means there is no active network.
		shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void setWifiRssi(int rssi) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setRssi(rssi);
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private static void setSignalLevel(final int level) {
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength() {
			@Override
			public int getLevel() {
				return level;
			}
		});
	}

	@Test
	public void netLevelForWifiMobileAndNone() {
		AppActivity activity = launch(null).get();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		setWifiRssi(-65);
		// RSSI -65 lies in the -51 to -70 band, which is level 3; wifi reports type 1 and mobile
		// type 0.
		assertEquals("{\"type\":1,\"level\":3}", activity.getNetLevel());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		setSignalLevel(2);
		assertEquals("{\"type\":0,\"level\":2}", activity.getNetLevel());
		setNetwork(null);
		// With no network the report is type 0, level 0.
		assertEquals("{\"type\":0,\"level\":0}", activity.getNetLevel());
	}

	@Test
	public void wifiLevelBandsAndMobileCap() {
		AppActivity activity = launch(null).get();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Pairs of RSSI and expected level. The bands end at -50, -70, -80 and -100, each end
		// inclusive; below -100, and any positive value, gives 0.
		int[][] bands = {{0, 4}, {-50, 4}, {-51, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-100, 1}, {-101, 0}, {5, 0}};
		for (int[] band : bands) {
			setWifiRssi(band[0]);
			assertEquals("rssi " + band[0], "{\"type\":1,\"level\":" + band[1] + "}", activity.getNetLevel());
		}
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		setSignalLevel(5);
		// A mobile signal level above 4 is capped at 4.
		assertEquals("{\"type\":0,\"level\":4}", activity.getNetLevel());
	}

	@Test
	public void netTypeAndItsChange() {
		AppActivity activity = launch(null).get();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("wifi", activity.getNetType());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		assertEquals("mobile", activity.getNetType());
		// The broadcast reaches AppNetworkReceiver, which reports the current type under
		// netTypeChanged.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(bridge().contains("netTypeChanged mobile"));
	}

	@Test
	public void clipboardBeforeAndAfterLaunch() {
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip is set before launch to check that the activity reads the clipboard when it
		// starts, not only when the clip changes.
		clipboard.setPrimaryClip(ClipData.newPlainText("room", "before launch"));
		AppActivity activity = launch(null).get();
		assertEquals("before launch", activity.getClipString());
		clipboard.setPrimaryClip(ClipData.newPlainText("room", "after launch"));
		idle();
		assertEquals("after launch", activity.getClipString());
	}

	private static void setLocation(double latitude, double longitude, String addressLine) {
		// Without this permission the location stub gets no last known location, so no fix is
		// delivered.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// A null addressLine leaves the list empty, so the fix has no address.
		ShadowAddressGeocoder.addresses.clear();
		if (addressLine != null) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, addressLine);
			ShadowAddressGeocoder.addresses.add(address);
		}
	}

	@Test
	@Config(shadows = ShadowAddressGeocoder.class)
	public void locationWithAddressIsSent() {
		// Set before launch, because launch starts the location client, which reads the last known
		// fix at that moment.
		setLocation(31.2304, 121.4737, "上海市黄浦区人民大道");
		AppActivity activity = launch(null).get();
		String expected = "{\"latitude\":31.2304,\"longitude\":121.4737,\"addrStr\":\"上海市黄浦区人民大道\"}";
		assertEquals(expected, activity.getLocation());
		// A fix with an address stops the client; startLocation then sends the stored JSON under
		// responseLocation.
		assertFalse(activity.getLocationClient().isStarted());
		activity.startLocation();
		assertTrue(bridge().contains("responseLocation " + expected));
	}

	@Test
	@Config(shadows = ShadowAddressGeocoder.class)
	public void locationWithoutFixOrAddressIsNotSent() {
		AppActivity activity = launch(null).get();
		// With no fix, the string stays empty, startLocation sends nothing, and it starts the
		// stopped client again.
		assertEquals("", activity.getLocation());
		activity.getLocationClient().stop();
		activity.startLocation();
		assertTrue(activity.getLocationClient().isStarted());

		setLocation(31.2304, 121.4737, null);
		activity = launch(null).get();
		// Without an address the JSON has no addrStr key, and startLocation still sends nothing.
		assertEquals("{\"latitude\":31.2304,\"longitude\":121.4737}", activity.getLocation());
		activity.startLocation();
		assertFalse(bridge().toString().contains("responseLocation"));
	}
}
