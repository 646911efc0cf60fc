package com.zalvolor.kjvbible;

public final class R
{
    public R()
    {
    }

    public static final class array
    {

        public static final int array_bible_trans = 2131361792;
        public static final int array_books = 2131361793;
        public static final int array_font_sizes = 2131361794;
        public static final int array_fonts = 2131361795;
        public static final int array_search_operators = 2131361796;
        public static final int array_styles = 2131361797;
        public static final int array_topics = 2131361798;
        public array()
        {
        }
    }


    public static final class attr
    {

        public static final int font = 2130771975;
        public static final int fontProviderAuthority = 2130771968;
        public static final int fontProviderCerts = 2130771971;
        public static final int fontProviderFetchStrategy = 2130771972;
        public static final int fontProviderFetchTimeout = 2130771973;
        public static final int fontProviderPackage = 2130771969;
        public static final int fontProviderQuery = 2130771970;
        public static final int fontStyle = 2130771974;
        public static final int fontWeight = 2130771976;
        public static final int orientation = 2130771977;
        public static final int splitterBackground = 2130771981;
        public static final int splitterDraggingBackground = 2130771982;
        public static final int splitterMovable = 2130771979;
        public static final int splitterPosition = 2130771980;
        public static final int splitterSize = 2130771978;
        public attr()
        {
        }
    }


    public static final class bool
    {

        public static final int abc_action_bar_embed_tabs = 2131099648;
        public bool()
        {
        }
    }


    public static final class color
    {

        public static final int aero_blue = 2131296257;
        public static final int auto_background = 2131296258;
        public static final int black = 2131296259;
        public static final int egg_shell = 2131296260;
        public static final int green_font = 2131296261;
        public static final int notification_action_color_filter = 2131296256;
        public static final int notification_icon_bg_color = 2131296262;
        public static final int notification_material_background_media_default_color = 2131296263;
        public static final int primary_text_default_material_dark = 2131296264;
        public static final int ripple_material_light = 2131296265;
        public static final int secondary_text_default_material_dark = 2131296266;
        public static final int secondary_text_default_material_light = 2131296267;
        public static final int white = 2131296268;
        public color()
        {
        }
    }


    public static final class dimen
    {

        public static final int activity_horizontal_margin = 2131230724;
        public static final int activity_vertical_margin = 2131230725;
        public static final int compat_button_inset_horizontal_material = 2131230726;
        public static final int compat_button_inset_vertical_material = 2131230727;
        public static final int compat_button_padding_horizontal_material = 2131230728;
        public static final int compat_button_padding_vertical_material = 2131230729;
        public static final int compat_control_corner_material = 2131230730;
        public static final int notification_action_icon_size = 2131230731;
        public static final int notification_action_text_size = 2131230732;
        public static final int notification_big_circle_margin = 2131230733;
        public static final int notification_content_margin_start = 2131230721;
        public static final int notification_large_icon_height = 2131230734;
        public static final int notification_large_icon_width = 2131230735;
        public static final int notification_main_column_padding_top = 2131230722;
        public static final int notification_media_narrow_margin = 2131230723;
        public static final int notification_right_icon_size = 2131230736;
        public static final int notification_right_side_padding_top = 2131230720;
        public static final int notification_small_icon_background_padding = 2131230737;
        public static final int notification_small_icon_size_as_large = 2131230738;
        public static final int notification_subtext_size = 2131230739;
        public static final int notification_top_pad = 2131230740;
        public static final int notification_top_pad_large_text = 2131230741;
        public static final int spl_default_splitter_size = 2131230742;
        public dimen()
        {
        }
    }


    public static final class drawable
    {

        public static final int bookmark2 = 2130837504;
        public static final int bookmk = 2130837505;
        public static final int bookmk_128 = 2130837506;
        public static final int ear_listening = 2130837507;
        public static final int ear_plain = 2130837508;
        public static final int ear_plain1 = 2130837509;
        public static final int ic_action_copy = 2130837510;
        public static final int ic_action_copy1 = 2130837511;
        public static final int ic_action_share = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int ic_launcher_background = 2130837514;
        public static final int ic_launcher_foreground = 2130837515;
        public static final int my_custom_background = 2130837516;
        public static final int notification_action_background = 2130837517;
        public static final int notification_bg = 2130837518;
        public static final int notification_bg_low = 2130837519;
        public static final int notification_bg_low_normal = 2130837520;
        public static final int notification_bg_low_pressed = 2130837521;
        public static final int notification_bg_normal = 2130837522;
        public static final int notification_bg_normal_pressed = 2130837523;
        public static final int notification_icon_background = 2130837524;
        public static final int notification_tile_bg = 2130837525;
        public static final int notify_panel_notification_icon_bg = 2130837526;
        public static final int prefs2 = 2130837527;
        public static final int prefs_128 = 2130837528;
        public static final int speak_on_icon = 2130837529;
        public static final int speaker_off1 = 2130837530;
        public static final int speaker_on1 = 2130837531;
        public static final int splitter_bg_h = 2130837532;
        public static final int splitter_bg_v = 2130837533;
        public static final int text_select_handle_left = 2130837534;
        public static final int text_select_handle_right = 2130837535;
        public static final int tts_image1 = 2130837536;
        public static final int notification_template_icon_bg = 2130837537;
        public static final int notification_template_icon_low_bg = 2130837538;
        public drawable()
        {
        }
    }


