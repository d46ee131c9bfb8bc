/*
 * Runs an OAuth authorization-code sign-in in a web view. onCreate builds the authorize URL from
 * the intent's client_id and redirect_uri, configures the title bar, the 'auth' JavaScript bridge
 * and OAuthWebViewClient, then loads the page. The client catches the redirect and exchanges the
 * code, and TokenResponseCallback ends the activity with the result. Pages can change the title,
 * the back button and the back-key script through updateToolbarState, and onKeyDown reads that
 * shared toolbarState. The title bar's close and back buttons both cancel.
 */
package com.galvera.Galvera.view.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.AuthEventListener;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.communication.UploadSessionFactory;
import com.galvera.Galvera.communication.WebViewJsBridge;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.model.TitleBarState;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.BaseGalveraActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.ViewIdProvider;
import com.galvera.Galvera.view.WebViewSetup;

import java.util.HashMap;

import org.json.JSONObject;

public class OAuthActivity extends BaseGalveraActivity implements WebViewJsBridge.JsBridgeListener, AuthEventListener {
  private RelativeLayout rootLayout = null;
  /**
   * Package-private so the client and callback classes here can reach the web view.
   */
  AuthView authView = null;
  private TitleBarState toolbarState = null;
  /**
   * Its bridgeScript is injected by OAuthWebViewClient after each page finishes.
   */
  WebViewJsBridge jsBridge = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Remove title bar
    if (DeviceInfo.isPhone()) {
      setTheme(android.R.style.Theme_NoTitleBar);
    } else {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Set root layout
    rootLayout = new RelativeLayout(this);
    ViewIdProvider.setBackground(rootLayout, new ColorDrawable(Color.TRANSPARENT));
    rootLayout.setOnClickListener(new OAuthRootClickListener(this));
    addContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // Create authview
    if (authView == null) {

      final HashMap<String, String> params = new HashMap<String, String>();
      params.put("response_type", "code");
      params.put("client_id", getIntent().getStringExtra("client_id"));
      // OAuthWebViewClient later matches this same redirect_uri extra as a URL prefix, and sends
      // it again in the token request, so both uses stay in step.
      params.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
      params.put("epkey", "html");

      final String authUrl = GraphRequest.buildUrl(Preferences
          .get("kGalveraAuthURLKey"), params);

      if (toolbarState == null) {
        toolbarState = new TitleBarState(null);
      }
      toolbarState.titleMode = TitleBarState.TitleMode.LABEL;
      toolbarState.title = getResources().getString(R.string.galvera_app_name);
      toolbarState.visible = true;
      toolbarState.showCloseButton = true;
      toolbarState.showBackButton = false;

      toolbarState.closeButtonAction = "close";
      toolbarState.closeButtonText = getResources().getString(R.string.galvera_close);

      authView = new AuthView(this);
      authView.titleBar.applyState(toolbarState);
      authView.titleBar.refresh();

      // The bridge is added under the name 'auth', and onDestroy removes it by that same name;
      // this activity is the bridge's listener.
      jsBridge = new WebViewJsBridge(authView.webView);
      jsBridge.listener = this;
      WebViewSetup.addJavascriptBridge(authView.webView, jsBridge, "auth");

      authView.webView.setWebViewClient(new OAuthWebViewClient(this));

      authView.titleBar.closeClickListener = new OAuthCancelClickListener(this);
      // Back on the title bar cancels the sign-in, just as close does.
      authView.titleBar.backClickListener = authView.titleBar.closeClickListener;
      authView.webView.setListener(this);

      authView.webView.setMode(GalveraWebView.Mode.AUTH);

      // The default user agent has its 'U; ' token, its ' wv' marker and any '
      // Version/<digits>.<digits>' token removed. For example, '...; wv) AppleWebKit' becomes
      // '...) AppleWebKit'.
      String userAgent = authView.webView.getSettings().getUserAgentString();
      userAgent = userAgent.replace("U; ", "");
      userAgent = userAgent.replace(" wv", "");
      userAgent = userAgent.replaceAll(" Version/(\\d+[.]\\d+)", "");

      authView.webView.getSettings().setUserAgentString(userAgent);

      // The client installed above is already in place, so it sees this first load and its
      // redirect.
      authView.webView.loadUrl(authUrl);

      authView.rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
          .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      rootLayout.addView(authView.rootView);
      authView.rootView.bringToFront();
    }
  }

  @Override
  protected void onDestroy() {
    UploadSessionFactory.release(authView.titleBar);
    ViewIdProvider.unbindDrawables(authView.rootView);
    ViewIdProvider.unbindDrawables(rootLayout);

    if (authView != null) {
      if (authView.webView != null) {
        // The bridge is removed by the name it was added under, before the web view is destroyed.
        WebViewSetup.removeJavascriptBridge(authView.webView, "auth");
        authView.webView.destroy();
      }
    }
    authView = null;
    rootLayout.setOnClickListener(null);
    rootLayout = null;
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (authView != null && authView.webView != null) {
          // check javascript for custom back button
          final String back = ((toolbarState != null && toolbarState
              .customBackButtonBehaviour) ? "customGoBack" : "goBack");
          authView.webView.evaluateScript(String.format(
              "(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'",
              back), new OAuthBackKeyCallback(this));
        }
        return true;
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public final void onPageLoadedUrl(String url) {
  }

  @Override
  public final void onPageError(String localizedMessage) {
  }

  /**
   * Fields are read in order inside one try. Example: data {"title":"Sign in"} sets the title,
   * then getBoolean throws for the missing show_back_button, so both back-button fields keep their
   * values. The state is still applied below.
   */
  @Override
  public final void updateToolbarState(JSONObject data) {
    if (authView.titleBar != null && toolbarState != null) {
      try {
        toolbarState.title = data.getString("title");
        toolbarState.showBackButton = data.getBoolean("show_back_button");
        toolbarState.customBackButtonBehaviour = data.getBoolean("custom_back_button_behaviour");
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // Holds the state object's monitor while applying it, as setTitle does.
      synchronized (toolbarState) {

        authView.titleBar.applyState(toolbarState);
      }
    }
  }

  @Override
  public final void setTitle(String title) {
    if (authView.titleBar != null && toolbarState != null) {
      toolbarState.title = title;

      if (toolbarState != null) {
        synchronized (toolbarState) {
          authView.titleBar.applyState(toolbarState);
        }
      }
    }
  }

  @Override
  public final void closeActivity() {
    // Finishes without setting a result code here, unlike the close button, which passes
    // RESULT_CANCELED.
    finish();
  }
}
