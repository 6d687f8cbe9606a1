/*
 * Robolectric tests that call LCSocialShareUtil from an activity set as
 * UnityPlayer.currentActivity and check the intent it starts. Share targets are faked with
 * ShareExample.install. setUp clears the capture because a capture persists across shares. The
 * last test reads the source manifest instead of sharing.
 */
package com.wellatix.unity.plugin;

import static com.wellatix.unity.plugin.ShareExample.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class LCSocialShareUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The utility starts its intents from this activity, so started() must read this same
		// activity's shadow.
		UnityPlayer.currentActivity = activity;
		// A null path drops any capture left by an earlier test; without it, the text-only test
		// would see image/png.
		LCSocialShareUtil.CreateCaptureFromFile(null);
	}

	private Intent started() {
		// Each call removes the oldest started intent, so repeated shares in one test are read
		// back in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void sharesTextJoinedWithOneSpace() {
		LCSocialShareUtil.AnyShare("Hi", "x.io");
		// With no app named and no capture, the send intent comes wrapped in a chooser, so it is
		// taken from EXTRA_INTENT.
		Intent intent = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("Hi x.io", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharesCaptureAndKeepsItForLaterShares() {
		install("com.other", "com.other.Share");
		LCSocialShareUtil.CreateCaptureFromFile("/sdcard/a.png");
		// A null message leaves the text as just the URL, without a leading space.
		LCSocialShareUtil.AnyShare(null, "x.io");
		Intent intent = started();
		assertEquals("image/png", intent.getType());
		assertEquals(Uri.parse("file:///sdcard/a.png"), intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertEquals("x.io", intent.getStringExtra(Intent.EXTRA_TEXT));
		// The capture is still attached here, even with a null URL and an app name that matches
		// nothing.
		LCSocialShareUtil.AnyShare("Hi", null, "any");
		assertEquals("image/png", started().getType());
	}

	@Test
	public void sharesToTheOneMatchingApp() {
		install("com.whatsapp", "com.whatsapp.Share");
		install("com.other", "com.other.Share");
		// Only one installed package contains the name, so its activity is started directly by
		// component.
		LCSocialShareUtil.AnyShare("Hi", "x.io", "whatsapp");
		Intent intent = started();
		assertEquals(new ComponentName("com.whatsapp", "com.whatsapp.Share"), intent.getComponent());
		assertEquals("Hi x.io", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutHandlersGivesAChooserAndWithoutMatchesThePlainIntent() {
		LCSocialShareUtil.AnyShare("Hi", "x.io", "whatsapp");
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		install("com.other", "com.other.Share");
		// A handler now exists but none matches, so the plain send intent is started without a
		// component.
		LCSocialShareUtil.AnyShare("Hi", "x.io", "whatsapp");
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertNull(intent.getComponent());
	}

	@Test
	public void severalMatchesGiveAChooserHoldingTheOthers() {
		install("com.a.share", "com.a.share.One");
		install("com.b.share", "com.b.share.Two");
		install("com.b.share", "com.b.share.Three");
		// All three activities across both packages match the name, and the chooser is expected to
		// carry two of them as initial intents.
		LCSocialShareUtil.AnyShare("Hi", "x.io", "share");
		Intent intent = started();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		assertEquals(2, intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void facebookGetsTheUrlAndTwitterComposerStartsAtOnce() {
		install("com.facebook.katana", "com.facebook.Share");
		LCSocialShareUtil.AnyShare("Hi", "x.io", "facebook");
		// This target receives only the URL as its text, not the message.
		assertEquals("x.io", started().getStringExtra(Intent.EXTRA_TEXT));
		install("com.twitter.android", "com.twitter.android.DMActivity");
		install("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
		// Both activities are in the matched package, and the composer class is started rather
		// than a chooser.
		LCSocialShareUtil.AnyShare("Hi", "x.io", "twitter");
		assertEquals("com.twitter.android.composer.ComposerActivity", started().getComponent().getClassName());
	}

	@Test
	public void manifestClassesNameTheDeclaredPermission() throws Exception {
		// The path is relative, so the test must run from the module directory.
		String xml = Files.readString(Path.of("src/main/AndroidManifest.xml"));
		for (String name : new String[] {net.ixsafen.Manifest.permission.C2D_MESSAGE,
				net.ixsafen.plugins.playgameservices.Manifest.permission.C2D_MESSAGE,
				com.ixsafen.plugins.chartboost.Manifest.permission.C2D_MESSAGE,
				Manifest.permission.C2D_MESSAGE})
			assertTrue(name, xml.contains("<permission android:name=\"" + name + "\""));
	}
}
