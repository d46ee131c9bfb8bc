/*
 * Narrows sharing to the first resolved activity whose class name contains this string.
 */
package jp.co.evrinia.libtlcore_old.social.request;

public class GooglePlusRequest extends SocialRequest {
    @Override
    protected String getTargetComponentName() {
        return "com.google.android.libraries.social.gateway.GatewayActivity";
    }
}
