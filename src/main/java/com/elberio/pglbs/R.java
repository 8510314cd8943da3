package com.elberio.pglbs;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int login_social_person_dark=0x7f020002;
        public static final int login_social_person_light=0x7f020003;
        public static final int regist_social_add_person_dark=0x7f020004;
        public static final int regist_social_add_person_light=0x7f020005;
        public static final int tab_login=0x7f020006;
        public static final int w3_bg=0x7f020007;
    }
    public static final class id {
        public static final int action_settings=0x7f080008;
        public static final int btnLogin=0x7f080002;
        public static final int btnRegist=0x7f080006;
        public static final int geoText=0x7f080007;
        public static final int txtPassword=0x7f080001;
        public static final int txtRegPassword=0x7f080004;
        public static final int txtRegUsername=0x7f080003;
        public static final int txtRegconfirmPassword=0x7f080005;
        public static final int txtUsername=0x7f080000;
    }
    public static final class layout {
        public static final int activity_index=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int activity_regist=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int confirmpassword=0x7f050005;
        public static final int email=0x7f050008;
        public static final int login=0x7f050007;
        public static final int password=0x7f050003;
        public static final int regist=0x7f050006;
        public static final int username=0x7f050004;
        public static final int w3=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
