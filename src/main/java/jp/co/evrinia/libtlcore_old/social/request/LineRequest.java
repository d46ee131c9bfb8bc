/*
 * Matches share activities whose class name contains this package-style prefix.
 */
package jp.co.evrinia.libtlcore_old.social.request;

public class LineRequest extends SocialRequest {
    @Override
    protected String getTargetComponentName() {
        return "jp.naver.line.android.activity";
    }
}
