package com.fensavo.appwatchpro;

public final class R {

    private R() {
    }

    @SuppressWarnings("unused")
    public static final class color {
        private color() {}

        public static int background_color = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int danger_red = 0x7f050031;
        public static int primary_color = 0x7f0502f2;
        public static int primary_variant = 0x7f0502fb;
        public static int secondary_color = 0x7f0502fe;
        public static int surface_card = 0x7f050303;
        public static int text_primary = 0x7f05030a;
        public static int text_secondary = 0x7f05030b;
        public static int white = 0x7f05030e;
    }

    @SuppressWarnings("unused")
    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 0x7f070091;
        public static int ic_launcher_foreground = 0x7f070092;
    }

    @SuppressWarnings("unused")
    public static final class id {
        private id() {}

        public static int action_about = 0x7f080033;
        public static int action_hidden_apps = 0x7f08003e;
        public static int action_refresh = 0x7f080045;
        public static int appBarLayout = 0x7f080053;
        public static int btnUninstall = 0x7f080066;
        public static int chip1Hour = 0x7f080076;
        public static int chip1Min = 0x7f080077;
        public static int chip2Hours = 0x7f080078;
        public static int chip30Min = 0x7f080079;
        public static int chip3Hours = 0x7f08007a;
        public static int chip4Hours = 0x7f08007b;
        public static int chip5Hours = 0x7f08007c;
        public static int chip5Min = 0x7f08007d;
        public static int chipAll = 0x7f08007e;
        public static int filterChipGroup = 0x7f0800ca;
        public static int filtersScrollView = 0x7f0800cb;
        public static int imgAppIcon = 0x7f0800ee;
        public static int main = 0x7f080104;
        public static int progressBar = 0x7f080175;
        public static int recyclerViewApps = 0x7f08017b;
        public static int statusText = 0x7f0801bc;
        public static int topAppBar = 0x7f0801e6;
        public static int tvAppName = 0x7f0801f4;
        public static int tvLastUsed = 0x7f0801f5;
        public static int tvPackageName = 0x7f0801f6;
    }

    @SuppressWarnings("unused")
    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
        public static int item_app_card = 0x7f0b002f;
    }

    @SuppressWarnings("unused")
    public static final class menu {
        private menu() {}

        public static int top_app_bar = 0x7f0d0000;
    }

    @SuppressWarnings("unused")
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    @SuppressWarnings("unused")
    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
    }

    @SuppressWarnings("unused")
    public static final class style {
        private style() {}

        public static int Base_Theme_Appwatchpro = 0x7f110059;
        public static int Theme_Appwatchpro = 0x7f110222;
    }

    @SuppressWarnings("unused")
    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}
