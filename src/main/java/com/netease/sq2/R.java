package com.netease.sq2;

public final class R {
    public static final class string {
        public static final int app_name = 2131296256;

        public static final int export_ef_alert_cancel = 2131296257;
        public static final int export_ef_alert_confirm = 2131296258;
        public static final int export_ef_alert_message = 2131296259;
        public static final int export_ef_alert_title = 2131296260;
        public static final int game_view_content_description = 2131296261;

        public static final int netease_oversea__permission_Cancel = 2131296262;
        public static final int netease_oversea__permission_IKonw = 2131296263;
        public static final int netease_oversea__permission_Open = 2131296264;
        public static final int netease_oversea__permission_Setting = 2131296265;
        public static final int netease_oversea__permission_Storage = 2131296266;
        public static final int netease_oversea__permission_Tips = 2131296267;
        public static final int netease_oversea__permission_explain = 2131296268;
        public static final int netease_oversea__permission_title = 2131296269;

        public static final int unisdk_alert_dialog_info = 2131296270;
        public static final int unisdk_alert_dialog_positive = 2131296271;
        public static final int unisdk_alert_dialog_tips = 2131296272;
    }

    public static final class mipmap {
        public static final int app_icon = 2131230720;
        public static final int app_icon_round = 2131230721;
        public static final int ic_launcher_background = 2131230722;
        public static final int ic_launcher_foreground = 2131230723;
    }

    public static final class drawable {
        public static final int app_banner = 2131034112;
        public static final int uni_comm_btn = 2131034113;//按钮样式
        public static final int uni_comm_form_bkg = 2131034114;//表单背景
        public static final int uni_comm_ibtn_close = 2131034115;//关闭按钮背景
        public static final int uni_comm_ibtn_eyes = 2131034116;//显示/隐藏密码背景
        public static final int uni_comm_ic_account = 2131034117;//icon账号
        public static final int uni_comm_ic_close_normal = 2131034118;//icon关闭按钮正常
        public static final int uni_comm_ic_close_pressed = 2131034119;//icon关闭按钮按下
        public static final int uni_comm_ic_delete = 2131034120;//icon删除
        public static final int uni_comm_ic_eye_close = 2131034121;//icon关闭眼睛
        public static final int uni_comm_ic_eye_open = 2131034122;//icon打开眼睛
        public static final int uni_comm_ic_password = 2131034123;//icon密码
        public static final int uni_comm_tiffany_bkg_normal = 2131034124;
        public static final int uni_comm_tiffany_bkg_pressed = 2131034125;
        public static final int uni_comm_white_bkg = 2131034126;//白色背景
        public static final int unisdk_alert_dialog__img_bg = 2131034127;
        public static final int unisdk_alert_dialog__negative_btn = 2131034128;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131034129;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131034130;
        public static final int unisdk_alert_dialog__positive_btn = 2131034131;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131034132;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131034133;
        public static final int unisdk_webview_close = 2131034134;
        public static final int unity_static_splash = 2131034135;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2130968576;
        public static final int unisdk__anti_addiction_font_13 = 2130968577;
        public static final int unisdk__anti_addiction_font_15 = 2130968578;
        public static final int unisdk__btn_02_height = 2130968579;
        public static final int unisdk__btn_02_width = 2130968580;
        public static final int unisdk__dialog_content_max_height = 2130968581;
        public static final int unisdk__font_h15 = 2130968582;
        public static final int unisdk__font_h16 = 2130968583;
        public static final int unisdk__shadow_btn_02_landscape_height = 2130968584;
        public static final int unisdk__space_10 = 2130968585;
        public static final int unisdk__space_15 = 2130968586;
        public static final int unisdk__space_20 = 2130968587;
        public static final int unisdk__space_5 = 2130968588;
        public static final int unisdk__space_53 = 2130968589;
        public static final int unisdk__space_6 = 2130968590;
        public static final int unisdk__space_9 = 2130968591;
        public static final int unisdk__window_inner_02_height = 2130968592;
        public static final int unisdk__window_inner_02_width = 2130968593;
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2130903040;
        public static final int unisdk__anti_addiction_font_15 = 2130903041;
        public static final int unisdk__font_h15 = 2130903042;
        public static final int unisdk__font_h15_pressed = 2130903043;
        public static final int unisdk__font_h16 = 2130903044;
        public static final int unisdk__transparent = 2130903045;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130903046;
    }

