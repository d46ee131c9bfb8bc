package jp.co.evrinia.libtlcore_old.social.request;

public class TwitterRequest extends SocialRequest {
    @Override
    protected String getTargetComponentName() {
        return "com.twitter.android.composer.ComposerActivity";
    }
}
