package com.quadavik;

public final class R {
    public static final class string {
        public static final int zero = 2131099756;

        public static final int xlistview_header_hint_normal = 2131101035;

        public static final int xlistview_header_hint_ready = 2131101036;

        public static final int xlistview_header_hint_loading = 2131101037;

        public static final int xlistview_header_last_time = 2131101038;

        public static final int xlistview_footer_hint_normal = 2131101039;

        public static final int xlistview_footer_hint_ready = 2131101040;

        public static final int v2_text_create_a_groups = 2131101095;

        public static final int v2_text_product_search = 2131101093;

        public static final int v2_text_groups = 2131101091;

        public static final int v2_text_supply_search = 2131101092;

        public static final int v2_text_product_and_supply_search = 2131101094;

        public static final int v2_text_visitor_product = 2131101090;

        public static final int v2_text_visitor_sdr = 2131101089;

        public static final int v2_text_visitor = 2131101088;

        public static final int v2_text_index_page = 2131101097;

        public static final int v2_text_business_app = 2131101096;

        public static final int v2_text_pay = 2131101098;

        public static final int v2_text_pay_style = 2131101099;

        public static final int v2_text_sale_send = 2131101100;

        public static final int v2_text_pay_time_info = 2131101101;

        public static final int v2_text_pay_money_info = 2131101102;

        public static final int v2_text_pay_discount_money_info = 2131101103;

        public static final int v2_text_pay_money_aliy = 2131101105;

        public static final int v2_text_pay_money_weixin = 2131101104;

        public static final int v2_text_account_bind_tips_get_ipad_tips = 2131101106;

        public static final int v3_text_message = 2131101107;

        public static final int v3_text_me = 2131101108;

        public static final int v3_text_people_info = 2131101109;

        public static final int v3_text_me_last_visitor = 2131101111;

        public static final int v3_text_me_signature_news_list = 2131101112;

        public static final int v3_text_user_signature_news_list = 2131101113;

        public static final int v3_text_vip_pay = 2131101110;

        public static final int umeng_channel = 2131099670;

        public static final int umeng_channel_id = 2131099780;

        public static final int uninstall_open_url = 2131099782;

        public static final int write_your_suggestion = 2131099732;

        public static final int tips_card_exchange_disagree_not_connect_people = 2131100657;

        public static final int tips_me_please_input_wechat_number_first = 2131101263;

        public static final int tips_me_please_input_qq_number_first = 2131101262;

        public static final int tips_input_search_can_not_be_empty = 2131100658;

        public static final int tips_publish_product_effective_date = 2131100659;

        public static final int tips_sent_message_top_head_tips = 2131100660;

        public static final int tips_product_name_can_not_be_empty = 2131100610;

        public static final int tips_product_industry_can_not_be_empty = 2131100611;

        public static final int tips_product_sale_mode_can_not_be_empty = 2131100612;

        public static final int tips_product_intro_can_not_be_empty = 2131100613;

        public static final int tips_product_picture_can_not_be_empty = 2131100614;

        public static final int tips_product_please_validate_your_mobile = 2131100615;

        public static final int tips_product_mobile_can_not_be_emtpy = 2131100616;

        public static final int tips_product_price_can_not_be_emtpy = 2131100617;

        public static final int tips_product_mSupportUnit_can_not_be_emtpy = 2131100618;

        public static final int tips_user_not_exists = 2131100622;

        public static final int tips_first_friend_trends_text = 2131100646;

        public static final int tips_publish_message_can_not_leave_contact_way_of_group_topic = 2131100647;

        public static final int tips_you_action_is_busy = 2131100648;

        public static final int tips_publish_message_can_not_leave_contact_way_of_my_sdr = 2131100649;

        public static final int tips_start_time_must_be_lte_end_time = 2131100661;

        public static final int tips_start_time_must_be_gte_end_time = 2131100662;

        public static final int tips_members_check_info = 2131100860;

        public static final int tips_members_check_info_cancel = 2131100862;

        public static final int tips_members_check_info_sure = 2131100861;

