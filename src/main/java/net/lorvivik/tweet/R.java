package net.lorvivik.tweet;

public final class R {
    public static final class id {
        public static final int icon=0x7f080051;
        public static final int name=0x7f080052;
    }
    public static final class layout {
        public static final int tweetpiclistviewadapter=0x7f03000b;
    }
    public static final class string {
        public static final int text_libtweet_select_tweet_app_button_cancel=0x7f050036;
        public static final int text_libtweet_select_tweet_app_title=0x7f050035;
    }
}
