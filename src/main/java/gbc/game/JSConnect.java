package gbc.game;

/**
 * Tells the game's JS about the interstitial ads, each through a JS function of the same name.
 */
public class JSConnect {
    public static void onAdPageLoaded() {
        NESActivity.instance.callJS("onAdPageLoaded", "");
    }

    public static void onAdPageClosed() {
        NESActivity.instance.callJS("onAdPageClosed", "");
    }

    public static void onAdPageState(boolean isShow) {
        NESActivity.instance.callJS("onAdPageState", String.valueOf(isShow));
    }
}
