/*
 * Launches the app against StubServer and waits for the news list to fill. It then prints the
 * titles of the rows laid out on screen and renders the window's decor view to a PNG. NATIVE
 * graphics mode and the fixed w360dp-h640dp-xhdpi qualifiers produce a real drawing at a known
 * size.
 */
package com.fennetra.tmzs.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.fennetra.tmzs.R;
import com.fennetra.tmzs.activity.TabMainActivity;

/**
 * Starts the app: the launcher TabMainActivity under Robolectric against the server stand-in. It
 * prints the news rows the first tab shows and saves the screen to target/tabmain.png.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws IOException {
		TabMainActivity main = AppHost.launch();
		ListView news = (ListView) AppHost.shown(main).findViewById(R.id.news_list_);
		// getCount counts every adapter item. The loop below reads only the child views actually
		// laid out, which may be fewer.
		AppHost.idleUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() > 2);
		for (int i = 0; i < news.getChildCount(); i++) {
			TextView title = (TextView) news.getChildAt(i).findViewById(R.id.newsi_newsTitle_);
			// Children without a newsi_newsTitle_ view are skipped.
			if (title != null) {
				System.out.println("news: " + title.getText());
			}
		}
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; at xhdpi (density 2) a 360x640dp screen
		// gives 720x1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and its target folder must already exist.
		try (FileOutputStream out = new FileOutputStream(new File("target/tabmain.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/tabmain.png");
	}
}