        public static final int tips_spread_successfully = 2131100863;

        public static final int tips_start_time_must_be_of_month = 2131100663;

        public static final int tips_friend_group_is_member_action = 2131100664;

        public static final int tips_no_member_can_not_create_group = 2131100665;

        public static final int tips_create_group_successfully_invite_friends = 2131100666;

        public static final int tips_group_name_can_not_be_empty = 2131100667;

        public static final int tips_group_type_can_not_be_empty = 2131100668;

        public static final int tips_group_intro_can_not_be_empty = 2131100669;

        public static final int tips_invited_user_to_my_group_end_message = 2131100670;

        public static final int tips_group_event_date_can_not_be_lte_current_date = 2131100671;

        public static final int tips_share_sqt_news_to_rmt_group_alreay_shared = 2131100672;

        public static final int tips_can_not_input_empty_supply_demand_keyword = 2131100673;

        public static final int tips_supply_demand_keyword_can_over_5_words = 2131100674;

        public static final int tips_my_bidding_no_supoort_unit = 2131100993;

        public static final int tips_product_info_has_updated = 2131101055;

        public static final int tips_product_info_is_deleted = 2131101056;

        public static final int tips_product_info_is_invalid = 2131101057;

        public static final int xiaomi_update_dialog_title = 2131101515;

        public static final int xiaomi_update_dialog_message = 2131101516;

        public static final int xiaomi_update_dialog_message_diff = 2131101517;

        public static final int xiaomi_external_storage_unavailable = 2131101518;

        public static final int xiaomi_bytes_unit = 2131101519;

        public static final int xiaomi_kilobytes_unit = 2131101520;

        public static final int xiaomi_megabytes_unit = 2131101521;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;

        public static final int AppTheme = 2131296257;

        public static final int Theme_Dialog_Default = 2131296284;

        public static final int SimpleDialog = 2131296258;

        public static final int SimpleProgressDialog = 2131296259;

        public static final int Widget_ProgressBar_Blue = 2131296260;

        public static final int Theme_Light_NoTitleBar_Alpha = 2131296261;

        public static final int AnimBottom = 2131296262;

        public static final int PopupAnimation = 2131296263;

        public static final int Transparent = 2131296264;

        public static final int StyledIndicators = 2131296265;

        public static final int CustomTitlePageIndicator = 2131296266;

        public static final int CustomLinePageIndicator = 2131296267;

        public static final int CustomCirclePageIndicator = 2131296268;

        public static final int CustomTabPageIndicator = 2131296269;

        public static final int CustomUnderlinePageIndicator = 2131296270;

        public static final int Theme_PageIndicatorDefaults = 2131296271;

        public static final int Widget = 2131296272;

        public static final int Widget_TabPageIndicator = 2131296273;

        public static final int TextAppearance_TabPageIndicator = 2131296274;

        public static final int com_sina_weibo_sdk_loginview_default_style = 2131296275;

        public static final int com_sina_weibo_sdk_loginview_silver_style = 2131296276;

        public static final int AlertDialog = 2131296277;

        public static final int Weight_CompoundButton_BlueCheckBox = 2131296279;

        public static final int Weight_CompoundButton_BlueRadioButton = 2131296280;

        public static final int loading_small = 2131296281;

        public static final int BussinessCardActivityDialog = 2131296282;

        public static final int date_and_time_picker_dialog = 2131296283;

        public static final int nav_tab_button = 2131296285;

        public static final int subnav_cut_line = 2131296286;

        public static final int more_item = 2131296287;

        public static final int scroll_view = 2131296278;

        public static final int more_icon = 2131296288;

        public static final int more_text = 2131296289;

        public static final int call_text = 2131296290;

        public static final int arrow_right = 2131296291;

        public static final int more_arrow_right = 2131296292;

        public static final int input_label = 2131296294;

        public static final int input_cell = 2131296293;

        public static final int input_clear = 2131296295;

        public static final int reg_input_clear = 2131296296;

        public static final int input_edit = 2131296297;

        public static final int ActivityAlphaBackground = 2131296298;

        public static final int MessageFaceStyle = 2131296299;

