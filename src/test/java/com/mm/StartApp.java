package com.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.constant.Constants;

import java.io.FileOutputStream;
import java.util.Properties;

import memberserver.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): the member server stand-in on the port
 * that res/raw/config names, then the app as Android starts it; prints where it lands and what the
 * screen says, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Properties config = new Properties();
		config.load(RuntimeEnvironment.getApplication().getResources().openRawResource(
				com.mm.meimei.R.raw.config));
		String address = config.getProperty("server.ip.port");
		MemberServer server = MemberServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		// A later start, as after the first run's guide: the launcher goes on to login or main.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.guide_first, 0).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity activity = AppTest.startApp();
		while (true) {
			Intent next = null;
			for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			activity = AppTest.start(next);
		}
		System.out.println("Landed on: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/start.png");
		server.stop();
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
