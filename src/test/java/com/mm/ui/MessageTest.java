/*
 * Drives MainActivity's messages tab under Robolectric against the test server. The tests check
 * how text, picture and video rows render and what they open, how reading and deleting change the
 * unread badge and the list, how a push broadcast adds a row, and how the update dialog downloads
 * the APK and hands it to an install intent. openMessages sets the shared fields main and lv,
 * which the row, badge and long-press helpers read, so every test calls it before using them.
 */
package com.mm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.jpush.android.api.JPushInterface;

import com.mm.AppTest;
import com.mm.dto.AppVersionDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;

import java.io.File;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages tab, push and app update. */
public class MessageTest extends AppTest {

	/**
	 * Set by openMessages; the helpers below throw NullPointerException if they run before it.
	 */
	private MainActivity main;
	private ListView lv;

	/** Logged in, main screen on the messages tab with the seed's 7 messages (newest first). */
	private void openMessages() throws Exception {
		loginAsMember();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbtn_tab2).performClick();
		lv = (ListView) main.findViewById(R.id.lv_messageList);
		// Waiting on both conditions makes sure the list has loaded and the badge has been updated
		// before any test reads either.
		waitFor(() -> rows() == 7 && "3".equals(badge()));
	}

	private int rows() {
		// Counts message rows only; for example, 7 messages with one header and one footer give
		// getCount() 9 and rows() 7.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private View row(int i) {
		// Adapter position i + 1 skips one header view, so row(0) is the first message. A null
		// convertView makes the adapter inflate a fresh view rather than return the on-screen
		// child.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private String badge() {
		TextView tv = (TextView) main.findViewById(R.id.tv_is_read);
		// A hidden badge reads as "none", so callers can wait on a plain string comparison, as
		// after marking all messages read.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "none";
	}

	private Dialog longPress(int i) {
		// Position and id are both i + 1 to match row(i); the dialog the listener opens is then
		// fetched as the latest one Robolectric recorded.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(i), i + 1, i + 1);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void messageTypesOpenPreviewAndVideo() throws Exception {
		openMessages();
		// In the seed's newest-first order, rows 0, 2 and 4 are expected to be a text, a picture
		// and a video message.
		View text = row(0), pic = row(2), video = row(4);
		assertEquals(View.VISIBLE, text.findViewById(R.id.tv_message_content).getVisibility());
		assertEquals(View.GONE, text.findViewById(R.id.iv_message_content).getVisibility());
		assertEquals(View.GONE, text.findViewById(R.id.rlyt_litimg).getVisibility());
		assertEquals(View.VISIBLE, pic.findViewById(R.id.iv_message_content).getVisibility());
		assertEquals(View.GONE, pic.findViewById(R.id.tv_message_content).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.rlyt_litimg).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.iv_message_content).getVisibility());

		pic.findViewById(R.id.iv_message_content).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees the video
		// intent rather than this one.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getStringExtra("url").endsWith("/pic_msg_3.png"));
		PreviewActivity preview = (PreviewActivity) start(intent);
		preview.findViewById(R.id.iv_preview).performClick();
		assertTrue(preview.isFinishing());

		video.findViewById(R.id.iv_litimg).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getStringExtra("videoPath").endsWith("/video_5.mp4"));
		PlayVideoActivity play = (PlayVideoActivity) start(intent);
		VideoView vv = (VideoView) play.findViewById(R.id.videoView);
		assertEquals(intent.getStringExtra("videoPath"), shadowOf(vv).getVideoPath());
		// Robolectric does not play the file, so the completion callback is fired through the
		// shadow; the player must finish when the video ends.
		shadowOf(vv).getOnCompletionListener().onCompletion(null);
		assertTrue(play.isFinishing());
	}

	@Test
	public void readAndDeleteMessages() throws Exception {
		openMessages();
		// Position and id 1 address M001, the first row past the header; reading it drops the
		// badge from 3 to 2.
		lv.performItemClick(row(0), 1, 1); // M001, unread
		waitFor(() -> "2".equals(badge()));

		longPress(1).findViewById(R.id.tv_removeItem).performClick(); // M002
		waitFor(() -> rows() == 6);

		// M003 is deleted elsewhere meanwhile: the server refuses, the list stays
		Dialog dialog = longPress(1);
		// Deleting M003 directly before the dialog's click means the app's own request for the
		// same id is refused, which should give the failure toast.
		assertEquals(0, HttpMeiMeiClient.getInstance().removeMsgById("M003"));
		dialog.findViewById(R.id.tv_removeItem).performClick();
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, rows());

		// Marking all messages read hides the badge, so badge() returns "none".
		main.findViewById(R.id.iv_is_read).performClick();
		waitFor(() -> "none".equals(badge()));

		longPress(0).findViewById(R.id.tv_removeAll).performClick();
		waitFor(() -> rows() == 0);
		// An empty list swaps its background to the no-message drawable.
		assertEquals(R.drawable.bitmap_nomessage, shadowOf(lv.getBackground()).getCreatedFromResId());
	}

	@Test
	public void pushRegistrationAndMessage() throws Exception {
		MeiMeiApplication app = MeiMeiApplication.getInstance();
		String regId = JPushInterface.getRegistrationID(app);
		// Waits until the application has stored the registration id under "regId", so the login
		// inside openMessages can send it.
		waitFor(() -> regId.equals(app.sp.getString("regId", "")));
		openMessages();

		// the shop sends a message: the server pushes it to the id that login handed over
		assertEquals(regId, server.push(PHONE, "新消息"));
		// The broadcast carries no message text, so the app must refetch the list: 8 rows with the
		// new message first and a badge of 4.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName()));
		waitFor(() -> rows() == 8 && "4".equals(badge()));
		assertEquals("新消息", ((TextView) row(0).findViewById(R.id.tv_message_content)).getText().toString());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// newVersion is set before the activity is built, so MainActivity finds a newer version
		// during setup and shows the offer.
		MeiMeiApplication.newVersion = HttpMeiMeiClient.getInstance().getNewVersion();
		openMessages();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("媒美客户端版本更新", ((TextView) dialog.findViewById(R.id.text_dialog_title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.text_dialog_content)).getText().toString().contains("1.1"));
		dialog.findViewById(R.id.btn_dialog_yes).performClick();
		// After the yes button is clicked, the latest dialog is the download progress dialog; its
		// bar is kept so it can be read once the install intent appears.
		ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progressBar);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Equal lengths show the served APK arrived whole.
		assertEquals(new File("target/meimei.apk").length(), new File(install.getData().getPath()).length());
		assertTrue(bar.getProgress() > 90);
	}

	@Test
	public void noNewerVersionOrLater() throws Exception {
		AppVersionDto same = new AppVersionDto();
		// A version code equal to the running app's must not bring up the offer.
		same.setVersionCode(MeiMeiApplication.appVersion.getVersionCode());
		MeiMeiApplication.newVersion = same;
		openMessages();
		assertEquals(null, ShadowDialog.getLatestDialog());

		// "暂不更新" closes the offer
		MeiMeiApplication.newVersion = HttpMeiMeiClient.getInstance().getNewVersion();
		// A second MainActivity runs the version check again, now with a newer version, so the
		// offer appears.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_dialog_exit).performClick();
		assertFalse(dialog.isShowing());
	}
}
