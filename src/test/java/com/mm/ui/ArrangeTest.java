/*
 * Robolectric tests of the booking feature, run against the member server that AppTest starts.
 * They cover the booking list, the detail screen with its countdown and cancel, the shop and clerk
 * pickers, and the add screen, plus row recycling in three adapters and distance formatting. Most
 * tests walk the real chain of screens: openList logs in and fixes the device location, openShops
 * taps "add", and openClerks picks the first shop. follow turns each started intent into the next
 * activity, and waitFor absorbs every asynchronous load.
 */
package com.mm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.AppTest;
import com.mm.adapter.ArrangeAdapter;
import com.mm.adapter.ArrangeClerkAdapter;
import com.mm.adapter.ArrangeTimeAxleAdapter;
import com.mm.dto.ArrangeDto;
import com.mm.dto.DianUserInfoDto;
import com.mm.dto.TimeAxleDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;
import com.mm.net.HttpMeiMeiClient;
import com.mm.tools.Utils;
import com.mm.view.HorizontialListView;
import com.mm.view.RefreshListView;
import com.mm.wheelview.WheelView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 预约：列表、详情与取消、选店、选店员、新增预约 */
public class ArrangeTest extends AppTest {

	/**
	 * Set by each openList call, including those made through openShops and openClerks. Tests read
	 * it again after deeper screens are open, so they can resume the list and recount its rows.
	 */
	private ActivityController<ArrangeListingActivity> list;

