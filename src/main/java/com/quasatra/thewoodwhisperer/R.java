package com.quasatra.thewoodwhisperer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_portrait=0x7f020000;
        public static final int icon512=0x7f020001;
        public static final int icon_about=0x7f020002;
        public static final int icon_app_main=0x7f020003;
        public static final int icon_articles=0x7f020004;
        public static final int icon_gallery=0x7f020005;
        public static final int icon_menu_preferences=0x7f020006;
        public static final int icon_menu_refresh=0x7f020007;
        public static final int icon_more=0x7f020008;
        public static final int icon_projects=0x7f020009;
        public static final int icon_quit=0x7f02000a;
        public static final int icon_refresh=0x7f02000b;
        public static final int icon_shops=0x7f02000c;
        public static final int icon_tww=0x7f02000d;
        public static final int icon_videos=0x7f02000e;
        public static final int icon_wtor=0x7f02000f;
        public static final int logo=0x7f020010;
        public static final int menu_logo=0x7f020011;
        public static final int page_bg_light=0x7f020012;
        public static final int topheader=0x7f020013;
        public static final int wtor_md=0x7f020014;
    }
    public static final class id {
        public static final int Content=0x7f07000d;
        public static final int Description=0x7f070005;
        public static final int RelativeLayout01=0x7f070002;
        public static final int RelativeLayout02=0x7f070009;
        public static final int ScrollView01=0x7f07000c;
        public static final int TableRow01=0x7f070001;
        public static final int TableRow02=0x7f070000;
        public static final int TableRow03=0x7f070008;
        public static final int TableRow04=0x7f070006;
        public static final int TextView01=0x7f070007;
        public static final int Title=0x7f070004;
        public static final int VideoView=0x7f07001d;
        public static final int article_layout=0x7f070015;
        public static final int btnClearAll=0x7f070035;
        public static final int btnClearCurrent=0x7f070034;
        public static final int btnMedia=0x7f07000b;
        public static final int btnPause_notify=0x7f070011;
        public static final int btnRefresh=0x7f070012;
        public static final int btnSaveSettings=0x7f070037;
        public static final int btnStop_notify=0x7f070010;
        public static final int buttonLayout=0x7f07000a;
        public static final int content=0x7f070017;
        public static final int feedListView=0x7f07001c;
        public static final int feedsList=0x7f070019;
        public static final int galMain=0x7f070013;
        public static final int handle=0x7f070018;
        public static final int icon=0x7f07001f;
        public static final int img_notify=0x7f07000e;
        public static final int ivTopHeader=0x7f070014;
        public static final int layoutClearImageCache=0x7f070031;
        public static final int layoutClearImageCacheButtons=0x7f070033;
        public static final int layoutFontSizeArticles=0x7f070029;
        public static final int layoutSaveButton=0x7f070036;
        public static final int layoutSettingsContent=0x7f070027;
        public static final int layoutTitle=0x7f070023;
        public static final int layoutUpdateFreq=0x7f070028;
        public static final int layoutfontSizeListings=0x7f07002c;
        public static final int listing_icon=0x7f070003;
        public static final int lvItems=0x7f070016;
        public static final int mnuAbout=0x7f07003a;
        public static final int mnuQuit=0x7f07003b;
        public static final int mnuRefresh=0x7f070038;
        public static final int mnuSettings=0x7f070039;
        public static final int pbBuffering=0x7f07001e;
        public static final int pbLoading=0x7f07001a;
        public static final int pubDate=0x7f070020;
        public static final int relativeLayout1=0x7f070025;
        public static final int scrollView1=0x7f070026;
        public static final int settingsLayout=0x7f070022;
        public static final int settingsTitle=0x7f070024;
        public static final int spinnerFontSizeArticles=0x7f070030;
        public static final int spinnerfontSizeListings=0x7f07002e;
        public static final int spinnerrefreshFreq=0x7f07002b;
        public static final int textClearImageCache=0x7f070032;
        public static final int textDivider=0x7f070021;
        public static final int textFontSizeArticles=0x7f07002f;
        public static final int textFontSizeListings=0x7f07002d;
        public static final int textUpdateFreq=0x7f07002a;
        public static final int tvcategories=0x7f07001b;
        public static final int txt_notify=0x7f07000f;
    }
    public static final class layout {
        public static final int article_content=0x7f030000;
        public static final int audio_notify=0x7f030001;
        public static final int gallery=0x7f030002;
        public static final int layout=0x7f030003;
        public static final int media=0x7f030004;
        public static final int row=0x7f030005;
        public static final int rss_list=0x7f030006;
        public static final int settings_layout=0x7f030007;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int mnuAbout=0x7f040003;
        public static final int mnuQuit=0x7f040004;
        public static final int mnuRefresh=0x7f040001;
        public static final int mnuSettings=0x7f040002;
    }
    public static final class style {
        public static final int TWWStyle=0x7f050000;
        public static final int TWWStyle_dark=0x7f050002;
        public static final int TWWStyle_light=0x7f050001;
    }
    public static final class styleable {
        public static final int[] TWWGallery={
            0x0101004c
        };
        public static final int TWWGallery_android_galleryItemBackground=0;
    }
}
