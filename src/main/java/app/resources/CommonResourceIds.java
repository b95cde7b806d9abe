/*
 * Holds twenty-one int resource identifiers and computes or checks none of them. The sixteen set
 * in their declarations are compile-time constants, which Java copies into every class that reads
 * them; the five set in the static block are not, so readers fetch them from this class at run
 * time.
 */
package app.resources;

public final class CommonResourceIds {
    public static final int common_full_open_on_phone;
    public static final int common_google_signin_btn_icon_dark;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165361;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165362;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165363;
    public static final int common_google_signin_btn_icon_disabled = 2131165364;
    public static final int common_google_signin_btn_icon_light;
    public static final int common_google_signin_btn_icon_light_focused = 2131165366;
    public static final int common_google_signin_btn_icon_light_normal = 2131165367;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165368;
    public static final int common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_focused = 2131165370;
    public static final int common_google_signin_btn_text_dark_normal = 2131165371;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165372;
    public static final int common_google_signin_btn_text_disabled = 2131165373;
    public static final int common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_focused = 2131165375;
    public static final int common_google_signin_btn_text_light_normal = 2131165376;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165377;
    public static final int googleg_disabled_color_18 = 2131165387;
    public static final int googleg_standard_color_18 = 2131165388;

    static {
        // Assigning these five here keeps them out of constant folding: reading one initializes
        // this class first, and a changed value reaches callers without recompiling them.
        common_full_open_on_phone = 2131165359;
        common_google_signin_btn_icon_dark = 2131165360;
        common_google_signin_btn_icon_light = 2131165365;
        common_google_signin_btn_text_dark = 2131165369;
        common_google_signin_btn_text_light = 2131165374;
    }
}