        public static final int PublishProductLabelStyle = 2131296300;

        public static final int PublishProductEditTextStyle = 2131296301;

        public static final int popupWindowAnimation = 2131296302;

        public static final int popupWindowFadeAnimation = 2131296303;

        public static final int bottomDialogstyle = 2131296304;

        public static final int textSplitLableTitleTextStyle = 2131296308;

        public static final int redCircle = 2131296305;

        public static final int redCircleNumberMessage = 2131296306;

        public static final int redCircleNoWhiteBorderNumberMessage = 2131296307;

        public static final int jmessage_record_voice_dialog = 2131296309;
    }

    public static final class styleable {
        public static final int ViewGroup[] = {
                2130772120, 2130772121, 2130772122, 2130772123, 2130772124, 2130772125, 2130772126, 2130772127,
                2130772128, 2130772129
        };

        public static final int ViewGroup_animateLayoutChanges = 0;

        public static final int ViewGroup_clipChildren = 1;

        public static final int ViewGroup_clipToPadding = 2;

        public static final int ViewGroup_animationCache = 4;

        public static final int ViewGroup_persistentDrawingCache = 5;

        public static final int ViewGroup_alwaysDrawnWithCache = 6;

        public static final int ViewGroup_addStatesFromChildren = 7;

        public static final int ViewGroup_descendantFocusability = 8;

        public static final int ViewGroup_layoutAnimation = 3;

        public static final int ViewGroup_splitMotionEvents = 9;

        public static final int AbsListView[] = {
                2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137,
                2130772138, 2130772139, 2130772140
        };

        public static final int AbsListView_listSelector = 0;

        public static final int AbsListView_drawSelectorOnTop = 1;

        public static final int AbsListView_stackFromBottom = 2;

        public static final int AbsListView_scrollingCache = 3;

        public static final int AbsListView_textFilterEnabled = 4;

        public static final int AbsListView_transcriptMode = 5;

        public static final int AbsListView_cacheColorHint = 6;

        public static final int AbsListView_fastScrollEnabled = 7;

        public static final int AbsListView_smoothScrollbar = 8;

        public static final int AbsListView_choiceMode = 9;

        public static final int AbsListView_fastScrollAlwaysVisible = 10;

        public static final int View[] = {
                2130772053, 2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060,
                2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068,
                2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076,
                2130772077, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084,
                2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092,
                2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100,
                2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107, 2130772108,
                2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116,
                2130772117, 2130772118, 2130772119
        };

        public static final int View_paddingLeft = 5;

        public static final int View_scrollbarDefaultDelayBeforeFade = 20;

        public static final int View_scrollY = 3;

        public static final int View_textDirection = 63;

        public static final int View_padding = 4;

        public static final int View_paddingStart = 9;

        public static final int View_nextFocusDown = 34;

        public static final int View_paddingEnd = 10;

        public static final int View_scrollbarStyle = 16;

        public static final int View_isScrollContainer = 17;

        public static final int View_alpha = 50;

        public static final int View_visibility = 13;

        public static final int View_rotation = 55;

        public static final int View_textAlignment = 64;

        public static final int View_verticalScrollbarPosition = 60;

        public static final int View_fadeScrollbars = 18;

        public static final int View_onClick = 48;

        public static final int View_fadingEdge = 28;

        public static final int View_paddingRight = 7;

        public static final int View_scrollbarThumbVertical = 23;

        public static final int View_clickable = 36;

        public static final int View_longClickable = 37;

        public static final int View_transformPivotY = 54;

        public static final int View_scrollbarTrackVertical = 25;

        public static final int View_fadingEdgeLength = 30;

        public static final int View_contentDescription = 47;

        public static final int View_tag = 1;

        public static final int View_focusable = 11;

        public static final int View_rotationY = 57;

        public static final int View_scaleY = 59;

        public static final int View_requiresFadingEdge = 29;

        public static final int View_minWidth = 44;

        public static final int View_nextFocusUp = 33;

        public static final int View_filterTouchesWhenObscured = 39;

