/*
 * Lists the apps the share screen can send to directly, each with its package name and the name
 * shown to users.
 */
package ixtafen.drawboard.util;

/**
 * Apps that the share screen sends the picture to directly.
 */
public enum SocialMedia {
    FACEBOOK("com.facebook.katana", "Facebook"),
    TWITTER("com.twitter.android", "Twitter"),
    INSTAGRAM("com.instagram.android", "Instagram"),
    GOOGLE_PLUS("com.google.android.apps.plus", "Google+");

    public final String packageName;
    public final String displayName;

    SocialMedia(String packageName, String displayName) {
        this.packageName = packageName;
        this.displayName = displayName;
    }
}
