package com.garribex.baoleqipai;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, with the Android log on stdout:
 * mvn -q test-compile exec:java [-Dlink=baoleqipai://join?roomId=8866]
 * The link becomes the launch intent's data. Not a test: Surefire runs only *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
		String link = System.getProperty("link");
		if (link != null) {
			intent.setData(Uri.parse(link));
		}
		Robolectric.buildActivity(AppActivity.class, intent).setup().pause().stop().destroy();
	}
}