    public static final class id
    {

        public static final int ScrollView02 = 2131427377;
        public static final int ScrollView_voice_rec = 2131427437;
        public static final int action0 = 2131427392;
        public static final int action_container = 2131427389;
        public static final int action_divider = 2131427396;
        public static final int action_image = 2131427390;
        public static final int action_text = 2131427391;
        public static final int actions = 2131427406;
        public static final int async = 2131427333;
        public static final int blocking = 2131427334;
        public static final int bookmarks = 2131427442;
        public static final int btn_add_to_topic = 2131427358;
        public static final int btn_del_bookmk = 2131427365;
        public static final int btn_del_topic = 2131427360;
        public static final int btn_export_results = 2131427366;
        public static final int btn_goto_bookmk = 2131427364;
        public static final int btn_new_topic = 2131427359;
        public static final int btn_speak = 2131427431;
        public static final int btn_stop = 2131427432;
        public static final int button1_close = 2131427434;
        public static final int button1_stt_options = 2131427423;
        public static final int button2_save_prefs = 2131427424;
        public static final int button_add_verse_to_topic = 2131427368;
        public static final int button_back = 2131427379;
        public static final int button_export_results = 2131427375;
        public static final int button_fwd = 2131427380;
        public static final int button_help = 2131427440;
        public static final int button_listen = 2131427433;
        public static final int button_open_bookmarks = 2131427374;
        public static final int button_prefs = 2131427381;
        public static final int button_query = 2131427350;
        public static final int button_read = 2131427345;
        public static final int button_save_bookmarks = 2131427373;
        public static final int button_share = 2131427351;
        public static final int button_share_verse = 2131427441;
        public static final int button_show_all_topics = 2131427369;
        public static final int cancel_action = 2131427393;
        public static final int checkBox1 = 2131427383;
        public static final int checkBox1_share_textformat = 2131427419;
        public static final int checkBox3_NiteMode = 2131427420;
        public static final int checkBox4_syncPanes = 2131427416;
        public static final int checkBox5_usePanes = 2131427415;
        public static final int checkBox6_MHcPanes = 2131427417;
        public static final int chronometer = 2131427401;
        public static final int copy = 2131427445;
        public static final int current_topic = 2131427357;
        public static final int current_verse = 2131427354;
        public static final int dragLayer = 2131427425;
        public static final int editText1 = 2131427347;
        public static final int editText2 = 2131427349;
        public static final int editText_chapter = 2131427343;
        public static final int editText_verse = 2131427344;
        public static final int endHandle = 2131427427;
        public static final int end_padder = 2131427408;
        public static final int et_max_search_results = 2131427422;
        public static final int forever = 2131427335;
        public static final int horizontal = 2131427338;
        public static final int icon = 2131427403;
        public static final int icon_group = 2131427407;
        public static final int imageButton1 = 2131427382;
        public static final int imageButton2_ear = 2131427385;
        public static final int imageButton_speaker = 2131427439;
        public static final int info = 2131427402;
        public static final int italic = 2131427336;
        public static final int layout = 2131427428;
        public static final int line1 = 2131427328;
        public static final int line3 = 2131427329;
        public static final int linlayout1 = 2131427378;
        public static final int listView_topics = 2131427367;
        public static final int listView_verses = 2131427372;
        public static final int listening_status = 2131427386;
        public static final int lv_bookmarks = 2131427362;
        public static final int lv_topics = 2131427356;
        public static final int media_actions = 2131427395;
        public static final int normal = 2131427337;
        public static final int notification_background = 2131427405;
        public static final int notification_main_column = 2131427398;
        public static final int notification_main_column_container = 2131427397;
        public static final int prefs = 2131427443;
        public static final int right_icon = 2131427404;
        public static final int right_side = 2131427399;
        public static final int scrollView1 = 2131427409;
        public static final int spinner1_bible_trans = 2131427341;
        public static final int spinner1_book = 2131427342;
        public static final int spinner1_font_sizes = 2131427413;
        public static final int spinner2_search_op = 2131427348;
        public static final int spinner2_style_sheets = 2131427411;
        public static final int spinnerTarget = 2131427388;
        public static final int spinner_font_select = 2131427414;
        public static final int startHandle = 2131427426;
        public static final int status_bar_latest_event_content = 2131427394;
        public static final int styles = 2131427444;
        public static final int text = 2131427330;
        public static final int text2 = 2131427331;
        public static final int textView1 = 2131427340;
        public static final int textView1_fonts = 2131427412;
        public static final int textView2 = 2131427370;
        public static final int textView2_styles = 2131427410;
        public static final int textView3_styles = 2131427421;
        public static final int textView4 = 2131427346;
        public static final int textView_font_sample = 2131427418;
        public static final int textView_response = 2131427436;
        public static final int textView_topic_detail = 2131427371;
        public static final int textView_translation = 2131427387;
        public static final int textView_verseCount = 2131427384;
        public static final int textView_words_captured = 2131427435;
        public static final int time = 2131427400;
        public static final int title = 2131427332;
        public static final int tv_bookmk_selected = 2131427363;
        public static final int tv_topic_detail = 2131427355;
        public static final int tv_verse_detail = 2131427361;
        public static final int tv_verse_label = 2131427353;
        public static final int vertical = 2131427339;
        public static final int webView1 = 2131427352;
        public static final int webView_help = 2131427376;
        public static final int webView_result = 2131427438;
        public static final int wv1 = 2131427429;
        public static final int wv2 = 2131427430;
        public id()
        {
        }
    }


