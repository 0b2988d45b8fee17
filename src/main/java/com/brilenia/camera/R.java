package com.brilenia.camera;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034173;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165291;
        public static int launch_background = 2131165298;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
        public static int launch_image = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689505;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131755172;
        public static int NormalTheme = 2131755173;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886082;

        private xml() {
        }
    }
}
