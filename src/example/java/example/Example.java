package example;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.composite.CompositeComponent;
import j.g_2;
import jp.co.evrinia.libtlcore.google.GooglePlayGameServicesUtils;
import jp.co.evrinia.libtlcore.google.PlayGamesFixture;
import j.i_2;
import okhttp3.B;
import okhttp3.K;
import okio.Buffer;
import okio.ByteString;

/**
 * Plays the game's part: calls the library's entry points on the Android host (Robolectric) and
 * prints what each job returns. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        CompositeComponent composite = new CompositeComponent();
        print("composite", composite.describe() + ", dispatch accepted: "
                + composite.dispatch(new app.composite.Component.Token() { }));

        B text = B.b("text/plain");
        File file = File.createTempFile("example", ".txt");
        Files.write(file.toPath(), "a file's body".getBytes(StandardCharsets.UTF_8));
        body("bytes", K.create(text, "bytes".getBytes(StandardCharsets.UTF_8)));
        body("bytes with offset", K.create(text, "0123456789".getBytes(StandardCharsets.UTF_8), 2, 5));
        body("text", K.create(text, "text"));
        body("byte string", K.create(text, new i_2(ByteString.encodeUtf8("byte string"))));
        body("file", K.create(text, file));

        googlePlayGames();
    }

    /** Both Google Play Games managers through their Utils, on a device with a Google account. */
    private static void googlePlayGames() throws Exception {
        PlayGamesFixture device = new PlayGamesFixture(GooglePlayGameServicesUtils::saveData,
                GooglePlayGameServicesUtils::loadData, "display_name", "Ann", "given_name", "Ann", "family_name", "Lee");
        GooglePlayGameServicesUtils.signIn(false);
        PlayGamesFixture.settle();
        print("play games sign in", "connected " + GooglePlayGameServicesUtils.isConnected() + ", player "
                + GooglePlayGameServicesUtils.getName() + " (id " + GooglePlayGameServicesUtils.getId() + ")");
        GooglePlayGameServicesUtils.saveData("progress", ByteBuffer.wrap("level 3".getBytes()), true);
        PlayGamesFixture.settle();
        print("play games save and load", "\"" + device.load("progress") + "\", cloud copy "
                + (device.cloud("progress").equals(device.local("progress")) ? "written" : "not written"));
        device.saveFromOtherDevice("progress", PlayGamesFixture.OTHER_PREFIX, "level 5");
        GooglePlayGameServicesUtils.syncData("progress");
        PlayGamesFixture.settle();
        print("play games sync", "after another device saved \"level 5\": \"" + device.load("progress") + "\"");

        jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.signIn();
        PlayGamesFixture.settle();
        print("play games (old manager) sign in", "connected "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.isConnected() + ", name "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.getName() + ", email "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.getEmail());
    }

    private static void body(String form, K body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(new g_2(buffer));
        print("request body from " + form, "\"" + buffer.readUtf8() + "\" (" + body.contentType()
                + ", " + body.contentLength() + " bytes)");
    }

    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
