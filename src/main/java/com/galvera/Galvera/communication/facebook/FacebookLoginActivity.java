package com.galvera.Galvera.communication.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.communication.RequestCallback;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.BaseGalveraActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * Runs one Facebook login or permission flow per launch, chosen by the "type" extra. It reaches
 * the SDK only through reflection, so the app still runs without it. It finishes with -1 and a
 * token bundle, or with 0 and an "error" string.
 */
public class FacebookLoginActivity extends BaseGalveraActivity
{	
	private Object statusCallback;
	private String accessToken;
	private long expiresAt;
	private String scopes;
	/**
	 * Set once a login or reauthorization has started, so the status callback does not start
	 * another.
	 */
	boolean loginInProgress;
	/**
	 * Cleared in onDestroy. The proxy callback checks it before acting.
	 */
	boolean active;
	private Object session;
	
	public FacebookLoginActivity() {
		this.loginInProgress = false;
		this.active = true;
	}
	
	// True only when the session holds every permission requested through the intent
	static Boolean hasRequestedPermissions(final FacebookLoginActivity activity, final Object session) {
		final String[] requested = activity.getIntent().getStringArrayExtra("permissions");
		final Boolean granted = false;
		// If there is no permissions extra, the method reports that the permissions are not
		// granted.
		if (requested == null) {
			return granted;
		}
		final List<?> list = (List<?>) invokeMethod(session, "getPermissions");
		final Object[] listArgs = { list };
		for (final String permission : requested) {
			final Object[] permissionArgs = { permission };
			// indexOf compares with equals, so names must match exactly, including case.
			if (list.indexOf(permission) == -1) {
				return granted;
			}
		}
		return true;
	}
	
	/**
	 * Returns null instead of throwing when the class is absent, which is how callers detect a
	 * missing SDK.
	 */
	private static Class<?> loadClass(final String name) {
		try {
			return Class.forName(name);
		}
		catch (final NoClassDefFoundError e) {
			return null;
		}
		catch (final ClassNotFoundException e2) {
			return null;
		}
	}
	
