/*
 * Starts AppActivity from the launch intent the manifest declares for cn.welrimex. It then checks
 * that onCreate published the activity as mainActivity and left FLAG_KEEP_SCREEN_ON set on its
 * window.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher activity comes up under the app's own manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startsWithKeepScreenOn() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.welrimex");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume, so the flag is read from the window after onCreate
		// has run.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertSame(activity, AppActivity.mainActivity);
		assertEquals("cn.welrimex", activity.getPackageName());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		System.out.println("AppActivity started: package " + activity.getPackageName() + ", keep screen on");
	}
}
