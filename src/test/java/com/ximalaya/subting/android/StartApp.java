/*
 * Runs the launcher against a local AlbumServer, with its background task on a real thread, and
 * polls until the tag list has rows. It then stops the server, prints the title and row texts, and
 * draws the whole window into a PNG.
 */
package com.ximalaya.subting.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.subting.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import albumserver.AlbumServer;

/**
 * Starts the app as its host here runs it: the album server's stand-in and the launcher under
 * Robolectric. Prints the screen's rows and saves it as target/app.png.
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AlbumServer server = new AlbumServer();
		AppConstants.SERVER_NET_ADDRESS_NALI = server.baseUrl();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = null;
		// Up to 500 rounds of 10 ms, about 5 s. Each sleep lets the background request finish, and
		// each idle delivers its result and lays out the fragment. Two children means more than
		// the header row is on screen.
		for (int i = 0; i < 500 && (list == null || list.getChildCount() < 2); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			list = activity.findViewById(R.id.pullToRefreshExpandableListView);
		}
		server.stop();
		System.out.println("== " + ((TextView) activity.findViewById(R.id.title_text)).getText());
		// Only non-empty TextView children print; the header's row is a FrameLayout and is
		// skipped.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).length() > 0)
				System.out.println("   " + ((TextView) list.getChildAt(i)).getText());
		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes drawing produce real pixels; the bitmap takes the window's
		// laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; target must exist, as it does in a Maven
		// build.
		try (FileOutputStream out = new FileOutputStream("target/app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/app.png");
	}
}
