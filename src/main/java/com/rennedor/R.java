package com.rennedor;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int activity_open_anim = 2130771980;

        private anim() {
        }
    }

    public static final class color {
        public static int YCblack = 2131034112;
        public static int colorAccent = 2131034160;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;

        private color() {
        }
    }

    public static final class drawable {
        public static int dot = 2131165273;
        public static int ic_battery_1 = 2131165276;
        public static int ic_battery_2 = 2131165277;
        public static int ic_battery_3 = 2131165278;
        public static int ic_battery_4 = 2131165279;
        public static int ic_battery_warming = 2131165280;
        public static int ic_chahao = 2131165287;
        public static int ic_change = 2131165288;
        public static int ic_change_active = 2131165289;
        public static int ic_charging = 2131165290;
        public static int ic_launcher_background = 2131165291;
        public static int ic_launcher_foreground = 2131165292;
        public static int ic_left = 2131165293;
        public static int ic_right = 2131165294;
        public static int ic_symmetry = 2131165295;
        public static int ic_symmetry_mirror = 2131165296;
        public static int record_active = 2131165313;
        public static int record_default = 2131165314;
        public static int red_dot = 2131165315;
        public static int round_backgroud = 2131165316;
        public static int shutter = 2131165317;

        private drawable() {
        }
    }

    public static final class id {
        public static int FooterView = 2131230723;
        public static int battery_view = 2131230794;
        public static int bottom_button_group = 2131230800;
        public static int bottom_record_time_view = 2131230801;
        public static int button_group_gallery = 2131230809;
        public static int button_group_photo = 2131230810;
        public static int button_group_video = 2131230811;
        public static int connect_info_text_view = 2131230818;
        public static int headerView = 2131230845;
        public static int headerView_back = 2131230846;
        public static int headerView_title = 2131230847;
        public static int jumpToCamera = 2131230860;
        public static int mirrorBtn = 2131230872;
        public static int popMenu = 2131230888;
        public static int record_time_view_dot = 2131230897;
        public static int record_time_view_time = 2131230898;
        public static int rotaBtn = 2131230904;
        public static int takePhotoBtn = 2131230960;
        public static int top_header_view = 2131230972;
        public static int videoBtn = 2131230982;
        public static int yc_SurfaceView = 2131230992;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_image_view = 2131427356;
        public static int activity_main = 2131427357;
        public static int button_group = 2131427361;
        public static int header_view = 2131427367;
        public static int record_time_view = 2131427394;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int key_sound = 2131623942;
        public static int shutter = 2131623943;
        public static int v_start1 = 2131623944;
        public static int v_stop1 = 2131623945;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131689505;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755013;

        private style() {
        }
    }
}
