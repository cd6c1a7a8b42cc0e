/*
 * Drives the real activities and fragments under Robolectric against a local AlbumServer started
 * before each test. The base URL points at that server and AsyncTasks run inline. Helpers open the
 * album screen for a tag, replay a four-step drag as touch events, reach the grid inside its pull
 * wrapper, and count requests from log lines. The tests check what each screen shows, what taps
 * start, how pulls and scrolling page the grids, and the failure toasts.
 */
package com.ximalaya.subting.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.MainActivity;
import com.ximalaya.subting.android.activity.sound.FindingsHotAlbumActivity;
import com.ximalaya.subting.android.activity.sound.SoundInAlbumActivity;
import com.ximalaya.subting.android.fragment.sound.AlbumListFragment;
import com.ximalaya.subting.android.fragment.sound.CategoryTagChlidFragment;
import com.ximalaya.subting.android.model.album.HotAlbum;
import com.ximalaya.subting.android.model.category.Tag;
import com.ximalaya.subting.android.modelmanage.AppDataModelManage;
import com.ximalaya.subting.android.view.pulltorefreshgridview.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import albumserver.AlbumServer;

/** What the app does, through its real classes, against the album server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private AlbumServer server;

	@Before
	public void startServer() throws Exception {
		// A new server per test on a free port, so tests share no server.
		server = new AlbumServer();
		// A mutable static read on each request, so this reroutes every request the app makes.
		AppConstants.SERVER_NET_ADDRESS_NALI = server.baseUrl();
		// MainActivity overwrites the id from resources in onCreate; the tests that open album
		// screens directly use this value.
		AppDataModelManage.getInstance().setId("12");
		// AsyncTasks run their background part at once; idling the main looper delivers the result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		// E.g. drag(list, 20, 400) sends DOWN at 20, MOVE at 210 and at 400, then UP at 400, 50 ms
		// apart at x 100.
		float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0));
		// Runs what the gesture posted to the main thread, such as a refresh's delivered result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the album screen as a tag tap would, with the bundle that activity passes on to its
	 * fragment.
	 */
	private static Activity albums(long position, String title) {
		Bundle bundle = new Bundle();
		bundle.putLong("position", position);
		bundle.putString("title", title);
		Intent intent = new Intent().putExtra("bundle", bundle);
		return Robolectric.buildActivity(FindingsHotAlbumActivity.class, intent).setup().get();
	}

	private static GridView grid(Activity activity) {
		// The layout id belongs to the wrapper; the grid inside has none.
		return ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	private static int requests() {
		// Counts lines under Logger's tag that start with "result:", each taken as one request.
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("subting"))
			count += item.msg.startsWith("result:") ? 1 : 0;
		return count;
	}

	@Test
	public void launcherShowsAllThenTheAppsTagsUnderItsTitle() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.pullToRefreshExpandableListView);
		// Leaves out position 0, the pull header, and the last position, reading only the rows
		// between.
		String[] rows = new String[list.getCount() - 2];
		for (int i = 0; i < rows.length; i++)
			rows[i] = text(list.getAdapter().getView(i + 1, null, list));
		assertEquals(Arrays.asList("全部", "传统相声", "单口相声", "小品合集"), Arrays.asList(rows));
		assertEquals("相声小品", text(activity.findViewById(R.id.title_text)));
		// The launcher is the first screen, so its back button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
	}

	@Test
	public void tappingATagOpensItsAlbums() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.pullToRefreshExpandableListView);
		// Positions count the pull header, so 2 is the second row; the bundle carries the tag's
		// own position, not the row's.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FindingsHotAlbumActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getBundleExtra("bundle").getLong("position"));
		assertEquals("传统相声", intent.getBundleExtra("bundle").getString("title"));
		list.performItemClick(null, 1, 0);
		// The first row carries position -1.
		assertEquals(-1, shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle").getLong("position"));
	}

	@Test
	public void pullingTheTagListDownSendsOneRequestAndOfflineToasts() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.pullToRefreshExpandableListView);
		// The adapter's row 0 is the FrameLayout around the header; its child is the TextView
		// whose height tracks the pull.
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Moves of 10 and 20 px stay under the 50dp header height here, so the release collapses
		// it and sends nothing.
		drag(list, 20, 40);
		assertEquals(0, requests());
		// Moves of 190 and 380 px pass that height, so the release refreshes and one request goes
		// out.
		drag(list, 20, 400);
		assertEquals(1, requests());
		// The header collapses again once the answer is in.
		assertEquals(0, header.getLayoutParams().height);
		// No active network makes ToolUtil.isConnectToNetwork false, so the reload button only
		// shows a toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.reload_button).performClick();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, requests());
		assertEquals(0, header.getLayoutParams().height);
	}

	@Test
	public void albumGridShowsTheTagsFirstPageAndBackCloses() {
		Activity activity = albums(0, "传统相声");
		GridView grid = grid(activity);
		// One full page of 16 albums.
		assertEquals(16, grid.getCount());
		assertEquals("传统相声 1", text(grid.getAdapter().getView(0, null, grid)));
		assertEquals("传统相声", text(activity.findViewById(R.id.title_text)));
		// The back button wired by initCommon finishes the activity.
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullingUpAppendsTheNextPageUntilAllAreIn() {
		Activity activity = albums(0, "传统相声");
		View pull = activity.findViewById(R.id.pull_refresh_grid);
		GridView grid = grid(activity);
		// Scrolls to the last cell so the grid can't scroll further down, and an upward drag pulls
		// the footer.
		grid.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		// Moving from 300 to 20 pulls 280 px upward, past threshold, so the next page loads.
		drag(pull, 300, 20);
		// The second page appends two albums: 16 + 2.
		assertEquals(18, grid.getCount());
		assertEquals("传统相声 18", ((HotAlbum) grid.getAdapter().getItem(17)).title);
		// Another pull finds no more albums: a toast appears and the count stays.
		drag(pull, 300, 20);
		assertEquals("没有更多专辑", ShadowToast.getTextOfLatestToast());
		assertEquals(18, grid.getCount());
	}

	@Test
	public void scrollingToTheEndLoadsMoreAndPullingDownLoadsPageOneAgain() {
		Activity activity = albums(-1, "全部");
		GridView grid = grid(activity);
		grid.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		// AbsListView has no getter for its scroll listener, so reflection fetches the registered
		// one to fire an idle scroll state at the end.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(grid, "mOnScrollListener");
		listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// Reaching the end loaded the second page: 16 + 12.
		assertEquals(28, grid.getCount());
		grid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(activity.findViewById(R.id.pull_refresh_grid), 20, 400);
		// Pulling down at the top replaces the list with page one rather than appending it.
		assertEquals(16, grid.getCount());
		assertEquals("传统相声 1", ((HotAlbum) grid.getAdapter().getItem(0)).title);
	}

	@Test
	public void refusedOrMissingAnswersToastNoData() {
		// The server answers an unknown app with ret 1, which the screen reports with the same
		// toast as a failed request.
		AppDataModelManage.getInstance().setId("99");
		albums(0, "传统相声");
		assertEquals("无网络数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AppDataModelManage.getInstance().setId("12");
		// With the server down the request fails outright, and the same toast follows.
		server.stop();
		albums(0, "传统相声");
		assertEquals("无网络数据", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The launcher reports a failed request with the same toast.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("无网络数据", ShadowToast.getTextOfLatestToast());
		// With no network the album screen shows the no-connection toast, and its header tip,
		// child 0 of the wrapper, stays collapsed.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ViewGroup pull = albums(0, "传统相声").findViewById(R.id.pull_refresh_grid);
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void tappingAnAlbumShowsIt() {
		Activity activity = albums(0, "传统相声");
		// Position 1 is the second album; its album_id travels as albumId.
		grid(activity).performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(102, intent.getBundleExtra("bundle").getLong("albumId"));
		Activity album = Robolectric.buildActivity(SoundInAlbumActivity.class, intent).setup().get();
		// setContentView puts the TextView in as the content area's only child.
		assertEquals("专辑 102", text(((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)));
	}

	@Test
	public void callersListsAreShownAsGiven() {
		HotAlbum album = new HotAlbum();
		album.title = "专辑甲";
		// These constructors take their data and title directly, so the fragments show them
		// without a request; the list holds one album twice.
		AlbumListFragment albums = new AlbumListFragment(new ArrayList<>(Arrays.asList(album, album)), "给定标题");
		Tag tag = new Tag();
		tag.name = "标签甲";
		CategoryTagChlidFragment tags = new CategoryTagChlidFragment(Arrays.asList(tag), "标签");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity, so nothing but these fragments fills its screen.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();
		GridView grid = ((PullToRefreshGridView) albums.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertEquals(2, grid.getCount());
		assertEquals("专辑甲", text(grid.getAdapter().getView(1, null, grid)));
		assertEquals("给定标题", text(albums.findViewById(R.id.title_text)));
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content, tags).commitNow();
		ListView list = (ListView) tags.findViewById(R.id.pullToRefreshExpandableListView);
		// Position 1 again, after the pull header.
		assertEquals("标签甲", text(list.getAdapter().getView(1, null, list)));
		assertEquals("标签", text(tags.findViewById(R.id.title_text)));
	}
}
