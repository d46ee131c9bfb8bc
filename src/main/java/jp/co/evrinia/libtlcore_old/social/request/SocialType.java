/*
 * Maps integer codes 0 to 7 to kinds of share target; getByTypeCode scans values() in order and
 * returns null for any code outside that range.
 */
package jp.co.evrinia.libtlcore_old.social.request;

public enum SocialType {
    UNDEFINED(0),
    USER_SELECT(1),
    FACEBOOK(2),
    TWITTER(3),
    LINE(4),
    SINA_WEIBO(5),
    GOOGLE_PLUS(6),
    SIZE(7);

    private int m_typeCode;

    SocialType(int typeCode) {
        m_typeCode = typeCode;
    }

    public static SocialType getByTypeCode(int typeCode) {
        for(SocialType socialType : SocialType.values()) {
            if(socialType.m_typeCode == typeCode) {
                return socialType;
            }
        }

        return null;
    }
}
