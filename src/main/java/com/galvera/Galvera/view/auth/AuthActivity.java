/*
 * Runs a web sign-in that connects a service. It lays a transparent full-screen root under an
 * AuthView, posts the intent's service and redirect_uri to /me/connections, and passes the reply
 * to AuthConnectionCallback, which loads the returned authorize page. The package-private authView
 * and pageReady fields are read by the callback, client and back-key classes in this package, so
 * authView is set before the request goes out.
 */
package com.galvera.Galvera.view.auth;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.view.BaseGalveraActivity;
import com.galvera.Galvera.view.ViewIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends BaseGalveraActivity {
  private RelativeLayout rootLayout = null;
  /**
   * Package-private so the connection callback, web view client and back-key classes can reach its
   * web view and progress bar.
   */
  AuthView authView = null;
  /**
   * While this is false, AuthWebViewClient hides the progress bar each time a page finishes.
   */
  boolean pageReady = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Remove title bar
    if (DeviceInfo.isPhone()) {
      setTheme(android.R.style.Theme_NoTitleBar);
    } else {
      // requestWindowFeature must come before any content is added, so this branch runs before
      // addContentView below.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // Set root layout
    rootLayout = new RelativeLayout(this);
    ViewIdProvider.setBackground(rootLayout, new ColorDrawable(Color.TRANSPARENT));
    // A click listener makes the root clickable, so taps on its empty area are consumed here.
    rootLayout.setOnClickListener(new AuthRootClickListener(this));
    addContentView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
        .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    // Create authview
    if (authView == null) {
      authView = new AuthView(this);
      authView.titleBar.closeClickListener = new CancelClickListener(this);
      authView.rootView.setLayoutParams(new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT));
      rootLayout.addView(authView.rootView);
      authView.rootView.bringToFront();
    }

    // Setup web auth
    final JSONObject postData = new JSONObject();
    try {
      // A missing extra gives null, and JSONObject.put with a null value removes the key, so the
      // field is left out of the body.
      postData.put("service", getIntent().getStringExtra("service"));
      postData.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Progress shows for the whole request; AuthWebViewClient hides it when pages finish.
    authView.showProgress();
    GraphRequest.sendJson(GraphRequest.HttpMethod.POST, "/me/connections", postData,
        new AuthConnectionCallback(this));

  }

  @Override
  protected void onDestroy() {
    ViewIdProvider.unbindDrawables(authView.rootView);
    ViewIdProvider.unbindDrawables(rootLayout);

    if (authView != null) {
      if (authView.webView != null) {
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
    
    // Capture back key down and pass to webview to check for custom behaviour
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (authView != null && authView.webView != null) {
          // The page's goBack is wrapped in a try. The script returns 'true' when goBack returns a
          // truthy value or throws, for example when the page defines none. It returns 'false'
          // when goBack returns a falsy value, which leaves navigation to the page.
          authView.webView.evaluateScript(String.format(
              "(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'",
              "goBack"), new BackKeyCallback(this));
        }
        // Back is consumed even when there is no web view, so the key by itself does not close the
        // activity; only BackKeyCallback's path can.
        return true;
    }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

}