	// Looks the method up by the class of the first argument only
	private static Object invokeStatic(final Class<?> cls, final String name, final Object... args) {
		try {
			final Class<?>[] parameterTypes = new Class[1];
			for (int i = 0; i < 1; ++i) {
				parameterTypes[i] = args[i].getClass();
			}
			return cls.getMethod(name, parameterTypes).invoke(null, args);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Gives the status callback proxy package access to invokeMethod.
	 */
	static Object callMethod(final Object obj, final String name, final Object[] args) {
		return invokeMethod(obj, name, args);
	}
	
	/**
	 * Resolves an enum constant by class name and constant name. Returns null if the class is
	 * missing or valueOf fails.
	 */
	private static Object getEnumValue(final String s, final String s2) {
		try {
			final Class<?> forName = Class.forName(s);
			final Object[] array = { s2 };
			return invokeStatic(forName, "valueOf", array);
		} catch (final NoClassDefFoundError e) {
			return null;
		} catch (final ClassNotFoundException e2) {
			return null;
		}
	}
	
	/**
	 * Builds Session.NewPermissionsRequest(activity, permissions). Returns null when the class or
	 * constructor is unavailable.
	 */
	private Object createPermissionsRequest(final String[] permissions) {
		final Class<?> requestClass = loadClass("com.facebook.Session$NewPermissionsRequest");
		if (requestClass == null) {
			return null;
		}
		final List<String> l = Arrays.asList(permissions);
		try {
			final Class<?>[] parameterTypes = { Activity.class, List.class };
			final Constructor<?> constructor = requestClass.getConstructor(parameterTypes);
			final Object[] args = { this, l };
			return constructor.newInstance(args);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Asks the backend whether Facebook sign-in is enabled for the current game. The callback gets
	 * false on any failure.
	 */
	public static void fetchSdkEnabled(final SdkEnabledCallback sdkEnabledCallback) {
		GraphRequest.request(GraphRequest.HttpMethod.GET, "/games/current?fields=facebook_sdk_enabled", (HttpEntity)null, (RequestCallback)new SdkStatusCallback(sdkEnabledCallback));
	}
	
	/**
	 * Opens this activity in login mode. The result arrives in LoginResultListener.
	 */
	public static void loginWithFacebook(final FacebookAuthListener listener) {
		final Intent intent = new Intent(Graph.getContext(), FacebookLoginActivity.class);
		intent.putExtra("type", "login");
		ActivityLauncher.launch(intent, new LoginResultListener(listener));
	}
	
	/**
	 * Opens this activity in permissions mode with an existing token. The array is later checked
	 * against the session's granted permissions.
	 */
	public static void requestPermissions(final String s, final String[] array, final PermissionListener permissionListener) {
		final Intent intent = new Intent(Graph.getContext(), FacebookLoginActivity.class);
		intent.putExtra("type", "permissions");
		intent.putExtra("access_token", s);
		intent.putExtra("permissions", array);
		final Object[] tokenArgs = { s };
		for (final String str : array) {
			final Object[] permissionArgs = { str };
		}
		ActivityLauncher.launch(intent, new PermissionResultListener(permissionListener));
	}
	
	/**
	 * The presence of Session is the test for whether the SDK is bundled.
	 */
	public static boolean isSdkAvailable() {
		return loadClass("com.facebook.Session") != null;
	}
	
	/**
	 * Without the SDK, and for a null exception, nothing counts as a cancellation.
	 */
	static boolean isCancellation(final Exception exception) {
		final Class<?> cls = loadClass("com.facebook.FacebookOperationCanceledException");
		if (cls != null) {
			return cls.isInstance(exception);
		}
		return false;
	}
	
	/**
	 * Requests only public_profile on the open request. Returns false if setPermissions cannot be
	 * called.
	 */
	private static boolean requestPublicProfile(final Object object) {
		final String[] permissions = { "public_profile" };
		try {
			final Class<?> cls = object.getClass();
			final Class<?>[] parameterTypes = { List.class };
			final Object[] args = { Arrays.asList(permissions) };
			cls.getMethod("setPermissions", parameterTypes).invoke(object, args);
			return true;
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Wraps a raw token string as an AccessToken with no dates and no permission list, using the
	 * WEB_VIEW source. Returns null on any reflection failure.
	 */
	private static Object createAccessToken(final String s) {
		while (true) {
			try {
				final Class<?> tokenClass = loadClass("com.facebook.AccessToken");
				final String name = "createFromExistingAccessToken";
				final Class<?>[] array = new Class[5];
				array[0] = String.class;
				array[1] = Date.class;
				array[2] = Date.class;
				array[3] = loadClass("com.facebook.AccessTokenSource");
				array[4] = List.class;
				final Object token = tokenClass.getMethod(name, array).invoke(null, s, null, null, getEnumValue("com.facebook.AccessTokenSource", "WEB_VIEW"), null);
				if (token != null) {
					return token;
				}
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return null;
		}
	}
	
	// Looks the method up by the class of the first argument only
	private static boolean tryInvoke(final Object obj, final String name, final Object... args) {
		try {
			final Class<?> cls = obj.getClass();
			final Class<?>[] parameterTypes = new Class[1];
			for (int i = 0; i < 1; ++i) {
				parameterTypes[i] = args[i].getClass();
			}
			// The lookup uses the argument's runtime class, so a method declared with a supertype
			// parameter is not found and this returns false.
			cls.getMethod(name, parameterTypes).invoke(obj, args);
			return true;
		}
		catch (final Exception ex) {
			final Object[] array = { obj.getClass(), obj, name, args };
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Every parameter type is taken from the runtime class of its argument. A null result means
	 * either the method returned null or the lookup or call failed, and callers cannot tell which.
	 */
	private static Object invokeMethod(final Object obj, final String name, final Object... args) {
		try {
			final Class<?>[] parameterTypes = new Class[args.length];
			final int length = args.length;
			int n = 0;
			int n2 = 0;
			while (n < length) {
				parameterTypes[n2] = args[n].getClass();
				++n;
				++n2;
			}
			return obj.getClass().getMethod(name, parameterTypes).invoke(obj, args);
		}
		catch (final InvocationTargetException ex) {
			final Object[] array = { obj.getClass(), obj, name, args };
			ex.getTargetException().printStackTrace();
		}
		catch (final Exception ex2) {
			final Object[] array = { obj.getClass(), obj, name, args };
			ex2.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a session, attaches the status callback, then opens the session with an AccessToken
	 * made from the given string.
	 */
	private Object openSession(final String s) {
		try {
			final Class<?> loadClass;
			Object object;
			try {
				loadClass = loadClass("com.facebook.Session$Builder");
				object = loadClass.getConstructor((Class<?>)Context.class).newInstance(this);
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				object = null;
			}
			if (object == null) {
				return null;
			}
			if (!tryInvoke(object, "setApplicationId", getAppId())) {
				return null;
			}
			final Object build = invokeMethod(object, "build");
			// Must be stored before registerStatusCallback, because getActiveSession returns this
			// field first.
			this.session = build;
			this.registerStatusCallback();
			final Object[] array = { s };
			final Class<?> sessionClass = loadClass("com.facebook.Session");
			final String name = "open";
			final Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = loadClass("com.facebook.AccessToken");
			parameterTypes[1] = loadClass("com.facebook.Session$StatusCallback");
			final Method method = sessionClass.getMethod(name, parameterTypes);
			final Object o = build;
			final Object[] args = new Object[2];
			args[0] = createAccessToken(s);
			// No callback is passed here. State changes reach the proxy registered above.
			args[1] = null;
			method.invoke(o, args);
			return build;
		}
		catch (final InvocationTargetException ex2) {
			ex2.getTargetException().printStackTrace();
			return null;
		}
		catch (final Exception ex3) {
			ex3.printStackTrace();
			return null;
		}
	}
	
	private String getAppIdFromManifest() {
		try {
			// 128 is GET_META_DATA; without it metaData is null. Missing metadata raises a
			// NullPointerException, which yields null.
			return this.getPackageManager().getApplicationInfo(this.getPackageName(), 128).metaData.getString("com.facebook.sdk.ApplicationId");
		}
		catch (final PackageManager.NameNotFoundException ex) {
			return null;
		}
		catch (final NullPointerException ex2) {
			ex2.printStackTrace();
			return null;
		}
	}

	static boolean markLoginInProgress(final FacebookLoginActivity activity) {
		activity.loginInProgress = true;
		return true;
	}

	/**
	 * Looks up the app id in order: the preference, the app's string resource app_id, then
	 * manifest metadata. Returns null when none is found.
	 */
	private String getAppId() {
		String s = Preferences.get("kGalveraFacebookAppId");
		if (s == null) {
			final int staticInt = this.getResources().getIdentifier("app_id", "string", this.getPackageName());
			if (staticInt == 0) {
				s = null;
			}
			else {
				s = this.getResources().getString(staticInt);
			}
		}
		if (s == null) {
			s = this.getAppIdFromManifest();
		}
		final Object[] array = { s };
		return s;
	}

	/**
	 * Prefers the session this activity built, then the SDK's global active session. Returns null
	 * without the SDK.
	 */
	private Object getActiveSession() {
		if (this.session != null) {
			return this.session;
		}
		final Class<?> loadClass = loadClass("com.facebook.Session");
		if (loadClass == null) {
			return null;
		}
		try {
			return loadClass.getMethod("getActiveSession", new Class[0]).invoke(null, new Object[0]);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * No session counts as closed. A failed reflective read counts as not closed.
	 */
	private boolean isSessionClosed() {
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			return true;
		}
		while (true) {
			try {
				final Object invoke = activeSession.getClass().getMethod("getState", new Class[0]).invoke(activeSession, new Object[0]);
				final Object invoke2 = invoke.getClass().getMethod("isClosed", new Class[0]).invoke(invoke, new Object[0]);
				if (invoke2 != null && invoke2 instanceof Boolean) {
					return (boolean)invoke2;
				}
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return false;
		}
	}
	
	/**
	 * No session, or a failed read, counts as not opened.
	 */
	private boolean isSessionOpened() {
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			return false;
		}
		while (true) {
			try {
				final Object invoke = activeSession.getClass().getMethod("isOpened", new Class[0]).invoke(activeSession, new Object[0]);
				if (invoke != null && invoke instanceof Boolean) {
					return (boolean)invoke;
				}
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return false;
		}
	}
	
	private Object createOpenRequest() {
		final Class<?> requestClass = loadClass("com.facebook.Session$OpenRequest");
		if (requestClass == null) {
			return null;
		}
		while (true) {
			try {
				final Class<?>[] array = new Class[1];
				array[0] = Activity.class;
				final Object request = requestClass.getConstructor(array).newInstance(this);
				if (request != null) {
					return request;
				}
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return null;
		}
	}
	
	/**
	 * Permission flow. With no session, it opens one from the passed token. Otherwise it asks the
	 * existing session for the requested permissions as publish permissions. It does nothing if
	 * the request cannot be built.
	 */
	final void reauthorize() {
		final String stringExtra = this.getIntent().getStringExtra("access_token");
		final Object permissionsRequest = this.createPermissionsRequest(this.getIntent().getStringArrayExtra("permissions"));
		if (permissionsRequest == null) {
			return;
		}
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			this.openSession(stringExtra);
			return;
		}
		this.session = activeSession;
		// Registered first so that the grant reaches the proxy handler.
		this.registerStatusCallback();
		tryInvoke(activeSession, "requestNewPublishPermissions", new Object[] { permissionsRequest });
	}
	
	/**
	 * Success path: returns the token, the expiry in epoch milliseconds and the granted
	 * permissions with code -1.
	 */
	final void returnSessionResult() {
		final Object activeSession = this.getActiveSession();
		this.accessToken = (String)invokeMethod(activeSession, "getAccessToken");
		this.expiresAt = ((Date)invokeMethod(activeSession, "getExpirationDate")).getTime();
		this.scopes = android.text.TextUtils.join(",", (List<?>)invokeMethod(activeSession, "getPermissions"));
		final Bundle bundle = new Bundle();
		bundle.putString("access_token", this.accessToken);
		bundle.putLong("expires_at", this.expiresAt);
		bundle.putString("scopes", this.scopes);
		bundle.putStringArray("permissions", (String[])((List)invokeMethod(activeSession, "getPermissions")).toArray(new String[0]));
		this.finishWithResult(-1, bundle);
	}
	
	/**
	 * Same as the start of openSession, but without opening. Stores the session so later lookups
	 * return it.
	 */
	private Object buildSession() {
		final Class<?> loadClass = loadClass("com.facebook.Session$Builder");
	    Object object;
	    try
	      {
	        object = loadClass.getConstructor(new Class[] { Context.class }).newInstance(new Object[] { this });
	      }
	    catch (Exception ex)
	      {
	        ex.printStackTrace();
	        object = null;
	      }
	    if (object == null) {
	      return null;
	    }
	    if (!tryInvoke(object, "setApplicationId", new Object[] { getAppId() })) {
	      return null;
	    }
	    Object built = invokeMethod(object, "build");
	    if (built == null) {
	      return null;
	    }
	    this.session = built;
	    return built;
	}
	
	/**
	 * Creates at most one proxy per activity. Once one exists, this returns true without adding it
	 * again.
	 */
	private boolean registerStatusCallback() {
		final Object activeSession = this.getActiveSession();
		if (this.statusCallback != null) {
			return true;
		}
		final Class<?> loadClass = loadClass("com.facebook.Session$StatusCallback");
		Object statusCallback;
		if (loadClass == null) {
			statusCallback = null;
		}
		else {
			this.statusCallback = Proxy.newProxyInstance(loadClass.getClassLoader(), new Class[] { loadClass }, new FacebookSessionHandler(this));
			statusCallback = this.statusCallback;
		}
		try {
			final Object[] array = { statusCallback };
			// With no session this throws inside the try and returns false.
			activeSession.getClass().getMethod("addCallback", loadClass("com.facebook.Session$StatusCallback")).invoke(activeSession, array);
			return true;
		}
		catch (final InvocationTargetException ex) {
			ex.getTargetException().printStackTrace();
			return false;
		}
		catch (final Exception ex2) {
			ex2.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Detaches the proxy and clears it, so a later registration builds a new one. Returns false
	 * when there is no session.
	 */
	private boolean unregisterStatusCallback() {
		final Object activeSession = this.getActiveSession();
		try {
			final Method method = activeSession.getClass().getMethod("removeCallback", loadClass("com.facebook.Session$StatusCallback"));
			final Object[] array = { loadClass("com.facebook.Session$StatusCallback").isInstance(this.statusCallback) };
			method.invoke(activeSession, this.statusCallback);
			this.statusCallback = null;
			return true;
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(final int n, final int n2, final Intent intent) {
		try {
			final Object[] array = { 64206, n2, intent };
			// Forwards every result to the active session (the one this activity built, else the
			// SDK's) so it can advance its state and fire callbacks. The request code passed is
			// always 64206, not n.
			loadClass("com.facebook.Session").getMethod("onActivityResult", Activity.class, Integer.TYPE, Integer.TYPE, Intent.class).invoke(this.getActiveSession(), this, 64206, n2, intent);
		}
		catch (final NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		catch (final IllegalArgumentException ex2) {
			ex2.printStackTrace();
		}
		catch (final IllegalAccessException ex3) {
			ex3.printStackTrace();
		}
		catch (final InvocationTargetException ex4) {
			ex4.getTargetException().printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		boolean b = true;
		// Feature 1 is FEATURE_NO_TITLE, and it must be requested before any content is set.
		this.requestWindowFeature(1);
		// Requires the "type" extra. Any value other than "login" runs the permission flow.
		if (this.getIntent().getStringExtra("type").equals("login")) {
			// Set before opening, so the status callback returns the session instead of
			// reauthorizing for missing permissions.
			this.loginInProgress = true;
			final Bundle bundle2;
			final String error;
			// Continues when the current session is still usable or a new one could be built.
			if (!this.isSessionClosed() || this.buildSession() != null) {
				// An already open session returns at once without any UI.
				if (this.isSessionOpened()) {
					this.returnSessionResult();
					return;
				}
				// Registered before openForRead so the OPENED state reaches the proxy.
				this.registerStatusCallback();
				final Object openRequest = this.createOpenRequest();
				if (openRequest != null) {
					final Object enumValue = getEnumValue("com.facebook.SessionDefaultAudience", "FRIENDS");
					if (enumValue != null && tryInvoke(openRequest, "setDefaultAudience", new Object[] { enumValue })) {
						final Object enumValue2 = getEnumValue("com.facebook.SessionLoginBehavior", "SSO_WITH_FALLBACK");
						Object activeSession;
						// Each step must succeed in order: login behavior, the public_profile
						// permission, an active session, then openForRead.
						if (enumValue2 == null || !tryInvoke(openRequest, "setLoginBehavior", new Object[] { enumValue2 })
								|| !requestPublicProfile(openRequest) || (activeSession = this.getActiveSession()) == null
								|| !tryInvoke(activeSession, "openForRead", new Object[] { openRequest })) {
							b = false;
						}
					}
					else {
						b = false;
					}
				}
				else {
					b = false;
				}
				// On success the activity stays open, and the result comes later from the status
				// callback.
				if (b) {
					return;
				}
				bundle2 = new Bundle();
				error = "Could not open active session";
			}
			else {
				bundle2 = new Bundle();
				error = "Could not construct new active session";
			}
			bundle2.putString("error", error);
			this.finishWithResult(0, bundle2);
			return;
		}
		this.reauthorize();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the callback and clears active, so any late call is ignored.
		this.unregisterStatusCallback();
		this.active = false;
		super.onDestroy();
	}
	
	/**
	 * Receives the outcome of requestPermissions.
	 */
	public interface PermissionListener
	{
		void onError(final Exception error);
		
		void onPermissions(final List<String> permissions);
	}
}
