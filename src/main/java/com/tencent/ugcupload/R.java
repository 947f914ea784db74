package com.tencent.ugcupload;

public final class R {
    public static final class color {
        public static final int burlywood = 2131099749;
        public static final int translucent_background = 2131100048;
    }

    public static final class drawable {
        public static final int ic_keyboard_arrow_left_white_36dp = 2131231542;
        public static final int ic_share_black_24dp = 2131231706;
    }

    public static final class id {
        public static final int backId = 2131361983;
        public static final int item_list = 2131362550;
        public static final int noId = 2131363142;
        public static final int pathId = 2131363217;
        public static final int titleId = 2131363602;
        public static final int titleLayoutId = 2131363603;
        public static final int yesId = 2131364389;
    }

    public static final class layout {
        public static final int activity_log = 2131492934;
        public static final int dialog_log = 2131493109;
        public static final int item_log = 2131493227;
    }

    public static final class string {
        public static final int app_name = 2131820699;
        public static final int dialog_title = 2131820952;
        public static final int no = 2131821145;
        public static final int yes = 2131821415;
    }
}
