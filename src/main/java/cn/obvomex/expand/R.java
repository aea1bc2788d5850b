package cn.obvomex.expand;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int isCheckMore=0x7f010009;
        public static final int proportion_height=0x7f01000b;
        public static final int proportion_width=0x7f01000a;
    }
    public static final class color {
        public static final int black=0x7f060005;
        public static final int grey_1=0x7f060003;
        public static final int grey_line=0x7f060004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02004d;
        public static final int text_onclick=0x7f020167;
        public static final int xlistview_arrow=0x7f02017d;
    }
    public static final class id {
        public static final int action_settings=0x7f0801e4;
        public static final int foot=0x7f080162;
        public static final int tv_text_more=0x7f080163;
        public static final int xlistview_footer_content=0x7f0801da;
        public static final int xlistview_footer_hint_textview=0x7f0801dc;
        public static final int xlistview_footer_progressbar=0x7f0801db;
        public static final int xlistview_header_arrow=0x7f0801e1;
        public static final int xlistview_header_content=0x7f0801dd;
        public static final int xlistview_header_hint_textview=0x7f0801df;
        public static final int xlistview_header_progressbar=0x7f0801e2;
        public static final int xlistview_header_text=0x7f0801de;
        public static final int xlistview_header_time=0x7f0801e0;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000f;
        public static final int listview_foot=0x7f030043;
        public static final int xlistview_footer=0x7f030078;
        public static final int xlistview_header=0x7f030079;
        public static final int xscrollview_header=0x7f03007a;
    }
    public static final class menu {
        public static final int main=0x7f0c0001;
    }
    public static final class string {
        public static final int com_xlistview_footer_hint_normal=0x7f090007;
        public static final int com_xlistview_footer_hint_ready=0x7f090008;
        public static final int com_xlistview_header_hint_loading=0x7f090005;
        public static final int com_xlistview_header_hint_normal=0x7f090003;
        public static final int com_xlistview_header_hint_ready=0x7f090004;
        public static final int com_xlistview_header_last_time=0x7f090006;
        public static final int yy_app_name=0x7f090023;
        public static final int yy_clip_complete=0x7f09002b;
        public static final int yy_clip_text=0x7f090029;
        public static final int yy_clip_url=0x7f09002a;
        public static final int yy_network_mobile_connect=0x7f090025;
        public static final int yy_network_no_support=0x7f090024;
        public static final int yy_network_unknown_conntect=0x7f090027;
        public static final int yy_network_wifi_connect=0x7f090026;
        public static final int yy_txt_check_more=0x7f090028;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class styleable {
        public static final int[] NoScrollBarListView = {
            0x7f010009
        };
        public static final int NoScrollBarListView_isCheckMore = 0;
        public static final int[] ViewPagerProportion = {
            0x7f01000a, 0x7f01000b
        };
        public static final int ViewPagerProportion_proportion_height = 1;
        public static final int ViewPagerProportion_proportion_width = 0;
    };
}
