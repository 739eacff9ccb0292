package ro.midavel.android.wifimanager;

import static org.junit.Assert.assertEquals;
import static ro.midavel.android.wifimanager.AppTestSupport.CONFIG;
import static ro.midavel.android.wifimanager.AppTestSupport.idle;
import static ro.midavel.android.wifimanager.AppTestSupport.useConfig;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ro.midavel.android.wifimanager.activities.WifiManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private WifiManagerActivity activity;
    private ListView list;

    private void start() {
        activity = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
        idle();
        list = (ListView) activity.findViewById(R.id.wfmNetworkCardList);
    }

    private String text(int position, int id) {
        View card = list.getAdapter().getView(position, null, list);
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheSavedNetworksWithMaskedPasswords() throws Exception {
        useConfig(CONFIG);
        start();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("HomeNet", text(0, android.R.id.title));
        assertEquals("WPA-PSK", text(0, R.id.wfmSecurityTv));
        assertEquals("**********", text(0, R.id.wfmPasswordTv));
        assertEquals("3", text(0, R.id.wfmPriorityTv));
        assertEquals("NONE", text(2, R.id.wfmSecurityTv));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aPathToNoFileShowsTheEmptyView() throws Exception {
        useConfig("").delete();
        start();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
