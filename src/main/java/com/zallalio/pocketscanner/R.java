package com.zallalio.pocketscanner;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int exit_btn_selector=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int main=0x7f020002;
        public static final int main_btn_selector=0x7f020003;
        public static final int setting_btn_selector=0x7f020004;
        public static final int start=0x7f020005;
        public static final int start2=0x7f020006;
    }
    public static final class id {
        public static final int action_settings=0x7f08000e;
        public static final int barcodeid=0x7f080009;
        public static final int convert_utf8=0x7f08000b;
        public static final int device_list=0x7f080007;
        public static final int etSyncEmail=0x7f08000d;
        public static final int sernumber=0x7f08000a;
        public static final int timestamp=0x7f080008;
        public static final int tvBriefView=0x7f080006;
        public static final int tvSyncEmail=0x7f08000c;
        public static final int txt_connect_0=0x7f080002;
        public static final int txt_connect_1=0x7f080003;
        public static final int txt_product_0=0x7f080000;
        public static final int txt_product_1=0x7f080001;
        public static final int txt_version_0=0x7f080004;
        public static final int txt_version_1=0x7f080005;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int brief_view=0x7f030001;
        public static final int device=0x7f030002;
        public static final int setting=0x7f030003;
        public static final int splash=0x7f030004;
    }
    public static final class menu {
        public static final int brief_view=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050016;
        public static final int app_name=0x7f050000;
        public static final int column_separator=0x7f050005;
        public static final int connect=0x7f050002;
        public static final int data_destination=0x7f050004;
        public static final int main_btn_connect=0x7f050007;
        public static final int main_btn_datetime=0x7f05000b;
        public static final int main_btn_exit=0x7f05000c;
        public static final int main_btn_sendmail=0x7f05000a;
        public static final int main_btn_setting=0x7f050008;
        public static final int main_btn_synchronize=0x7f050009;
        public static final int row_separator=0x7f050006;
        public static final int scan_device=0x7f050001;
        public static final int setting=0x7f050003;
        public static final int setting_btn_codepage=0x7f050014;
        public static final int setting_btn_column_bar_code_id=0x7f05000f;
        public static final int setting_btn_column_separator=0x7f050011;
        public static final int setting_btn_column_serial_number=0x7f050010;
        public static final int setting_btn_column_timestamp=0x7f05000e;
        public static final int setting_btn_convert_utf8=0x7f050013;
        public static final int setting_btn_data_destination=0x7f05000d;
        public static final int setting_btn_row_separator=0x7f050012;
        public static final int title_activity_brief_view=0x7f050015;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
