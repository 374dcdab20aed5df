/*
 * Robolectric tests of the logged-in member's screens, run against AppTest's member server. They
 * cover the main screen's two tabs and unread badge, the centre's entries, editing the name, sex
 * and head picture, logging out, VIP cards grouped by shop, spending history paging, recovery from
 * network failures, and the pictures shown when there is nothing to list. Static helpers read
 * texts from an activity, a dialog or a view, check what the latest dialog shows, and make slow
 * drags that page or refresh a list.
 */
package com.mm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.AppTest;
import com.mm.adapter.CardListAdapter;
import com.mm.dto.ShopDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main tabs, member centre, person info, VIP cards, spending history. */
public class CenterTest extends AppTest {

	/**
	 * Logs in before building the main screen, because its centre shows the logged-in member's
	 * name.
	 */
	static Activity main() throws Exception {
		loginAsMember();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(Object screen, int id) {
		// Anything that is not an Activity or a Dialog is cast to View, so any other object throws
		// ClassCastException.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
				: ((View) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static int shown(int id) {
		// Reads the most recently shown dialog, so it is only meaningful right after the dialog
		// under test opens.
		return ShadowDialog.getLatestDialog().findViewById(id).getVisibility();
	}

	/** Drags a finger over the list from y0 to y1 five times, slowly (no fling). */
	static void drag(ListView lv, float y0, float y1) {
		// Each pass makes ten moves 100 ms apart and lifts 2 s after touching down. Going from 400
		// to 0 steps through 360, 320 and on to 0, pushing toward the list's end, while 0 to 400
		// pulls down.
		for (int n = 0; n < 5; n++) {
			long t = SystemClock.uptimeMillis();
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
			for (int i = 1; i <= 10; i++) {
				lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE,
						10, y0 + (y1 - y0) * i / 10, 0));
			}
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, y1, 0));
		}
	}

	/**
	 * Fragment 0 is the centre and fragment 1 the messages. The badge shows 3 once unread messages
	 * load, and changeMsgNum(0) hides it.
	 */
	@Test
	public void mainShowsTwoTabsAndTheUnreadBadge() throws Exception {
		Activity main = main();
		MyCenterFragment center = (MyCenterFragment) main.getFragmentManager().getFragments().get(0);
		MyMessageFragment message = (MyMessageFragment) main.getFragmentManager().getFragments().get(1);
		assertTrue(center.isVisible());
		assertFalse(message.isVisible());
		main.findViewById(R.id.rbtn_tab2).performClick();
		waitFor(() -> message.isVisible() && !center.isVisible());
		waitFor(() -> main.findViewById(R.id.tv_is_read).getVisibility() == View.VISIBLE);
		assertEquals("3", text(main, R.id.tv_is_read));
		((MainActivity) main).changeMsgNum(0);
		assertEquals(View.GONE, main.findViewById(R.id.tv_is_read).getVisibility());
		main.findViewById(R.id.rbtn_tab1).performClick();
		waitFor(() -> center.isVisible() && !message.isVisible());
	}

	@Test
	public void eachCentreEntryStartsItsScreen() throws Exception {
		Activity main = main();
		assertEquals("林美美", text(main, R.id.tv_userName));
		int[] ids = { R.id.rlyt_head_portrait, R.id.rbtn_toVipCard, R.id.rbtn_toConsumeHistory,
				R.id.rbtn_toArrangeList, R.id.rbtn_toAlterPwd };
		Class<?>[] screens = { PersonInfoActivity.class, VipCardInfoActivity.class,
				ConsumeHistoryActivity.class, ArrangeListingActivity.class, AlterPwdActivity.class };
		// ids and screens are parallel: clicking ids[i] must start screens[i].
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The name is saved as typed, and choosing 男 updates the label at once and is stored as "1".
	 * The head change goes through pick, crop and upload. Logging in again reads the server's
	 * copy, which shows all three changes were stored. Logging out clears the stored password and
	 * finishes both screens, so a later start goes to login.
	 */
	@Test
	public void personInfoChangesNameSexHeadAndLogsOut() throws Exception {
		Activity main = main();
		main.findViewById(R.id.rlyt_head_portrait).performClick();
		Activity a = follow(main);
		assertEquals(PHONE, text(a, R.id.tv_phoneNo));
		assertEquals("林美美", text(a, R.id.tv_userName));
		assertEquals("女", text(a, R.id.tv_userSex));
		SharedPreferences sp = MeiMeiApplication.getInstance().sp;

		a.findViewById(R.id.llayout_toAlterUserName).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_userName)).setText("美美 & Amy");
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_affirm).performClick();
		waitFor(() -> "美美 & Amy".equals(sp.getString("userName", null)));
		a.findViewById(R.id.llayout_toAlterSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlayout_checkedMan).performClick();
		assertEquals("男", text(a, R.id.tv_userSex));
		waitFor(() -> "1".equals(sp.getString("userSex", null)));

		a.findViewById(R.id.iv_toAlterHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectLocPic).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// Returning the picked image's URI as the pick result makes the screen start the crop
		// intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		String before = sp.getString("picPath", null);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// Because the default is before, the wait also continues while the key is absent.
		waitFor(() -> !before.equals(sp.getString("picPath", before))); // the upload's own answer
		String pic = sp.getString("picPath", null);

		loginAsMember(); // the server's copy of the user
		assertEquals(pic, MeiMeiApplication.getInstance().user.getPicPath());
		assertEquals("美美 & Amy", MeiMeiApplication.getInstance().user.getUserName());
		assertEquals("1", MeiMeiApplication.getInstance().user.getUserSex());

		a.findViewById(R.id.btn_exitAccount).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
		assertEquals("", sp.getString("userPwd", null));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing() && main.isFinishing());
		SignInTest.guidePrefs().edit().putBoolean("isFirstIn", false).commit();
		assertEquals(LoginActivity.class.getName(), SignInTest.next(startApp())); // no auto-login
	}

	/**
	 * After server.reset drops the session, the upload returns 10, MeiMeiApplication.sessionCode
	 * becomes 10, and the stored picture path is kept.
	 */
	@Test
	public void aHeadUploadAfterTheSessionExpiredKeepsThePicture() throws Exception {
		loginAsMember();
		String pic = MeiMeiApplication.getInstance().user.getPicPath();
		server.reset(); // the server forgets the session
		Bitmap head = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		assertEquals(10, HttpMeiMeiClient.getInstance().uploadHeadPortrait(PHONE, head));
		assertEquals(10, MeiMeiApplication.sessionCode);
		assertEquals(pic, MeiMeiApplication.getInstance().user.getPicPath());
	}

	static String money(ExpandableListView lv, int group, int child) {
		return text(lv.getExpandableListAdapter().getChildView(group, child, false, null, lv),
				R.id.tv_money);
	}

	/**
	 * Click positions count group and child rows as laid out, so opening a group shifts every row
	 * after it. Position 4 is first D003's header; that shop has no cards, so clicking it shows a
	 * toast and leaves it closed. Once position 3 opens D002, position 4 becomes its time card.
	 */
	@Test
	public void cardsAreGroupedByShopAndTheDialogShowsWhatTheCardHas() throws Exception {
		loginAsMember();
		Activity a = Robolectric.buildActivity(VipCardInfoActivity.class).setup().get();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.lv_vipCardList);
		waitFor(() -> lv.getExpandableListAdapter() != null);
		assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
		assertTrue(lv.isGroupExpanded(0));
		assertEquals("1280.00元", money(lv, 0, 0)); // stored-value card
		assertEquals("8次", money(lv, 0, 1)); // count card
		assertTrue(money(lv, 1, 0).matches("\\d+天 ")); // time card: days left
		// rows: 0 shop D001, 1 stored-value card, 2 count card, 3 shop D002, 4 shop D003
		lv.performItemClick(null, 1, 0);
		assertEquals("美美美容会所(福田店)", text(ShadowDialog.getLatestDialog(), R.id.tv_dlog_shopName));
		assertEquals("1280.00元", text(ShadowDialog.getLatestDialog(), R.id.tv_dlog_money));
		assertEquals(View.VISIBLE, shown(R.id.llyt_balance));
		assertEquals(View.GONE, shown(R.id.llyt_residueNum));
		lv.performItemClick(null, 2, 0);
		assertEquals("8次", text(ShadowDialog.getLatestDialog(), R.id.tv_dlog_residueNum));
		assertEquals(View.VISIBLE, shown(R.id.llyt_residueNum));
		lv.performItemClick(null, 4, 0);
		assertEquals("你没有该店的会员卡！", ShadowToast.getTextOfLatestToast());
		assertFalse(lv.isGroupExpanded(2));
		lv.performItemClick(null, 3, 0); // opens the time card's shop
		lv.performItemClick(null, 4, 0);
		assertEquals("美美美容会所(南山店)", text(ShadowDialog.getLatestDialog(), R.id.tv_dlog_shopName));
		assertEquals(View.GONE, shown(R.id.llyt_balance));
		assertEquals(View.GONE, shown(R.id.llyt_residueNum));
		lv.performItemClick(null, 1, 0); // a card of the other, still open shop
		assertEquals("美美美容会所(福田店)", text(ShadowDialog.getLatestDialog(), R.id.tv_dlog_shopName));
		ShopDto one = new ShopDto(), two = new ShopDto();
		one.setDianName("美");
		two.setDianName("丽人");
		CardListAdapter shops = new CardListAdapter(a, Arrays.asList(one, two));
		// CardListAdapter puts the first character of the shop name in tv_itemHead and the rest in
		// tv_shopName, so "美" leaves the name empty.
		View row = lv.getExpandableListAdapter().getGroupView(0, true, null, lv); // recycled below
		shops.getGroupView(0, false, row, lv);
		assertEquals("美|", text(row, R.id.tv_itemHead) + "|" + text(row, R.id.tv_shopName));
		shops.getGroupView(1, false, row, lv);
		assertEquals("丽|人", text(row, R.id.tv_itemHead) + "|" + text(row, R.id.tv_shopName));
	}

	/**
	 * The list counts a header and a footer around its data rows: 12 is 10 records, and 15 adds a
	 * second page of 3. A further push finds no more pages, and pulling down refreshes back to the
	 * first page.
	 */
	@Test
	public void spendingPagesLoadOnScrollRefreshOnPullAndShowDetail() throws Exception {
		loginAsMember();
		Activity a = Robolectric.buildActivity(ConsumeHistoryActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_consumeList);
		waitFor(() -> lv.getCount() == 12); // header + 10 + footer
		drag(lv, 400, 0);
		waitFor(() -> lv.getCount() == 15);
		// HeaderViewListAdapter hands back the footer view itself for its position, so the later
		// text check reads the live footer.
		TextView footer = (TextView) lv.getAdapter().getView(14, null, lv);
		drag(lv, 400, 0); // a short last page ended loading more
		assertEquals("没有更多数据了", footer.getText().toString());
		drag(lv, 0, 400);
		waitFor(() -> lv.getCount() == 12);

		lv.performItemClick(null, 1, 0);
		assertEquals("美美美容会所(福田店)", text(ShadowDialog.getLatestDialog(), R.id.tv_shopName));
		assertEquals("198.00元", text(ShadowDialog.getLatestDialog(), R.id.tv_consumeMoney));
		assertEquals("王芳", text(ShadowDialog.getLatestDialog(), R.id.tv_passPerson));
	}

	/**
	 * Offline, each screen's first load shows a network toast and leaves no progress dialog open.
	 * Back online, a failed page 2 and a failed refresh are retried and reach the same counts as
	 * without a failure.
	 */
	@Test
	public void cardsAndSpendingTellOfANetworkFailureAndRecover() throws Exception {
		loginAsMember();
		networkDown();
		networkToast(() -> Robolectric.buildActivity(VipCardInfoActivity.class).setup());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		networkToast(() -> Robolectric.buildActivity(ConsumeHistoryActivity.class).setup());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		networkUp();
		Activity a = Robolectric.buildActivity(ConsumeHistoryActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_consumeList);
		waitFor(() -> lv.getCount() == 12);
		networkDown();
		networkToast(() -> drag(lv, 400, 0)); // loading page 2 fails
		networkUp();
		drag(lv, 400, 0); // page 2 again
		waitFor(() -> lv.getCount() == 15);
		networkDown();
		networkToast(() -> drag(lv, 0, 400)); // refreshing fails
		networkUp();
		drag(lv, 0, 400);
		waitFor(() -> lv.getCount() == 12);
	}

	static void showsPicture(Activity a, int listId, int picture) throws InterruptedException {
		View lv = a.findViewById(listId);
		// The check is on the resource the list's background was created from.
		waitFor(() -> lv.getBackground() != null
				&& shadowOf(lv.getBackground()).getCreatedFromResId() == picture);
	}

	/**
	 * A newly registered member has no cards and no spending, so each list ends with its empty
	 * picture as the background.
	 */
	@Test
	public void aMemberWithoutCardsOrSpendingSeesTheEmptyPictures() throws Exception {
		String phone = "13900139000";
		HttpMeiMeiClient c = HttpMeiMeiClient.getInstance();
		c.getPicCode();
		c.getPhoneCode(phone, server.picCode());
		assertEquals(0, c.register(phone, PWD, server.picCode(), server.phoneCode(phone)));
		showsPicture(Robolectric.buildActivity(VipCardInfoActivity.class).setup().get(),
				R.id.lv_vipCardList, R.drawable.bitmap_nocard);
		showsPicture(Robolectric.buildActivity(ConsumeHistoryActivity.class).setup().get(),
				R.id.lv_consumeList, R.drawable.bitmap_noconsume);
	}
}
