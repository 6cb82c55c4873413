package com.example.swipemenulistview;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837645;
    }

    public static final class id {
        public static final int action_settings = 2131165772;
        public static final int button1 = 2131165262;
        public static final int iv_icon = 2131165535;
        public static final int listView = 2131165291;
        public static final int tv_name = 2131165536;
    }

    public static final class layout {
        public static final int activity_list = 2130903052;
        public static final int activity_main = 2130903054;
        public static final int item_list_app = 2130903109;
    }

    public static final class menu {
        public static final int main = 2131623938;
    }

    public static final class string {
        public static final int action_settings = 2131296257;
        public static final int app_name = 2131296256;
        public static final int hello_world = 2131296258;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }
}
