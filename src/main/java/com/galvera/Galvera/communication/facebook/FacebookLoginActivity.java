/*
 * Runs a Facebook sign-in or permission request inside a short-lived activity, calling the
 * Facebook SDK only through reflection; a missing SDK class makes a step return null or false
 * rather than throw. Static entry points build an intent whose "type" extra is "login" or
 * "permissions" and pass it to ActivityLauncher with a result listener. onCreate then reuses or
 * opens a session, or reauthorizes for extra publish permissions. A proxy StatusCallback backed by
 * FacebookSessionHandler reacts to state changes by calling returnSessionResult or reauthorize.
 * Each outcome ends in finishWithResult with either a token bundle (-1) or an error string (0).
 */
package com.galvera.Galvera.communication.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.GraphRequest;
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

public class FacebookLoginActivity extends BaseGalveraActivity
{	
	/**
	 * Proxy implementing Session.StatusCallback, created once and added to the active session;
	 * unregisterStatusCallback clears it again.
	 */
	private Object statusCallback;
	/**
	 * The last token, expiry in epoch milliseconds and comma-joined scopes read by
	 * returnSessionResult; they mirror the result bundle.
	 */
	private String accessToken;
	private long expiresAt;
	private String scopes;
	/**
	 * Set for login, or before the single reauthorize started from the callback; while it is set,
	 * FacebookSessionHandler returns an opened session's result instead of asking again for
	 * missing permissions.
	 */
	boolean loginInProgress;
	/**
	 * Cleared in onDestroy so FacebookSessionHandler ignores state changes that arrive after the
	 * activity is gone.
	 */
	boolean active;
	/**
	 * The session this activity built or adopted; when it is non-null, getActiveSession returns it
	 * instead of the SDK's global active session, so every later reflective call targets it.
	 */
	private Object session;
	
	public FacebookLoginActivity() {
		this.loginInProgress = false;
		this.active = true;
	}
	
