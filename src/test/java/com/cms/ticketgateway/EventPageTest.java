/*
 * Robolectric tests of the event page, TicketGateway3, and the screens it opens. Each test builds
 * the page from an intent carrying the MyExtra bundle of event fields, then checks the text views,
 * the saved preferences and the intents that taps start. The static helpers are shared:
 * FacebookTest, TwitterTest and MenuTest import eventIntent, open, prefs, find and waitFor from
 * here.
 */
package com.cms.ticketgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest {

    /**
     * Builds the one event every test uses; the keys are the ones the page reads from MyExtra, and
     * vid is the only long.
     */
    static Intent eventIntent(String imageUrl) {
        Bundle b = new Bundle();
        b.putString("nam", "Jazz Night");
        b.putString("da", "Fri, Jan 9");
        b.putString("ti", "8:00 PM");
        b.putString("ds", "<i>Live</i> jazz");
        b.putString("url", imageUrl);
        b.putString("link", "http://tickets.example/buy/7");
        b.putString("ven", "Blue Hall");
        b.putLong("vid", 7);
        b.putString("loc", "1 Main St");
        b.putString("la", "18.4");
        b.putString("lg", "-66.1");
        b.putString("cat", "Music");
        // Tests that do not look at the image pass an empty imageUrl.
        return new Intent(RuntimeEnvironment.getApplication(), TicketGateway3.class).putExtra("MyExtra", b);
    }

    static TicketGateway3 open(Intent intent) {
        return Robolectric.buildActivity(TicketGateway3.class, intent).setup().get();
    }

    static void assertShowsTheEvent(TicketGateway3 page) {
        int[] ids = { R.id.name, R.id.date, R.id.time, R.id.description, R.id.venue, R.id.location, R.id.category };
        // The expected texts show what the page does to its input: the time "8:00 PM" appears as
        // "8:00 pm", and HTML tags in the description are rendered, so "<i>Live</i> jazz" reads
        // "Live jazz".
        String[] shown = { "Jazz Night", "Fri, Jan 9", "8:00 pm", "Live jazz", "Blue Hall", "1 Main St", "Music" };
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) page.findViewById(ids[i])).getText().toString());
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The first view of that type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A 3x2 PNG served from a file: Picasso loads it off the main thread, so wait for it to land. */
    static String imageFile() throws Exception {
        File file = File.createTempFile("event", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A fresh 3x2 bitmap: showsServedImage looks for a width of 3, which tells this loaded
            // file apart from any placeholder drawable.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    /** Runs the main looper until done: background work (Picasso, tasks, threads) lands there. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, each sleeping 50 ms of real time for background threads and then
        // moving the main looper's clock 250 ms to run what they posted, so about 5 s of wall time
        // before giving up.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        return done.getAsBoolean();
    }

    static boolean showsServedImage(ImageView view) throws InterruptedException {
        return waitFor(() -> view.getDrawable() instanceof BitmapDrawable
            && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 3);
    }

    @Test
    public void bundleFillsTheViewsAndIsSaved() throws Exception {
        String url = imageFile();
        TicketGateway3 page = open(eventIntent(url));

        assertShowsTheEvent(page);
        assertTrue(showsServedImage((ImageView) page.findViewById(R.id.image)));

        // Opening the page with a bundle also writes its fields to the default preferences, url as
        // a string and vid as a long.
        assertEquals(url, prefs().getString("url", null));
        assertEquals(7, prefs().getLong("vid", 0));
    }

    @Test
    public void withoutBundleTheSavedEventIsShownAndItsBuyAndMapTapsCarryTheSameLinkAndPlace() {
        // The first opening stores the event; the second, with no bundle, must show it from the
        // preferences alone.
        open(eventIntent(""));
        TicketGateway3 page = open(new Intent(RuntimeEnvironment.getApplication(), TicketGateway3.class));

        assertShowsTheEvent(page);

        page.findViewById(R.id.buybutton).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://tickets.example/buy/7", buy.getDataString());

        page.findViewById(R.id.location).performClick();
        // The map tap starts an activity for a result, so its intent is in the for-result queue,
        // not in getNextStartedActivity's.
        Bundle place = shadowOf(page).getNextStartedActivityForResult().intent.getBundleExtra("MapExtra");
        assertEquals("18.4", place.getString("la"));
        assertEquals("-66.1", place.getString("lg"));
        assertEquals("1 Main St", place.getString("loc"));
    }

    @Test
    public void imageTapShowsTheImageFullSize() throws Exception {
        String url = imageFile();
        TicketGateway3 page = open(eventIntent(url));
        page.findViewById(R.id.image).performClick();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getBundleExtra("urlExtra").getString("url"));

        // Replays the started intent into ImageActivity, whose only view has no id and so is found
        // by type.
        ImageActivity full = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
        assertTrue(showsServedImage(find(full.getWindow().getDecorView(), ImageView.class)));
    }

    @Test
    public void locationTapHandsTheVenueToAMapApp() {
        TicketGateway3 page = open(eventIntent(""));
        page.findViewById(R.id.location).performClick();

        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MapItActivity.class.getName(), started.intent.getComponent().getClassName());
        // 5 is the request code the page passes to startActivityForResult for the map.
        assertEquals(5, started.requestCode);

        MapItActivity map = Robolectric.buildActivity(MapItActivity.class, started.intent).setup().get();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:18.4,-66.1?q=1%20Main%20St", geo.getDataString());
        // MapItActivity finishes itself inside onCreate, right after the hand-off.
        assertTrue(map.isFinishing());
    }

    @Test
    public void clearApplicationDataDeletesOnlyTheCacheFoldersOfBothAppDirectories() throws Exception {
        // Both screens have a public clearApplicationData; it is reached by reflection because
        // Activity does not declare it.
        for (Class<? extends Activity> screen : List.of(TicketGateway3.class, TicketGateway4.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // the internal data dir, and the external one (Robolectric names its own cache dir otherwise)
            File[] appDirs = { activity.getCacheDir().getParentFile(), activity.getExternalCacheDir().getParentFile() };
            for (File appDir : appDirs) {
                // The nested cache/images/a/b.png shows the delete is recursive, and the sibling
                // files folder shows it stops at cache.
                new File(appDir, "cache/images/a").mkdirs();
                new File(appDir, "cache/images/a/b.png").createNewFile();
                new File(appDir, "files").mkdirs();
            }
            screen.getMethod("clearApplicationData").invoke(activity);
            for (File appDir : appDirs) {
                assertFalse(screen.getSimpleName(), new File(appDir, "cache").exists());
                assertTrue(screen.getSimpleName(), new File(appDir, "files").exists());
            }
        }
    }
}
