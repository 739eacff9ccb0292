/*
 * Runs the real main screen on a chosen config file and reports what the user would see. It stores
 * the path in the preference the app reads, makes AsyncTasks run on the calling thread, and builds
 * the activity. It then idles the main looper so the loaded list is on screen before the cards are
 * read and the window is drawn to a PNG.
 */
package ro.midavel.android.wifimanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ro.midavel.android.wifimanager.activities.WifiManagerActivity;
import ro.midavel.android.wifimanager.utils.WifimanKeys;

/**
 * The start (see README): runs the real main screen under Robolectric, which stands in for the
 * phone, on the config file named by -Dwifi.config; prints each card and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // commit() writes the preference synchronously, so it is in place before the activity is
        // built and reads the path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WifimanKeys.WIFI_LOCATION_KEY, System.getProperty("wifi.config")).commit();
        // Each AsyncTask now runs inline at execute(), so the network file is read during setup
        // instead of on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WifiManagerActivity activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        // Runs what the load posted back to the main thread, such as the adapter update, so the
        // list holds its cards.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.wfmNetworkCardList);
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new card for each position, so cards
            // that are not laid out on screen are printed too.
            View card = list.getAdapter().getView(i, null, list);
            System.out.println(text(card, android.R.id.title) + " | " + text(card, R.id.wfmSecurityTv)
                    + " | " + text(card, R.id.wfmPasswordTv) + " | " + text(card, R.id.wfmPriorityTv));
        }
        // With no networks the empty view's text is printed instead, so the output is never blank.
        if (list.getCount() == 0) {
            System.out.println(text(activity.getWindow().getDecorView(), R.id.emptyView));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size; at xhdpi's scale of 2 the 360dp width gives
        // 720 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Opening the stream fails if the target directory does not exist; try-with-resources
        // closes it even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    /**
     * Every id passed must name a TextView inside the given view; a missing id fails here with an
     * exception.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
