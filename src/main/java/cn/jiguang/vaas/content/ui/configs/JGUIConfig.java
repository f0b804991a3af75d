/*
 * Keeps one shared theme, login callback and video-source setting for the screens. The default
 * theme is a white background, dark title text and light grey cards. A theme is swapped as a
 * whole, because Theme's three colours are final.
 */
package cn.jiguang.vaas.content.ui.configs;

import android.graphics.Color;

/** Look and sign-in settings the host app sets for all screens. */
public class JGUIConfig {

    private static final JGUIConfig INSTANCE = new JGUIConfig();

    /**
     * Colours are parsed once, when the singleton is built.
     */
    private Theme theme = new Theme(Color.WHITE, Color.parseColor("#222222"), Color.parseColor("#F2F2F2"));
    private LoginCallback loginCallback;
    /**
     * There is no setter, so getVideoSource returns 1 unless this initial value changes.
     */
    private int videoSource = 1;

    public static JGUIConfig getInstance() {
        return INSTANCE;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Null until the host sets one, so callers must check it before asking for a sign-in.
     */
    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /** 2 shows the content source's logo instead of the "from" text. */
    public int getVideoSource() {
        return videoSource;
    }

    /** Page background, text and card colours. */
    public static class Theme {
        /**
         * Final, so a theme cannot change after it is built; pass a new Theme to setTheme instead.
         */
        private final int backgroundColor, titleColor, itemColor;

        public Theme(int backgroundColor, int titleColor, int itemColor) {
            this.backgroundColor = backgroundColor;
            this.titleColor = titleColor;
            this.itemColor = itemColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public int getItemColor() {
            return itemColor;
        }
    }
}
