package cn.jiguang.vaas.content.ui.configs;

/** Comment settings. */
public class CommentConfig {

    /** How far comments are shown: types from SHOW_COMMENT_LIST up show the comment list. */
    public enum CommentType {
        HIDE_COMMENT(0),
        SHOW_COMMENT_LIST(1);

        private final int value;

        CommentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
