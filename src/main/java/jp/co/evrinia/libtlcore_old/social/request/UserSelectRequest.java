package jp.co.evrinia.libtlcore_old.social.request;

/**
 * An empty name disables matching, so the intent is launched without a fixed component.
 */
public class UserSelectRequest extends SocialRequest {
    @Override
    protected String getTargetComponentName() {
        return "";
    }
}
