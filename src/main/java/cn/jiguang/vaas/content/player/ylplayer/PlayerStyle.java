package cn.jiguang.vaas.content.player.ylplayer;

/**
 * The player view's forced aspect ratio (width / height); a value of 0 or less forces none and
 * lets the view follow the cover's size.
 */
public enum PlayerStyle {
    STYLE_MATCH(-1f);

    public final float value;

    PlayerStyle(float value) {
        this.value = value;
    }
}
