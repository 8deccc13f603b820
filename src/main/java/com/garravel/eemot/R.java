package com.garravel.eemot;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int dot_blink_1=0x7f01001c;
        public static int dot_blink_2=0x7f01001d;
        public static int dot_blink_3=0x7f01001e;
    }

    public static final class color {
        private color() {}

        public static int BackgroundColor=0x7f050000;
        public static int ColorBlack=0x7f050001;
        public static int ColorBlue=0x7f050002;
        public static int ColorGrey=0x7f050003;
        public static int ColorOrange=0x7f050004;
        public static int ColorRed=0x7f050005;
        public static int ColorWhite=0x7f050006;
        public static int StatusBarColor=0x7f050007;
        public static int TealColor=0x7f050008;
        public static int black=0x7f05002a;
        public static int color_blue_light=0x7f050039;
        public static int color_green_light=0x7f05003a;
        public static int color_grey_light=0x7f05003b;
        public static int color_orange_light=0x7f05003c;
        public static int color_pink_light=0x7f05003d;
        public static int ic_launcher_background=0x7f05007b;
        public static int white=0x7f050499;
    }

    public static final class drawable {
        private drawable() {}

        public static int about_set_icon=0x7f070078;
        public static int active_background=0x7f070079;
        public static int add_icon=0x7f07007a;
        public static int app_logo=0x7f07007b;
        public static int arrow_right=0x7f07007c;
        public static int back_icon=0x7f07007f;
        public static int blue_box=0x7f070080;
        public static int buy_icon=0x7f070089;
        public static int buy_set_icon=0x7f07008a;
        public static int card_animation=0x7f07008b;
        public static int circle_background=0x7f07008d;
        public static int close_eye_icon=0x7f07008e;
        public static int cloud_set_icon=0x7f07008f;
        public static int contact_icon=0x7f0700a3;
        public static int contact_set_icon=0x7f0700a4;
        public static int date_icon=0x7f0700a5;
        public static int download_icon=0x7f0700ab;
        public static int edit_set_icon=0x7f0700ac;
        public static int eye_icon=0x7f0700ad;
        public static int fire_set_icon=0x7f0700b0;
        public static int gift_set_icon=0x7f0701a8;
        public static int green_box=0x7f0701ab;
        public static int green_outline=0x7f0701ac;
        public static int grey_box=0x7f0701ad;
        public static int group_set_icon=0x7f0701ae;
        public static int help_set_icon=0x7f0701af;
        public static int hide_set_icon=0x7f0701b0;
        public static int ic_dot_blue=0x7f0701bd;
        public static int ic_launcher_background=0x7f0701bf;
        public static int ic_launcher_foreground=0x7f0701c0;
        public static int ic_map=0x7f0701c4;
        public static int ic_menu=0x7f0701c5;
        public static int ic_messaging=0x7f0701c6;
        public static int ic_satellite=0x7f0701cb;
        public static int ic_share=0x7f0701cd;
        public static int ic_street=0x7f0701ce;
        public static int id_set_icon=0x7f0701d0;
        public static int inactive_background=0x7f0701d1;
        public static int input_background=0x7f0701d3;
        public static int layout_box=0x7f0701d4;
        public static int licence_animation=0x7f0701d5;
        public static int location_set_icon=0x7f0701d6;
        public static int logout_set_icon=0x7f0701d7;
        public static int mailbox_set_icon=0x7f0701e3;
        public static int man_walk_01=0x7f0701e4;
        public static int man_walk_02=0x7f0701e5;
        public static int man_walk_03=0x7f0701e6;
        public static int map_mark=0x7f0701e7;
        public static int map_marker_1=0x7f0701e8;
        public static int menu_icon=0x7f0701f3;
        public static int messaging_set_icon=0x7f0701f4;
        public static int minus_icon=0x7f0701f5;
        public static int nav_home=0x7f07021b;
        public static int nav_home_selected=0x7f07021c;
        public static int nav_profile=0x7f07021d;
        public static int nav_profile_selected=0x7f07021e;
        public static int nav_report=0x7f07021f;
        public static int nav_report_selected=0x7f070220;
        public static int nav_setting=0x7f070221;
        public static int nav_setting_selected=0x7f070222;
        public static int notification_icon=0x7f07022b;
        public static int notification_set_icon=0x7f07022e;
        public static int open_eye_icon=0x7f070233;
        public static int pink_box=0x7f070234;
        public static int plus_icon=0x7f070238;
        public static int privacy_policy_set_icon=0x7f070239;
        public static int profile=0x7f07023a;
        public static int profile_set_icon=0x7f07023b;
        public static int rating_set_icon=0x7f070240;
        public static int recharge_set_icon=0x7f070241;
        public static int red_box=0x7f070242;
        public static int red_outline=0x7f070243;
        public static int registration_set_icon=0x7f070244;
        public static int ripple_effect=0x7f070245;
        public static int save_set_icon=0x7f07024f;
        public static int scan_icon=0x7f070250;
        public static int scan_qr_animation=0x7f070251;
        public static int search_icon=0x7f070252;
        public static int settings_set_icon=0x7f070253;
        public static int share_set_icon=0x7f070254;
        public static int stock_icon=0x7f070255;
        public static int support_set_icon=0x7f070256;
        public static int t_and_g=0x7f070257;
        public static int teal_button=0x7f070258;
        public static int terms_set_icon=0x7f070259;
        public static int track_icon=0x7f07025d;
        public static int training_set_icon=0x7f07025e;
        public static int updates_set_icon=0x7f07025f;
        public static int user_icon=0x7f070260;
        public static int van_animation=0x7f070261;
        public static int van_icon=0x7f070262;
        public static int vehicle_01=0x7f070263;
        public static int vehicle_02=0x7f070264;
        public static int vehicle_03=0x7f070265;
        public static int vehicle_04=0x7f070266;
        public static int vehicle_05=0x7f070267;
        public static int vehicle_06=0x7f070268;
        public static int verifed_set_icon=0x7f070269;
        public static int wallet_animation=0x7f07026a;
        public static int white_box=0x7f07026b;
        public static int white_circle=0x7f07026c;
    }

    public static final class id {
        private id() {}

        public static int PhoneBookRecyclerView=0x7f080032;
        public static int activate_button=0x7f08008a;
        public static int add_button=0x7f08008d;
        public static int add_friend=0x7f08008e;
        public static int add_friend_button=0x7f08008f;
        public static int appLogo=0x7f08009f;
        public static int back_image=0x7f0800a8;
        public static int balanceText=0x7f0800a9;
        public static int bottomButtonContainer=0x7f0800b3;
        public static int bottomControls=0x7f0800b4;
        public static int bottom_nav_container=0x7f0800b5;
        public static int btnGo=0x7f0800ba;
        public static int btn_get_started=0x7f0800bb;
        public static int btn_go_to_history=0x7f0800bc;
        public static int buy_button=0x7f0800bf;
        public static int calendar_icon=0x7f0800c4;
        public static int ccp=0x7f0800c9;
        public static int chat_icon=0x7f0800d2;
        public static int checkbox_terms=0x7f0800d5;
        public static int contactActionText=0x7f0800e3;
        public static int contactEmail=0x7f0800e4;
        public static int contactImage=0x7f0800e5;
        public static int contactName=0x7f0800e6;
        public static int contactPhone=0x7f0800e7;
        public static int copyright_tag=0x7f0800ee;
        public static int create_user=0x7f0800f3;
        public static int creatorText=0x7f0800f4;
        public static int dash_nav_home=0x7f0800fa;
        public static int dash_nav_licence=0x7f0800fb;
        public static int dash_nav_profile=0x7f0800fc;
        public static int dash_nav_report_form=0x7f0800fd;
        public static int dash_nav_settings=0x7f0800fe;
        public static int dot1=0x7f080115;
        public static int dot2=0x7f080116;
        public static int dot3=0x7f080117;
        public static int download_pdf=0x7f080118;
        public static int download_pdf_btn=0x7f080119;
        public static int editAmount=0x7f080128;
        public static int etFromLocation=0x7f080133;
        public static int etToLocation=0x7f080134;
        public static int eye_icon=0x7f080138;
        public static int friendCountText=0x7f080149;
        public static int friendRecyclerView=0x7f08014a;
        public static int friendSendRecyclerView=0x7f08014b;
        public static int friend_email=0x7f08014c;
        public static int friend_name=0x7f08014d;
        public static int friend_phone=0x7f08014e;
        public static int friend_received=0x7f08014f;
        public static int friend_send=0x7f080150;
        public static int from_date=0x7f080151;
        public static int gifImage=0x7f080156;
        public static int go_icon=0x7f08015c;
        public static int heading_last_location=0x7f080169;
        public static int holderNameText=0x7f08016c;
        public static int iconImage=0x7f080176;
        public static int idText=0x7f080179;
        public static int imageView=0x7f08017e;
        public static int imgQrCode=0x7f080181;
        public static int incomingCountText=0x7f080186;
        public static int left_icon_bar=0x7f080194;
        public static int licenceIdInput=0x7f080196;
        public static int licenceNumberText=0x7f080197;
        public static int licenceRecyclerView=0x7f080198;
        public static int licenceTitleText=0x7f080199;
        public static int licence_input=0x7f08019a;
        public static int licence_number_input=0x7f08019b;
        public static int login_button=0x7f0801a5;
        public static int login_email_input=0x7f0801a6;
        public static int login_nav_text=0x7f0801a7;
        public static int login_password_input=0x7f0801a8;
        public static int main=0x7f0801ab;
        public static int map=0x7f0801ac;
        public static int map_type_street=0x7f0801ad;
        public static int map_type_toggle=0x7f0801ae;
        public static int my_friend=0x7f0801ec;
        public static int nearby_icon=0x7f0801f4;
        public static int newUserIdInput=0x7f0801f8;
        public static int noFriendText=0x7f0801f9;
        public static int payNowLayout=0x7f08021f;
        public static int phonebookButton=0x7f080222;
        public static int play_button=0x7f080236;
        public static int play_button_text=0x7f080237;
        public static int play_latlng_text=0x7f080238;
        public static int play_location_text=0x7f080239;
        public static int play_time_text=0x7f08023a;
        public static int playback_seekbar=0x7f08023b;
        public static int popupEmail=0x7f08023c;
        public static int popupImage=0x7f08023d;
        public static int popupName=0x7f08023e;
        public static int popupPhone=0x7f08023f;
        public static int preview_image=0x7f080244;
        public static int product_of=0x7f080245;
        public static int profile_email=0x7f080247;
        public static int profile_image=0x7f080248;
        public static int profile_name=0x7f080249;
        public static int profile_phone=0x7f08024a;
        public static int profile_whatsapp=0x7f08024b;
        public static int qrImage=0x7f08024f;
        public static int recyclerViewRequests=0x7f080253;
        public static int reportRecyclerView=0x7f080255;
        public static int request_email=0x7f080257;
        public static int request_image=0x7f080258;
        public static int request_name=0x7f080259;
        public static int request_phone=0x7f08025a;
        public static int request_status=0x7f08025b;
        public static int request_time=0x7f08025c;
        public static int reset_password_nav_text=0x7f08025d;
        public static int resultEmail=0x7f08025e;
        public static int resultImage=0x7f08025f;
        public static int resultName=0x7f080260;
        public static int resultPhone=0x7f080261;
        public static int right_icon_box=0x7f080266;
        public static int scanButton=0x7f080277;
        public static int scanDescription=0x7f080278;
        public static int scan_button=0x7f080279;
        public static int scrollView=0x7f08027e;
        public static int searchBtnLayout=0x7f080280;
        public static int searchInput=0x7f080281;
        public static int searchUserBtn=0x7f080282;
        public static int select_user=0x7f08028e;
        public static int selectedTitle=0x7f080290;
        public static int send_button=0x7f080293;
        public static int send_email=0x7f080294;
        public static int send_image=0x7f080295;
        public static int send_name=0x7f080296;
        public static int send_phone=0x7f080297;
        public static int send_sent_at=0x7f080298;
        public static int send_status=0x7f080299;
        public static int sentCountText=0x7f08029a;
        public static int set_Contact=0x7f08029b;
        public static int set_about=0x7f08029c;
        public static int set_friend=0x7f08029d;
        public static int set_licence=0x7f08029e;
        public static int set_logout=0x7f08029f;
        public static int set_privacy=0x7f0802a0;
        public static int set_profile=0x7f0802a1;
        public static int set_report=0x7f0802a2;
        public static int set_settings=0x7f0802a3;
        public static int set_terms=0x7f0802a4;
        public static int set_trackers=0x7f0802a5;
        public static int set_wallet=0x7f0802a6;
        public static int shareText=0x7f0802a7;
        public static int share_app=0x7f0802a8;
        public static int share_location=0x7f0802a9;
        public static int signup_button=0x7f0802b0;
        public static int signup_email_input=0x7f0802b1;
        public static int signup_name_input=0x7f0802b2;
        public static int signup_nav_text=0x7f0802b3;
        public static int signup_password_input=0x7f0802b4;
        public static int signup_phone_input=0x7f0802b5;
        public static int slogan=0x7f0802ba;
        public static int sos_icon=0x7f0802bf;
        public static int statusText=0x7f0802d3;
        public static int status_btn=0x7f0802d4;
        public static int stock_button=0x7f0802d5;
        public static int stock_transfer=0x7f0802d6;
        public static int streetviewpanorama=0x7f0802d8;
        public static int submitLayout=0x7f0802dc;
        public static int submit_button=0x7f0802de;
        public static int textView6=0x7f0802f7;
        public static int textView62=0x7f0802f8;
        public static int text_flipper=0x7f0802fe;
        public static int text_latlng=0x7f080302;
        public static int text_location=0x7f080303;
        public static int text_time=0x7f080304;
        public static int text_time_ago=0x7f080305;
        public static int titleText=0x7f08030f;
        public static int to_date=0x7f080311;
        public static int toolbar_container=0x7f080313;
        public static int top_animation=0x7f080316;
        public static int totalAmountText=0x7f080317;
        public static int track_user=0x7f080319;
        public static int tracker_email=0x7f08031a;
        public static int tracker_image=0x7f08031b;
        public static int tracker_name=0x7f08031c;
        public static int tracker_phone=0x7f08031d;
        public static int tracker_recycler=0x7f08031e;
        public static int tracker_remove=0x7f08031f;
        public static int transactionRecyclerView=0x7f080320;
        public static int transferButtonLayout=0x7f080321;
        public static int tvActivationDate=0x7f08032d;
        public static int tvExpiryDate=0x7f08032e;
        public static int tvFromLabel=0x7f08032f;
        public static int tvLicenceNumber=0x7f080330;
        public static int tvStatus=0x7f080331;
        public static int tvTitle=0x7f080332;
        public static int tvToLabel=0x7f080333;
        public static int tvValidityLabel=0x7f080334;
        public static int txnAmount=0x7f080337;
        public static int txnDate=0x7f080338;
        public static int txnId=0x7f080339;
        public static int txnNote=0x7f08033a;
        public static int txnTransactionType=0x7f08033b;
        public static int txnType=0x7f08033c;
        public static int txt_dont_have_account=0x7f08033d;
        public static int upgrade_button=0x7f080342;
        public static int user_activation_status=0x7f080344;
        public static int user_email=0x7f080345;
        public static int user_manual=0x7f080346;
        public static int user_name=0x7f080347;
        public static int validityText=0x7f080348;
        public static int vehicle_icon=0x7f080349;
        public static int vehicle_text=0x7f08034a;
        public static int view_all=0x7f08034d;
        public static int walletTransactionRecycler=0x7f080357;
        public static int wallet_history_button=0x7f080358;
        public static int wallet_recharge_button=0x7f080359;
    }

    public static final class layout {
        private layout() {}

        public static int about=0x7f0b001c;
        public static int activate_licence=0x7f0b001d;
        public static int activity_main=0x7f0b001e;
        public static int activity_street_view=0x7f0b001f;
        public static int add_friend=0x7f0b0020;
        public static int buy_licence=0x7f0b0021;
        public static int contact=0x7f0b0022;
        public static int contact_card=0x7f0b0023;
        public static int create_user=0x7f0b0024;
        public static int dialog_download_pdf=0x7f0b0035;
        public static int dialog_image_confirm=0x7f0b0036;
        public static int friend_request_card=0x7f0b0039;
        public static int friend_request_list=0x7f0b003a;
        public static int friend_send_card=0x7f0b003b;
        public static int friend_send_list=0x7f0b003c;
        public static int get_start=0x7f0b003d;
        public static int history=0x7f0b003e;
        public static int item_tracker_card=0x7f0b0041;
        public static int licence=0x7f0b0046;
        public static int licence_details=0x7f0b0047;
        public static int licence_history=0x7f0b0048;
        public static int licence_history_card=0x7f0b0049;
        public static int login=0x7f0b004a;
        public static int menu=0x7f0b005e;
        public static int my_friend=0x7f0b007f;
        public static int my_friend_card=0x7f0b0080;
        public static int my_trackers=0x7f0b0081;
        public static int notification=0x7f0b0082;
        public static int phonebook=0x7f0b0089;
        public static int privacy_policy=0x7f0b0092;
        public static int profile=0x7f0b0093;
        public static int register=0x7f0b0094;
        public static int report=0x7f0b0095;
        public static int report_frend_card=0x7f0b0096;
        public static int scan_licence=0x7f0b0099;
        public static int settings=0x7f0b009f;
        public static int splash=0x7f0b00a1;
        public static int terms_and_condition=0x7f0b00a3;
        public static int track_and_go=0x7f0b00a4;
        public static int tracking=0x7f0b00a5;
        public static int transaction=0x7f0b00a6;
        public static int transaction_card=0x7f0b00a7;
        public static int transfer_licence=0x7f0b00a8;
        public static int user_manual=0x7f0b00a9;
        public static int user_popup=0x7f0b00aa;
        public static int wallet=0x7f0b00ab;
        public static int wallet_recharge=0x7f0b00ac;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_foreground=0x7f0d0001;
        public static int ic_launcher_round=0x7f0d0002;
    }

    public static final class raw {
        private raw() {}

        public static int panic_alert_sound=0x7f0f0029;
    }

    public static final class string {
        private string() {}

        public static int app_logo=0x7f10001c;
        public static int app_name=0x7f10001d;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f100032;
        public static int com_google_firebase_crashlytics_version_control_info=0x7f100033;
        public static int dot=0x7f100048;
        public static int eemotrack_india=0x7f100049;
        public static int gcm_defaultSenderId=0x7f10004f;
        public static int google_api_key=0x7f100050;
        public static int google_app_id=0x7f100051;
        public static int google_crash_reporting_api_key=0x7f100052;
        public static int google_storage_bucket=0x7f100053;
        public static int loading=0x7f100060;
        public static int login=0x7f100061;
        public static int n_a=0x7f1000c6;
        public static int need_help=0x7f1000c7;
        public static int powered_by=0x7f1000d6;
        public static int product_of=0x7f1000d7;
        public static int project_id=0x7f1000d8;
        public static int register=0x7f1000d9;
        public static int support=0x7f1000e3;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_Locator=0x7f110059;
        public static int Theme_Locator=0x7f11022e;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules=0x7f130000;
        public static int data_extraction_rules=0x7f130001;
        public static int file_paths=0x7f130002;
        public static int pdf_file_paths=0x7f130004;
    }
}
