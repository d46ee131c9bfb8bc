/*
 * Matches share activities whose class name contains this whole string.
 */
package jp.co.evrinia.libtlcore_old.social.request;

public class SinaWeiboRequest extends SocialRequest {
    @Override
    protected String getTargetComponentName() {
        return "com.sina.weibo";
    }
}
