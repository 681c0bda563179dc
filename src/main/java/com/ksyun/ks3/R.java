package com.ksyun.ks3;

public final class R {
    public static final class array {
        public static final int command_array = 2131558403;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230738;
        public static final int activity_vertical_margin = 2131230790;
    }
    public static final class drawable {
        public static final int format_apk = 2130838549;
        public static final int format_chm = 2130838550;
        public static final int format_ebook = 2130838551;
        public static final int format_excel = 2130838552;
        public static final int format_flash = 2130838553;
        public static final int format_folder = 2130838554;
        public static final int format_html = 2130838555;
        public static final int format_media = 2130838556;
        public static final int format_music = 2130838557;
        public static final int format_pdf = 2130838558;
        public static final int format_picture = 2130838559;
        public static final int format_ppt = 2130838560;
        public static final int format_text = 2130838561;
        public static final int format_unkown = 2130838562;
        public static final int format_word = 2130838563;
        public static final int format_zip = 2130838564;
        public static final int ic_launcher = 2130838605;
    }
    public static final class id {
        public static final int action_cancel = 2131691006;
        public static final int action_go_on = 2131691007;
        public static final int action_settings = 2131691004;
        public static final int api = 2131690607;
        public static final int command_list = 2131689625;
        public static final int current_dir_tv = 2131689897;
        public static final int download_progress = 2131690538;
        public static final int file_icon = 2131690930;
        public static final int file_name = 2131690932;
        public static final int file_size = 2131690933;
        public static final int files = 2131689898;
        public static final int object_list = 2131689621;
        public static final int progress_bar = 2131689620;
        public static final int progress_summary = 2131690934;
        public static final int result = 2131690608;
        public static final int summary = 2131690931;
        public static final int title_tv = 2131690539;
        public static final int upload_progress_bar = 2131690935;
        public static final int upload_progress_txt = 2131690936;
    }
    public static final class layout {
        public static final int activity_download = 2130968606;
        public static final int activity_dummy = 2130968608;
        public static final int activity_upload = 2130968663;
        public static final int object_list_item = 2130968849;
        public static final int rest_api_test_result = 2130968867;
        public static final int upload_list_item = 2130968958;
    }
    public static final class menu {
        public static final int main = 2131755011;
    }
    public static final class string {
        public static final int action_settings = 2131296319;
        public static final int app_name = 2131296330;
        public static final int hello_world = 2131296517;
        public static final int title_activity_main = 2131296722;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427332;
        public static final int AppTheme = 2131427467;
    }
}
