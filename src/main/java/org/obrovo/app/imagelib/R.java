package org.obrovo.app.imagelib;

public final class R {
    public static final class drawable {
        public static final int friends_sends_pictures_no = 2130838567;
        public static final int friends_sends_pictures_select_icon_selected = 2130838568;
        public static final int friends_sends_pictures_select_icon_unselected = 2130838569;
        public static final int ic_del = 2130838586;
        public static final int ic_launcher = 2130838605;
        public static final int icon_addpic_focused = 2130838606;
        public static final int pictures_select_icon = 2130838771;
        public static final int tk_photo = 2130838887;
        public static final int yt_btn_back_normal = 2130839079;
    }

    public static final class string {
        public static final int action_settings = 2131296319;
        public static final int app_name = 2131296330;
        public static final int hello_world = 2131296517;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427467;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230738;
        public static final int activity_vertical_margin = 2131230790;
    }

    public static final class id {
        public static final int album = 2131690741;
        public static final int album_ck = 2131690751;
        public static final int album_count = 2131690750;
        public static final int album_image = 2131690748;
        public static final int album_name = 2131690749;
        public static final int back = 2131689642;
        public static final int buttombanner = 2131690740;
        public static final int child_checkbox = 2131690746;
        public static final int child_grid = 2131690743;
        public static final int child_image = 2131690745;
        public static final int complete = 2131690739;
        public static final int delete = 2131689643;
        public static final int framelayout = 2131690744;
        public static final int image = 2131689564;
        public static final int image_selector = 2131690604;
        public static final int imagebrowser_ptv_page = 2131689644;
        public static final int imagebrowser_svp_pager = 2131689641;
        public static final int list = 2131690747;
        public static final int menu_settings = 2131691002;
        public static final int preview = 2131690742;
        public static final int title = 2131689568;
        public static final int topbanner = 2131690738;
    }

    public static final class layout {
        public static final int activity_imagebrowser = 2130968616;
        public static final int item_publish = 2130968784;
        public static final int publish = 2130968865;
        public static final int the_picture_selection = 2130968902;
        public static final int the_picture_selection_item = 2130968903;
        public static final int the_picture_selection_pop = 2130968904;
        public static final int the_picture_selection_pop_item = 2130968905;
    }

    public static final class menu {
        public static final int activity_main = 2131755008;
    }
}
