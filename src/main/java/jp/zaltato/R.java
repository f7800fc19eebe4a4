package jp.zaltato;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int blue=0x7f040005;
        public static final int gray=0x7f040009;
        public static final int green=0x7f040004;
        public static final int keboard_view_bg=0x7f040007;
        public static final int lightGrey=0x7f040008;
        public static final int notification_icon_bg=0x7f040006;
        public static final int red=0x7f040003;
        public static final int transparent=0x7f040000;
        public static final int white=0x7f040002;
    }
    public static final class drawable {
        public static final int edit_text_border=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int translucent_background=0x7f020002;
    }
    public static final class id {
        public static final int buttonKeyMultiLine=0x7f070004;
        public static final int editText=0x7f070002;
        public static final int imeLinearLayout=0x7f070000;
        public static final int keyLengthTextView=0x7f070003;
        public static final int linearLayout=0x7f070001;
    }
    public static final class layout {
        public static final int keyboard_custom=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Theme_KeyboardTrans=0x7f060000;
    }
}
