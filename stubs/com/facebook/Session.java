package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 session: a plain sign-in service. Opening with a token opens at
 * once; a sign-in (openForRead, requestNewPublishPermissions) is answered when the main looper
 * next runs, granting what it asks with a new token, unless the activity's result cancels or
 * fails it first (onActivityResult). Every change of state reaches the status callbacks, and the
 * last session opened is the active one.
 */
public class Session {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static Session activeSession;
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private AccessToken token;
    private List<String> asked;

    public static Session getActiveSession() {
        return activeSession;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return token == null ? null : token.token;
    }

    public Date getExpirationDate() {
        return token == null ? null : token.expires;
    }

    public List<String> getPermissions() {
        return token == null ? new ArrayList<>() : new ArrayList<>(token.permissions);
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AccessToken token, StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        this.token = token;
        change(SessionState.OPENED, null);
    }

    public void openForRead(OpenRequest request) {
        signIn(request.permissions);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        signIn(request.permissions);
    }

    /**
     * The sign-in screen's answer: RESULT_CANCELED cancels the sign-in, an "error" extra fails it,
     * anything else grants it. False when no sign-in is running.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity and the request code are ignored: any result answers a running sign-in. The
        // SDK's session answers only results carrying its own request code.
        if (asked == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            answer(new FacebookOperationCanceledException("User canceled log in."));
        } else if (data != null && data.hasExtra("error")) {
            answer(new FacebookException(data.getStringExtra("error")));
        } else {
            answer(null);
        }
        return true;
    }

    private void signIn(List<String> permissions) {
        final List<String> request = new ArrayList<>(permissions);
        asked = request;
        // No login screen is started, unlike the SDK. The sign-in is simply granted when the main
        // looper next runs, unless onActivityResult answers it first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (asked == request) {
                answer(null);
            }
        });
    }

    private void answer(Exception error) {
        List<String> request = asked;
        asked = null;
        if (error != null) {
            change(isOpened() ? state : SessionState.CLOSED_LOGIN_FAILED, error);
            return;
        }
        Set<String> granted = new LinkedHashSet<>(getPermissions());
        granted.addAll(request);
        SessionState opened = isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
        token = new AccessToken(UUID.randomUUID().toString(),
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), new ArrayList<>(granted));
        change(opened, null);
    }

    private void change(SessionState state, Exception error) {
        this.state = state;
        if (isOpened()) {
            activeSession = this;
        }
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, state, error);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        /**
         * The context is not kept. The application id is also ignored, unlike the SDK's builder,
         * which uses it to name the app the session belongs to.
         */
        public Builder(Context context) {
        }

        /**
         * The plain service serves any application.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    /**
     * A sign-in for read permissions; the audience and the login behaviour change nothing here.
     */
    public static final class OpenRequest {
        List<String> permissions = new ArrayList<>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
