/*
 * Builds an Android ACTION_SEND share intent from a message, a URL and an optional image path,
 * then launches it on the UI thread of Unity's current activity. The two-argument AnyShare starts
 * the intent directly when some activity resolves it, else the system chooser. The three-argument
 * form keeps only targets whose package name contains appName. The image path is static state set
 * by CreateCaptureFromFile, so it must be set before a share to attach an image, and it stays for
 * later shares.
 */
package com.wellatix.unity.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This util shares image & text contents by using existing ACTION_SEND
 */
public class LCSocialShareUtil {
	/**
	 * When non-null, every later share attaches this file as an image until it is replaced.
	 */
	private static String sCaptureFilePath = null;

	public static void AnyShare(final String mes, final String url) {
		Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String text = null;

				// Text becomes mes, url, or both joined by a space, so "Hi" and "U" give "Hi U";
				// with both null no text extra is added.
				if(mes != null) text = mes;
				if(url != null) {
					if(text != null)
						text += " " + url;
					else
						text = url;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				if(text != null) {
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}

				// This setType replaces text/plain, but the text extra set above is still sent.
				if(sCaptureFilePath != null) {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sCaptureFilePath));
				}

				// resolveActivity returns null when no activity handles the intent, and only then
				// is the chooser used.
				UnityPlayer.currentActivity.startActivity(intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager()) != null ? intent : Intent.createChooser(intent, null));
			}
		});
	}

	public static void AnyShare(final String mes, final String url, final String appName) {
		Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String text = null;

				if(mes != null) text = mes;
				if(url != null) {
					if(text != null)
						text += " " + url;
					else
						text = url;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				if(text != null) {
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}

				if(sCaptureFilePath != null) {
					intent.setType("image/png");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sCaptureFilePath));
				}

				Activity currentActivity = UnityPlayer.currentActivity;
				final PackageManager pm = currentActivity.getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				// With no handler at all, the system chooser says so.
				if(matches.isEmpty())
					currentActivity.startActivity(Intent.createChooser(intent, null));
				else {
					Intent best = null;
					final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
					// Sorting by display name fixes the order, so best ends as the last matching
					// app by label.
					Collections.sort(matches, new ResolveInfo.DisplayNameComparator(pm));
					for (final ResolveInfo info : matches) {
						final Intent next = new Intent(intent);
						final String packageName = info.activityInfo.packageName;
						// An empty appName matches every package, because contains("") is true.
						if(packageName.contains(appName)) {
							next.setClassName(packageName, info.activityInfo.name);
							// Facebook receives only the URL as text, not the joined message.
							if(packageName.startsWith("com.facebook.katana"))
								next.putExtra(Intent.EXTRA_TEXT, url);
							else if(packageName.startsWith("com.twitter.android") && info.activityInfo.name.startsWith("com.twitter.android.composer.ComposerActivity")) {
								// The Twitter composer is launched at once and return skips every
								// later match.
								currentActivity.startActivity(next);
								return;
							}

							best = next;
							intentList.add(new LabeledIntent(next, packageName, info.loadLabel(pm), info.icon));
						}
					}

					// With no matching package the unfiltered intent is started.
					if(intentList.isEmpty())
						currentActivity.startActivity(intent);
					else if(intentList.size() == 1) {
						currentActivity.startActivity(best);
					} else {
						// create the chooser Intent.
						final Intent chooser = Intent.createChooser(intentList.remove(intentList.size() - 1), null);
						chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
						currentActivity.startActivity(chooser);
					}
				}
			}
		});
	}

	public static void CreateCaptureFromFile(String filePath) {
		// Only the path is stored; nothing checks here that the file exists.
		sCaptureFilePath = filePath;
	}
}
