/*
 * Checks that Settings.parse reads a JSON object with defaults and cognito sections into Regions
 * constants and an identity pool id, and that it rejects a missing identityPoolId with
 * JSONException and an unknown region name with IllegalArgumentException.
 */
package jp.co.evrinia.libtlcore_old.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.junit.Test;

public class SettingsTest {

    @Test
    public void parsesTheRegionsAndThePool() throws Exception {
        // Region names such as "us-east-1" map to the matching Regions constants.
        Settings settings = Settings.parse("{\"defaults\":{\"region\":\"us-east-1\"},"
                + "\"cognito\":{\"region\":\"ap-northeast-1\",\"identityPoolId\":\"pool\"}}");
        assertEquals(Regions.US_EAST_1, settings.defaults.region);
        assertEquals(Regions.AP_NORTHEAST_1, settings.cognito.region);
        assertEquals("pool", settings.cognito.identityPoolId);
    }

    @Test
    public void refusesAMissingKeyAndAnUnknownRegion() {
        // The cognito section lacks identityPoolId, so parsing fails with JSONException.
        assertThrows(JSONException.class, () -> Settings.parse(
                "{\"defaults\":{\"region\":\"us-east-1\"},\"cognito\":{\"region\":\"us-east-1\"}}"));
        // Only the defaults region is unknown while cognito is complete, so the
        // IllegalArgumentException can only come from that region name.
        assertThrows(IllegalArgumentException.class, () -> Settings.parse(
                "{\"defaults\":{\"region\":\"moon-1\"},\"cognito\":{\"region\":\"us-east-1\",\"identityPoolId\":\"p\"}}"));
    }
}