        public static final int View_transformPivotX = 53;

        public static final int View_scrollX = 2;

        public static final int View_saveEnabled = 38;

        public static final int View_layerType = 61;

        public static final int View_layoutDirection = 62;

        public static final int View_paddingTop = 6;

        public static final int View_id = 0;

        public static final int View_focusableInTouchMode = 12;

        public static final int View_nextFocusRight = 32;

        public static final int View_importantForAccessibility = 65;

        public static final int View_minHeight = 43;

        public static final int View_scaleX = 58;

        public static final int View_hapticFeedbackEnabled = 46;

        public static final int View_nextFocusLeft = 31;

        public static final int View_fitsSystemWindows = 14;

        public static final int View_nextFocusForward = 35;

        public static final int View_paddingBottom = 8;

        public static final int View_duplicateParentState = 42;

        public static final int View_scrollbars = 15;

        public static final int View_keepScreenOn = 41;

        public static final int View_soundEffectsEnabled = 45;

        public static final int View_drawingCacheQuality = 40;

        public static final int View_accessibilityFocusable = 66;

        public static final int View_rotationX = 56;

        public static final int View_scrollbarFadeDuration = 19;

        public static final int View_scrollbarTrackHorizontal = 24;

        public static final int View_scrollbarSize = 21;

        public static final int View_scrollbarThumbHorizontal = 22;

        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;

        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;

        public static final int View_overScrollMode = 49;

        public static final int View_translationX = 51;

        public static final int View_translationY = 52;

        public static final int ListView[] = {
                2130772141, 2130772142, 2130772143, 2130772144, 2130772145
        };

        public static final int ListView_dividerHeight = 0;

        public static final int ListView_headerDividersEnabled = 1;

        public static final int ListView_footerDividersEnabled = 2;

        public static final int ListView_overScrollHeader = 3;

        public static final int ListView_overScrollFooter = 4;

        public static final int GenericDraweeView[] = {
                2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991
        };

        public static final int GenericDraweeView_fadeDuration = 0;

        public static final int GenericDraweeView_viewAspectRatio = 1;

        public static final int GenericDraweeView_placeholderImage = 2;

        public static final int GenericDraweeView_placeholderImageScaleType = 3;

        public static final int GenericDraweeView_retryImage = 4;

        public static final int GenericDraweeView_retryImageScaleType = 5;

        public static final int GenericDraweeView_failureImage = 6;

        public static final int GenericDraweeView_failureImageScaleType = 7;

        public static final int GenericDraweeView_progressBarImage = 8;

        public static final int GenericDraweeView_progressBarImageScaleType = 9;

        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;

        public static final int GenericDraweeView_actualImageScaleType = 11;

        public static final int GenericDraweeView_backgroundImage = 12;

        public static final int GenericDraweeView_overlayImage = 13;

        public static final int GenericDraweeView_pressedStateOverlayImage = 14;

        public static final int GenericDraweeView_roundAsCircle = 15;

        public static final int GenericDraweeView_roundedCornerRadius = 16;

        public static final int GenericDraweeView_roundTopLeft = 17;

        public static final int GenericDraweeView_roundTopRight = 18;

        public static final int GenericDraweeView_roundBottomRight = 19;

        public static final int GenericDraweeView_roundBottomLeft = 20;

        public static final int GenericDraweeView_roundWithOverlayColor = 21;

        public static final int GenericDraweeView_roundingBorderWidth = 22;

        public static final int GenericDraweeView_roundingBorderColor = 23;

        public static final int PinterestLikeAdapterView[] = {
                2130772049, 2130772050, 2130772051, 2130772052
        };

        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;

        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;

        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;

        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;

        public static final int NumberPicker[] = {
                2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044,
                2130772045, 2130772046
        };

        public static final int NumberPicker_normalTextColor = 0;

        public static final int NumberPicker_normalTextSize = 1;

        public static final int NumberPicker_selecredTextColor = 2;

        public static final int NumberPicker_selecredTextSize = 3;

        public static final int NumberPicker_unitHight = 4;

        public static final int NumberPicker_itemNumber = 5;

