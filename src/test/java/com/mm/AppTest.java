package com.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.mm.meimei.MeiMeiApplication;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.MD5;

import java.util.function.BooleanSupplier;

import memberserver.MemberServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the member server stand-in in this process, the app pointed at it, and
 * ways to wait for the app's worker threads and to follow the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	public static final String PHONE = "13800138000";
	public static final String PWD = "123456";

	protected static MemberServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = MemberServer.start(0);
		}
		server.reset();
		networkUp();
		MeiMeiApplication.sessionCode = 0;
		MeiMeiApplication.newVersion = null;
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Points the app at the member server stand-in. */
	public static void networkUp() {
		MeiMeiApplication.serverIpPort = "127.0.0.1:" + server.getPort();
	}

	/** Points the app at a port where nothing listens, as when the network is down. */
	public static void networkDown() {
		MeiMeiApplication.serverIpPort = "127.0.0.1:1";
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Waits for the next toast after the action and checks it tells of the network. */
	public static void networkToast(Action action) throws Exception {
		int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals("网络异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	/** Logs the seed member in as the login screen does. */
	public static void loginAsMember() throws Exception {
		assertEquals(0, HttpMeiMeiClient.getInstance().login(PHONE, MD5.get32MD5(PWD)));
	}

	/** Starts the manifest's MAIN/LAUNCHER activity, as Android does. */
	public static Activity startApp() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, info.activityInfo.name);
		return start(main);
	}

	/** Waits until the activity starts another one, then brings that one up from its intent. */
	public static Activity follow(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class
					.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
