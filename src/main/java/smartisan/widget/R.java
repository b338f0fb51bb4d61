package smartisan.widget;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int bhm_dialog_in = 2130771978;
        public static final int bhm_dialog_out = 2130771979;
        public static final int bhm_slide_in_from_left = 2130771980;
        public static final int bhm_slide_in_from_right = 2130771981;
        public static final int bhm_slide_out_to_left = 2130771982;
        public static final int bhm_slide_out_to_right = 2130771983;
        public static final int fade_in = 2130771988;
        public static final int fade_out = 2130771989;
        public static final int fake_anim = 2130771990;
        public static final int pop_up_in = 2130771997;
        public static final int popup_enter = 2130771998;
        public static final int popup_exit = 2130771999;
        public static final int remind_week_left_in = 2130772000;
        public static final int remind_week_left_out = 2130772001;
        public static final int remind_week_right_in = 2130772002;
        public static final int remind_week_right_out = 2130772003;
        public static final int resolver_hide_set_default = 2130772004;
        public static final int resolver_show_confirm = 2130772005;
        public static final int rotate = 2130772006;
        public static final int shrink_to_right_top = 2130772007;
        public static final int slide_down_out = 2130772008;
        public static final int slide_in_from_left = 2130772009;
        public static final int slide_in_from_right = 2130772010;
        public static final int slide_out_to_left = 2130772011;
        public static final int slide_out_to_right = 2130772012;

        private anim() {
        }
    }

    public static final class attr {
        public static final int action_support_layout = 2130968611;
        public static final int action_type = 2130968612;
        public static final int appInfoIcon = 2130968621;
        public static final int appInfoSummary = 2130968622;
        public static final int appInfoTitle = 2130968623;
        public static final int autoFocus = 2130968629;
        public static final int backText = 2130968635;
        public static final int backTextColor = 2130968636;
        public static final int backTextSize = 2130968637;
        public static final int backTextVisible = 2130968638;
        public static final int back_progress_end_color = 2130968639;
        public static final int back_progress_start_color = 2130968640;
        public static final int back_ring_width = 2130968641;
        public static final int blankStyle = 2130968657;
        public static final int bottomBarIconArray = 2130968660;
        public static final int bottomBarIconShowBackgroudMode = 2130968661;
        public static final int bridge_src = 2130968666;
        public static final int buttonSrc = 2130968674;
        public static final int button_count = 2130968679;
        public static final int cancelBackground = 2130968680;
        public static final int cancelText = 2130968681;
        public static final int centerContentRef = 2130968682;
        public static final int centerContentStyle = 2130968683;
        public static final int centerLeftIcon = 2130968684;
        public static final int centerSubContentRef = 2130968685;
        public static final int contentArray = 2130968711;
        public static final int content_backgroundStyle = 2130968720;
        public static final int content_icon = 2130968721;
        public static final int content_summary = 2130968722;
        public static final int content_title = 2130968723;
        public static final int cornerRadius = 2130968725;
        public static final int customMidView = 2130968731;
        public static final int customRightView = 2130968733;
        public static final int editBackground = 2130968759;
        public static final int editable = 2130968763;
        public static final int editorType = 2130968764;
        public static final int emptyActionBackground = 2130968766;
        public static final int emptyDrawable = 2130968767;
        public static final int end_marker_src = 2130968768;
        public static final int failed_progress_color = 2130968781;
        public static final int fillColor = 2130968803;
        public static final int focusableInit = 2130968804;
        public static final int fore_progress_end_color = 2130968815;
        public static final int fore_progress_start_color = 2130968816;
        public static final int fore_ring_width = 2130968817;
        public static final int hasCancelButton = 2130968822;
        public static final int hasLeftIcon = 2130968823;
        public static final int hasRightIcon = 2130968824;
        public static final int hasSecondaryFilter = 2130968825;
        public static final int hasShadow = 2130968826;
        public static final int has_button_gap = 2130968827;
        public static final int hintText = 2130968833;
        public static final int inner_circle_radius = 2130968853;
        public static final int isCenterRangeVerticalScroll = 2130968855;
        public static final int isChecked = 2130968856;
        public static final int isPressable = 2130968858;
        public static final int isVerticalScroll = 2130968859;
        public static final int itemCheckGravity = 2130968861;
        public static final int itemCheckIcon = 2130968862;
        public static final int itemCheckSummary = 2130968863;
        public static final int itemCheckSummarySize = 2130968864;
        public static final int itemCheckTitle = 2130968865;
        public static final int itemCheckTitleSize = 2130968866;
        public static final int itemSwitchIcon = 2130968872;
        public static final int itemSwitchIsEnable = 2130968873;
        public static final int itemSwitchSummary = 2130968874;
        public static final int itemSwitchSummarySize = 2130968875;
        public static final int itemSwitchTitle = 2130968876;
        public static final int itemSwitchTitleColor = 2130968877;
        public static final int itemSwitchTitleSize = 2130968878;
        public static final int itemTextArrow = 2130968880;
        public static final int itemTextClickable = 2130968881;
        public static final int itemTextGravity = 2130968883;
        public static final int itemTextIcon = 2130968884;
        public static final int itemTextShowArrow = 2130968885;
        public static final int itemTextSubTitle = 2130968886;
        public static final int itemTextSubTitleFontSize = 2130968887;
        public static final int itemTextSummary = 2130968888;
        public static final int itemTextTitle = 2130968889;
        public static final int itemTextTitleMaxWidth = 2130968890;
        public static final int labels = 2130968897;
        public static final int leftButtonStyle = 2130968911;
        public static final int leftButtonText = 2130968912;
        public static final int leftIcon = 2130968913;
        public static final int leftLabel = 2130968914;
        public static final int left_icon_src = 2130968915;
        public static final int marker = 2130968929;
        public static final int marker_size = 2130968930;
        public static final int mid_marker_src = 2130968936;
        public static final int okText = 2130968942;
        public static final int okTextColor = 2130968943;
        public static final int okTextSize = 2130968944;
        public static final int pageColor = 2130968950;
        public static final int primaryHint = 2130968966;
        public static final int progress = 2130968967;
        public static final int radius = 2130968973;
        public static final int rightButtonStyle = 2130968980;
        public static final int rightButtonText = 2130968981;
        public static final int rightIcon = 2130968982;
        public static final int rightIconArray = 2130968983;
        public static final int rightLabel = 2130968984;
        public static final int right_icon_src = 2130968985;
        public static final int searchBarBackground = 2130968989;
        public static final int secondaryHint = 2130968993;
        public static final int secondaryLayout = 2130968994;
        public static final int section_message = 2130968995;
        public static final int section_primary_title = 2130968996;
        public static final int section_subtitle = 2130968997;
        public static final int shadowColors = 2130969006;
        public static final int shadowDrawable = 2130969007;
        public static final int shadowVisible = 2130969008;
        public static final int showLeftArrow = 2130969011;
        public static final int showRightDivide = 2130969012;
        public static final int show_arrow = 2130969015;
        public static final int show_divider = 2130969016;
        public static final int singleLine = 2130969018;
        public static final int smButtonStyle = 2130969019;
        public static final int smSpinnerStyle = 2130969020;
        public static final int smTitleTextColor = 2130969021;
        public static final int spinnerLeftIcon = 2130969025;
        public static final int spinnerText = 2130969027;
        public static final int start_marker_src = 2130969031;
        public static final int subSmtitleTextColor = 2130969039;
        public static final int subTitle = 2130969040;
        public static final int support_layout = 2130969050;
        public static final int thumb = 2130969086;
        public static final int timer_progress_bridge_src = 2130969093;
        public static final int timer_progress_full_end_src = 2130969094;
        public static final int timer_progress_start_src = 2130969095;
        public static final int timer_thumb_src = 2130969096;
        public static final int timer_track_end_src = 2130969097;
        public static final int titleColor = 2130969101;
        public static final int titleSize = 2130969110;
        public static final int titleText = 2130969111;
        public static final int type = 2130969152;
        public static final int withAnimation = 2130969173;

        private attr() {
        }
    }

    public static final class color {
        public static final int add_nav_text_color = 2131099681;
        public static final int bhm_header_view_color = 2131099688;
        public static final int bhm_item_view_subtitle_text_color = 2131099689;
        public static final int bhm_item_view_title_text_color = 2131099690;
        public static final int black = 2131099691;
        public static final int black_60 = 2131099692;
        public static final int blue = 2131099693;
        public static final int blue_btn_color = 2131099694;
        public static final int blue_check_box_color = 2131099695;
        public static final int blue_color_dot_color = 2131099696;
        public static final int blue_highlight_link_text_color = 2131099697;
        public static final int blue_highlight_list_item_color = 2131099698;
        public static final int blue_long_btn_color = 2131099699;
        public static final int blue_select_icon_color = 2131099700;
        public static final int blue_small_color_dot_color = 2131099701;
        public static final int blue_status_icon_color = 2131099702;
        public static final int blue_thick_stroke_color = 2131099703;
        public static final int blue_thin_stroke_color = 2131099704;
        public static final int bottom_line = 2131099705;
        public static final int bottom_tab_text_color = 2131099706;
        public static final int bottom_tab_text_normal = 2131099707;
        public static final int bottom_tab_text_press = 2131099708;
        public static final int button_text_shadow_colors = 2131099717;
        public static final int calander_date_pick_select_day_color = 2131099718;
        public static final int chips_error_color = 2131099724;
        public static final int chips_error_colorlist = 2131099725;
        public static final int chips_error_pressed_color = 2131099726;
        public static final int chips_history_color = 2131099727;
        public static final int chips_history_colorlist = 2131099728;
        public static final int chips_hot_color = 2131099729;
        public static final int chips_hot_colorlist = 2131099730;
        public static final int chips_light_color = 2131099731;
        public static final int chips_light_colorlist = 2131099732;
        public static final int chips_normal_color = 2131099733;
        public static final int chips_normal_colorlist = 2131099734;
        public static final int chips_pressed_color = 2131099735;
        public static final int chips_recommended_color = 2131099736;
        public static final int chips_recommended_colorlist = 2131099737;
        public static final int chips_shadow_color = 2131099738;
        public static final int chips_shadow_colorlist = 2131099739;
        public static final int chips_unidentified_color = 2131099740;
        public static final int cyan = 2131099765;
        public static final int date_pick_ex_normal_day_color = 2131099767;
        public static final int date_pick_ex_select_day_color = 2131099768;
        public static final int date_pick_normal_day_color = 2131099769;
        public static final int date_pick_select_day_color = 2131099770;
        public static final int def_back_progress_end_color = 2131099772;
        public static final int def_back_progress_start_color = 2131099773;
        public static final int def_failed_progress_color = 2131099774;
        public static final int def_fore_progress_end_color = 2131099775;
        public static final int def_fore_progress_start_color = 2131099776;
        public static final int default_circle_indicator_fill_color = 2131099777;
        public static final int default_circle_indicator_page_color = 2131099778;
        public static final int disabled_text_color = 2131099794;
        public static final int dlg_content_secondary_text_color = 2131099798;
        public static final int dlg_single_choice_summary_colorlist = 2131099799;
        public static final int dlg_single_choice_summary_pressed_text_color = 2131099800;
        public static final int drag_text_color = 2131099801;
        public static final int editor_hint_text_color = 2131099802;
        public static final int editor_label_text_color = 2131099803;
        public static final int editor_text_color = 2131099804;
        public static final int ensyu_nezumi = 2131099805;
        public static final int fav_star_color = 2131099807;
        public static final int filter_button_text_color = 2131099808;
        public static final int filter_button_text_shadow_colors = 2131099809;
        public static final int green = 2131099814;
        public static final int green_btn_color = 2131099815;
        public static final int has_chosen_letter_font_color = 2131099816;
        public static final int hatoba_murasaki = 2131099817;
        public static final int highlight_btn_text_color_disabled = 2131099818;
        public static final int highlight_button_text_colors = 2131099819;
        public static final int input_hint_text_color = 2131099833;
        public static final int item_check_summary_text_color = 2131099835;
        public static final int item_check_summary_text_colorlist = 2131099836;
        public static final int item_check_text_color_highlight = 2131099837;
        public static final int item_check_text_colorlist = 2131099838;
        public static final int item_switch_text_colorlist = 2131099839;
        public static final int item_text_summary_text_colorlist = 2131099840;
        public static final int item_text_text_color = 2131099841;
        public static final int item_text_text_colorlist = 2131099842;
        public static final int karekusak = 2131099843;
        public static final int light_bar_color = 2131099847;
        public static final int light_grey_bg_color = 2131099848;
        public static final int list_divider_color = 2131099850;
        public static final int menu_text_color = 2131099899;
        public static final int month_day_number_other = 2131099900;
        public static final int month_today_number = 2131099901;
        public static final int no_chosen_letter_font_color = 2131099903;
        public static final int ochikuri = 2131099908;
        public static final int orange = 2131099910;
        public static final int pop_menu_text = 2131099914;
        public static final int primary_text_alt_color = 2131099919;
        public static final int primary_text_color = 2131099920;
        public static final int purple = 2131099938;
        public static final int quickbar_ex_alphabet_text_dark_color = 2131099944;
        public static final int quickbar_ex_alphabet_text_light_color = 2131099945;
        public static final int quickbar_ex_alphabet_text_pressed_color = 2131099946;
        public static final int red = 2131099948;
        public static final int red_btn_color = 2131099949;
        public static final int red_check_box_color = 2131099950;
        public static final int red_color_dot_color = 2131099951;
        public static final int red_highlight_list_item_color = 2131099952;
        public static final int red_long_btn_color = 2131099953;
        public static final int red_select_icon_color = 2131099954;
        public static final int red_small_color_dot_color = 2131099955;
        public static final int red_status_icon_color = 2131099956;
        public static final int red_thick_stroke_color = 2131099957;
        public static final int red_thin_stroke_color = 2131099958;
        public static final int red_warning_failed_text_color = 2131099959;
        public static final int sabiseiji = 2131099964;
        public static final int secondary_text_alt_color = 2131099966;
        public static final int secondary_text_color = 2131099967;
        public static final int sekichiku = 2131099974;
        public static final int selector_item_text_arrow = 2131099975;
        public static final int selector_smartisan_radio_btn_text_colorlist = 2131099976;
        public static final int selector_smartisan_radio_btn_text_shadow_colorlist = 2131099977;
        public static final int setting_item_summary_text_color = 2131099983;
        public static final int setting_item_summary_text_colorlist = 2131099984;
        public static final int setting_item_text_color = 2131099985;
        public static final int setting_item_text_color_disabled = 2131099986;
        public static final int setting_item_text_color_highlight = 2131099987;
        public static final int setting_item_text_colorlist = 2131099989;
        public static final int small_button_standard_text_color = 2131100012;
        public static final int smartisan_button_highlight_enable_shadow_color = 2131100013;
        public static final int smartisan_button_normal_enable_shadow_color = 2131100014;
        public static final int smartisan_button_normal_text_color = 2131100015;
        public static final int smartisan_radio_tab_group_normal_shadow_color = 2131100016;
        public static final int smartisan_radio_tab_group_selected_shadow_color = 2131100017;
        public static final int sticky_list_header_bg_color = 2131100021;
        public static final int sticky_list_header_text_color = 2131100022;
        public static final int sub_title_text_color = 2131100023;
        public static final int succeed_text_color = 2131100024;
        public static final int suoh = 2131100025;
        public static final int tab_bar_text_color = 2131100032;
        public static final int tab_bar_text_normal = 2131100033;
        public static final int tab_bar_text_press = 2131100034;
        public static final int tab_bar_top_background = 2131100035;
        public static final int tertiary_text_alt_color = 2131100036;
        public static final int text_shadow_color_disable = 2131100039;
        public static final int text_shadow_color_enable = 2131100040;
        public static final int tips_or_section_title_text_color = 2131100041;
        public static final int title_bar_button_text_colorlist = 2131100046;
        public static final int title_bar_highlight_button_text = 2131100047;
        public static final int title_bar_highlight_button_text_colorlist = 2131100048;
        public static final int title_or_btn_text_color = 2131100053;
        public static final int title_text_color = 2131100054;
        public static final int toast_dark_text_color = 2131100055;
        public static final int toast_light_text_color = 2131100056;
        public static final int today_highlight_color = 2131100057;
        public static final int white = 2131100079;
        public static final int yanagisusutake_cya = 2131100085;
        public static final int yellow = 2131100086;

        private color() {
        }
    }

    public static final class dimen {
        public static final int action_button_icon_inset_left = 2131165293;
        public static final int action_button_icon_inset_right = 2131165294;
        public static final int action_button_left_margin = 2131165295;
        public static final int allinone_dateview_layout_width = 2131165299;
        public static final int allinone_titilebar_height = 2131165300;
        public static final int avatar_or_large_icon_height = 2131165302;
        public static final int bhm_header_view_left_margin = 2131165304;
        public static final int bhm_header_view_min_height = 2131165305;
        public static final int bhm_header_view_right_margin = 2131165306;
        public static final int bhm_header_view_text_size = 2131165307;
        public static final int bhm_item_view_icon_width = 2131165308;
        public static final int bhm_item_view_left_margin = 2131165309;
        public static final int bhm_item_view_min_height = 2131165310;
        public static final int bhm_item_view_progress_margin_right = 2131165311;
        public static final int bhm_item_view_progress_width = 2131165312;
        public static final int bhm_item_view_subtitle_margin_right = 2131165313;
        public static final int bhm_item_view_subtitle_max_width = 2131165314;
        public static final int bhm_item_view_subtitle_text_size = 2131165315;
        public static final int bhm_item_view_title_left_margin = 2131165316;
        public static final int bhm_item_view_title_right_margin = 2131165317;
        public static final int bhm_item_view_title_text_size = 2131165318;
        public static final int bhm_list_view_margin_top = 2131165319;
        public static final int bhm_list_view_shadow_height = 2131165320;
        public static final int bhm_list_view_title_max_width = 2131165321;
        public static final int bhm_list_view_title_max_width_subtitle_exists = 2131165322;
        public static final int bhm_title_bar_max_text_size = 2131165323;
        public static final int blank_view_vertical_margin = 2131165324;
        public static final int blankview_actionbtn_margintop = 2131165325;
        public static final int bottom_sheet_max_height = 2131165327;
        public static final int bubble_or_board_titlebar_height = 2131165332;
        public static final int button_group_btn_gap = 2131165333;
        public static final int button_group_left_right_padding = 2131165334;
        public static final int calendar_popup_window_width = 2131165338;
        public static final int chips_large_height = 2131165346;
        public static final int chips_normal_height = 2131165347;
        public static final int date_pick_title_textsize = 2131165364;
        public static final int date_picker_height = 2131165365;
        public static final int default_circle_indicator_radius = 2131165366;
        public static final int dialog_max_height = 2131165412;
        public static final int dialog_min_height = 2131165413;
        public static final int dlg_custom_content_min_height = 2131165417;
        public static final int dlg_no_text_view_padding_left = 2131165418;
        public static final int dlg_no_text_view_padding_right = 2131165419;
        public static final int dlg_section_vertical_space = 2131165420;
        public static final int dlg_single_choice_height_has_summary = 2131165421;
        public static final int dlg_single_choice_height_no_summary = 2131165422;
        public static final int dlg_text_view_padding_left = 2131165423;
        public static final int dlg_text_view_padding_right = 2131165424;
        public static final int drag_background_padding = 2131165427;
        public static final int drag_card_arrow_point_offset = 2131165428;
        public static final int drag_card_padding_avatar = 2131165429;
        public static final int drag_file_icon_shadow_cover = 2131165430;
        public static final int drag_image_arrow_point_offset = 2131165431;
        public static final int drag_image_size = 2131165432;
        public static final int drag_layout_maxwidth = 2131165433;
        public static final int drag_layout_minwidth = 2131165434;
        public static final int drag_link_icon_padding = 2131165435;
        public static final int drag_normal_arrow_point_offset = 2131165437;
        public static final int drag_text_size = 2131165438;
        public static final int drag_touch_point_offset = 2131165439;
        public static final int edit_text_left_right_padding = 2131165450;
        public static final int editor_element_margin_left_right = 2131165451;
        public static final int editor_horizontal_margin = 2131165452;
        public static final int editor_horizontal_padding = 2131165453;
        public static final int editor_large_top_bottom_padding = 2131165454;
        public static final int editor_large_vertical_margin = 2131165455;
        public static final int editor_left_right_widget_min_height = 2131165456;
        public static final int editor_small_top_bottom_padding = 2131165457;
        public static final int editor_small_vertical_margin = 2131165458;
        public static final int editor_text_icon_horizontal_margin = 2131165459;
        public static final int extra_small_text_size = 2131165464;
        public static final int flexible_space = 2131165477;
        public static final int fullmonthheader_layout_height = 2131165493;
        public static final int fullmonthheader_margin_left = 2131165494;
        public static final int fullmonthheader_margin_right = 2131165495;
        public static final int group_list_section_title_padding = 2131165507;
        public static final int icon_banner_height = 2131165527;
        public static final int icon_banner_width = 2131165528;
        public static final int input_editor_text_size = 2131165537;
        public static final int item_check_icon_left_margin = 2131165541;
        public static final int item_icon_right_margin = 2131165542;
        public static final int item_sub_title_size = 2131165543;
        public static final int item_text_mid_width_limit = 2131165544;
        public static final int item_text_right_arrow_margin = 2131165545;
        public static final int large_banner_height = 2131165550;
        public static final int large_banner_width = 2131165551;
        public static final int large_btn_or_tab_height = 2131165552;
        public static final int large_circle_indicator_radius = 2131165553;
        public static final int large_space_alt_or_dialog_margin_height = 2131165554;
        public static final int large_space_or_checkbox_height = 2131165555;
        public static final int large_text_size = 2131165556;
        public static final int left_icon_area_width = 2131165557;
        public static final int letters_bar_dot_x_offset = 2131165561;
        public static final int letters_bar_dot_y_offset = 2131165562;
        public static final int letters_bar_highlight_icon_x = 2131165563;
        public static final int letters_bar_highlight_icon_y = 2131165564;
        public static final int letters_bar_letter_font_size = 2131165565;
        public static final int letters_bar_letter_font_x_offset = 2131165566;
        public static final int letters_bar_single_letter_min_height = 2131165567;
        public static final int letters_bar_symbol_x = 2131165568;
        public static final int letters_bar_symbol_y = 2131165569;
        public static final int letters_bar_width = 2131165570;
        public static final int list_divider_height = 2131165571;
        public static final int list_item_height = 2131165572;
        public static final int list_item_left_right_margin = 2131165574;
        public static final int list_item_left_right_padding = 2131165575;
        public static final int list_item_min_height = 2131165576;
        public static final int list_item_top_bottom_padding = 2131165577;
        public static final int list_item_vertical_gap = 2131165578;
        public static final int list_section_header_padding_left = 2131165579;
        public static final int long_banner_height = 2131165596;
        public static final int long_banner_width = 2131165597;
        public static final int medium_banner_height = 2131165766;
        public static final int medium_banner_width = 2131165767;
        public static final int medium_space_height = 2131165768;
        public static final int medium_text_size = 2131165769;
        public static final int meduim_icon_or_chip_height = 2131165770;
        public static final int meduim_space_alt_height = 2131165771;
        public static final int menu_dialog_multi_list_height = 2131165772;
        public static final int menu_list_height = 2131165773;
        public static final int menu_panel_bg_round_corner_radius = 2131165774;
        public static final int mid_container_margin = 2131165775;
        public static final int mid_container_summary_margin = 2131165776;
        public static final int mid_container_top_bottom_padding = 2131165777;
        public static final int monthbyweek_h = 2131165779;
        public static final int monthbyweek_v = 2131165780;
        public static final int monthweek_grid_bg_interval_width = 2131165781;
        public static final int monthweek_item_height = 2131165782;
        public static final int monthweek_item_single_height = 2131165783;
        public static final int monthweek_item_width = 2131165784;
        public static final int monthweek_relative_month_num = 2131165785;
        public static final int monthweek_relative_week_en_num = 2131165786;
        public static final int name_avatar_font_offset_left = 2131165794;
        public static final int name_avatar_font_offset_top = 2131165795;
        public static final int name_avatar_font_size = 2131165796;
        public static final int no_year_picker_text_size = 2131165797;
        public static final int no_year_picker_text_size_highlight = 2131165798;
        public static final int normal_button_max_width = 2131165799;
        public static final int number_picker_large_line_gap = 2131165815;
        public static final int number_picker_normal_line_gap = 2131165816;
        public static final int number_picker_small_line_gap = 2131165817;
        public static final int popup_bg_left_right_shadow_width = 2131165831;
        public static final int popup_bg_top_bottom_shadow_height = 2131165832;
        public static final int popup_grid_menu_default_width = 2131165833;
        public static final int popup_grid_menu_margin = 2131165834;
        public static final int popup_list_menu_default_width = 2131165835;
        public static final int popup_list_menu_item_height = 2131165836;
        public static final int popup_list_menu_title_height = 2131165837;
        public static final int popup_list_title_left_margin = 2131165838;
        public static final int primary_text_size = 2131165843;
        public static final int quickbar_ex_grid_column_width = 2131165897;
        public static final int quickbar_font_size = 2131165899;
        public static final int quickbar_font_x = 2131165900;
        public static final int quickbar_font_y = 2131165901;
        public static final int quickbar_highlight_x = 2131165902;
        public static final int quickbar_highlight_y = 2131165903;
        public static final int quickbar_iconme_x = 2131165904;
        public static final int quickbar_iconme_y = 2131165905;
        public static final int quickbar_starting_x = 2131165906;
        public static final int quickbar_width = 2131165907;
        public static final int quickbar_x = 2131165908;
        public static final int quickbartable_width = 2131165909;
        public static final int radio_group_width_2tabs = 2131165910;
        public static final int radio_group_width_3tabs = 2131165911;
        public static final int recent_call_padding = 2131165912;
        public static final int recent_call_padding_left = 2131165913;
        public static final int remind_bubble_content_horizontal_padding = 2131165922;
        public static final int remind_bubble_content_vertical_padding = 2131165923;
        public static final int remind_bubble_share_content_horizontal_padding = 2131165924;
        public static final int remind_bubble_speech_button_size = 2131165925;
        public static final int remind_bubble_wave_height = 2131165926;
        public static final int remind_dialog_general_margin = 2131165927;
        public static final int remind_fake_bubble_margin_left_share = 2131165928;
        public static final int remind_line_padding = 2131165929;
        public static final int remind_picker_height = 2131165930;
        public static final int remind_title_text_size = 2131165931;
        public static final int reminder_allinone_dateview_layout_width = 2131165932;
        public static final int right_container_margin = 2131165934;
        public static final int samrtisan_button_fixed_height = 2131165936;
        public static final int sb_editable_bar_title_max_width = 2131165937;
        public static final int sb_editable_button_max_width = 2131165938;
        public static final int sb_tab_bar_top_padding = 2131165939;
        public static final int sb_text_size_better = 2131165940;
        public static final int screen_width = 2131165941;
        public static final int search_bar_input_editor_text_size = 2131165942;
        public static final int search_bar_right_margin_to_cancel = 2131165943;
        public static final int secondary_bar_height = 2131165945;
        public static final int semi_large_space_alt_or_small_icon_height = 2131165951;
        public static final int semi_large_space_height = 2131165952;
        public static final int semi_large_text_size = 2131165953;
        public static final int semi_small_text_size = 2131165954;
        public static final int settings_item_sub_title_size = 2131166031;
        public static final int small_banner_height = 2131166049;
        public static final int small_banner_width = 2131166050;
        public static final int small_blank_image_size = 2131166051;
        public static final int small_btn_or_section_titlebar_height = 2131166052;
        public static final int small_long_banner_height = 2131166053;
        public static final int small_long_banner_width = 2131166054;
        public static final int small_space_alt_height = 2131166055;
        public static final int small_space_height = 2131166056;
        public static final int small_text_size = 2131166057;
        public static final int smartisan_bottom_bar_drawablePadding = 2131166058;
        public static final int smartisan_bottom_bar_height = 2131166059;
        public static final int smartisan_bottom_bar_height_only_icon = 2131166060;
        public static final int smartisan_bottom_bar_icon_max_height = 2131166061;
        public static final int smartisan_bottom_bar_name_size = 2131166062;
        public static final int smartisan_bottom_bar_paddingTop = 2131166063;
        public static final int smartisan_button_fixed_width = 2131166064;
        public static final int smartisan_button_icon_area_height = 2131166065;
        public static final int smartisan_button_icon_area_width = 2131166066;
        public static final int smartisan_button_limit_max_width = 2131166067;
        public static final int smartisan_button_limit_min_width = 2131166068;
        public static final int smartisan_datepicker_divider_width = 2131166069;
        public static final int smartisan_numberpicker_hightlight_suffix_font_size = 2131166071;
        public static final int smartisan_numberpicker_hightlight_suffix_margin = 2131166072;
        public static final int smartisan_quickbar_grid_item_space = 2131166073;
        public static final int smartisan_quickbar_letterbar_margin = 2131166074;
        public static final int smartisan_quickbarex_gridview_font_size = 2131166075;
        public static final int smartisan_range_title_size = 2131166076;
        public static final int smartisan_small_blank_spacing_width = 2131166077;
        public static final int smartisan_switch_bar_drawablePadding = 2131166078;
        public static final int smartisan_switch_bar_top_drawablePadding = 2131166079;
        public static final int smartisan_switch_bar_top_icon_padding = 2131166080;
        public static final int smartisan_switch_bar_top_rg_padding = 2131166081;
        public static final int smartisan_tabswitch_tabbar_height = 2131166082;
        public static final int standard_reading_text_size = 2131166084;
        public static final int switch_title_max_width = 2131166086;
        public static final int switch_title_size = 2131166087;
        public static final int tertiary_text_size = 2131166092;
        public static final int text_size_month_number = 2131166095;
        public static final int time_picker_button_size = 2131166098;
        public static final int time_picker_divider_line = 2131166099;
        public static final int time_picker_height = 2131166100;
        public static final int time_picker_margin_left = 2131166101;
        public static final int time_picker_margin_right = 2131166102;
        public static final int time_picker_text_size = 2131166103;
        public static final int time_picker_text_size_hight = 2131166104;
        public static final int tips_max_width = 2131166105;
        public static final int title_back_btn_max_width = 2131166106;
        public static final int title_bar_btn_text_size = 2131166113;
        public static final int title_bar_title_text_size = 2131166120;
        public static final int title_place_holder_min_width = 2131166122;
        public static final int titlebar_height = 2131166123;
        public static final int toast_y_offset = 2131166124;
        public static final int today_text_size_month_number = 2131166125;
        public static final int ultra_small_text_size = 2131166135;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int action_menu_grid_bg = 2131230809;
        public static final int action_menu_grid_bg_pressed = 2131230810;
        public static final int add_round_s_btn_disabled = 2131230815;
        public static final int add_round_s_btn_normal = 2131230816;
        public static final int add_round_s_btn_pressed = 2131230817;

        public static final int arrow = 2131230831;
        public static final int arrow_icon = 2131230833;

        public static final int arrow_round_s_btn_disabled = 2131230835;
        public static final int arrow_round_s_btn_normal = 2131230836;
        public static final int arrow_round_s_btn_pressed = 2131230837;
        public static final int back_btn_disabled = 2131230841;
        public static final int back_btn_normal = 2131230842;
        public static final int back_btn_pressed = 2131230843;
        public static final int badge_bg = 2131230844;
        public static final int bhm_header_view_bg = 2131230846;
        public static final int bhm_item_view = 2131230847;
        public static final int bhm_item_view_bg = 2131230848;
        public static final int bhm_item_view_ic_alert = 2131230849;
        public static final int bhm_item_view_pressed = 2131230850;
        public static final int bhm_list_view_bg = 2131230851;
        public static final int bhm_list_view_bg_normal = 2131230852;
        public static final int bhm_list_view_shadow_bg = 2131230853;
        public static final int bhm_num_blue = 2131230854;
        public static final int bhm_num_grey = 2131230855;
        public static final int bhm_num_red = 2131230856;
        public static final int blank_icon_large = 2131230857;
        public static final int blank_icon_small = 2131230858;
        public static final int blank_option_btn = 2131230859;
        public static final int blank_option_btn_disabled = 2131230860;
        public static final int blank_option_btn_pressed = 2131230861;
        public static final int blank_option_btn_selector = 2131230862;
        public static final int bottom_bar = 2131230864;
        public static final int bottom_bar_shadow = 2131230865;
        public static final int bottom_sheet_title_bar_bg = 2131230866;
        public static final int bottom_sheet_title_bar_lower_shadow = 2131230867;
        public static final int bottom_sheet_title_bar_upper_shadow = 2131230868;
        public static final int bottom_sheet_title_line = 2131230869;
        public static final int btn_selected_on_disabled_mitara_light = 2131230922;
        public static final int btn_selected_on_pressed_mitara_light = 2131230923;
        public static final int btn_selected_on_mitara_light = 2131230924;
        public static final int button_cancel_normal = 2131230936;
        public static final int button_cancel_press = 2131230937;
        public static final int button_cancel_selector = 2131230938;
        public static final int button_confirm_normal = 2131230939;
        public static final int button_confirm_press = 2131230940;
        public static final int button_confirm_selector = 2131230941;
        public static final int check_box_off = 2131230951;
        public static final int check_box_off_disabled = 2131230952;
        public static final int check_box_on = 2131230953;
        public static final int check_box_on_disabled = 2131230954;
        public static final int check_box_on_pressed = 2131230955;
        public static final int chips_error = 2131230965;
        public static final int chips_error_pressed = 2131230966;
        public static final int chips_error_selector = 2131230967;
        public static final int chips_history_selector = 2131230968;
        public static final int chips_hot_selector = 2131230969;
        public static final int chips_large_grey = 2131230970;
        public static final int chips_large_grey_pressed = 2131230971;
        public static final int chips_large_light = 2131230972;
        public static final int chips_large_light_pressed = 2131230973;
        public static final int chips_large_red = 2131230974;
        public static final int chips_large_red_pressed = 2131230975;
        public static final int chips_large_yellow = 2131230976;
        public static final int chips_large_yellow_pressed = 2131230977;
        public static final int chips_light_selector = 2131230978;
        public static final int chips_normal = 2131230979;
        public static final int chips_normal_pressed = 2131230980;
        public static final int chips_normal_selector = 2131230981;
        public static final int chips_normal_unidentified = 2131230982;
        public static final int chips_recommended_selector = 2131230983;
        public static final int chips_remove = 2131230984;
        public static final int chips_remove_error = 2131230985;
        public static final int chips_remove_error_pressed = 2131230986;
        public static final int chips_remove_error_selector = 2131230987;
        public static final int chips_remove_pressed = 2131230988;
        public static final int chips_remove_selector = 2131230989;
        public static final int chips_remove_unidentified = 2131230990;
        public static final int chips_view_layout_bg = 2131230991;
        public static final int chips_vip = 2131230992;
        public static final int chips_vip_error = 2131230993;
        public static final int chips_vip_error_pressed = 2131230994;
        public static final int chips_vip_error_selector = 2131230995;
        public static final int chips_vip_pressed = 2131230996;
        public static final int chips_vip_selector = 2131230997;
        public static final int chips_vip_unidentified = 2131230998;
        public static final int circular_progress_download = 2131231002;
        public static final int circular_progress_pause = 2131231003;
        public static final int circular_progress_processing = 2131231004;
        public static final int circular_progress_redo = 2131231005;
        public static final int combo_title_bar_bg = 2131231010;
        public static final int combo_title_bar_shadow = 2131231011;
        public static final int common_bg = 2131231012;
        public static final int contact_icon = 2131231014;
        public static final int contact_icon_pressed = 2131231015;
        public static final int contact_picture = 2131231016;
        public static final int delete_btn_disabled = 2131231023;
        public static final int delete_btn_normal = 2131231024;
        public static final int delete_btn_pressed = 2131231025;
        public static final int drop_down_arrow = 2131231062;
        public static final int drop_down_arrow_pressed = 2131231063;
        public static final int edit_text_bg = 2131231065;
        public static final int editor_bg_bottom = 2131231067;
        public static final int editor_bg_middle = 2131231068;
        public static final int editor_bg_single = 2131231069;
        public static final int editor_bg_top = 2131231070;
        public static final int editor_with_left_icon_bg_bottom = 2131231071;
        public static final int editor_with_left_icon_bg_middle = 2131231072;
        public static final int editor_with_left_icon_bg_single = 2131231073;
        public static final int editor_with_left_icon_bg_top = 2131231074;
        public static final int eye_icon_0001 = 2131231076;
        public static final int eye_icon_0002 = 2131231077;
        public static final int eye_icon_0003 = 2131231078;
        public static final int eye_icon_0004 = 2131231079;
        public static final int eye_icon_0005 = 2131231080;
        public static final int eye_icon_0006 = 2131231081;
        public static final int eye_icon_0007 = 2131231082;
        public static final int eye_icon_0008 = 2131231083;
        public static final int eye_icon_0009 = 2131231084;
        public static final int eye_icon_0010 = 2131231085;
        public static final int eye_icon_0011 = 2131231086;
        public static final int eye_icon_0012 = 2131231087;
        public static final int eye_icon_0013 = 2131231088;
        public static final int eye_icon_0014 = 2131231089;
        public static final int eye_icon_0015 = 2131231090;
        public static final int eye_icon_0016 = 2131231091;
        public static final int fb = 2131231092;
        public static final int fb_invail = 2131231093;
        public static final int filter_btn_left = 2131231121;
        public static final int filter_btn_left_pressed = 2131231122;
        public static final int filter_btn_middle = 2131231123;
        public static final int filter_btn_middle_pressed = 2131231124;
        public static final int filter_btn_right = 2131231125;
        public static final int filter_btn_right_pressed = 2131231126;
        public static final int filter_icon = 2131231127;
        public static final int filter_icon_presed = 2131231128;
        public static final int group_list_bottom = 2131231132;
        public static final int group_list_bottom_pressed = 2131231133;
        public static final int group_list_bottom_shadow = 2131231134;
        public static final int group_list_bottom_shadow_pressed = 2131231135;
        public static final int group_list_item_bg_bottom = 2131231140;
        public static final int group_list_item_bg_mid = 2131231145;
        public static final int group_list_item_bg_single = 2131231146;
        public static final int group_list_item_bg_top = 2131231147;
        public static final int group_list_mid = 2131231148;
        public static final int group_list_mid_pressed = 2131231149;
        public static final int group_list_mid_shadow = 2131231150;
        public static final int group_list_mid_shadow_pressed = 2131231151;
        public static final int group_list_single = 2131231152;
        public static final int group_list_single_pressed = 2131231153;
        public static final int group_list_single_shadow = 2131231154;
        public static final int group_list_single_shadow_pressed = 2131231155;
        public static final int group_list_top = 2131231156;
        public static final int group_list_top_pressed = 2131231157;
        public static final int group_list_top_shadow = 2131231158;
        public static final int group_list_top_shadow_pressed = 2131231159;
        public static final int hamburger_round_m_btn_disabled = 2131231160;
        public static final int hamburger_round_m_btn_normal = 2131231161;
        public static final int hamburger_round_m_btn_pressed = 2131231162;
        public static final int highlight_btn_disabled = 2131231164;
        public static final int highlight_btn_normal = 2131231165;
        public static final int highlight_btn_pressed = 2131231166;
        public static final int icon_delete_btn_disabled = 2131231192;
        public static final int icon_delete_btn_normal = 2131231193;
        public static final int icon_delete_btn_pressed = 2131231194;
        public static final int icon_setting_btn_disabled = 2131231205;
        public static final int icon_setting_btn_normal = 2131231206;
        public static final int icon_setting_btn_pressed = 2131231207;
        public static final int item_text_arrow = 2131231234;
        public static final int item_text_arrow_highlight = 2131231235;
        public static final int large_progress_indeterminate = 2131231236;
        public static final int letters_bar_arrow = 2131231239;
        public static final int letters_bar_background = 2131231240;
        public static final int letters_bar_background_shadow = 2131231241;
        public static final int letters_bar_bg = 2131231242;
        public static final int letters_bar_dot = 2131231243;
        public static final int letters_bar_highlight_icon = 2131231244;
        public static final int link_icon = 2131231251;
        public static final int list_arrow = 2131231269;
        public static final int list_arrow_highlight = 2131231270;
        public static final int list_board_pressed_color = 2131231271;
        public static final int list_board_section_bg = 2131231272;
        public static final int list_board_section_title_bg_normal = 2131231273;
        public static final int list_board_section_title_divider = 2131231274;
        public static final int list_content_item_bottom_shadow = 2131231275;
        public static final int list_content_item_middle_shadow = 2131231276;
        public static final int list_content_item_single_shadow = 2131231277;
        public static final int list_content_item_top_shadow = 2131231278;
        public static final int list_divider_drawable = 2131231279;
        public static final int list_item = 2131231281;
        public static final int list_item_alt = 2131231282;
        public static final int list_item_alt_pressed = 2131231283;
        public static final int list_item_pressed = 2131231284;
        public static final int list_section_title = 2131231286;
        public static final int lite_tick_mark_track_bridge = 2131231287;
        public static final int lite_tick_mark_track_end = 2131231288;
        public static final int lite_tick_mark_track_mid = 2131231289;
        public static final int lite_tick_mark_track_start = 2131231290;
        public static final int long_btn_gray_disabled = 2131231297;
        public static final int long_btn_gray_normal = 2131231298;
        public static final int long_btn_gray_pressed = 2131231299;
        public static final int long_btn_gray_shadow_disabled = 2131231300;
        public static final int long_btn_gray_shadow_normal = 2131231301;
        public static final int long_btn_gray_shadow_pressed = 2131231302;
        public static final int long_btn_highlight_disabled = 2131231303;
        public static final int long_btn_highlight_normal = 2131231304;
        public static final int long_btn_highlight_pressed = 2131231305;
        public static final int long_btn_highlight_shadow_disabled = 2131231306;
        public static final int long_btn_highlight_shadow_normal = 2131231307;
        public static final int long_btn_highlight_shadow_pressed = 2131231308;
        public static final int long_btn_highlight_shrinked_disabled = 2131231309;
        public static final int long_btn_highlight_shrinked_normal = 2131231310;
        public static final int long_btn_highlight_shrinked_pressed = 2131231311;
        public static final int long_btn_highlight_shrinked_shadow_disabled = 2131231312;
        public static final int long_btn_highlight_shrinked_shadow_normal = 2131231313;
        public static final int long_btn_highlight_shrinked_shadow_pressed = 2131231314;
        public static final int long_btn_red_disabled = 2131231315;
        public static final int long_btn_red_normal = 2131231316;
        public static final int long_btn_red_pressed = 2131231317;
        public static final int long_btn_red_shadow_disabled = 2131231318;
        public static final int long_btn_red_shadow_normal = 2131231319;
        public static final int long_btn_red_shadow_pressed = 2131231320;
        public static final int long_btn_red_shrinked_disabled = 2131231321;
        public static final int long_btn_red_shrinked_normal = 2131231322;
        public static final int long_btn_red_shrinked_pressed = 2131231323;
        public static final int long_btn_red_shrinked_shadow_disabled = 2131231324;
        public static final int long_btn_red_shrinked_shadow_normal = 2131231325;
        public static final int long_btn_red_shrinked_shadow_pressed = 2131231326;
        public static final int long_btn_shadow_normal = 2131231327;
        public static final int long_btn_shadow_pressed = 2131231328;
        public static final int long_btn_white_disabled = 2131231329;
        public static final int long_btn_white_normal = 2131231330;
        public static final int long_btn_white_pressed = 2131231331;
        public static final int long_btn_white_shadow_disabled = 2131231332;
        public static final int long_btn_white_shadow_normal = 2131231333;
        public static final int long_btn_white_shadow_pressed = 2131231334;
        public static final int menu_bg = 2131231352;
        public static final int menu_button = 2131231353;
        public static final int menu_button_down = 2131231354;
        public static final int menu_button_red = 2131231355;
        public static final int menu_button_red_down = 2131231356;
        public static final int menu_cancel_button = 2131231357;
        public static final int menu_cancel_button_down = 2131231358;
        public static final int menu_dialog_multi_item_bg_down = 2131231359;
        public static final int menu_dialog_multi_item_bg_normal = 2131231360;
        public static final int menu_dialog_multi_item_selector = 2131231361;
        public static final int menu_dialog_multi_list_bg = 2131231362;
        public static final int menu_head = 2131231364;
        public static final int menu_item_close = 2131231365;
        public static final int menu_item_close_icon = 2131231366;
        public static final int menu_item_close_icon_pressed = 2131231367;
        public static final int menu_item_selector = 2131231368;
        public static final int menu_list_item_normal = 2131231369;
        public static final int menu_list_item_pressed = 2131231370;
        public static final int menu_list_selector = 2131231371;
        public static final int move_handle = 2131231373;
        public static final int move_handle_disabled = 2131231374;
        public static final int move_handle_pressed = 2131231375;
        public static final int multi_sim_sub_1_selector = 2131231385;
        public static final int multi_sim_sub_2_selector = 2131231386;
        public static final int next_page_arrow = 2131231389;
        public static final int next_page_arrow_pressed = 2131231390;
        public static final int pop_menu_btn_selector = 2131231416;
        public static final int pop_option_btn_normal = 2131231417;
        public static final int pop_option_btn_pressed = 2131231418;
        public static final int pop_up_menu_arrow_bottom = 2131231421;
        public static final int pop_up_menu_arrow_left = 2131231422;
        public static final int pop_up_menu_arrow_right = 2131231423;
        public static final int pop_up_menu_arrow_top = 2131231424;
        public static final int pop_up_menu_bg = 2131231425;
        public static final int popup_menu_bg_shadow = 2131231429;
        public static final int pre_page_arrow = 2131231434;
        public static final int pre_page_arrow_pressed = 2131231435;
        public static final int progress_control = 2131231439;
        public static final int progress_control_disabled = 2131231440;
        public static final int progress_disabled_mitara = 2131231441;
        public static final int progress_error_mitara = 2131231442;
        public static final int progress_horizontal_drawable_disabled = 2131231443;
        public static final int progress_horizontal_drawable_failed = 2131231444;
        public static final int progress_horizontal_drawable_normal = 2131231445;
        public static final int progress_horizontal_drawable_unfocus = 2131231446;
        public static final int progress_large_light = 2131231447;
        public static final int progress_medium_mitara_dark = 2131231448;
        public static final int progress_mitara = 2131231449;
        public static final int progress_track_disabled_mitara = 2131231450;
        public static final int progress_track_mitara = 2131231451;
        public static final int progress_unfocused_mitara = 2131231452;
        public static final int pwd_eye_open_close_anim = 2131231480;
        public static final int pyq = 2131231481;
        public static final int pyq_invail = 2131231482;
        public static final int quick_icon_delete = 2131231489;
        public static final int quick_icon_delete_normal = 2131231490;
        public static final int quick_icon_delete_pressed = 2131231491;
        public static final int quickbar_bg = 2131231492;
        public static final int quickbar_bg_down = 2131231493;
        public static final int quickbar_dot = 2131231494;
        public static final int quickbar_ex_alphabet_text_dark_colorlist = 2131231495;
        public static final int quickbar_ex_alphabet_text_light_colorlist = 2131231496;
        public static final int quickbar_highlight = 2131231497;
        public static final int qzone = 2131231498;
        public static final int qzone_invail = 2131231499;
        public static final int red_check_box = 2131231501;
        public static final int red_check_box_disabled = 2131231502;
        public static final int red_check_box_off = 2131231503;
        public static final int red_check_box_off_disabled = 2131231504;
        public static final int red_check_box_pressed = 2131231505;
        public static final int remind_calendar_month_view_day_focused = 2131231507;
        public static final int remind_calendar_month_view_day_unfocused = 2131231508;
        public static final int remind_calendar_month_view_today_focused = 2131231509;
        public static final int remind_month_content_frame = 2131231510;
        public static final int remind_month_grid_body_for_drop = 2131231511;
        public static final int remind_month_view_grey_day_item = 2131231512;
        public static final int remind_next_arrow = 2131231513;
        public static final int remind_next_arrow_down = 2131231514;
        public static final int remind_next_arrow_selector = 2131231515;
        public static final int remind_previous_arrow = 2131231516;
        public static final int remind_previous_arrow_down = 2131231517;
        public static final int remind_time_picker_widget_5_bg = 2131231518;
        public static final int remind_time_picker_widget_bg = 2131231519;
        public static final int remind_today_blue_week_holo_light = 2131231520;
        public static final int reminder_previous_arrow_selector = 2131231521;
        public static final int remove_round_btn_disabled = 2131231542;
        public static final int remove_round_btn_normal = 2131231543;
        public static final int remove_round_btn_pressed = 2131231544;
        public static final int remove_round_s_btn_disabled = 2131231545;
        public static final int remove_round_s_btn_normal = 2131231546;
        public static final int remove_round_s_btn_pressed = 2131231547;
        public static final int round_bg = 2131231553;
        public static final int roundphotobg = 2131231554;
        public static final int sb_repeat_tabbar_bg = 2131231555;
        public static final int sb_tabbar_bg = 2131231556;
        public static final int sb_tabbar_bg_down = 2131231557;
        public static final int sb_tabbar_item_selector = 2131231558;
        public static final int search_bar_bg_selector = 2131231560;
        public static final int search_bar_edit_bg_selector = 2131231561;
        public static final int search_bar_left_icon = 2131231562;
        public static final int search_bar_left_icon_disabled = 2131231563;
        public static final int search_bar_left_icon_selector = 2131231564;
        public static final int search_bar_secondary_filter_btn = 2131231565;
        public static final int search_bar_secondary_filter_divider = 2131231566;
        public static final int search_field = 2131231573;
        public static final int search_field_disabled = 2131231574;
        public static final int secondary_bar = 2131231584;
        public static final int secondary_bar_disabled = 2131231585;
        public static final int secondary_bar_shadow = 2131231586;
        public static final int secondary_progress_mitara = 2131231587;
        public static final int seekbar_scrubber_control_selector = 2131231588;
        public static final int selected = 2131231591;
        public static final int selected_highlight = 2131231593;
        public static final int selected_light = 2131231594;
        public static final int selector_check_box = 2131231596;
        public static final int selector_check_box_red = 2131231597;
        public static final int selector_dropdown_arrow = 2131231600;
        public static final int selector_editor_contact_icon = 2131231601;
        public static final int selector_editor_filter_icon = 2131231602;
        public static final int selector_editor_spinner_icon = 2131231603;
        public static final int selector_editor_spinner_lite_icon = 2131231604;
        public static final int selector_item_check_bg_bottom = 2131231605;
        public static final int selector_item_check_bg_middle = 2131231606;
        public static final int selector_item_check_bg_single = 2131231607;
        public static final int selector_item_check_bg_top = 2131231608;
        public static final int selector_item_check_icon = 2131231609;
        public static final int selector_item_check_icon_light = 2131231610;
        public static final int selector_item_text_arrow = 2131231611;
        public static final int selector_list_content_item_arrow = 2131231612;
        public static final int selector_list_item_alt = 2131231613;
        public static final int selector_list_item_bg = 2131231614;
        public static final int selector_long_btn_highlight = 2131231615;
        public static final int selector_long_btn_highlight_red = 2131231616;
        public static final int selector_long_btn_highlight_white = 2131231617;
        public static final int selector_next_arrow = 2131231618;
        public static final int selector_previous_arrow = 2131231619;
        public static final int selector_radio_choice = 2131231620;
        public static final int selector_shrink_long_btn_gray = 2131231624;
        public static final int selector_shrink_long_btn_highlight = 2131231625;
        public static final int selector_shrink_long_btn_highlight_red = 2131231626;
        public static final int selector_small_btn_back = 2131231627;
        public static final int selector_small_btn_filter_left = 2131231628;
        public static final int selector_small_btn_filter_middle = 2131231629;
        public static final int selector_small_btn_filter_right = 2131231630;
        public static final int selector_small_btn_highlight = 2131231631;
        public static final int selector_small_btn_highlight_red = 2131231632;
        public static final int selector_small_btn_standard = 2131231633;

        public static final int selector_small_icon_btn_add_round = 2131231634;
        public static final int selector_small_icon_btn_arrow_round = 2131231635;
        public static final int selector_small_icon_btn_drag_handle = 2131231636;
        public static final int selector_small_icon_btn_hamburger_round = 2131231637;
        public static final int selector_small_icon_btn_remove_round = 2131231638;
        public static final int selector_small_icon_btn_remove_round_small = 2131231639;
        public static final int selector_small_icon_btn_setting = 2131231640;
        public static final int selector_small_icon_btn_text_clear = 2131231641;
        public static final int selector_small_icon_btn_trash = 2131231642;
        public static final int selector_smartisan_radio_group_left = 2131231643;
        public static final int selector_smartisan_radio_group_middle = 2131231644;
        public static final int selector_smartisan_radio_group_right = 2131231645;
        public static final int selector_title_button_back = 2131231646;
        public static final int selector_title_button_highlight = 2131231647;
        public static final int selector_title_button_normal = 2131231648;
        public static final int setting_share_cancel = 2131231671;
        public static final int share_bg = 2131231673;
        public static final int share_cancel = 2131231674;
        public static final int share_cancel_down = 2131231675;
        public static final int share_title_bar = 2131231690;
        public static final int sim_1 = 2131231697;
        public static final int sim_1_pressed = 2131231698;
        public static final int sim_2 = 2131231699;
        public static final int sim_2_pressed = 2131231700;
        public static final int smartisan_bottom_tab_bg_selector = 2131231701;
        public static final int smartisan_bottom_tab_icon_selector = 2131231702;
        public static final int smartisan_bottom_tab_lite_bg_selector = 2131231703;
        public static final int smartisan_progress_dialog_bg = 2131231704;
        public static final int smartisan_secondary_bar_shadow = 2131231705;
        public static final int smartisan_tab_bar = 2131231706;
        public static final int smartisan_tab_bar_icon = 2131231707;
        public static final int smartisan_tab_bar_icon_pressed = 2131231708;
        public static final int smartisan_tab_bar_lite = 2131231709;
        public static final int smartisan_tab_bar_lite_pressed = 2131231710;
        public static final int smartisan_tab_bar_pressed = 2131231711;
        public static final int smartisan_tab_bar_rb_bg_selector = 2131231712;
        public static final int smartisan_title_bar_shadow = 2131231713;
        public static final int snack_button_normal = 2131231714;
        public static final int snack_button_pressed = 2131231715;
        public static final int sorting_icon = 2131231716;
        public static final int sorting_icon_pressed = 2131231717;
        public static final int sorting_icon_selector = 2131231718;
        public static final int spinner_48_outer_mitara_dark = 2131231719;
        public static final int spinner_icon = 2131231721;
        public static final int spinner_icon_pressed = 2131231723;
        public static final int spinner_lite_icon = 2131231724;
        public static final int spinner_lite_icon_pressed = 2131231725;
        public static final int standard_btn_disabled = 2131231726;
        public static final int standard_btn_normal = 2131231727;
        public static final int standard_btn_pressed = 2131231728;
        public static final int sub_item_back_ground_bottom = 2131231729;
        public static final int sub_item_back_ground_bottom_disabled = 2131231730;
        public static final int sub_item_back_ground_bottom_highlight = 2131231731;
        public static final int sub_item_back_ground_middle = 2131231732;
        public static final int sub_item_back_ground_middle_disabled = 2131231733;
        public static final int sub_item_back_ground_middle_highlight = 2131231734;
        public static final int sub_item_back_ground_single = 2131231735;
        public static final int sub_item_back_ground_single_disabled = 2131231736;
        public static final int sub_item_back_ground_single_highlight = 2131231737;
        public static final int sub_item_back_ground_top = 2131231738;
        public static final int sub_item_back_ground_top_disabled = 2131231739;
        public static final int sub_item_back_ground_top_highlight = 2131231740;
        public static final int surname_mask_bottom = 2131231741;
        public static final int surname_mask_top = 2131231742;
        public static final int surname_popup_arrow_bottom = 2131231743;
        public static final int surname_popup_arrow_up = 2131231744;
        public static final int surname_popup_background = 2131231745;
        public static final int surname_popup_item_left = 2131231746;
        public static final int surname_popup_item_left_normal = 2131231747;
        public static final int surname_popup_item_middle = 2131231748;
        public static final int surname_popup_item_middle_normal = 2131231749;
        public static final int surname_popup_item_press = 2131231750;
        public static final int surname_popup_item_right = 2131231751;
        public static final int surname_popup_item_right_normal = 2131231752;
        public static final int surname_popup_item_special = 2131231753;
        public static final int surname_second_popup_bg = 2131231754;
        public static final int surname_second_popup_ex_bg = 2131231755;
        public static final int switch_bar_title_bar_bg = 2131231756;
        public static final int switch_bar_title_bar_lower_shadow = 2131231757;
        public static final int switch_bar_title_bar_upper_shadow = 2131231758;
        public static final int switch_ex_bottom = 2131231759;
        public static final int switch_ex_frame = 2131231760;
        public static final int switch_ex_frame_pressed = 2131231761;
        public static final int switch_ex_mask = 2131231762;
        public static final int switch_ex_pressed = 2131231763;
        public static final int switch_ex_unpressed = 2131231764;
        public static final int tab_bar_shadow = 2131231765;
        public static final int text_clear_btn = 2131231770;
        public static final int text_clear_btn_disabled = 2131231771;
        public static final int text_clear_btn_pressed = 2131231772;
        public static final int thin_lite_tick_mark_track_bridge = 2131231773;
        public static final int thin_lite_tick_mark_track_end = 2131231774;
        public static final int thin_lite_tick_mark_track_mid = 2131231775;
        public static final int thin_lite_tick_mark_track_start = 2131231776;
        public static final int thin_progress_control = 2131231777;
        public static final int thin_progress_control_disabled = 2131231778;
        public static final int thin_progress_disabled_mitara = 2131231779;
        public static final int thin_progress_error_mitara = 2131231780;
        public static final int thin_progress_horizontal_drawable_disabled = 2131231781;
        public static final int thin_progress_horizontal_drawable_failed = 2131231782;
        public static final int thin_progress_horizontal_drawable_normal = 2131231783;
        public static final int thin_progress_horizontal_drawable_unfocus = 2131231784;
        public static final int thin_progress_mitara = 2131231785;
        public static final int thin_progress_track_disabled_mitara = 2131231786;
        public static final int thin_progress_track_mitara = 2131231787;
        public static final int thin_progress_unfocused_mitara = 2131231788;
        public static final int thin_secondary_progress_mitara = 2131231789;
        public static final int thin_seekbar_scrubber_control_selector = 2131231790;
        public static final int thin_tick_mark_track_bridge = 2131231792;
        public static final int thin_tick_mark_track_end = 2131231793;
        public static final int thin_tick_mark_track_mid = 2131231794;
        public static final int thin_tick_mark_track_start = 2131231795;
        public static final int thin_timer_progress_bridge = 2131231796;
        public static final int thin_timer_progress_end = 2131231797;
        public static final int thin_timer_progress_start = 2131231798;
        public static final int thin_timer_track_end = 2131231799;
        public static final int tick_mark_progress_control = 2131231808;
        public static final int tick_mark_track_bridge = 2131231811;
        public static final int tick_mark_track_end = 2131231812;
        public static final int tick_mark_track_mid = 2131231813;
        public static final int tick_mark_track_start = 2131231814;
        public static final int time_picker_shadow = 2131231821;
        public static final int time_picker_widget_bg = 2131231822;
        public static final int time_picker_widget_bg_ex = 2131231823;
        public static final int time_picker_widget_bottom = 2131231824;
        public static final int timer_progress_bridge = 2131231826;
        public static final int timer_progress_control = 2131231827;
        public static final int timer_progress_end = 2131231828;
        public static final int timer_progress_start = 2131231829;
        public static final int timer_track_end = 2131231830;
        public static final int tip_toast_bg_dark = 2131231831;
        public static final int tip_toast_bg_light = 2131231832;
        public static final int title_bar_shadow = 2131231835;
        public static final int title_bar_shadow_short = 2131231836;
        public static final int toast_action_btn_selector = 2131231841;
        public static final int toast_action_dismiss = 2131231842;
        public static final int toast_frame_mitara = 2131231844;
        public static final int topbar_bottom_line = 2131231847;
        public static final int twitter = 2131231849;
        public static final int twitter_invail = 2131231850;
        public static final int weibo = 2131231889;
        public static final int weibo_invail = 2131231890;
        public static final int wx = 2131231894;
        public static final int wx_invail = 2131231895;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_btn = 2131296290;
        public static final int action_img = 2131296295;
        public static final int action_text = 2131296302;
        public static final int alert = 2131296327;
        public static final int allinone_image_next = 2131296330;
        public static final int allinone_image_previous = 2131296331;
        public static final int allinone_titilebar = 2131296332;
        public static final int amPm = 2131296334;
        public static final int am_pm_divider = 2131296335;
        public static final int app_info_icon = 2131296342;
        public static final int app_info_summary = 2131296343;
        public static final int app_info_title = 2131296344;
        public static final int areaIcon = 2131296345;
        public static final int arrow = 2131296346;
        public static final int back = 2131296350;
        public static final int bhm_content_layout = 2131296352;
        public static final int bhm_item_layout = 2131296353;
        public static final int bhm_list_view_layout = 2131296354;
        public static final int bhm_list_view_shadow = 2131296355;
        public static final int both = 2131296357;
        public static final int bottom = 2131296358;
        public static final int bottom_action_bar = 2131296359;
        public static final int btn_back = 2131296365;
        public static final int btn_cancel_left = 2131296366;
        public static final int btn_cancel_right = 2131296367;
        public static final int btn_ok = 2131296382;
        public static final int buttons_layout = 2131296401;
        public static final int calendar_view = 2131296403;
        public static final int cancel = 2131296404;
        public static final int chips_view = 2131296415;
        public static final int combined_list_view = 2131296423;
        public static final int combined_list_view_view_stub = 2131296424;
        public static final int confirm = 2131296425;
        public static final int container = 2131296430;
        public static final int content = 2131296431;
        public static final int contentPanel = 2131296432;
        public static final int content_list = 2131296433;
        public static final int count = 2131296438;
        public static final int d0_label = 2131296447;
        public static final int d1_label = 2131296448;
        public static final int d2_label = 2131296449;
        public static final int d3_label = 2131296450;
        public static final int d4_label = 2131296451;
        public static final int d5_label = 2131296452;
        public static final int d6_label = 2131296453;
        public static final int date = 2131296454;
        public static final int date_picker = 2131296455;
        public static final int date_time_picker = 2131296456;
        public static final int date_title = 2131296457;
        public static final int day = 2131296458;
        public static final int day_names = 2131296459;
        public static final int delete = 2131296468;
        public static final int devide = 2131296484;
        public static final int divider = 2131296491;
        public static final int divider_layout = 2131296492;
        public static final int divider_of_notify_top_line = 2131296493;
        public static final int divider_set_time_top_line = 2131296494;
        public static final int drop = 2131296496;
        public static final int editor = 2131296503;
        public static final int empty = 2131296514;
        public static final int empty_action_btn = 2131296515;
        public static final int empty_image = 2131296516;
        public static final int empty_primary_hint = 2131296517;
        public static final int empty_secondary_hint = 2131296518;
        public static final int error = 2131296525;
        public static final int extended_view1 = 2131296532;
        public static final int extended_view2 = 2131296533;
        public static final int floated = 2131296549;
        public static final int grid_view = 2131296572;
        public static final int gridview = 2131296573;
        public static final int highlightBlue = 2131296577;
        public static final int highlightRed = 2131296578;
        public static final int history = 2131296579;
        public static final int hot = 2131296598;
        public static final int hour = 2131296599;
        public static final int icon = 2131296621;
        public static final int iconArea = 2131296622;
        public static final int iconList = 2131296623;
        public static final int id_combol_secondary_bar_layout = 2131296630;
        public static final int id_combol_secondary_bar_mask = 2131296631;
        public static final int id_combol_title_bar_bottom_mask = 2131296632;
        public static final int id_combol_title_bar_layout = 2131296633;
        public static final int id_searchbar_shadow = 2131296634;
        public static final int id_smartisan_bar_shadow = 2131296635;
        public static final int id_smartisan_spinner_text = 2131296636;
        public static final int imageview = 2131296640;
        public static final int imageview_drag = 2131296641;
        public static final int indicator = 2131296645;
        public static final int item_check = 2131296651;
        public static final int item_check_icon = 2131296652;
        public static final int item_check_left_icon = 2131296653;
        public static final int item_check_summary = 2131296654;
        public static final int item_check_text_layout = 2131296655;
        public static final int item_check_title = 2131296656;
        public static final int item_summary = 2131296663;
        public static final int item_switch = 2131296664;
        public static final int item_switch_icon = 2131296665;
        public static final int item_switch_summary = 2131296666;
        public static final int item_switch_title = 2131296667;
        public static final int item_text_arrow = 2131296668;
        public static final int item_text_subtitle = 2131296669;
        public static final int item_text_summary = 2131296670;
        public static final int item_text_title = 2131296671;
        public static final int item_text_title_summary_layout = 2131296672;
        public static final int item_title = 2131296673;
        public static final int iv_letter_bar_shadow = 2131296676;
        public static final int label = 2131296679;
        public static final int layout_share = 2131296692;
        public static final int left = 2131296695;
        public static final int left_btn = 2131296696;
        public static final int left_container = 2131296698;
        public static final int left_icon = 2131296699;
        public static final int left_placeholder = 2131296700;
        public static final int left_widget = 2131296701;
        public static final int light = 2131296711;
        public static final int linearlayout_list = 2131296714;
        public static final int ll_group_button_container = 2131296737;
        public static final int main_switcher = 2131296903;
        public static final int marquee = 2131296910;
        public static final int menu_closed = 2131296913;
        public static final int menu_dialog_title_bar = 2131296914;
        public static final int menu_dialog_title_bar_container = 2131296915;
        public static final int menu_dialog_title_bar_parent = 2131296916;
        public static final int menu_dialog_titlebar_top_shadow = 2131296917;
        public static final int menu_icon = 2131296918;
        public static final int menu_list = 2131296919;
        public static final int menu_list_bottom_divider = 2131296920;
        public static final int menu_selected = 2131296921;
        public static final int menu_text = 2131296922;
        public static final int menu_title = 2131296923;
        public static final int menu_title_container = 2131296924;
        public static final int message = 2131296925;
        public static final int mid_container = 2131296927;
        public static final int middle = 2131296928;
        public static final int minute = 2131296930;
        public static final int month = 2131296931;
        public static final int normal = 2131296938;
        public static final int normalWithIcon = 2131296939;
        public static final int parentPanel = 2131296968;
        public static final int password = 2131296970;
        public static final int pickers = 2131296972;
        public static final int place_holder = 2131296974;
        public static final int poprelative = 2131296977;
        public static final int primary_title = 2131296981;
        public static final int primary_title_shadow = 2131296982;
        public static final int progress = 2131296994;
        public static final int progress_dialog_title = 2131296996;
        public static final int quickDelete = 2131297028;
        public static final int quickbar_left_letters_bar = 2131297031;
        public static final int quickbar_right_grid_view = 2131297032;
        public static final int range = 2131297035;
        public static final int recommended = 2131297038;
        public static final int remove = 2131297044;
        public static final int rightExpandView = 2131297051;
        public static final int right_btn = 2131297052;
        public static final int right_container = 2131297054;
        public static final int right_placeholder = 2131297056;
        public static final int right_view_component = 2131297058;
        public static final int right_widget = 2131297059;
        public static final int sb_btn_cancel = 2131297065;
        public static final int sb_btn_layout = 2131297066;
        public static final int sb_btn_submit = 2131297067;
        public static final int sb_btn_top_divider = 2131297068;
        public static final int sb_edit = 2131297069;
        public static final int sb_edit_layout_bg = 2131297070;
        public static final int sb_editableTabContainer = 2131297071;
        public static final int sb_rb_playlist = 2131297072;
        public static final int sb_rg_tabwidget = 2131297073;
        public static final int sb_tab_bar = 2131297074;
        public static final int sb_tab_zone = 2131297075;
        public static final int search_bar_cancel_button = 2131297090;
        public static final int search_bar_clear_text = 2131297091;
        public static final int search_bar_edit_layout = 2131297092;
        public static final int search_bar_edit_text = 2131297093;
        public static final int search_bar_left_icon = 2131297094;
        public static final int search_bar_right_view = 2131297095;
        public static final int search_bar_secondary_filter = 2131297096;
        public static final int search_bar_secondary_filter_btn = 2131297097;
        public static final int search_bar_secondary_filter_divider = 2131297098;
        public static final int secondary_bar_container = 2131297121;
        public static final int secondary_bar_shadow = 2131297122;
        public static final int section_arrow = 2131297124;
        public static final int section_info = 2131297125;
        public static final int section_message = 2131297128;
        public static final int section_primary_title = 2131297129;
        public static final int section_subtitle = 2131297130;
        public static final int section_title = 2131297131;
        public static final int setting = 2131297137;
        public static final int share_cancel = 2131297219;
        public static final int share_facebook = 2131297222;
        public static final int share_qzone = 2131297226;
        public static final int share_title = 2131297227;
        public static final int share_twitter = 2131297228;
        public static final int share_weibo = 2131297230;
        public static final int share_weixin = 2131297231;
        public static final int share_weixin_timeline = 2131297232;
        public static final int single = 2131297239;
        public static final int single_list_view = 2131297240;
        public static final int small = 2131297241;
        public static final int smartisan_id_combo_titlebar_left_btn = 2131297243;
        public static final int smartisan_id_combo_titlebar_right_btn1 = 2131297244;
        public static final int smartisan_id_combo_titlebar_right_btn10 = 2131297245;
        public static final int smartisan_id_combo_titlebar_right_btn2 = 2131297246;
        public static final int smartisan_id_combo_titlebar_right_btn3 = 2131297247;
        public static final int smartisan_id_combo_titlebar_right_btn4 = 2131297248;
        public static final int smartisan_id_combo_titlebar_right_btn5 = 2131297249;
        public static final int smartisan_id_combo_titlebar_right_btn6 = 2131297250;
        public static final int smartisan_id_combo_titlebar_right_btn7 = 2131297251;
        public static final int smartisan_id_combo_titlebar_right_btn8 = 2131297252;
        public static final int smartisan_id_combo_titlebar_right_btn9 = 2131297253;
        public static final int smartisan_iv_btn_group_shadow = 2131297254;
        public static final int smartisan_sb_txt_title = 2131297257;
        public static final int spinner = 2131297263;
        public static final int subtitle = 2131297273;
        public static final int surname_bottom_mask = 2131297275;
        public static final int surname_container = 2131297276;
        public static final int surname_content = 2131297277;
        public static final int surname_content_frame = 2131297278;
        public static final int surname_popup_bottom_arrow = 2131297279;
        public static final int surname_popup_top_arrow = 2131297280;
        public static final int surname_top_mask = 2131297281;
        public static final int switchex = 2131297282;
        public static final int tab = 2131297283;
        public static final int text_layout = 2131297291;
        public static final int time_picker = 2131297313;
        public static final int title = 2131297317;
        public static final int titlebar_divider = 2131297330;
        public static final int top = 2131297331;
        public static final int top_space = 2131297333;
        public static final int tv_sub_title = 2131297390;
        public static final int tv_title = 2131297393;
        public static final int viewpager = 2131297415;
        public static final int vip = 2131297416;
        public static final int withAction = 2131297424;
        public static final int year = 2131297428;

        private id() {
        }
    }

    public static final class integer {
        public static final int BHMMaxCount = 2131361792;
        public static final int eyeAnimDuration = 2131361801;
        public static final int smartisan_letterbar_gridview_column_num = 2131361814;
        public static final int time_picker_wheel_item_count = 2131361816;

        private integer() {
        }
    }

    public static final class interpolator {
        public static final int accelerate_decelerate = 2131427328;
        public static final int decelerate_cubic = 2131427329;
        public static final int decelerate_quad = 2131427330;
        public static final int decelerate_quint = 2131427331;

        private interpolator() {
        }
    }

    public static final class layout {
        public static final int abs_editor_layout = 2131492891;
        public static final int bhm_combined_list_view = 2131492920;
        public static final int bhm_content_layout = 2131492921;
        public static final int bhm_header_view = 2131492922;
        public static final int bhm_item_view = 2131492923;
        public static final int bhm_list_header_separator = 2131492924;
        public static final int blank_view = 2131492925;
        public static final int calendar_select_time_dialog = 2131492927;
        public static final int calendar_view = 2131492928;
        public static final int chips_view_layout = 2131492931;
        public static final int combo_title_layout = 2131492932;
        public static final int custom_toast_layout = 2131492938;
        public static final int date_picker = 2131492939;
        public static final int date_picker_dialog = 2131492940;
        public static final int date_picker_ex = 2131492941;
        public static final int date_picker_ex_dialog = 2131492942;
        public static final int date_time_picker_dialog = 2131492943;
        public static final int date_time_picker_ex = 2131492944;
        public static final int dlg_pattern_app_info_layout = 2131492964;
        public static final int dlg_pattern_content_divider_layout = 2131492965;
        public static final int dlg_pattern_section_group_layout = 2131492966;
        public static final int dlg_pattern_two_line_single_choice_item = 2131492967;
        public static final int edit_text = 2131492969;
        public static final int editor_left_label_layout = 2131492970;
        public static final int editor_right_icon_widget_layout = 2131492971;
        public static final int grid_menu_layout = 2131492991;
        public static final int group_list_item_vertical_gap_layout = 2131492993;
        public static final int icon_grid_menu_item = 2131493004;
        public static final int icons_gridview_layout = 2131493006;
        public static final int item_check_layout = 2131493007;
        public static final int item_switch_layout = 2131493018;
        public static final int item_text_layout = 2131493019;
        public static final int label_editor_left_layout = 2131493020;
        public static final int label_editor_right_layout = 2131493021;
        public static final int list_board_section_title_layout = 2131493030;
        public static final int list_content_item_layout = 2131493031;
        public static final int list_content_left_image_view = 2131493032;
        public static final int list_content_mid_primary_2line = 2131493033;
        public static final int list_content_right_image_view = 2131493034;
        public static final int list_content_right_subtitle_arrow = 2131493035;
        public static final int list_content_right_switch = 2131493036;
        public static final int marquee_title_center_layout = 2131493046;
        public static final int menu_dialog = 2131493047;
        public static final int menu_dialog_list_item = 2131493048;
        public static final int menu_dialog_list_multi_item = 2131493049;
        public static final int menu_dialog_title_bar = 2131493050;
        public static final int menu_list_item = 2131493051;
        public static final int menu_popupwindow_layout = 2131493052;
        public static final int menu_resolver_layout = 2131493053;
        public static final int popup_menu_layout_for_bottom = 2131493074;
        public static final int popup_menu_layout_for_left = 2131493075;
        public static final int popup_menu_layout_for_right = 2131493076;
        public static final int popup_menu_layout_for_top = 2131493077;
        public static final int popup_menu_removable_list_item = 2131493078;
        public static final int popup_menu_standard_list_item = 2131493079;
        public static final int primary_title_layout = 2131493080;
        public static final int pwd_edit_text = 2131493105;
        public static final int quick_del_edit_text = 2131493106;
        public static final int quickbar_ex = 2131493108;
        public static final int remind_full_month_header = 2131493109;
        public static final int remind_month_by_week_list = 2131493110;
        public static final int remind_time_picker_1_day = 2131493111;
        public static final int sb_editable_tab_bar = 2131493115;
        public static final int sb_switch_bar = 2131493116;
        public static final int sb_tab_bar = 2131493117;
        public static final int sb_tab_item = 2131493118;
        public static final int search_bar = 2131493123;
        public static final int setting_share = 2131493135;
        public static final int smartisan_button_group_layout = 2131493138;
        public static final int smartisan_progress_dialog = 2131493139;
        public static final int snackbar_with_btn_layout = 2131493141;
        public static final int snackbar_with_drawable_layout = 2131493142;
        public static final int surname_flow_popup = 2131493144;
        public static final int surname_popup = 2131493145;
        public static final int surname_popup_item = 2131493146;
        public static final int surname_popup_item_ex = 2131493147;
        public static final int surname_second_popup = 2131493148;
        public static final int surname_second_popup_ex = 2131493149;
        public static final int title_layout = 2131493154;

        private layout() {
        }
    }

    public static final class raw {
        public static final int time_picker = 2131755010;

        private raw() {
        }
    }

    public static final class string {
        public static final int back_to_settings = 2131820614;
        public static final int bhm_large_count_format = 2131820615;
        public static final int bhm_title_bar_left_btn = 2131820616;
        public static final int bhm_title_bar_right_btn = 2131820617;
        public static final int btn_cancel = 2131820624;
        public static final int btn_done = 2131820628;
        public static final int cancel_text = 2131820639;
        public static final int chose_date = 2131820647;
        public static final int confirm_reminder = 2131820668;
        public static final int date_picker_day = 2131820697;
        public static final int date_picker_month = 2131820698;
        public static final int date_picker_year = 2131820699;
        public static final int date_time_picker_hour = 2131820701;
        public static final int date_time_picker_minute = 2131820702;
        public static final int default_sim_name = 2131820704;
        public static final int discard_label = 2131820742;
        public static final int emergency_call_dialog_number_for_display = 2131820757;
        public static final int facebook = 2131820768;
        public static final int indicator_content_des = 2131820844;
        public static final int invalid_date = 2131820851;
        public static final int missing_name = 2131820925;
        public static final int qzone = 2131821042;
        public static final int save_label = 2131821063;
        public static final int sb_cancel = 2131821065;
        public static final int sb_edit_submit = 2131821066;
        public static final int sb_editable_tab_title = 2131821067;
        public static final int share_text = 2131821165;
        public static final int title_button_text_back = 2131821221;
        public static final int today_text = 2131821262;
        public static final int twitter = 2131821276;
        public static final int we_chat = 2131821309;
        public static final int we_chat_timeline = 2131821310;
        public static final int weibo = 2131821312;

        private string() {
        }
    }

    public static final class style {
        public static final int BHMCount = 2131886090;
        public static final int BHMDialog = 2131886091;
        public static final int BHMListShadowStyle = 2131886092;
        public static final int BHMWindowAnim = 2131886093;
        public static final int CountDownTimer = 2131886264;
        public static final int CountDownTimer_Thin = 2131886265;
        public static final int DialogPatternCheckboxWithTitle = 2131886269;
        public static final int DialogPatternEditText = 2131886270;
        public static final int DialogPatternPrimaryText = 2131886271;
        public static final int DialogPatternSecondaryText = 2131886272;
        public static final int DialogPatternSectionMessage = 2131886273;
        public static final int DialogPatternSectionPrimaryTitle = 2131886274;
        public static final int DialogPatternSectionSubtitle = 2131886275;
        public static final int EditTextStyle = 2131886277;
        public static final int EditorLabelTextStyle = 2131886278;
        public static final int EditorStyle = 2131886279;
        public static final int EditorStyle_Bottom = 2131886280;
        public static final int EditorStyle_Mid = 2131886281;
        public static final int EditorStyle_Single = 2131886282;
        public static final int EditorStyle_Top = 2131886283;
        public static final int EditorTextStyle = 2131886284;
        public static final int GroupListSectionTitleStyle = 2131886287;
        public static final int GroupListSectionTitleStyle_Normal = 2131886288;
        public static final int GroupListTipsViewStyle = 2131886289;
        public static final int GroupListTipsViewStyle_Normal = 2131886290;
        public static final int ListContentItemPrimaryText = 2131886293;
        public static final int ListContentItemSecondaryText = 2131886294;
        public static final int ListContentItemStyle = 2131886295;
        public static final int ListContentItemStyle_Bottom = 2131886296;
        public static final int ListContentItemStyle_Mid = 2131886301;
        public static final int ListContentItemStyle_Single = 2131886302;
        public static final int ListContentItemStyle_Top = 2131886303;
        public static final int LongButton = 2131886304;
        public static final int LongButton_Highlight = 2131886305;
        public static final int LongButton_Highlight_Red = 2131886306;
        public static final int LongButton_Highlight_White = 2131886307;
        public static final int LongButton_Shrink = 2131886308;
        public static final int LongButton_Shrink_Highlight = 2131886309;
        public static final int LongButton_Shrink_Highlight_Red = 2131886310;
        public static final int LongButton_Shrink_Highlight_White = 2131886311;
        public static final int MenuDialogTheme = 2131886314;
        public static final int MonthView_DayLabel = 2131886315;
        public static final int PickTimeDialogTheme = 2131886317;
        public static final int PopupMenuStyle = 2131886332;
        public static final int ProgressBarCircleStyle_Large = 2131886333;
        public static final int ProgressBarCircleStyle_Medium = 2131886334;
        public static final int ProgressBarCircleStyle_Mini = 2131886335;
        public static final int ProgressBarCircleStyle_Small = 2131886336;
        public static final int SeekBarStyle = 2131886360;
        public static final int SeekBarStyle_Actived = 2131886361;
        public static final int SeekBarStyle_Disabled = 2131886362;
        public static final int SeekBarStyle_Inactived = 2131886363;
        public static final int SeekBarStyle_Thin = 2131886364;
        public static final int SeekBarStyle_Thin_Actived = 2131886365;
        public static final int SeekBarStyle_Thin_Disabled = 2131886366;
        public static final int SeekBarStyle_Thin_Inactived = 2131886367;
        public static final int SeekBarStyle_Thin_LargeThumb = 2131886368;
        public static final int SeekBarStyle_Thin_LargeThumb_Actived = 2131886369;
        public static final int SeekBarStyle_Thin_LargeThumb_Disabled = 2131886370;
        public static final int SeekBarStyle_Thin_LargeThumb_Inactived = 2131886371;
        public static final int ShareDialogTheme = 2131886378;
        public static final int ShareItemStyle = 2131886379;
        public static final int SmallButton = 2131886380;
        public static final int SmallButton_Back = 2131886381;
        public static final int SmallButton_Filter = 2131886382;
        public static final int SmallButton_Filter_Left = 2131886383;
        public static final int SmallButton_Filter_Left_2Tabs = 2131886384;
        public static final int SmallButton_Filter_Middle = 2131886385;
        public static final int SmallButton_Filter_Right = 2131886386;
        public static final int SmallButton_Filter_Right_2Tabs = 2131886387;
        public static final int SmallButton_Highlight = 2131886388;
        public static final int SmallButton_Highlight_Red = 2131886389;
        public static final int SmallButton_Standard = 2131886390;
        public static final int SnackbarMessageStyle = 2131886391;
        public static final int StickyListHeaderStyle = 2131886392;
        public static final int TextAppearance_MonthView_DayLabel = 2131886468;
        public static final int TickMark = 2131886506;
        public static final int TickMark_Lite = 2131886507;
        public static final int TickMark_Thin = 2131886508;
        public static final int TickMark_ThinLite = 2131886509;
        public static final int TitleTextStyle = 2131886511;
        public static final int sb_bottom_tabbar_style = 2131886611;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] AbsEditor = new int[] { 16843088, 2130968763, 2130968764, 2130969018 };
        public static final int AbsEditor_android_hint = 0;
        public static final int AbsEditor_editable = 1;
        public static final int AbsEditor_editorType = 2;
        public static final int AbsEditor_singleLine = 3;
        public static final int[] ActionButtonGroup = new int[] { 2130968611, 2130968612 };
        public static final int ActionButtonGroup_action_support_layout = 0;
        public static final int ActionButtonGroup_action_type = 1;
        public static final int[] ButtonGroup = new int[] { 2130968679, 2130968827, 2130969050 };
        public static final int ButtonGroup_button_count = 0;
        public static final int ButtonGroup_has_button_gap = 1;
        public static final int ButtonGroup_support_layout = 2;
        public static final int[] ChipsView = new int[] { 16842766, 16842927, 16842981, 16843087, 16843091, 2130969152 };
        public static final int ChipsView_android_clickable = 2;
        public static final int ChipsView_android_enabled = 0;
        public static final int ChipsView_android_gravity = 1;
        public static final int ChipsView_android_maxLines = 4;
        public static final int ChipsView_android_text = 3;
        public static final int ChipsView_type = 5;
        public static final int[] CountDownTimerView = new int[] {
                    2130969093,
                    2130969094,
                    2130969095,
                    2130969096,
                    2130969097
                };
        public static final int CountDownTimerView_timer_progress_bridge_src = 0;
        public static final int CountDownTimerView_timer_progress_full_end_src = 1;
        public static final int CountDownTimerView_timer_progress_start_src = 2;
        public static final int CountDownTimerView_timer_thumb_src = 3;
        public static final int CountDownTimerView_timer_track_end_src = 4;
        public static final int[] DialogPatternAppInfoLayout = new int[] { 2130968621, 2130968622, 2130968623 };
        public static final int DialogPatternAppInfoLayout_appInfoIcon = 0;
        public static final int DialogPatternAppInfoLayout_appInfoSummary = 1;
        public static final int DialogPatternAppInfoLayout_appInfoTitle = 2;
        public static final int[] DialogPatternSectionGroup = new int[] { 2130968995, 2130968996, 2130968997 };
        public static final int DialogPatternSectionGroup_section_message = 0;
        public static final int DialogPatternSectionGroup_section_primary_title = 1;
        public static final int DialogPatternSectionGroup_section_subtitle = 2;
        public static final int[] DownloadProgressView = new int[] {
                    2130968639,
                    2130968640,
                    2130968641,
                    2130968781,
                    2130968815,
                    2130968816,
                    2130968817,
                    2130968853,
                    2130968967
                };
        public static final int DownloadProgressView_back_progress_end_color = 0;
        public static final int DownloadProgressView_back_progress_start_color = 1;
        public static final int DownloadProgressView_back_ring_width = 2;
        public static final int DownloadProgressView_failed_progress_color = 3;
        public static final int DownloadProgressView_fore_progress_end_color = 4;
        public static final int DownloadProgressView_fore_progress_start_color = 5;
        public static final int DownloadProgressView_fore_ring_width = 6;
        public static final int DownloadProgressView_inner_circle_radius = 7;
        public static final int DownloadProgressView_progress = 8;
        public static final int[] IndicatorView = new int[] { 2130968803, 2130968950, 2130968973 };
        public static final int IndicatorView_fillColor = 0;
        public static final int IndicatorView_pageColor = 1;
        public static final int IndicatorView_radius = 2;
        public static final int[] ItemCheck = new int[] {
                    2130968861,
                    2130968862,
                    2130968863,
                    2130968864,
                    2130968865,
                    2130968866
                };
        public static final int ItemCheck_itemCheckGravity = 0;
        public static final int ItemCheck_itemCheckIcon = 1;
        public static final int ItemCheck_itemCheckSummary = 2;
        public static final int ItemCheck_itemCheckSummarySize = 3;
        public static final int ItemCheck_itemCheckTitle = 4;
        public static final int ItemCheck_itemCheckTitleSize = 5;
        public static final int[] ItemSwitch = new int[] {
                    2130968790,
                    2130968791,
                    2130968792,
                    2130968793,
                    2130968794,
                    2130968795,
                    2130968796,
                    2130968872,
                    2130968873,
                    2130968874,
                    2130968875,
                    2130968876,
                    2130968877,
                    2130968878
                };
        public static final int ItemSwitch_feedback_itemSwitchIcon = 0;
        public static final int ItemSwitch_feedback_itemSwitchIsEnable = 1;
        public static final int ItemSwitch_feedback_itemSwitchSummary = 2;
        public static final int ItemSwitch_feedback_itemSwitchSummarySize = 3;
        public static final int ItemSwitch_feedback_itemSwitchTitle = 4;
        public static final int ItemSwitch_feedback_itemSwitchTitleColor = 5;
        public static final int ItemSwitch_feedback_itemSwitchTitleSize = 6;
        public static final int ItemSwitch_itemSwitchIcon = 7;
        public static final int ItemSwitch_itemSwitchIsEnable = 8;
        public static final int ItemSwitch_itemSwitchSummary = 9;
        public static final int ItemSwitch_itemSwitchSummarySize = 10;
        public static final int ItemSwitch_itemSwitchTitle = 11;
        public static final int ItemSwitch_itemSwitchTitleColor = 12;
        public static final int ItemSwitch_itemSwitchTitleSize = 13;
        public static final int[] ItemText = new int[] {
                    2130968880,
                    2130968881,
                    2130968883,
                    2130968884,
                    2130968885,
                    2130968886,
                    2130968887,
                    2130968888,
                    2130968889,
                    2130968890
                };
        public static final int ItemText_itemTextArrow = 0;
        public static final int ItemText_itemTextClickable = 1;
        public static final int ItemText_itemTextGravity = 2;
        public static final int ItemText_itemTextIcon = 3;
        public static final int ItemText_itemTextShowArrow = 4;
        public static final int ItemText_itemTextSubTitle = 5;
        public static final int ItemText_itemTextSubTitleFontSize = 6;
        public static final int ItemText_itemTextSummary = 7;
        public static final int ItemText_itemTextTitle = 8;
        public static final int ItemText_itemTextTitleMaxWidth = 9;
        public static final int[] LabelEditor = new int[] {
                    2130968913,
                    2130968914,
                    2130968982,
                    2130968984,
                    2130969011,
                    2130969012
                };
        public static final int LabelEditor_leftIcon = 0;
        public static final int LabelEditor_leftLabel = 1;
        public static final int LabelEditor_rightIcon = 2;
        public static final int LabelEditor_rightLabel = 3;
        public static final int LabelEditor_showLeftArrow = 4;
        public static final int LabelEditor_showRightDivide = 5;
        public static final int[] ListContentItem = new int[] {
                    2130968720,
                    2130968721,
                    2130968722,
                    2130968723,
                    2130968731,
                    2130968733,
                    2130968858
                };
        public static final int ListContentItemSwitch_isChecked = 0;
        public static final int[] ListContentItemSwitch = new int[] { 2130968856 };
        public static final int ListContentItemText_show_arrow = 0;
        public static final int ListContentItemText_subTitle = 1;
        public static final int[] ListContentItemText = new int[] { 2130969015, 2130969040 };
        public static final int ListContentItem_content_backgroundStyle = 0;
        public static final int ListContentItem_content_icon = 1;
        public static final int ListContentItem_content_summary = 2;
        public static final int ListContentItem_content_title = 3;
        public static final int ListContentItem_customMidView = 4;
        public static final int ListContentItem_customRightView = 5;
        public static final int ListContentItem_isPressable = 6;
        public static final int MenuDialogTitleBar_show_divider = 0;
        public static final int[] MenuDialogTitleBar = new int[] { 2130969016 };
        public static final int RoundedRectLinearLayout_cornerRadius = 0;
        public static final int[] RoundedRectLinearLayout = new int[] { 2130968725 };
        public static final int[] SearchBar = new int[] {
                    2130968629,
                    2130968680,
                    2130968681,
                    2130968759,
                    2130968804,
                    2130968822,
                    2130968823,
                    2130968824,
                    2130968825,
                    2130968826,
                    2130968833,
                    2130968913,
                    2130968982,
                    2130968989,
                    2130969173
                };
        public static final int SearchBar_autoFocus = 0;
        public static final int SearchBar_cancelBackground = 1;
        public static final int SearchBar_cancelText = 2;
        public static final int SearchBar_editBackground = 3;
        public static final int SearchBar_focusableInit = 4;
        public static final int SearchBar_hasCancelButton = 5;
        public static final int SearchBar_hasLeftIcon = 6;
        public static final int SearchBar_hasRightIcon = 7;
        public static final int SearchBar_hasSecondaryFilter = 8;
        public static final int SearchBar_hasShadow = 9;
        public static final int SearchBar_hintText = 10;
        public static final int SearchBar_leftIcon = 11;
        public static final int SearchBar_rightIcon = 12;
        public static final int SearchBar_searchBarBackground = 13;
        public static final int SearchBar_withAnimation = 14;
        public static final int[] ShadowButton = new int[] { 16843106, 16843107, 16843108, 2130969006 };
        public static final int ShadowButton_android_shadowDx = 0;
        public static final int ShadowButton_android_shadowDy = 1;
        public static final int ShadowButton_android_shadowRadius = 2;
        public static final int ShadowButton_shadowColors = 3;
        public static final int[] ShadowTextView = new int[] { 16843106, 16843107, 16843108, 2130969006 };
        public static final int ShadowTextView_android_shadowDx = 0;
        public static final int ShadowTextView_android_shadowDy = 1;
        public static final int ShadowTextView_android_shadowRadius = 2;
        public static final int ShadowTextView_shadowColors = 3;
        public static final int[] SliderWithIcons = new int[] { 16843068, 16843074, 2130968915, 2130968985 };
        public static final int SliderWithIcons_android_progressDrawable = 0;
        public static final int SliderWithIcons_android_thumb = 1;
        public static final int SliderWithIcons_left_icon_src = 2;
        public static final int SliderWithIcons_right_icon_src = 3;
        public static final int[] SmartisanBlankView = new int[] {
                    2130968657,
                    2130968766,
                    2130968767,
                    2130968966,
                    2130968993
                };
        public static final int SmartisanBlankView_blankStyle = 0;
        public static final int SmartisanBlankView_emptyActionBackground = 1;
        public static final int SmartisanBlankView_emptyDrawable = 2;
        public static final int SmartisanBlankView_primaryHint = 3;
        public static final int SmartisanBlankView_secondaryHint = 4;
        public static final int[] SmartisanBottomBar = new int[] { 2130968660, 2130968661 };
        public static final int SmartisanBottomBar_bottomBarIconArray = 0;
        public static final int SmartisanBottomBar_bottomBarIconShowBackgroudMode = 1;
        public static final int[] SmartisanButton = new int[] { 2130968674, 2130969019 };
        public static final int SmartisanButton_buttonSrc = 0;
        public static final int SmartisanButton_smButtonStyle = 1;
        public static final int[] SmartisanComboTitleBar = new int[] {
                    2130968682,
                    2130968683,
                    2130968684,
                    2130968685,
                    2130968855,
                    2130968911,
                    2130968912,
                    2130968980,
                    2130968981,
                    2130968983,
                    2130968994,
                    2130969021,
                    2130969039
                };
        public static final int SmartisanComboTitleBar_centerContentRef = 0;
        public static final int SmartisanComboTitleBar_centerContentStyle = 1;
        public static final int SmartisanComboTitleBar_centerLeftIcon = 2;
        public static final int SmartisanComboTitleBar_centerSubContentRef = 3;
        public static final int SmartisanComboTitleBar_isCenterRangeVerticalScroll = 4;
        public static final int SmartisanComboTitleBar_leftButtonStyle = 5;
        public static final int SmartisanComboTitleBar_leftButtonText = 6;
        public static final int SmartisanComboTitleBar_rightButtonStyle = 7;
        public static final int SmartisanComboTitleBar_rightButtonText = 8;
        public static final int SmartisanComboTitleBar_rightIconArray = 9;
        public static final int SmartisanComboTitleBar_secondaryLayout = 10;
        public static final int SmartisanComboTitleBar_smTitleTextColor = 11;
        public static final int SmartisanComboTitleBar_subSmtitleTextColor = 12;
        public static final int[] SmartisanRadioTabGroup = new int[] { 2130968711 };
        public static final int SmartisanRadioTabGroup_contentArray = 0;
        public static final int[] SmartisanShadow = new int[] { 2130969007, 2130969008 };
        public static final int SmartisanShadow_shadowDrawable = 0;
        public static final int SmartisanShadow_shadowVisible = 1;
        public static final int[] SmartisanSpinner = new int[] { 2130968859, 2130969020, 2130969025, 2130969027 };
        public static final int SmartisanSpinner_isVerticalScroll = 0;
        public static final int SmartisanSpinner_smSpinnerStyle = 1;
        public static final int SmartisanSpinner_spinnerLeftIcon = 2;
        public static final int SmartisanSpinner_spinnerText = 3;
        public static final int[] SmartisanWheelTextView = new int[] { 16842901, 16842904 };
        public static final int SmartisanWheelTextView_android_textColor = 1;
        public static final int SmartisanWheelTextView_android_textSize = 0;
        public static final int[] TickMarkView = new int[] {
                    2130968666,
                    2130968768,
                    2130968897,
                    2130968929,
                    2130968930,
                    2130968936,
                    2130969031,
                    2130969086
                };
        public static final int TickMarkView_bridge_src = 0;
        public static final int TickMarkView_end_marker_src = 1;
        public static final int TickMarkView_labels = 2;
        public static final int TickMarkView_marker = 3;
        public static final int TickMarkView_marker_size = 4;
        public static final int TickMarkView_mid_marker_src = 5;
        public static final int TickMarkView_start_marker_src = 6;
        public static final int TickMarkView_thumb = 7;
        public static final int Title_backText = 0;
        public static final int Title_backTextColor = 1;
        public static final int Title_backTextSize = 2;
        public static final int Title_backTextVisible = 3;
        public static final int Title_okText = 4;
        public static final int Title_okTextColor = 5;
        public static final int Title_okTextSize = 6;
        public static final int[] Title = new int[] {
                    2130968635,
                    2130968636,
                    2130968637,
                    2130968638,
                    2130968942,
                    2130968943,
                    2130968944,
                    2130969101,
                    2130969110,
                    2130969111
                };
        public static final int Title_titleColor = 7;
        public static final int Title_titleSize = 8;
        public static final int Title_titleText = 9;

        private styleable() {
        }
    }
}
