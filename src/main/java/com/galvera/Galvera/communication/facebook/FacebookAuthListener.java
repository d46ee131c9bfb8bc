/*
 * Receives a sign-in outcome tagged with its provider: an error, or an access token with its
 * expiry in epoch milliseconds and its scopes.
 */
package com.galvera.Galvera.communication.facebook;

public interface FacebookAuthListener
{
	void onError(final Provider provider, final Exception error);
	
	void onTokenReceived(final Provider provider, final String accessToken, final long expiresAt, final String scopes);
	
	public enum Provider
	{
		FACEBOOK, 
		TWITTER, 
		GOOGLE;
		
		public static Provider parse(final String name) {
			return Provider.valueOf(name.toUpperCase());
		}
	}
}
