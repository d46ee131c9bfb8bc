/*
 * Robolectric tests drive AuthActivity (connecting a service) and OAuthActivity (signing in)
 * against a local Backend. Each test starts the activity and waits for its web view to load a URL.
 * It then follows the backend's 302 by plain HTTP and hands the redirect target to the web view
 * client's shouldOverrideUrlLoading, as a real page load would. setUp points every preference at
 * the backend and clears AuthManager's static credentials so each test starts signed out; tearDown
 * stops the backend. Outcomes are read from the activity's result code and "error" extra, from the
 * listener, and from intents the host activity started.
 */
package com.galvera.Galvera.view.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.auth.AuthManager;
import com.galvera.Galvera.auth.LoginListener;
import com.galvera.Galvera.auth.LoginManager;
import com.galvera.Galvera.auth.LoginResult;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.WebViewJsBridge;
import com.galvera.Galvera.session.Clips;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.GalveraWebActivity;
import com.galvera.Galvera.view.UrlOpener;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
    /**
     * Stored as the privacy policy preference; both activities are expected to intercept this URL
     * and open it in a separate GalveraWebActivity instead of loading it in place.
     */
    private static final String PRIVACY = "https://example.com/privacy";
    private Activity host;
    private Backend backend;
    private String login;

    /**
     * Records the outcome as one string in login, "token <access token>" or "error <message>", so
     * a test checks the listener's result with a single assertEquals.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public boolean onLogin(LoginResult result) {
            login = "token " + result.credentials.accessToken;
            return true;
        }

        @Override
        public boolean onError(Exception e) {
            login = "error " + e.getMessage();
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The host is registered with Graph; Robolectric records the activities the library starts
        // from it without creating them, so tests take those intents from shadowOf(host) and start
        // the activities themselves.
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
        backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        Preferences.set("kGalveraAuthURLKey", backend.url() + "/oauth/authorize");
        Preferences.set("kGalveraAccessTokenURLKey", backend.url() + "/oauth/access_token");
        Preferences.set("kGalveraPrivacyPolicyURLKey", PRIVACY);
        Preferences.set("kGalveraTosURLKey", "https://example.com/terms");
        Preferences.set("kGalveraClientIdKey", "game-1");
        Preferences.set("kGalveraClientSecretKey", "secret");
        Preferences.set("kGalveraRedirectURIKey", "https://game.example/done");
        // AuthManager keeps its credentials in a static field that outlives a test in the same
        // process; nulling it by reflection makes requireLogin launch OAuthActivity instead of
        // answering at once.
        java.lang.reflect.Field credentials = AuthManager.class.getDeclaredField("credentials");
        credentials.setAccessible(true);
        credentials.set(null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void connectServiceLoadsTheAuthorizeUrlAndItsCallbackFinishesWith2() throws Exception {
        // auth returns only once a URL has been loaded, so the backend has already answered POST
        // /me/connections and connections.get(0) is that request's body.
        AuthActivity activity = auth("x-galvera://connected");
        assertEquals("twitch x-galvera://connected", backend.connections.get(0).getString("service") + " "
                + backend.connections.get(0).getString("redirect_uri"));
        // The authorize URL answers with a 302 to the redirect_uri; redirect reads that Location
        // without loading the target.
        String callback = redirect(web(activity.authView).getLastLoadedUrl());
        assertEquals("x-galvera://connected?success=1", callback);
        // Returning true means the activity consumed the callback; a successful callback finishes
        // with result code 2.
        assertTrue(web(activity.authView).getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, callback));
        assertEquals(2, shadowOf(activity).getResultCode());
    }

    @Test
    public void connectServiceFailuresCloseAndLinks() throws Exception {
        // Each pair is a callback URL and the expected "code error" text: an explicit success=0,
        // and an upper-cased scheme with no success parameter at all, are both still intercepted
        // and end with code 1.
        String[][] callbacks = {{"x-galvera://connected?success=0", "1 success != 0"}, {"X-GALVERA://connected", "1 success != 0"}};
        for (String[] callback : callbacks) {
            AuthActivity activity = auth("x-galvera://connected");
            assertTrue(web(activity.authView).getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, callback[0]));
            assertEquals(callback[1], result(activity));
        }
        AuthActivity activity = auth("x-galvera://connected");
        // A URL that is neither the callback nor the privacy page returns false, so the web view
        // loads it itself.
        assertFalse(web(activity.authView).getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, "https://example.com/login"));
        assertPrivacyOpens(web(activity.authView).getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, PRIVACY));
        // The title bar's close button finishes with code 0 and no error extra, which result turns
        // into "0 null".
        activity.findViewById(R.id.galveraTitleBarClose).performClick();
        assertEquals("0 null", result(activity));

        // The backend's connection route is replaced: an empty JSON reply carries no
        // authorize_url, and a 500 reply fails the request; both finish with code 1 and load
        // nothing.
        backend.route("POST", "/me/connections", call -> Backend.Reply.json("{}"));
        activity = start(AuthActivity.class, new Intent().putExtra("service", "twitch"));
        // The connection request is answered off the main thread, so the test polls until the
        // activity finishes.
        Clips.await(activity::isFinishing);
        assertEquals("1 No authorize_url received", result(activity));
        backend.route("POST", "/me/connections", call -> new Backend.Reply(500, "{}"));
        activity = start(AuthActivity.class, new Intent().putExtra("service", "twitch"));
        Clips.await(activity::isFinishing);
        assertTrue(result(activity).matches("1 .*500 \\{}"));
        assertNull(web(activity.authView).getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksThePageAndGoesBackOrFinishesOnlyWhenItAllows() throws Exception {
        AuthActivity activity = auth("x-galvera://connected");
        ShadowWebView web = web(activity.authView);
        // The back key is consumed and the page is asked through evaluateJavascript; the callback
        // gets a JSON-quoted string. "false" does nothing, "true" with history goes back once, and
        // "true" with no history finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(web.getLastEvaluatedJavascript().contains("return goBack() || false"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"false\"");
        web.setCanGoBack(true);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oauthSignInExchangesTheCodeOnceAndStoresTheToken() throws Exception {
        // The activity rewrites this default user agent: "U; ", " wv" and "Version/4.0 " are
        // dropped, giving the string checked below.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; U; Android 4.4; X wv) AppleWebKit/537.36 Version/4.0 Chrome/30.0");
        // With no credentials stored, requireLogin starts the sign-in activity from the host; its
        // intent is kept so the same launch can be replayed later.
        LoginManager.requireLogin(listener);
        Intent launched = shadowOf(host).getNextStartedActivity();
        OAuthActivity activity = start(OAuthActivity.class, launched);
        ShadowWebView web = web(activity.authView);
        assertEquals("Mozilla/5.0 (Linux; Android 4.4; X) AppleWebKit/537.36 Chrome/30.0",
                activity.authView.webView.getSettings().getUserAgentString());
        Uri authorize = Uri.parse(web.getLastLoadedUrl());
        assertEquals(backend.url() + "/oauth/authorize", web.getLastLoadedUrl().split("\\?")[0]);
        // The authorize query carries response_type=code, the client id and redirect URI from the
        // preferences, and epkey=html.
        assertEquals("code game-1 https://game.example/done html", authorize.getQueryParameter("response_type") + " "
                + authorize.getQueryParameter("client_id") + " " + authorize.getQueryParameter("redirect_uri") + " "
                + authorize.getQueryParameter("epkey"));
        String callback = redirect(authorize.toString());
        assertTrue(callback.startsWith("https://game.example/done?code="));
        // The code in the callback is exchanged at the access token URL in the background, so the
        // test waits for the activity to finish before checking the listener and the stored
        // credentials.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, callback));
        Clips.await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("token " + backend.tokens.get(0), login);
        assertEquals(backend.tokens.get(0), AuthManager.getCredentials().accessToken);
        // Once signed in, pages opened through UrlOpener carry the token as a Bearer Authorization
        // header.
        UrlOpener.open("/videos/1", UrlOpener.UrlOpenMode.NEW_ACTIVITY, null);
        assertEquals("Bearer " + backend.tokens.get(0), page().getLastAdditionalHttpHeaders().get("Authorization"));

        // login is reset so the next assert proves that requireLogin with stored credentials calls
        // onLogin at once and starts no activity.
        login = null;
        LoginManager.requireLogin(listener);
        assertEquals("token " + backend.tokens.get(0), login);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Replaying the same callback sends the already used code again; the backend answers 400
        // invalid_grant and issues no second token.
        OAuthActivity again = start(OAuthActivity.class, launched);
        web(again.authView).getWebViewClient().shouldOverrideUrlLoading(again.authView.webView, callback);
        Clips.await(again::isFinishing);
        assertTrue(result(again).matches("1 .*400 \\{\"error\":\"invalid_grant\"}"));
        assertEquals(1, backend.tokens.size());
    }

    @Test
    public void oauthWithoutCodeLinksCloseAndCancelledLogin() throws Exception {
        LoginManager.requireLogin(listener);
        Intent launched = shadowOf(host).getNextStartedActivity();
        OAuthActivity activity = start(OAuthActivity.class, launched);
        ShadowWebView web = web(activity.authView);
        // A callback without a code is intercepted and fails with "no code returned", which also
        // reaches the listener's onError.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, "https://game.example/done?error=access_denied"));
        assertEquals("1 no code returned", result(activity));
        assertEquals("error no code returned", login);

        activity = start(OAuthActivity.class, launched);
        web = web(activity.authView);
        // A page on the backend itself is not intercepted.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, backend.url() + "/signup"));
        assertPrivacyOpens(web.getWebViewClient().shouldOverrideUrlLoading(activity.authView.webView, PRIVACY));
        // A sign-in closed with the title bar's close button finishes with "0 null" and reports
        // "login cancelled" to the listener.
        LoginManager.requireLogin(listener);
        OAuthActivity cancelled = start(OAuthActivity.class, shadowOf(host).getNextStartedActivity());
        cancelled.findViewById(R.id.galveraTitleBarClose).performClick();
        assertEquals("0 null", result(cancelled));
        assertEquals("error login cancelled", login);

        login = null;
        LoginManager.requireLogin(listener);
        // The controller is kept so the activity can be destroyed; backing out with no history
        // finishes it, and destroying it reports the cancellation.
        ActivityController<OAuthActivity> backedOut = Robolectric.buildActivity(OAuthActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        backedOut.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
        web(backedOut.get().authView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        backedOut.destroy();
        assertEquals("error login cancelled", login);
    }

    @Test
    public void thePageBridgeDrivesTheTitleBarAndClosesTheActivity() throws Exception {
        // Started directly with only a redirect_uri extra, so no login listener is involved.
        OAuthActivity activity = start(OAuthActivity.class, new Intent().putExtra("redirect_uri", "https://game.example/done"));
        ShadowWebView web = web(activity.authView);
        TextView title = activity.findViewById(R.id.galveraTitleBarTitle);
        View back = activity.findViewById(R.id.galveraTitleBarBack);
        // Before any page talks to it the title bar shows "Galvera", a "Close" button and no back
        // button.
        assertEquals("Galvera Close false", title.getText() + " " + ((TextView) activity.findViewById(R.id.galveraTitleBarClose)).getText()
                + " " + back.isShown());
        // When a page finishes, the activity injects script whose close function calls the bridge
        // registered as "auth".
        web.getWebViewClient().onPageFinished(activity.authView.webView, "https://example.com/login");
        assertTrue(web.getLastEvaluatedJavascript().contains("close: function () { auth.closeActivity(); }"));

        WebViewJsBridge bridge = (WebViewJsBridge) web.getJavascriptInterface("auth");
        // Bridge calls post their work to the main looper, so it is idled before checking the
        // views; custom_back_button_behaviour makes the back key call customGoBack instead of
        // goBack.
        bridge.updateToolbarState("{\"title\":\"Sign in\",\"show_back_button\":true,\"custom_back_button_behaviour\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sign in true", title.getText() + " " + back.isShown());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(web.getLastEvaluatedJavascript().contains("return customGoBack() || false"));
        // An update without show_back_button leaves the back button shown, and setTitle replaces
        // the title from the update.
        bridge.updateToolbarState("{\"title\":\"Profile\"}");
        bridge.setTitle("Welcome");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome true", title.getText() + " " + back.isShown());
        bridge.closeActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The privacy URL must be intercepted and opened in a GalveraWebActivity with no extra
     * headers, shown as "{}".
     */
    private void assertPrivacyOpens(boolean handled) {
        assertTrue(handled);
        ShadowWebView web = page();
        assertEquals(PRIVACY + " {}", web.getLastLoadedUrl() + " " + web.getLastAdditionalHttpHeaders());
    }

    /** The web view of the GalveraWebActivity the library started last. */
    private ShadowWebView page() {
        // Consumes the host's most recently started intent; the page's WebView is the first child
        // of the content view.
        GalveraWebActivity page = start(GalveraWebActivity.class, shadowOf(host).getNextStartedActivity());
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
    }

    private AuthActivity auth(String redirectUri) throws Exception {
        AuthActivity activity = start(AuthActivity.class, new Intent().putExtra("service", "twitch").putExtra("redirect_uri", redirectUri));
        // Polls until the web view has loaded a URL, which happens only after the connection
        // request succeeds.
        Clips.await(() -> web(activity.authView).getLastLoadedUrl() != null);
        return activity;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowWebView web(AuthView view) {
        return shadowOf(view.webView);
    }

    private static String result(Activity activity) {
        // Result code and the "error" extra joined by a space; a missing extra prints "null".
        return shadowOf(activity).getResultCode() + " " + shadowOf(activity).getResultIntent().getStringExtra("error");
    }

    /** What a web view does with a page that redirects: fetches it and reports where it goes. */
    private static String redirect(String url) throws Exception {
        // Redirects are not followed so the 302 itself and its Location header can be checked.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }
}
