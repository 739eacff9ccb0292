/*
 * Checks that NetworkModel parses network blocks into name, password, security type and priority,
 * and that a list of models survives a serialize and deserialize round trip unchanged.
 */
package ro.midavel.android.wifimanager;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.midavel.android.wifimanager.model.NetworkModel;
import ro.midavel.android.wifimanager.utils.WifimanUtils;

@RunWith(RobolectricTestRunner.class)
public class NetworkModelTest {

    private static void assertNetwork(NetworkModel nm, String name, String password, String security, int priority) {
        assertEquals(name, nm.getName());
        assertEquals(password, nm.getPassword());
        assertEquals(security, nm.getSecurityType());
        assertEquals(priority, nm.getPriority());
    }

    @Test
    public void parsesBlocksWithNoPskNoPriorityAndValuesHoldingEquals() {
        // A block with no psk gives an empty password, one with no priority gives 0, and quoted
        // values keep every "=" inside them.
        assertNetwork(new NetworkModel("{\n\tssid=\"Cafe\"\n\tkey_mgmt=NONE\n\tpriority=1\n}\n"), "Cafe", "", "NONE", 1);
        assertNetwork(new NetworkModel("{\n\tssid=\"Home\"\n\tpsk=\"secret\"\n\tkey_mgmt=WPA-PSK\n}\n"), "Home", "secret", "WPA-PSK", 0);
        assertNetwork(new NetworkModel("{\n\tssid=\"a=b\"\n\tpsk=\"p=q=r\"\n\tkey_mgmt=WPA-PSK\n\tpriority=7\n}\n"), "a=b", "p=q=r", "WPA-PSK", 7);
    }

    @Test
    public void serializedNetworksReadBackEqual() {
        // Blocks written on one line with spaces parse the same as multi-line ones.
        NetworkModel home = new NetworkModel("{ ssid=\"Home\" psk=\"pw=1\" key_mgmt=WPA-PSK priority=3 }");
        NetworkModel cafe = new NetworkModel("{ ssid=\"Cafe\" key_mgmt=NONE priority=1 }");
        // The round trip keeps both the order and the fields of each network.
        List<NetworkModel> read = WifimanUtils.getDeserializedNetworks(WifimanUtils.getSerializedNetworks(Arrays.asList(home, cafe)));
        assertEquals(2, read.size());
        assertNetwork(read.get(0), "Home", "pw=1", "WPA-PSK", 3);
        assertNetwork(read.get(1), "Cafe", "", "NONE", 1);
    }
}
