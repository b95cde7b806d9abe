/*
 * Two three-element int arrays, built once in the static block, with six index constants valued 0
 * to 2, each within the bounds of the array sharing its name prefix.
 */
package app.resources;

public final class StyleableResourceIds {
    public static final int[] LoadingImageView;
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] SignInButton;
    public static final int SignInButton_buttonSize;
    public static final int SignInButton_colorScheme;
    public static final int SignInButton_scopeUris = 2;

    static {
        SignInButton_buttonSize = 0;
        SignInButton_colorScheme = 1;
        LoadingImageView = new int[]{2130903114, 2130903191, 2130903192};
        SignInButton = new int[]{2130903107, 2130903129, 2130903273};
    }
}
