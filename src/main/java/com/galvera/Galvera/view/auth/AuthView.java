/*
 * Builds the auth screen from galvera_auth_layout. It wraps the top bar in a TitleBarView and
 * looks up the web view and progress bar by id. The activities and callbacks in this package reach
 * them through these fields.
 */
package com.galvera.Galvera.view.auth;

import android.content.Context;
import android.widget.ProgressBar;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.BaseAuthView;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.TitleBarView;

/**
 * Auth screen inflated from galvera_auth_layout. The title bar, web view and progress bar are
 * looked up by id.
 */
public final class AuthView extends BaseAuthView {

    protected TitleBarView titleBar = null;
    protected GalveraWebView webView = null;
    protected ProgressBar progressBar = null;

    public AuthView(Context context) {
        super(context);
        setRootView(this.inflateLayout(R.layout.galvera_auth_layout));
        titleBar = new TitleBarView(context);
        titleBar.attachTo(rootView.findViewById(R.id.galveraAuthTopBar));
        webView = rootView.findViewById(R.id.galveraAuthWebView);
        progressBar = rootView.findViewById(R.id.galveraAuthProgressBar);
    }

    /**
     * View.post queues the work for the UI thread, so both progress methods may be called from
     * threads other than the UI thread.
     */
    public final void showProgress() {
        this.rootView.post(new ShowProgressRunnable(this));
    }

    public final void hideProgress() {
        this.rootView.post(new HideProgressRunnable(this));
    }

}
