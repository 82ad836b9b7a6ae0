/*
 * Exercises AMapLocationManager's one-shot, continuous and permission paths under Robolectric,
 * with locationCallback diverted into NativeSide.received. AMap's own threads run outside the
 * looper, so pump alternates 100 ms of looper time with 50 ms of real sleep until a callback
 * arrives or the rounds run out. awaitCallback then takes the oldest callback. Continuous requests
 * show up as AMapLocationService starts, which the test builds and drives itself, and feedGps
 * pushes fixes through the shadow LocationManager.
 */
package cn.welrimex.amap_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapLocationManagerTest.NativeSide.class)
public class AMapLocationManagerTest {
	/** Plays the game's C++: receives locationCallback. */
	@Implements(AMapLocationManager.class)
	public static class NativeSide {
		static final List<String> received = new ArrayList<>();

		@Implementation
		protected static void locationCallback(String locationStr) {
			received.add(locationStr);
		}
	}

	private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };

	private AppActivity activity;
	private ShadowApplication app;

	@Before
	public void setUp() {
		NativeSide.received.clear();
		// Static field cleared so each test starts with no manager instance.
		AMapLocationManager.s_sharedAMapLocationManager = null;
		activity = Robolectric.setupActivity(AppActivity.class);
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Moves the clock on with real time, so AMap's own threads run, until a callback arrives. */
	private void pump(int rounds) throws InterruptedException {
		// Stops early once anything is received; otherwise runs up to rounds passes of about 50 ms
		// real time each.
		for (int i = 0; i < rounds && NativeSide.received.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private String awaitCallback() throws InterruptedException {
		// 600 rounds allow at least 30 seconds of real sleep for AMap to answer.
		pump(600);
		assertTrue("no locationCallback", !NativeSide.received.isEmpty());
		return NativeSide.received.remove(0);
	}

	/** The next AMapLocationService start, passing over AMap's own service starts. */
	private Intent nextLocationServiceStart() {
		Intent intent;
		// Skips started services of any other class, and returns null once no started service is
		// left.
		while ((intent = app.getNextStartedService()) != null
				&& !intent.getComponent().getClassName().equals(AMapLocationService.class.getName())) {
		}
		return intent;
	}

	private void feedGps(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// Wall time and elapsed-realtime are both set to now, so the fix carries current
		// timestamps in both clocks.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void oneShotGivesAMapsErrorAnswer() throws Exception {
		app.grantPermissions(PERMISSIONS);
		// Interval 0 with the one-shot flag. The expected answer is the error form: ret error, px
		// and py 0, a positive errorCode and a non-empty locationTime.
		AMapLocationManager.amap_location(0, true);
		String json = awaitCallback();
		System.out.println("one-shot: " + json);
		assertTrue(json, json.matches("\\{\"ret\":\"error\",\"px\":0,\"py\":0,\"errorCode\":\"[1-9][0-9]*\",.*\"locationTime\": \".+\"\\}"));
	}

	@Test
	public void continuousGivesGpsFixesUntilStopped() throws Exception {
		app.grantPermissions(PERMISSIONS);
		AMapLocationManager.amap_location(3, false);
		Intent started = nextLocationServiceStart();
		assertEquals(3, started.getIntExtra("interval", 0));
		// The service is created and started by hand, since under Robolectric starting it only
		// records the intent.
		ServiceController<AMapLocationService> service = Robolectric.buildService(AMapLocationService.class, started)
				.create().startCommand(0, 1);
		AMapLocationManager.amap_location(5, false);
		// A second continuous request while one runs starts no new service.
		assertNull(nextLocationServiceStart());

		String json = null;
		// Feeds up to 20 fixes, stopping at the first callback that contains succ.
		for (int i = 0; i < 20 && (json == null || !json.contains("succ")); i++) {
			feedGps(39.9087, 116.3975);
			json = awaitCallback();
		}
		System.out.println("continuous: " + json);
		assertTrue(json, json.startsWith("{\"ret\":\"succ\","));
		// px carries the longitude and py the latitude, read out of the quoted JSON values.
		double px = Double.parseDouble(json.replaceAll(".*\"px\":\"([^\"]+)\".*", "$1"));
		double py = Double.parseDouble(json.replaceAll(".*\"py\":\"([^\"]+)\".*", "$1"));
		assertEquals(116.3975, px, 0.01);
		assertEquals(39.9087, py, 0.01);

		AMapLocationManager.amap_stopLocaiton();
		// Stopping targets the very intent that started the service.
		assertEquals(started, app.getNextStoppedService());
		service.destroy();
		NativeSide.received.clear();
		feedGps(39.91, 116.40);
		pump(60);
		// After destroy, a further fix produces no callback within 60 rounds.
		assertTrue(NativeSide.received.isEmpty());

		// Android restarts a sticky service killed with its process with no intent.
		AMapLocationService restarted = Robolectric.buildService(AMapLocationService.class).create().get();
		// A null intent makes the service stop itself and ask not to be restarted.
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void grantStartsTheStoredRequestAndDenialStopsAsking() {
		ShadowActivity shadow = shadowOf(activity);
		AMapLocationManager.amap_location(3, true);
		// Without granted permissions the request asks with code 10 and starts nothing.
		assertEquals(10, shadow.getLastRequestedPermission().requestCode);
		assertNull(nextLocationServiceStart());
		// A fresh int array is all zeros, which is PERMISSION_GRANTED, so this reports every
		// permission granted.
		int[] granted = new int[PERMISSIONS.length];
		activity.onRequestPermissionsResult(10, PERMISSIONS, granted);
		// The grant starts the request stored before asking, with its interval of 3.
		assertEquals(3, nextLocationServiceStart().getIntExtra("interval", 0));

		AMapLocationManager.s_sharedAMapLocationManager = null;
		AMapLocationManager.amap_location(4, true);
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		int[] denied = new int[PERMISSIONS.length];
		// One denied entry is enough for AppActivity to report the whole request as refused.
		denied[0] = PackageManager.PERMISSION_DENIED;
		activity.onRequestPermissionsResult(10, PERMISSIONS, denied);
		AMapLocationManager.amap_location(4, true);
		// After a denial a new request does not ask again, so the last permission request is still
		// the earlier one.
		assertSame(asked, shadow.getLastRequestedPermission());
		assertNull(nextLocationServiceStart());
	}
}
