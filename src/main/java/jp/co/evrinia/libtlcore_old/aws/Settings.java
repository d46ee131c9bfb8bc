/*
 * Parses a JSON string into nested settings objects: defaults.region, cognito.region and
 * cognito.identityPoolId, with region names turned into Regions constants. A missing object or key
 * throws JSONException, and an unknown region name makes Regions.fromName throw
 * IllegalArgumentException.
 */
package jp.co.evrinia.libtlcore_old.aws;

import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    class Defaults {
        public Regions region;

        private Defaults() {}
    }
    class Cognito {
        public String identityPoolId;
        public Regions region;

        private Cognito() {}
    }

    //region フィールド
    public Defaults defaults;
    public Cognito cognito;
    //endregion

    public Settings() {
        // The inner holders are created here because their constructors are private to Settings.
        this.defaults = new Defaults();
        this.cognito = new Cognito();
    }

    //region 設定を読み込む
    public static Settings parse(String jsonString) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonString);
        Settings settings = new Settings();
        settings.defaults.region = Regions.fromName(jsonObj.getJSONObject("defaults").getString("region"));
        settings.cognito.region = Regions.fromName(jsonObj.getJSONObject("cognito").getString("region"));
        settings.cognito.identityPoolId = jsonObj.getJSONObject("cognito").getString("identityPoolId");
        return settings;
    }
    //endregion
}
