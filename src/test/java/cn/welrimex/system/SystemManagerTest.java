/*
 * Checks SystemManager's static queries and launchers against device state set through Robolectric
 * shadows. Each query is read right after a change to the location providers, build fields or
 * storage state. The launchers are checked through the intents AppActivity starts, one at a time.
 */
package cn.welrimex.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class SystemManagerTest {
	private AppActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(AppActivity.class);
		shadow = shadowOf(activity);
	}

	@Test
	public void queriesFollowTheDevice() {
		assertEquals(1, SystemManager.system_isFullScreenEnabled());

		ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers off the answer is false; turning on either one alone gives true.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertFalse(SystemManager.system_isGpsAuth());
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(SystemManager.system_isGpsAuth());
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(SystemManager.system_isGpsAuth());

		assertTrue(SystemManager.system_isCameraAuth());

		ShadowBuild.setModel("M1");
		ShadowBuild.setHardware("hw");
		ShadowBuild.setId("B42");
		// Model, hardware and build id are joined with underscores.
		assertEquals("M1_hw_B42", SystemManager.system_getOsInfo());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SystemManager.system_getStoragePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Removed storage gives an empty string rather than a path.
		assertEquals("", SystemManager.system_getStoragePath());
	}

	@Test
	public void settingsPhoneCallAndBrowserStartTheirScreens() {
		// The argument picks the settings screen: 0 location sources, 1 general settings, 2
		// Bluetooth.
		SystemManager.system_openSetting(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
		SystemManager.system_openSetting(1);
		assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
		SystemManager.system_openSetting(2);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadow.getNextStartedActivity().getAction());

		SystemManager.system_callphone("10086");
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes out as a tel: Uri with ACTION_CALL, which dials without a confirmation
		// screen.
		assertEquals("tel:10086", call.getDataString());

		SystemManager.system_startBrowser("http://localhost/news");
		// Nothing is started until the main looper runs, so the browser launch is posted rather
		// than done inline.
		assertNull(shadow.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/news", view.getDataString());
	}
}