    public static final class integer
    {

        public static final int cancel_button_image_alpha = 2131492864;
        public static final int status_bar_notification_info_maxnum = 2131492865;
        public integer()
        {
        }
    }


    public static final class layout
    {

        public static final int activity_main = 2130968576;
        public static final int bookmark_dialog = 2130968577;
        public static final int bookmarks_activity = 2130968578;
        public static final int help_activity = 2130968579;
        public static final int main = 2130968580;
        public static final int my_spinner = 2130968581;
        public static final int mylayout = 2130968582;
        public static final int notification_action = 2130968583;
        public static final int notification_action_tombstone = 2130968584;
        public static final int notification_media_action = 2130968585;
        public static final int notification_media_cancel_action = 2130968586;
        public static final int notification_template_big_media = 2130968587;
        public static final int notification_template_big_media_custom = 2130968588;
        public static final int notification_template_big_media_narrow = 2130968589;
        public static final int notification_template_big_media_narrow_custom = 2130968590;
        public static final int notification_template_custom_big = 2130968591;
        public static final int notification_template_icon_group = 2130968592;
        public static final int notification_template_lines_media = 2130968593;
        public static final int notification_template_media = 2130968594;
        public static final int notification_template_media_custom = 2130968595;
        public static final int notification_template_part_chronometer = 2130968596;
        public static final int notification_template_part_time = 2130968597;
        public static final int prefs_activity = 2130968598;
        public static final int selection_drag_layer = 2130968599;
        public static final int split_pane_layout = 2130968600;
        public static final int streamer_activity = 2130968601;
        public static final int voice_recog_activity = 2130968602;
        public layout()
        {
        }
    }


    public static final class menu
    {

        public static final int activity_main = 2131558400;
        public static final int main = 2131558401;
        public static final int share_menu = 2131558402;
        public menu()
        {
        }
    }


    public static final class mipmap
    {

        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
        public mipmap()
        {
        }
    }


    public static final class string
    {

        public static final int action_settings = 2131034113;
        public static final int app_name = 2131034114;
        public static final int hello_world = 2131034115;
        public static final int status_bar_notification_info_overflow = 2131034112;
        public static final int str_btn_speak = 2131034116;
        public string()
        {
        }
    }


    public static final class style
    {

        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165195;
        public static final int TextAppearance_Compat_Notification = 2131165185;
        public static final int TextAppearance_Compat_Notification_Info = 2131165186;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131165187;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131165196;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131165197;
        public static final int TextAppearance_Compat_Notification_Media = 2131165188;
        public static final int TextAppearance_Compat_Notification_Time = 2131165189;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131165190;
        public static final int TextAppearance_Compat_Notification_Title = 2131165191;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131165192;
        public static final int Widget_Compat_NotificationActionContainer = 2131165193;
        public static final int Widget_Compat_NotificationActionText = 2131165194;
        public style()
        {
        }
    }


    public static final class styleable
    {

        public static final int FontFamily[] = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int FontFamilyFont[] = {
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int SplitPaneLayout[] = {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int SplitPaneLayout_orientation = 0;
        public static final int SplitPaneLayout_splitterBackground = 4;
        public static final int SplitPaneLayout_splitterDraggingBackground = 5;
        public static final int SplitPaneLayout_splitterMovable = 2;
        public static final int SplitPaneLayout_splitterPosition = 3;
        public static final int SplitPaneLayout_splitterSize = 1;

        public styleable()
        {
        }
    }
}