	/** 登录后打开预约列表，设备位于福田店（D001） */
	private ActivityController<ArrangeListingActivity> openList(int rows) throws Exception {
		loginAsMember();
		// This is the same point that computeDistanceFromDeviceLocation treats as the device
		// position, so the D001 booking and shop both show "0.0m".
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.5333);
		here.setLongitude(114.0579);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		list = Robolectric.buildActivity(ArrangeListingActivity.class).setup();
		ListView lv = list.get().findViewById(R.id.lv_booking);
		// Rows come from an asynchronous load, so this blocks until the unwrapped count matches
		// instead of reading it right after setup.
		waitFor(() -> count(lv) == rows);
		return list;
	}

	/** 列表里的数据行数（不计刷新头和底部） */
	private static int count(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
		// count includes them. With ten items, one header and one footer, this returns 10 and not
		// 12.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row with no view to recycle, so the result does not depend on scrolling.
		// Positions belong to the outer adapter, so in a list with a header, position 0 is the
		// header; this is why the shop and clerk checks read position 1 for the first item.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** 翻到最后一行并停下，列表加载下一页 */
	private static void scrollToEnd(RefreshListView lv) throws Exception {
		// Selecting the second-to-last entry brings the end into view, and the wait makes sure the
		// last entry is laid out. The idle state is then handed straight to the scroll listener.
		lv.setSelection(lv.getCount() - 2);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 按住滚轮上下拖动，直到显示目标数字 */
	private static void pick(Dialog dialog, int id, int target) {
		WheelView wheel = dialog.findViewById(id);
		long t = SystemClock.uptimeMillis();
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The loop assumes that moving up raises the value. With the value at 5 and the target at
		// 7, y runs 1000, 996, 992 and so on until the wheel reads 7. After 4999 moves the finger
		// lifts anyway, and a wrong value is left for later assertions to catch.
		for (int i = 1; wheel.getValue() != target && i < 5000; i++) {
			y += wheel.getValue() < target ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** 点一下横向列表的第index项；先让时钟走过双击间隔，免得与上一次点击算成一次双击 */
	private static void tap(ViewGroup slots, int index) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
		View child = slots.getChildAt(index);
		// Child left and right are in the strip's coordinates, so their midpoint is the child's
		// horizontal centre. Down and up 50 ms apart at one point form a single tap.
		float x = (child.getLeft() + child.getRight()) / 2f, y = child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The first row shows a status and the second shows a countdown in its place. The second
	 * booking's shop is far enough away to be shown in km with one decimal.
	 */
	@Test
	public void bookingListShowsStatusCountdownAndDistance() throws Exception {
		ListView lv = openList(5).get().findViewById(R.id.lv_booking);
		String[] status = { "预约状态：待店家确认", "剩余时间：还有", "预约状态：店家未确认", "预约状态：已过期", "预约状态：已完成" };
		for (int i = 0; i < status.length; i++) {
			assertTrue(text(row(lv, i), R.id.tv_days).startsWith(status[i]));
		}
		assertEquals("预约店名：美美美容会所(福田店)", text(row(lv, 0), R.id.tv_shop_booking));
		assertEquals("0.0m", text(row(lv, 0), R.id.tv_distance));
		assertTrue(text(row(lv, 1), R.id.tv_distance).matches("\\d+\\.\\dkm"));
	}

	@Test
	public void memberWithoutBookingsSeesEmptyLayout() throws Exception {
		// The account made here has no bookings. register returning 0 is taken as success, and the
		// list screen then loads for this new account.
		HttpMeiMeiClient client = HttpMeiMeiClient.getInstance();
		client.getPicCode();
		assertEquals(0, client.register("13900001111", "123456", server.picCode(), ""));
		Activity list = Robolectric.buildActivity(ArrangeListingActivity.class).setup().get();
		waitFor(() -> list.findViewById(R.id.layout_arrange).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.lv_booking).getVisibility());
	}

	/**
	 * Row 0 is the booking waiting for the shop. After one second of main-looper time its day
	 * countdown reads 2 or 3, and cancelling finishes the detail screen.
	 */
	@Test
	public void detailCountsDownAndCancelsWaitingBooking() throws Exception {
		ActivityController<ArrangeListingActivity> list = openList(5);
		ListView lv = list.get().findViewById(R.id.lv_booking);
		lv.performItemClick(null, 0, 0);
		Activity detail = follow(list.get());
		View root = detail.getWindow().getDecorView();
		assertEquals("美美美容会所(福田店)", text(root, R.id.tv_bookingshop_detail));
		assertEquals("想做一次面部补水", text(root, R.id.tv_notes));
		assertEquals("待店家确认", text(root, R.id.btn_cancle_booking));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(root, R.id.tv_day).matches("[23]天"));
		root.findViewById(R.id.btn_cancle_booking).performClick();
		waitFor(detail::isFinishing);
		// Pausing, stopping, restarting and resuming the list stands for coming back to it. The
		// count dropping from 5 to 4 shows the list reloads on return.
		list.pause().stop().restart().resume();
		waitFor(() -> count(lv) == 4);
	}

	/** 从预约列表点“新增预约”进入选店 */
	private Activity openShops() throws Exception {
		ArrangeListingActivity list = openList(5).get();
		list.findViewById(R.id.btn_add_booking).performClick();
		Activity shops = follow(list);
		waitFor(() -> count(shops.findViewById(R.id.lv_erpDianList)) == 10);
		return shops;
	}

	/** 选福田店（D001）进入店员列表 */
	private Activity openClerks() throws Exception {
		// The click on the next line uses position 1, the first shop under the header, which is
		// D001.
		Activity shops = openShops();
		((ListView) shops.findViewById(R.id.lv_erpDianList)).performItemClick(null, 1, 0);
		Activity clerks = follow(shops);
		waitFor(() -> count(clerks.findViewById(R.id.lv_clerkList)) == 10);
		return clerks;
	}

	/**
	 * Paging adds two shops to the first ten. Searching "美美" leaves three, cancel empties the box
	 * and restores the first page of ten, and a query containing a space leaves two.
	 */
	@Test
	public void shopsSearchClearAndLoadMore() throws Exception {
		Activity shops = openShops();
		RefreshListView lv = shops.findViewById(R.id.lv_erpDianList);
		assertEquals("美美美容会所(福田店)", text(row(lv, 1), R.id.tv_shopName));
		assertEquals("0.0m", text(row(lv, 1), R.id.tv_straightDistance));
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 12);
		EditText et = shops.findViewById(R.id.et_searchErpDian);
		// Gives the screen a focused view, as a real tap into the box would. listSurvivesFailures
		// covers cancel with no focused view.
		shadowOf(shops).setCurrentFocus(et);
		et.setText("美美");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> count(lv) == 3);
		shops.findViewById(R.id.tv_cancel).performClick();
		assertEquals("", et.getText().toString());
		waitFor(() -> count(lv) == 10);
		et.setText("悦容 SPA");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> count(lv) == 2);
	}

	/**
	 * The clerk list pages from 10 to 12. Picking the post at position 1 narrows the list to five,
	 * and tapping position 2, the second of those, starts the add screen with the shop and clerk
	 * passed as extras.
	 */
	@Test
	public void clerksFilterByPostPageAndOpenAddScreen() throws Exception {
		Activity clerks = openClerks();
		RefreshListView lv = clerks.findViewById(R.id.lv_clerkList);
		assertEquals("张丽", text(row(lv, 1), R.id.tv_clerkName));
		scrollToEnd(lv);
		waitFor(() -> count(lv) == 12);
		clerks.findViewById(R.id.ibtn_post).performClick();
		ListView posts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_postList);
		// The post list fills from a request made after the dialog opens, so the test waits for
		// its adapter first.
		waitFor(() -> posts.getAdapter() != null);
		assertEquals("美容师", text(row(posts, 1), R.id.tv_postName));
		posts.performItemClick(null, 1, 1);
		waitFor(() -> count(lv) == 5);
		lv.performItemClick(null, 2, 0);
		Intent add = shadowOf(clerks).getNextStartedActivity();
		assertEquals(ArrangeAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("D001|美美美容会所(福田店)|1003|李娜|美容师", add.getStringExtra("dianNo") + "|" + add.getStringExtra("dianName")
				+ "|" + add.getStringExtra("userId") + "|" + add.getStringExtra("userName") + "|" + add.getStringExtra("post"));
	}

	/**
	 * The add screen checks the date, then the time slot, then the agreement, each with its own
	 * toast. Slot i starts at 10+i o'clock: position 1 is 11:00, which is already booked, and
	 * position 2 is 12:00, the time the new list row must show. The remark's "&" and "%" must come
	 * back from the server unchanged.
	 */
	@Test
	public void addBookingChecksDateSlotAndAgreementThenSubmits() throws Exception {
		Activity clerks = openClerks();
		((ListView) clerks.findViewById(R.id.lv_clerkList)).performItemClick(null, 1, 0);
		Activity add = follow(clerks);
		waitFor(() -> add.findViewById(R.id.llyt_shopDeclare).getVisibility() == View.VISIBLE);
		View root = add.getWindow().getDecorView();
		assertEquals("张丽", text(root, R.id.tv_arrangeClerk));
		assertEquals("预约定金50元，到店消费时抵扣；未到店不退。", text(root, R.id.tv_costExplain));
		assertTrue(text(root, R.id.tv_treaty).endsWith("50元预约金。"));
		root.findViewById(R.id.btn_arrange).performClick();
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
		// 日期：去年的早于今天，明年的超过一周，三天后的可以
		root.findViewById(R.id.tv_arrangeTime).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Only the year wheel moves, so the month and day stay at today's values in the year
		// before.
		pick(dialog, R.id.year, day.get(Calendar.YEAR) - 1);
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("预约时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
		pick(dialog, R.id.year, day.get(Calendar.YEAR) + 1);
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals("只能在未来一周内预约", ShadowToast.getTextOfLatestToast());
		day.add(Calendar.DAY_OF_MONTH, 3);
		pick(dialog, R.id.year, day.get(Calendar.YEAR));
		// Calendar months start at 0, so 1 is added to give the month number the wheel uses.
		pick(dialog, R.id.month, day.get(Calendar.MONTH) + 1);
		pick(dialog, R.id.day, day.get(Calendar.DAY_OF_MONTH));
		String date = Utils.formatString4(day.getTime());
		assertEquals(date, text(dialog.getWindow().getDecorView(), R.id.tv_arrange_date));
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertEquals(date, text(root, R.id.tv_arrangeTime));
		// 时间段：10:00起每小时一格，张丽 11:00 已有预约
		ViewGroup slots = root.findViewById(R.id.lv_timeList);
		waitFor(() -> slots.getChildCount() == 11);
		root.findViewById(R.id.btn_arrange).performClick();
		assertEquals("请选择预约时间段", ShadowToast.getTextOfLatestToast());
		tap(slots, 1);
		assertEquals("该时间段不可预约", ShadowToast.getTextOfLatestToast());
		tap(slots, 2);
		root.findViewById(R.id.btn_arrange).performClick();
		assertEquals("请先阅读预约协议", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.cb_treaty).performClick();
		((EditText) root.findViewById(R.id.et_arrangeRemark)).setText("带朋友 & 做100%补水");
		root.findViewById(R.id.btn_arrange).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("预约成功"));
		// This reads from the server directly, which shows the remark was stored and not only
		// displayed.
		assertTrue(HttpMeiMeiClient.getInstance().getArrangeList(PHONE).stream()
				.anyMatch(b -> "带朋友 & 做100%补水".equals(b.getRemark())));
		// The list field from openList, resumed, reloads with six bookings, and the new one is in
		// row 0.
		list.pause().stop().restart().resume();
		ListView lv = list.get().findViewById(R.id.lv_booking);
		waitFor(() -> count(lv) == 6);
		assertEquals("到店时间：" + date + " 12:00", text(row(lv, 0), R.id.tv_arragedate));
	}

	/** 断网时翻页失败要提示并可在联网后重翻同一页；无焦点时点取消不闪退；登录过期时翻页也只提示 */
	private static void listSurvivesFailures(Activity a, int listId) throws Exception {
		RefreshListView lv = a.findViewById(listId);
		networkDown();
		networkToast(() -> scrollToEnd(lv));
		networkUp();
		scrollToEnd(lv);
		// Twelve rows after the retry is one page more than ten, so the page that failed was
		// fetched again and not skipped.
		waitFor(() -> count(lv) == 12);
		a.findViewById(R.id.tv_cancel).performClick(); // 没有视图持有焦点
		waitFor(() -> count(lv) == 10);
		server.reset(); // 服务器忘了会话：登录过期
		networkToast(() -> scrollToEnd(lv));
		// Restores the session that server.reset dropped, so the next caller starts logged in.
		loginAsMember();
	}

	@Test
	public void shopAndClerkListsSurviveNetworkFailures() throws Exception {
		Activity clerks = openClerks();
		listSurvivesFailures(clerks, R.id.lv_clerkList);
		// The shop screen is still alive under the clerk screen and is reached through its static
		// instance field. This call depends on the login that closes the first call.
		listSurvivesFailures(ArrangeDianListingActivity.instance, R.id.lv_erpDianList);
	}

	/** 选日期（距今days天）并确定 */
	private static void confirmDate(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Uses the latest dialog, so the date dialog must have been opened just before this call.
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.year, day.get(Calendar.YEAR));
		pick(dialog, R.id.month, day.get(Calendar.MONTH) + 1);
		pick(dialog, R.id.day, day.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	/**
	 * Picking a slot for three days ahead and then moving to four days ahead must drop the slot
	 * choice, so submitting asks for a slot again. Offline, submitting shows a network toast, and
	 * choosing a new date shows a progress dialog that must close after its load fails.
	 */
	@Test
	public void addBookingAsksForANewSlotAfterADateChangeAndReportsFailures() throws Exception {
		Activity clerks = openClerks();
		((ListView) clerks.findViewById(R.id.lv_clerkList)).performItemClick(null, 1, 0);
		Activity add = follow(clerks);
		View root = add.getWindow().getDecorView();
		HorizontialListView slots = root.findViewById(R.id.lv_timeList);
		root.findViewById(R.id.tv_arrangeTime).performClick();
		confirmDate(3);
		waitFor(() -> slots.getChildCount() == 11);
		tap(slots, 2);
		root.findViewById(R.id.cb_treaty).performClick();
		// Kept for an identity check: a different adapter in the strip shows the date change has
		// taken effect.
		ListAdapter first = slots.getAdapter();
		root.findViewById(R.id.tv_arrangeTime).performClick();
		confirmDate(4);
		waitFor(() -> slots.getAdapter() != first);
		root.findViewById(R.id.btn_arrange).performClick();
		assertEquals("请选择预约时间段", ShadowToast.getTextOfLatestToast());
		tap(slots, 2);
		networkDown();
		networkToast(() -> root.findViewById(R.id.btn_arrange).performClick());
		root.findViewById(R.id.tv_arrangeTime).performClick();
		confirmDate(5);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	/**
	 * With the network down, cancelling shows "取消异常" and closes the progress dialog. The detail is
	 * built from the captured intent, so its controller can destroy it. After that, the seconds
	 * label, set to "-", must stay unchanged for three seconds, which shows the countdown has
	 * stopped.
	 */
	@Test
	public void detailReportsAFailedCancelAndStopsCountingDownWhenClosed() throws Exception {
		ListView lv = openList(5).get().findViewById(R.id.lv_booking);
		lv.performItemClick(null, 0, 0);
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		networkDown();
		ActivityController<ArrangeDetailActivity> detail = Robolectric.buildActivity(ArrangeDetailActivity.class, intent).setup();
		detail.get().findViewById(R.id.btn_cancle_booking).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("取消异常", ShadowToast.getTextOfLatestToast());
		Canvas canvas = new Canvas(); // 进度弧：满格为距到店的剩余秒数，不是0
		detail.get().findViewById(R.id.circle_sbar).draw(canvas);
		// The shadow canvas records each drawArc call, and exactly two are expected.
		assertEquals(2, shadowOf(canvas).getArcPaintHistoryCount());
		TextView seconds = detail.get().findViewById(R.id.tv_seconds);
		detail.pause().stop().destroy();
		seconds.setText("-");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("-", seconds.getText().toString());
	}

	/**
	 * For each adapter, the row for position 1 reuses the row made for position 0 and must carry
	 * nothing over from it.
	 */
	@Test
	public void recycledRowsShowTheirOwnItem() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(c);
		// 已确认但时间已过的预约，显示在原先已完成预约的行里
		ArrangeDto done = new ArrangeDto(), passed = new ArrangeDto();
		// Both bookings share the same past time and differ only in status, so any text or
		// background left from the first row would show in the second.
		done.setArrStatus("4");
		passed.setArrStatus("1");
		for (ArrangeDto d : new ArrangeDto[] { done, passed }) {
			d.setAllDateTime("2020-01-01 10:00:00");
		}
		ArrangeAdapter bookings = new ArrangeAdapter(Arrays.asList(done, passed), c);
		View row = bookings.getView(1, bookings.getView(0, null, parent), parent);
		assertEquals("预约状态：已过期", text(row, R.id.tv_days));
		assertEquals(R.drawable.ic_overdue,
				shadowOf(row.findViewById(R.id.iv_overdue).getBackground()).getCreatedFromResId());
		// 不可约的时间段之后是可约的
		TimeAxleDto busy = new TimeAxleDto(), free = new TimeAxleDto();
		// busy is left as constructed, while free is usable and must take the checked text colour
		// after recycling.
		free.setUsable(true);
		ArrangeTimeAxleAdapter times = new ArrangeTimeAxleAdapter(c, Arrays.asList(busy, free));
		row = times.getView(1, times.getView(0, null, parent), parent);
		assertEquals(c.getColor(R.color.time_axle_checked), ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor());
		// 有头像的店员之后是没有头像的
		DianUserInfoDto withPic = new DianUserInfoDto(), noPic = new DianUserInfoDto();
		withPic.setPicPath("drawable://" + R.drawable.ic_girl);
		ArrangeClerkAdapter clerks = new ArrangeClerkAdapter(c, Arrays.asList(withPic, noPic));
		View first = clerks.getView(0, null, parent);
		ImageView photo = first.findViewById(R.id.iv_clerk_img);
		waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_picture);
		clerks.getView(1, first, parent);
		assertEquals(R.drawable.ic_default_picture, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	/**
	 * computeDistance takes longitude first and measures from the static device coordinates set
	 * here; an empty or null coordinate gives "0". A latitude change of 0.004 degrees is about
	 * 0.004 × 111.2 km ≈ 445 m, which matches 44x.x m. The last point is about 13.1 km west and
	 * 1.2 km south, roughly 13.1 km in all, so it is given in km.
	 */
	@Test
	public void computeDistanceFromDeviceLocation() {
		MeiMeiApplication.latitude = 22.5333;
		MeiMeiApplication.longitude = 114.0579;
		assertEquals("0", Utils.computeDistance("", "22.5333"));
		assertEquals("0", Utils.computeDistance("114.0579", null));
		assertEquals("0.0m", Utils.computeDistance("114.0579", "22.5333"));
		assertTrue(Utils.computeDistance("114.0579", "22.5373").matches("44\\d\\.\\dm"));
		assertTrue(Utils.computeDistance("113.9305", "22.5226").matches("13\\.\\dkm"));
	}
}