    public static final class id {
        public static final int popup = 2131099648;
        public static final int progressBar1 = 2131099649;
        public static final int uni_comm_btn_exit = 2131099650;
        public static final int uni_comm_btn_login = 2131099651;
        public static final int uni_comm_btn_order_fail = 2131099652;
        public static final int uni_comm_btn_order_suc = 2131099653;
        public static final int uni_comm_btn_order_unknown = 2131099654;
        public static final int uni_comm_btn_protocol_agree = 2131099655;//同意按钮
        public static final int uni_comm_btn_protocol_confirm = 2131099656;//确认按钮
        public static final int uni_comm_btn_protocol_reject = 2131099657;//拒绝按钮
        public static final int uni_comm_btn_todo = 2131099658;
        public static final int uni_comm_edit_account = 2131099659;
        public static final int uni_comm_edit_psw = 2131099660;
        public static final int uni_comm_ibtn_cancel_apis = 2131099661;
        public static final int uni_comm_ibtn_cancel_exit = 2131099662;
        public static final int uni_comm_ibtn_cancel_manager = 2131099663;
        public static final int uni_comm_ibtn_cancel_protocol = 2131099664;
        public static final int uni_comm_ibtn_cancel_usrinfo = 2131099665;
        public static final int uni_comm_ic_account_left = 2131099666;
        public static final int uni_comm_ic_account_right = 2131099667;
        public static final int uni_comm_ic_cancel_login = 2131099668;
        public static final int uni_comm_ic_cancel_pay = 2131099669;
        public static final int uni_comm_ic_psw_left = 2131099670;
        public static final int uni_comm_ic_psw_right = 2131099671;
        public static final int uni_comm_id_apis = 2131099672;
        public static final int uni_comm_id_logout = 2131099673;
        public static final int uni_comm_id_orders = 2131099674;
        public static final int uni_comm_tv_apis1 = 2131099675;
        public static final int uni_comm_tv_apis2 = 2131099676;
        public static final int uni_comm_tv_pid = 2131099677;
        public static final int uni_comm_tv_price = 2131099678;
        public static final int uni_comm_tv_product_info = 2131099679;
        public static final int uni_comm_tv_usrinfo = 2131099680;
        public static final int uni_comm_tv_usrinfo_title = 2131099681;

        public static final int unisdk__alert_btn_divider = 2131099682;
        public static final int unisdk__alert_dialog_footer = 2131099683;
        public static final int unisdk__alert_dialog_selector = 2131099684;
        public static final int unisdk__alert_message = 2131099685;
        public static final int unisdk__alert_negative = 2131099686;
        public static final int unisdk__alert_positive = 2131099687;
        public static final int unisdk__alert_title = 2131099688;
        public static final int unitySurfaceView = 2131099689;
    }

    public static final class layout {

        public static final int popup = 2131165184;

        public static final int uni_comm_apis = 2131165185;

        // ********- uni_comm_exit - 退出框  ********

        public static final int uni_comm_exit = 2131165186;

        // ********- uni_comm_login - 登录框  ********

        public static final int uni_comm_login = 2131165187;

        // ********- uni_comm_manager - 管理框  ********

        public static final int uni_comm_manager = 2131165188;

        // ********- uni_comm_pay - 支付框  ********

        public static final int uni_comm_pay = 2131165189;
        public static final int uni_comm_protocol = 2131165190;//隐私协议
        public static final int uni_comm_uerinfo = 2131165191;
        public static final int unisdk_alert_dialog_view = 2131165192;
        public static final int unisdk_login_loading_progressdialog = 2131165193;
        public static final int unisdk_webview_progressdialog = 2131165194;
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130837504;
        public static final int unisdk_common_isTablet = 2130837505;
    }

    public static final class array {
        public static final int unisdk_country_codes = 2130771968; // 国家码
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131361792;
        public static final int UniAlertDialog = 2131361793;
        public static final int UniAlertDialog_AntiAddiction = 2131361794;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131361795;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131361796;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131361797;
        public static final int UniAlertDialog_FontTheme = 2131361798;
        public static final int UniAlertDialog_FontTheme_H15 = 2131361799;
        public static final int UniAlertDialog_FontTheme_H16 = 2131361800;
        public static final int UniAlertDialog_Shadow = 2131361801;
        public static final int UniAlertDialog_Shadow_02 = 2131361802;
        public static final int UniAlertDialog_Window = 2131361803;
        public static final int UniAlertDialog_Window_02 = 2131361804;
        public static final int UniAlertDialog_Window_02_Dialog = 2131361805;
        public static final int UniAlertDialog_AlertDialog = 2131361806;
        public static final int UniCommTransparent = 2131361807;
        public static final int UnityThemeSelector = 2131361808;
        public static final int UnityThemeSelector_Translucent = 2131361809;
        public static final int unisdk_webview_dialog = 2131361810;
    }
}
