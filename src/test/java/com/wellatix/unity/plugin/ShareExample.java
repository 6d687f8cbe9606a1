/*
 * The test method takes all its input from system properties and prints its result rather than
 * asserting anything. The package-private static install also fakes share targets for
 * LCSocialShareUtilTest.
 */
package com.wellatix.unity.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

/**
 * Does Unity's part: shares -Dshare.message and -Dshare.url, through -Dshare.app and after
 * -Dshare.capture when given, with -Dshare.targets (package/activity,...) installed, and prints
 * the intent that was started.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
	@Test
	public void share() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// An empty default splits into one empty entry, which is skipped. Each entry needs a
		// slash, or the [1] index throws.
		for (String target : System.getProperty("share.targets", "").split(","))
			if (!target.isEmpty()) install(target.split("/")[0], target.split("/")[1]);
		String capture = System.getProperty("share.capture"), app = System.getProperty("share.app");
		String mes = System.getProperty("share.message"), url = System.getProperty("share.url");
		// The capture is set before sharing so that AnyShare picks it up.
		if (capture != null) LCSocialShareUtil.CreateCaptureFromFile(capture);
		if (app == null) LCSocialShareUtil.AnyShare(mes, url);
		else LCSocialShareUtil.AnyShare(mes, url, app);

		// Only the first started intent is printed.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println(started);
		Bundle extras = started.getExtras();
		if (extras != null)
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Arrays such as a chooser's initial intents are printed element by element, since
				// an array's own toString shows no contents.
				System.out.println("  " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
			}
	}

	/** Installs an activity that accepts ACTION_SEND of any type, as a share target on the device. */
	static void install(String packageName, String activityName) {
		ComponentName component = new ComponentName(packageName, activityName);
		// This reads the current activity's package manager, so currentActivity must be set before
		// any install.
		ShadowPackageManager pm = shadowOf(UnityPlayer.currentActivity.getPackageManager());
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "*/*");
		// Resolution for an implicit startActivity only matches filters with the default category,
		// so without it the target would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
	}
}
