package com.jalvebex.miroro.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.view.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.jalvebex.miroro.lite.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with Robolectric as its host (README, "Starting the app"):
 * TestApp starts the stand-in server and saves "Custom" and its URL, the launcher activity opens
 * the main screen, and the main looper runs until the feed shows. Saves target/run-app.png and
 * prints the top activity and the texts on screen. Not part of the test suite (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTest.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        waitFor(() -> {
            RecyclerView feed = main.findViewById(R.id.rv_content);
            return feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0;
        });

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/run-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server: " + TestApp.server.baseUrl());
        System.out.println("top activity: " + ActivityTracker.getInstance().getTopActivity().getClass().getName());
        printTexts(root);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