	// True only when the session holds every permission requested through the intent
	static Boolean hasRequestedPermissions(final FacebookLoginActivity activity, final Object session) {
		final String[] requested = activity.getIntent().getStringArrayExtra("permissions");
		// The login intent carries no permissions extra, so in that mode the result here is false
		// and the in-progress flag decides the outcome.
		if (requested == null) {
			return false;
		}
		final List<?> granted = (List<?>) invokeMethod(session, "getPermissions");
		// Example: requested {"publish_actions"} checked against granted [public_profile] gives
		// index -1 and returns false, while an empty requested array returns true.
		for (final String permission : requested) {
			if (granted.indexOf(permission) == -1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns null instead of throwing when the class, or a class it depends on, cannot be loaded;
	 * callers test for null to detect whether the SDK is present.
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
		// Any lookup or invocation failure, including a null first argument, is printed and yields
		// null.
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
	 * Package-private bridge that lets FacebookSessionHandler use the private invokeMethod, with
	 * the same matching rules and null on failure.
	 */
	static Object callMethod(final Object obj, final String name, final Object[] args) {
		return invokeMethod(obj, name, args);
	}
	
	/**
	 * Fetches an SDK enum constant through its static valueOf(String); it is null when the class
	 * is missing, and invokeStatic also gives null for an unknown constant name.
	 */
	private static Object getEnumValue(final String className, final String constantName) {
		try {
			final Class<?> enumClass = Class.forName(className);
			final Object[] args = { constantName };
			return invokeStatic(enumClass, "valueOf", args);
		} catch (final NoClassDefFoundError e) {
			return null;
		} catch (final ClassNotFoundException e2) {
			return null;
		}
	}
	
	/**
	 * Builds Session.NewPermissionsRequest(Activity, List) for this activity; it is null when the
	 * class or constructor is unavailable, and reauthorize then stops early.
	 */
	private Object createPermissionsRequest(final String[] permissions) {
		final Class<?> requestClass = loadClass("com.facebook.Session$NewPermissionsRequest");
		if (requestClass == null) {
			return null;
		}
		final List<String> permissionList = Arrays.asList(permissions);
		try {
			// The constructor is looked up with the declared List type, because the runtime class
			// returned by Arrays.asList would not match it in getConstructor.
			final Class<?>[] parameterTypes = { Activity.class, List.class };
			final Constructor<?> constructor = requestClass.getConstructor(parameterTypes);
			final Object[] args = { this, permissionList };
			return constructor.newInstance(args);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Asks the backend for the current game's facebook_sdk_enabled field; SdkStatusCallback turns
	 * the reply into a boolean and any error into false.
	 */
	public static void fetchSdkEnabled(final SdkEnabledCallback sdkEnabledCallback) {
		GraphRequest.request(GraphRequest.HttpMethod.GET, "/games/current?fields=facebook_sdk_enabled", null, new SdkStatusCallback(sdkEnabledCallback));
	}
	
	/**
	 * Starts this activity in login mode; its result code and bundle reach the listener through
	 * LoginResultListener.
	 */
	public static void loginWithFacebook(final FacebookAuthListener listener) {
		final Intent intent = new Intent(Graph.getContext(), FacebookLoginActivity.class);
		intent.putExtra("type", "login");
		ActivityLauncher.launch(intent, new LoginResultListener(listener));
	}
	
	/**
	 * Starts this activity in permissions mode with an existing token; PermissionResultListener
	 * hands the session's full permission list to permissionListener.
	 */
	public static void requestPermissions(final String accessToken, final String[] permissions, final PermissionListener permissionListener) {
		final Intent intent = new Intent(Graph.getContext(), FacebookLoginActivity.class);
		intent.putExtra("type", "permissions");
		intent.putExtra("access_token", accessToken);
		intent.putExtra("permissions", permissions);
		for (final String permission : permissions) {
			final Object[] permissionArgs = { permission };
		}
		ActivityLauncher.launch(intent, new PermissionResultListener(permissionListener));
	}
	
	/**
	 * True when the SDK's Session class can be loaded at runtime.
	 */
	public static boolean isSdkAvailable() {
		return loadClass("com.facebook.Session") != null;
	}
	
	/**
	 * A null exception is never an instance, and without the SDK class every exception counts as
	 * not cancelled.
	 */
	static boolean isCancellation(final Exception exception) {
		final Class<?> cls = loadClass("com.facebook.FacebookOperationCanceledException");
		if (cls != null) {
			return cls.isInstance(exception);
		}
		return false;
	}
	
	/**
	 * Limits the open request to public_profile; setPermissions is looked up with List.class
	 * because tryInvoke would use the runtime class of Arrays.asList, which getMethod does not
	 * match to a List parameter.
	 */
	private static boolean requestPublicProfile(final Object openRequest) {
		final String[] permissions = { "public_profile" };
		try {
			final Class<?> cls = openRequest.getClass();
			final Class<?>[] parameterTypes = { List.class };
			final Object[] args = { Arrays.asList(permissions) };
			cls.getMethod("setPermissions", parameterTypes).invoke(openRequest, args);
			return true;
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Wraps a raw token string in an SDK AccessToken via createFromExistingAccessToken, passing
	 * null for both dates and the permission list and WEB_VIEW as the source; any failure,
	 * including a missing SDK, gives null.
	 */
	private static Object createAccessToken(final String accessToken) {
		while (true) {
			try {
				final Class<?> tokenClass = loadClass("com.facebook.AccessToken");
				final Class<?>[] parameterTypes = new Class[5];
				parameterTypes[0] = String.class;
				parameterTypes[1] = Date.class;
				parameterTypes[2] = Date.class;
				parameterTypes[3] = loadClass("com.facebook.AccessTokenSource");
				parameterTypes[4] = List.class;
				final Object token = tokenClass.getMethod("createFromExistingAccessToken", parameterTypes).invoke(null, accessToken, null, null, getEnumValue("com.facebook.AccessTokenSource", "WEB_VIEW"), null);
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
		// Fits single-argument methods whose parameter type is exactly the argument's class, such
		// as a String app id or an SDK request object; a null argument or a failed lookup is
		// printed and returns false.
		try {
			final Class<?> cls = obj.getClass();
			final Class<?>[] parameterTypes = new Class[1];
			for (int i = 0; i < 1; ++i) {
				parameterTypes[i] = args[i].getClass();
			}
			cls.getMethod(name, parameterTypes).invoke(obj, args);
			return true;
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Calls an instance method whose parameter types equal the runtime classes of args; with no
	 * args it finds the no-argument method. Any failure, including a null argument or a target
	 * that throws, is printed and gives null.
	 */
	private static Object invokeMethod(final Object obj, final String name, final Object... args) {
		try {
			final Class<?>[] parameterTypes = new Class[args.length];
			final int length = args.length;
			int i = 0;
			while (i < length) {
				parameterTypes[i] = args[i].getClass();
				++i;
			}
			return obj.getClass().getMethod(name, parameterTypes).invoke(obj, args);
		}
		catch (final InvocationTargetException ex) {
			ex.getTargetException().printStackTrace();
		}
		catch (final Exception ex2) {
			ex2.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a session for this app id, caches it and opens it with the given token, returning it
	 * or null on failure. The cache must be set before registerStatusCallback, which attaches to
	 * getActiveSession() and would otherwise attach to the SDK's global session.
	 */
	private Object openSession(final String accessToken) {
		try {
			final Class<?> builderClass;
			Object builder;
			try {
				builderClass = loadClass("com.facebook.Session$Builder");
				// A null builderClass throws here and is caught, so a missing SDK also yields
				// null.
				builder = builderClass.getConstructor(Context.class).newInstance(this);
			}
			catch (final Exception ex) {
				ex.printStackTrace();
				builder = null;
			}
			if (builder == null) {
				return null;
			}
			// A null app id makes tryInvoke fail on args[0].getClass(), so the method ends here
			// with null.
			if (!tryInvoke(builder, "setApplicationId", getAppId())) {
				return null;
			}
			final Object built = invokeMethod(builder, "build");
			this.session = built;
			this.registerStatusCallback();
			final Class<?> sessionClass = loadClass("com.facebook.Session");
			final Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = loadClass("com.facebook.AccessToken");
			parameterTypes[1] = loadClass("com.facebook.Session$StatusCallback");
			final Method method = sessionClass.getMethod("open", parameterTypes);
			final Object[] args = new Object[2];
			args[0] = createAccessToken(accessToken);
			// No callback is passed to open; state changes reach the proxy that
			// registerStatusCallback added.
			args[1] = null;
			method.invoke(built, args);
			return built;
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
			// Without GET_META_DATA metaData is null. Missing metadata raises a
			// NullPointerException, which yields null.
			return this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
		}
		catch (final PackageManager.NameNotFoundException ex) {
			return null;
		}
		catch (final NullPointerException ex2) {
			ex2.printStackTrace();
			return null;
		}
	}

	/**
	 * Package-private setter for FacebookSessionHandler, which calls it just before its single
	 * reauthorize so that the next opened state returns the result.
	 */
	static boolean markLoginInProgress(final FacebookLoginActivity activity) {
		activity.loginInProgress = true;
		return true;
	}

	/**
	 * Looks up the app id in order: the preference, the app's string resource app_id, then
	 * manifest metadata. Returns null when none is found.
	 */
	private String getAppId() {
		String appId = Preferences.get("kGalveraFacebookAppId");
		if (appId == null) {
			final int resourceId = this.getResources().getIdentifier("app_id", "string", this.getPackageName());
			// getIdentifier returns 0 when the package has no string resource named app_id.
			if (resourceId == 0) {
				appId = null;
			}
			else {
				appId = this.getResources().getString(resourceId);
			}
		}
		if (appId == null) {
			appId = this.getAppIdFromManifest();
		}
		return appId;
	}

	/**
	 * Prefers the cached session and otherwise asks the SDK for its static active session; null
	 * when neither exists or the SDK is missing.
	 */
	private Object getActiveSession() {
		if (this.session != null) {
			return this.session;
		}
		final Class<?> sessionClass = loadClass("com.facebook.Session");
		if (sessionClass == null) {
			return null;
		}
		try {
			return sessionClass.getMethod("getActiveSession", new Class[0]).invoke(null, new Object[0]);
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing session counts as closed, so onCreate builds a new one; a reflection failure or a
	 * non-Boolean isClosed result counts as not closed.
	 */
	private boolean isSessionClosed() {
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			return true;
		}
		while (true) {
			try {
				final Object state = activeSession.getClass().getMethod("getState", new Class[0]).invoke(activeSession, new Object[0]);
				final Object closed = state.getClass().getMethod("isClosed", new Class[0]).invoke(state, new Object[0]);
				if (closed != null && closed instanceof Boolean) {
					return (boolean)closed;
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
	 * A missing session, a reflection failure or a non-Boolean result each count as not opened.
	 */
	private boolean isSessionOpened() {
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			return false;
		}
		while (true) {
			try {
				final Object opened = activeSession.getClass().getMethod("isOpened", new Class[0]).invoke(activeSession, new Object[0]);
				if (opened != null && opened instanceof Boolean) {
					return (boolean)opened;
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
	 * Builds Session.OpenRequest bound to this activity; null when the SDK class or its
	 * constructor is unavailable.
	 */
	private Object createOpenRequest() {
		final Class<?> requestClass = loadClass("com.facebook.Session$OpenRequest");
		if (requestClass == null) {
			return null;
		}
		while (true) {
			try {
				final Class<?>[] parameterTypes = new Class[1];
				parameterTypes[0] = Activity.class;
				final Object request = requestClass.getConstructor(parameterTypes).newInstance(this);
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
	 * Asks for the intent's permissions as new publish permissions on the active session. With no
	 * session it only opens one from the intent's token; the resulting OPENED callback finds the
	 * permissions missing and, while loginInProgress is false, calls back here, where the
	 * now-cached session receives the request.
	 */
	final void reauthorize() {
		final String accessToken = this.getIntent().getStringExtra("access_token");
		final Object permissionsRequest = this.createPermissionsRequest(this.getIntent().getStringArrayExtra("permissions"));
		if (permissionsRequest == null) {
			return;
		}
		final Object activeSession = this.getActiveSession();
		if (activeSession == null) {
			this.openSession(accessToken);
			return;
		}
		// Adopts the SDK's session so that later lookups and the status callback use it;
		// registerStatusCallback adds nothing if the proxy already exists.
		this.session = activeSession;
		this.registerStatusCallback();
		tryInvoke(activeSession, "requestNewPublishPermissions", new Object[] { permissionsRequest });
	}
	
	/**
	 * Reads token, expiry and permissions from the active session and finishes with -1
	 * (Activity.RESULT_OK), which both result listeners treat as success. Example: permissions
	 * [public_profile, email] give scopes "public_profile,email" and the same two strings in the
	 * permissions array; expiry is the expiration Date in epoch milliseconds.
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
	 * Like openSession, but it only builds and caches the session, without opening it or
	 * registering the callback; null when the builder, the app id or build fails.
	 */
	private Object buildSession() {
		final Class<?> builderClass = loadClass("com.facebook.Session$Builder");
	    Object builder;
	    try
	      {
	        builder = builderClass.getConstructor(new Class[] { Context.class }).newInstance(new Object[] { this });
	      }
	    catch (Exception ex)
	      {
	        ex.printStackTrace();
	        builder = null;
	      }
	    if (builder == null) {
	      return null;
	    }
	    if (!tryInvoke(builder, "setApplicationId", new Object[] { getAppId() })) {
	      return null;
	    }
	    Object built = invokeMethod(builder, "build");
	    if (built == null) {
	      return null;
	    }
	    this.session = built;
	    return built;
	}
	
	/**
	 * Creates the proxy at most once per registration and adds it to the active session. The
	 * session is fetched before the early return, so the cached session must already be set for it
	 * to be the target. Returns false when adding fails, for example with no active session.
	 */
	private boolean registerStatusCallback() {
		final Object activeSession = this.getActiveSession();
		if (this.statusCallback != null) {
			return true;
		}
		final Class<?> callbackClass = loadClass("com.facebook.Session$StatusCallback");
		Object statusCallback;
		if (callbackClass == null) {
			statusCallback = null;
		}
		else {
			// FacebookSessionHandler receives every call made on the proxy, including the SDK's
			// call(session, state, exception).
			this.statusCallback = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] { callbackClass }, new FacebookSessionHandler(this));
			statusCallback = this.statusCallback;
		}
		try {
			final Object[] array = { statusCallback };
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
	 * Removes the proxy from the active session and clears it, so a later registerStatusCallback
	 * creates a new one; a failure, such as having no session, is printed and returns false.
	 */
	private boolean unregisterStatusCallback() {
		final Object activeSession = this.getActiveSession();
		try {
			final Method method = activeSession.getClass().getMethod("removeCallback", loadClass("com.facebook.Session$StatusCallback"));
			method.invoke(activeSession, this.statusCallback);
			this.statusCallback = null;
			return true;
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Exceptions from forwarding are only printed; this method never finishes the activity itself,
	 * which is left to the status callback.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// Forwards every result to the active session (the one this activity built, else the
			// SDK's) so it can advance its state and fire callbacks. The request code passed is
			// always 64206, not requestCode.
			loadClass("com.facebook.Session").getMethod("onActivityResult", Activity.class, Integer.TYPE, Integer.TYPE, Intent.class).invoke(this.getActiveSession(), this, 64206, resultCode, data);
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
	
	/**
	 * Login mode reuses a session that is not closed or builds one, and returns at once if it is
	 * already opened. Otherwise it starts openForRead with a friends audience, SSO with fallback
	 * and public_profile, then returns and waits for FacebookSessionHandler. Any failed step
	 * finishes with code 0 and an error string. Every other type goes to reauthorize.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean opening = true;
		// FEATURE_NO_TITLE must be requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getIntent().getStringExtra("type").equals("login")) {
			// Set before opening so the handler returns the first opened session rather than
			// reauthorizing for a permissions extra this intent does not carry.
			this.loginInProgress = true;
			final Bundle result;
			final String error;
			// Through short-circuiting, buildSession runs only when the current session is missing
			// or closed.
			if (!this.isSessionClosed() || this.buildSession() != null) {
				if (this.isSessionOpened()) {
					this.returnSessionResult();
					return;
				}
				this.registerStatusCallback();
				final Object openRequest = this.createOpenRequest();
				if (openRequest != null) {
					final Object audience = getEnumValue("com.facebook.SessionDefaultAudience", "FRIENDS");
					if (audience != null && tryInvoke(openRequest, "setDefaultAudience", new Object[] { audience })) {
						final Object loginBehavior = getEnumValue("com.facebook.SessionLoginBehavior", "SSO_WITH_FALLBACK");
						Object activeSession;
						// Each step runs only if the one before it succeeded; activeSession is
						// fetched last and must be non-null for openForRead.
						if (loginBehavior == null || !tryInvoke(openRequest, "setLoginBehavior", new Object[] { loginBehavior })
								|| !requestPublicProfile(openRequest) || (activeSession = this.getActiveSession()) == null
								|| !tryInvoke(activeSession, "openForRead", new Object[] { openRequest })) {
							opening = false;
						}
					}
					else {
						opening = false;
					}
				}
				else {
					opening = false;
				}
				// On success the activity stays open and the result comes from the status
				// callback.
				if (opening) {
					return;
				}
				result = new Bundle();
				error = "Could not open active session";
			}
			else {
				result = new Bundle();
				error = "Could not construct new active session";
			}
			result.putString("error", error);
			this.finishWithResult(0, result);
			return;
		}
		this.reauthorize();
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the proxy from the session; clearing active then turns any callback still
		// delivered into a no-op in FacebookSessionHandler.
		this.unregisterStatusCallback();
		this.active = false;
		super.onDestroy();
	}
	
	/**
	 * Result of requestPermissions: onPermissions gets every permission the session holds after
	 * the request, and onError gets an exception carrying the error string.
	 */
	public interface PermissionListener
	{
		void onError(final Exception error);
		
		void onPermissions(final List<String> permissions);
	}
}
