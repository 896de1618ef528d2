package com.evvator.webview.pad;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 2130771997;
        public static int fade_out = 2130771998;

        private anim() {
        }
    }

    public static final class array {
        public static int connectType = 2130903040;
        public static int connectType_value = 2130903041;
        public static int printers = 2130903042;
        public static int printers_value = 2130903043;

        private array() {
        }
    }

    public static final class attr {
        public static int behindOffset = 2130968691;
        public static int behindScrollScale = 2130968692;
        public static int behindWidth = 2130968693;
        public static int fadeDegree = 2130969045;
        public static int fadeEnabled = 2130969046;
        public static int mode = 2130969374;
        public static int selectorDrawable = 2130969533;
        public static int selectorEnabled = 2130969534;
        public static int shadowDrawable = 2130969537;
        public static int shadowWidth = 2130969538;
        public static int touchModeAbove = 2130969779;
        public static int touchModeBehind = 2130969780;
        public static int viewAbove = 2130969811;
        public static int viewBehind = 2130969812;

        private attr() {
        }
    }

    public static final class color {
        public static int LightSkyBlue = 2131099648;
        public static int Purple = 2131099649;
        public static int SkyBlue = 2131099650;
        public static int blue = 2131099685;
        public static int colorAccent = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int edit_normal = 2131099747;
        public static int green = 2131099753;
        public static int light_gray = 2131099756;
        public static int listViewItemClick = 2131099757;
        public static int listViewItemDefault = 2131099758;
        public static int print_dialog_btn_neutral = 2131100395;
        public static int print_dialog_divider = 2131100396;
        public static int print_dialog_message = 2131100397;
        public static int print_dialog_title = 2131100398;
        public static int red = 2131100400;
        public static int tab_select = 2131100419;
        public static int tab_un_select = 2131100420;
        public static int touming = 2131100423;
        public static int white = 2131100425;
        public static int yellow = 2131100427;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165271;
        public static int activity_vertical_margin = 2131165272;
        public static int appbar_padding = 2131165273;
        public static int appbar_padding_top = 2131165274;
        public static int fab_margin = 2131165338;
        public static int shadow_width = 2131165982;
        public static int slidingmenu_offset = 2131165983;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int button = 2131230855;
        public static int left_arrow = 2131230877;
        public static int page_start = 2131230954;
        public static int print_btn_primary_bg = 2131230955;
        public static int print_btn_secondary_bg = 2131230956;
        public static int print_dialog_bg = 2131230957;
        public static int server_item = 2131230959;
        public static int shadow = 2131230960;
        public static int sx2 = 2131230961;

        private drawable() {
        }
    }

    public static final class id {
        public static int IP_ET = 2131296261;
        public static int PORT_ET = 2131296264;
        public static int PROJECT_ET = 2131296265;
        public static int activity_main = 2131296329;
        public static int address = 2131296332;
        public static int address_ = 2131296333;
        public static int agentWebView = 2131296335;
        public static int back = 2131296354;
        public static int bluetoothMacSettings = 2131296362;
        public static int bluetoothPinSettings = 2131296363;
        public static int button_back = 2131296375;
        public static int cancel_tv = 2131296379;
        public static int commit_tv = 2131296399;
        public static int connectType = 2131296402;
        public static int connectType_ = 2131296403;
        public static int connect_test = 2131296404;
        public static int connect_type_layout = 2131296405;
        public static int connect_type_select = 2131296406;
        public static int container_left = 2131296409;
        public static int container_middle = 2131296410;
        public static int container_right = 2131296411;
        public static int current_server = 2131296422;
        public static int dpiSettings = 2131296447;
        public static int fullscreen = 2131296491;
        public static int imageView = 2131296514;
        public static int ipSettings = 2131296521;
        public static int last = 2131296529;
        public static int left = 2131296531;
        public static int list_view_item = 2131296541;
        public static int lv = 2131296544;
        public static int margin = 2131296546;
        public static int myWebView = 2131296609;
        public static int next = 2131296620;
        public static int none = 2131296623;
        public static int portSettings = 2131296662;
        public static int printType = 2131296667;
        public static int printType_ = 2131296668;
        public static int print_dialog_btn_neutral = 2131296669;
        public static int print_dialog_btn_primary = 2131296670;
        public static int print_dialog_btn_secondary = 2131296671;
        public static int print_dialog_message = 2131296672;
        public static int print_dialog_title = 2131296673;
        public static int printerName = 2131296674;
        public static int printerName_ = 2131296675;
        public static int printer_item_id = 2131296676;
        public static int printer_select = 2131296677;
        public static int pro = 2131296678;
        public static int right = 2131296688;
        public static int selected_view = 2131296716;
        public static int serialNumber = 2131296718;
        public static int serialNumber_ = 2131296719;
        public static int server_ip = 2131296720;
        public static int server_list = 2131296721;
        public static int server_name = 2131296722;
        public static int server_port = 2131296723;
        public static int server_selected = 2131296724;
        public static int setting_bluetooth = 2131296725;
        public static int setting_button = 2131296726;
        public static int setting_dpi = 2131296727;
        public static int setting_network = 2131296728;
        public static int setting_params = 2131296729;
        public static int setting_type = 2131296730;
        public static int setting_usb = 2131296731;
        public static int sure_select = 2131296770;
        public static int tabs = 2131296772;
        public static int tv_Exit = 2131296818;
        public static int tv_Version = 2131296819;
        public static int tv_setUs = 2131296822;
        public static int update_url = 2131296829;
        public static int usbRefresh = 2131296830;
        public static int usbSettings = 2131296831;
        public static int view_pager = 2131296836;
        public static int web = 2131296845;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_index = 2131492895;
        public static int activity_main = 2131492896;
        public static int activity_pafreader = 2131492897;
        public static int activity_printer_setting = 2131492898;
        public static int dialog_print_error = 2131492915;
        public static int fragment_server_list = 2131492916;
        public static int fragment_server_local = 2131492917;
        public static int layout_dialog_ip_port = 2131492919;
        public static int layout_listview_item = 2131492920;
        public static int layout_printer_item = 2131492922;
        public static int layout_printer_list = 2131492923;
        public static int layout_printer_usb_item = 2131492924;
        public static int left_menu = 2131492925;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class string {
        public static int album = 2131820575;
        public static int app_name = 2131820579;
        public static int app_settings = 2131820580;
        public static int back = 2131820582;
        public static int btn_dialog_no_permission = 2131820589;
        public static int btn_dialog_yes_permission = 2131820590;
        public static int button_setting = 2131820592;
        public static int button_sure = 2131820593;
        public static int cancel_btn = 2131820594;
        public static int connect_type = 2131820600;
        public static int current_server = 2131820601;
        public static int ip_address = 2131820610;
        public static int ip_port = 2131820611;
        public static int message_permission_failed = 2131820651;
        public static int message_permission_phone = 2131820652;
        public static int message_permission_photo = 2131820653;
        public static int message_permission_photo_can_not = 2131820654;
        public static int message_permission_photo_not = 2131820655;
        public static int message_permission_rationale = 2131820656;
        public static int message_post_failed = 2131820657;
        public static int message_post_succeed = 2131820658;
        public static int message_setting_back = 2131820659;
        public static int name = 2131820723;
        public static int photograph = 2131820730;
        public static int print_btn_go_settings = 2131820731;
        public static int print_btn_got_it = 2131820732;
        public static int print_btn_retry = 2131820733;
        public static int print_dialog_title = 2131820734;
        public static int print_driver_not_imp = 2131820735;
        public static int print_error = 2131820736;
        public static int print_error_connect_failed = 2131820737;
        public static int print_error_connect_hint = 2131820738;
        public static int print_error_data_invalid = 2131820739;
        public static int print_error_during = 2131820740;
        public static int print_error_unknown = 2131820741;
        public static int print_not_configure = 2131820742;
        public static int printer_brand = 2131820743;
        public static int printer_configure_successful = 2131820744;
        public static int printer_connect_failed = 2131820745;
        public static int printer_connect_successful = 2131820746;
        public static int printer_ip = 2131820747;
        public static int printer_ip_error = 2131820748;
        public static int printer_mac = 2131820749;
        public static int printer_mac_error = 2131820750;
        public static int printer_pin = 2131820751;
        public static int printer_port = 2131820752;
        public static int printer_port_error = 2131820753;
        public static int printer_usb = 2131820754;
        public static int printer_usb_error = 2131820755;
        public static int save_success = 2131820756;
        public static int select_server = 2131820763;
        public static int setting_dpi = 2131820764;
        public static int settings_quit = 2131820765;
        public static int sure_btn = 2131820769;
        public static int tab_commit = 2131820770;
        public static int tab_text_1 = 2131820771;
        public static int tab_text_2 = 2131820772;
        public static int test_connect = 2131820773;
        public static int title_activity_main = 2131820774;
        public static int title_dialog = 2131820775;
        public static int usb_unauthorized = 2131820777;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886093;
        public static int AppTheme_AppBarOverlay = 2131886094;
        public static int AppTheme_NoActionBar = 2131886095;
        public static int AppTheme_PopupOverlay = 2131886096;
        public static int MyEditText = 2131886396;

        private style() {
        }
    }

    public static final class styleable {
        public static int SlidingMenu_behindOffset = 0;
        public static int SlidingMenu_behindScrollScale = 1;
        public static int SlidingMenu_behindWidth = 2;
        public static int SlidingMenu_fadeDegree = 3;
        public static int SlidingMenu_fadeEnabled = 4;
        public static int SlidingMenu_mode = 5;
        public static int SlidingMenu_selectorDrawable = 6;
        public static int SlidingMenu_selectorEnabled = 7;
        public static int SlidingMenu_shadowDrawable = 8;
        public static int SlidingMenu_shadowWidth = 9;
        public static int SlidingMenu_touchModeAbove = 10;
        public static int SlidingMenu_touchModeBehind = 11;
        public static int SlidingMenu_viewAbove = 12;
        public static int SlidingMenu_viewBehind = 13;
        public static int[] SlidingMenu = {2130968691, 2130968692, 2130968693, 2130969045, 2130969046, 2130969374, 2130969533, 2130969534, 2130969537, 2130969538, 2130969779, 2130969780, 2130969811, 2130969812};

        private styleable() {
        }
    }

    public static final class xml {
        public static int device_filter = 2132017152;
        public static int network_security_config = 2132017153;
        public static int printservice = 2132017155;

        private xml() {
        }
    }
}