        public static final int NumberPicker_lineColor = 6;

        public static final int NumberPicker_maskHight = 7;

        public static final int NumberPicker_noEmpty = 8;

        public static final int NumberPicker_isEnable = 9;

        public static final int CirclePageIndicator[] = {
                16842948, 2130772006, 2130772008, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014
        };

        public static final int CirclePageIndicator_android_orientation = 0;

        public static final int CirclePageIndicator_centered = 1;

        public static final int CirclePageIndicator_strokeWidth = 2;

        public static final int CirclePageIndicator_fillColor = 3;

        public static final int CirclePageIndicator_pageColor = 4;

        public static final int CirclePageIndicator_radius = 5;

        public static final int CirclePageIndicator_snap = 6;

        public static final int CirclePageIndicator_strokeColor = 7;

        public static final int TitlePageIndicator[] = {
                16842901, 16842904, 2130772007, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021,
                2130772022, 2130772023, 2130772024, 2130772025, 2130772026
        };

        public static final int TitlePageIndicator_android_textSize = 0;

        public static final int TitlePageIndicator_android_textColor = 1;

        public static final int TitlePageIndicator_selectedColor = 2;

        public static final int TitlePageIndicator_clipPadding = 3;

        public static final int TitlePageIndicator_footerColor = 4;

        public static final int TitlePageIndicator_footerLineHeight = 5;

        public static final int TitlePageIndicator_footerIndicatorStyle = 6;

        public static final int TitlePageIndicator_footerIndicatorHeight = 7;

        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;

        public static final int TitlePageIndicator_footerPadding = 9;

        public static final int TitlePageIndicator_selectedBold = 10;

        public static final int TitlePageIndicator_titlePadding = 11;

        public static final int TitlePageIndicator_topPadding = 12;

        public static final int ViewPagerIndicator[] = {
                2130772001, 2130772002, 2130772003, 2130772004, 2130772005
        };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;

        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;

        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;

        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;

        public static final int UnderlinePageIndicator[] = {
                2130772007, 2130772027, 2130772028, 2130772029
        };

        public static final int UnderlinePageIndicator_selectedColor = 0;

        public static final int UnderlinePageIndicator_fades = 1;

        public static final int UnderlinePageIndicator_fadeDelay = 2;

        public static final int UnderlinePageIndicator_fadeLength = 3;

        public static final int TagView[] = {
                2130772030, 2130772031, 2130772032, 2130772033
        };

        public static final int TagView_horizontalSpacing = 0;

        public static final int TagView_verticalSpacing = 1;

        public static final int TagView_orientation = 2;

        public static final int TagView_debugDraw = 3;

        public static final int FlowLayout_LayoutParams[] = {
                2130772034, 2130772035, 2130772036
        };

        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;

        public static final int FlowLayout_LayoutParams_layout_newLine = 0;

        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;

        public static final int PtrFrameLayout[] = {
                2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
        };

        public static final int LinePageIndicator[] = {
                2130772006, 2130772007, 2130772008, 2130772009, 2130772015, 2130772016
        };

        public static final int LinePageIndicator_centered = 0;

        public static final int LinePageIndicator_selectedColor = 1;

        public static final int LinePageIndicator_strokeWidth = 2;

        public static final int LinePageIndicator_unselectedColor = 3;

        public static final int LinePageIndicator_lineWidth = 4;

        public static final int LinePageIndicator_gapWidth = 5;

        public static final int PtrClassicHeader[] = {
                2130772000
        };

        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;

        public static final int PtrFrameLayout_ptr_header = 0;

        public static final int PtrFrameLayout_ptr_content = 1;

        public static final int PtrFrameLayout_ptr_resistance = 2;

        public static final int PtrFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;

        public static final int PtrFrameLayout_ptr_duration_to_close = 4;

        public static final int PtrFrameLayout_ptr_duration_to_close_header = 5;

        public static final int PtrFrameLayout_ptr_pull_to_fresh = 6;

        public static final int PtrFrameLayout_ptr_keep_header_when_refresh = 7;
    }
}
