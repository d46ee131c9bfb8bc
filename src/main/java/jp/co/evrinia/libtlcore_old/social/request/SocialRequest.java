/*
 * Builds and launches a text or image share intent for a target chosen by an integer code. The
 * static entry points hasActivity and share map the code through SocialType to a subclass. The
 * subclass's getTargetComponentName gives a substring that a resolved activity's class name must
 * contain; an empty string leaves the choice to the system. sendShare joins the text and
 * description, copies any image into the app's external pictures directory and attaches it.
 * launchIntent then sets the matched component and starts the intent from the Cocos2d-x activity.
 * Unknown codes and unmatched targets return without doing anything.
 */
package jp.co.evrinia.libtlcore_old.social.request;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public abstract class SocialRequest {
    /**
     * Returns true for an empty target name without any lookup. Otherwise it checks that some
     * activity handling a text/plain send intent has a matching class name.
     */
    private final boolean canShare() {
        if (getTargetComponentName().isEmpty()) {
            return true;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        return (findTargetComponent(intent, getTargetComponentName()) != null);
    }

    private final void putText(Intent intent, String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }

    private final void attachImage(Intent intent, String imagePath) throws IOException {

        File input = new File(imagePath);
        // The copy keeps the source file name, so sharing two images with the same name overwrites
        // the earlier copy.
        File attach = new File(Cocos2dxHelper.getActivity()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()
                + "/" + input.getName());

        // Both streams are closed when the copy ends, also when it fails.
        try (FileInputStream inputStream = new FileInputStream(input);
                FileOutputStream outputStream = new FileOutputStream(attach)) {
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        }

        // The attached URI points at the copy, not at the source path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attach));
    }

    protected abstract String getTargetComponentName();

    /**
     * Returns null for codes SocialType does not know, and also for UNDEFINED and SIZE, which fall
     * to the default branch.
     */
    private static SocialRequest createRequest(int socialTypeCode) {
        SocialType type = SocialType.getByTypeCode(socialTypeCode);

        if (type == null) {
            return null;
        }

        switch (type) {
            case USER_SELECT:
                return new UserSelectRequest();

            case FACEBOOK:
                return new FacebookRequest();

            case TWITTER:
                return new TwitterRequest();

            case LINE:
                return new LineRequest();

            case SINA_WEIBO:
                return new SinaWeiboRequest();

            case GOOGLE_PLUS:
                return new GooglePlusRequest();

            default:
                return null;
        }
    }

    public static boolean hasActivity(int socialTypeCode) {
        SocialRequest socialRequest = createRequest(socialTypeCode);

        if(socialRequest == null) {
            return false;
        }

        return socialRequest.canShare();
    }

    public static void share(String text, String desc, String imagePath,
                             String url, int socialTypeCode) {
        SocialRequest socialRequest = createRequest(socialTypeCode);

        if(socialRequest == null) {
            return;
        }

        socialRequest.sendShare(text, desc, imagePath, url);
    }

    /**
     * Text and description are joined by a newline only when both are non-empty. For example, "Hi"
     * and "Go" give "Hi\nGo", null and "Go" give "Go", and two empty values add no text extra.
     */
    private final void sendShare(String text, String desc, String imagePath, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareText = "";

        if(text != null && !text.isEmpty()) {
            shareText += text;
        }

        if(desc != null && !desc.isEmpty()) {
            if(!shareText.isEmpty()) {
                shareText += "\n";
            }
            shareText += desc;
        }

        if(imagePath != null && !imagePath.isEmpty()) {
            try {
                attachImage(intent, imagePath);
                // The type changes to image/jpeg only after the copy succeeds; on IOException the
                // intent stays text/plain and is sent without the image.
                intent.setType("image/jpeg");
            } catch (IOException ex) {

            }
        }

        if(!shareText.isEmpty()) {
            putText(intent, shareText);
        }

        launchIntent(intent);
    }

    private final void launchIntent(Intent intent) {
        // When a target is named, the intent is started only if a matching component is found, so
        // an uninstalled target leads to no launch.
        if(!getTargetComponentName().isEmpty()) {
            ComponentName componentName = findTargetComponent(intent, getTargetComponentName());

            if(componentName == null) {
                return;
            }

            intent.setComponent(componentName);
        }

        Cocos2dxHelper.getActivity().startActivity(intent);
    }

    /**
     * Matching is by substring of the resolved activity class name, and the first hit in the
     * system's result order wins; an empty target name returns null without querying.
     */
    private final ComponentName findTargetComponent(Intent intent, String componentCondition) {
        if (!getTargetComponentName().isEmpty()) {
            List<ResolveInfo> list = Cocos2dxHelper.getActivity().getPackageManager()
                    .queryIntentActivities(intent, 0);
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo r = list.get(i);
                if (r.activityInfo.name.contains(componentCondition)) {
                    return new ComponentName(r.activityInfo.applicationInfo.packageName,
                            r.activityInfo.name);
                }
            }
        }

        return null;
    }
}
