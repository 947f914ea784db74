/*
 * Renders the app store screen once against a StubServer that serves stubs/data directly. It waits
 * until both lists have rows, draws the window into target/app-store.png and prints both lists'
 * titles. It reuses start, waitFor and titles from AppStoreListFragmentTest, and native graphics
 * mode makes the drawing produce real pixels.
 */
package com.renrimex.blockchain.appstore;

import static com.renrimex.blockchain.appstore.AppStoreListFragmentTest.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;

import com.qknode.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/** The README's run; not part of the plain test run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStoreRun {

    @Test
    public void run() throws Exception {
        StubServer server = start(new File("stubs/data"));
        View screen = Robolectric.setupActivity(AppStoreActivity.class).getWindow().getDecorView();
        RecyclerView today = screen.findViewById(R.id.recyclerView_app_store_today_download_list);
        RecyclerView store = screen.findViewById(R.id.recyclerView_app_store_list);
        // At least one today row and five store rows must be bound before the screen is drawn.
        waitFor(() -> titles(today).size() > 0 && titles(store).size() > 4);
        // Measures and lays out the decor view at exactly the bitmap's 720 by 1600 size.
        screen.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1600);
        Bitmap bitmap = Bitmap.createBitmap(720, 1600, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-store.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Today's downloads: " + titles(today) + "\nApp store: " + titles(store));
        // Unlike the tests, the activity is left open and only the server is stopped; data is
        // stubs/data itself, which this run only reads.
        server.stop();
    }
}
