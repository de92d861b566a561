package com.example.bottom_nav;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int black_transparent = 2131034146;

    public static int chat_color_receiver = 2131034165;

    public static int chat_color_sender = 2131034166;

    public static int chat_color_text = 2131034167;

    public static int chat_color_text_transparent = 2131034168;

    public static int chip_background = 2131034169;

    public static int color_bio = 2131034170;

    public static int color_chip_border = 2131034171;

    public static int color_dialog_background = 2131034172;

    public static int color_select = 2131034173;

    public static int gray = 2131034231;

    public static int ic_launcher_background = 2131034234;

    public static int light_gray = 2131034235;

    public static int red = 2131034898;

    public static int red_transparent = 2131034899;

    public static int transparent = 2131034914;

    public static int val_white = 2131034940;

    public static int white = 2131034941;

    private color() {}
  }

  public static final class drawable {
    public static int account_selector = 2131165303;

    public static int add_icon = 2131165304;

    public static int add_photo2 = 2131165305;

    public static int add_photo_puffy = 2131165306;

    public static int back_icon = 2131165312;

    public static int chats_filled = 2131165321;

    public static int chats_outline = 2131165322;

    public static int chats_selector = 2131165323;

    public static int circle = 2131165324;

    public static int comment_puffy = 2131165325;

    public static int copy_puffy = 2131165345;

    public static int create_puffy = 2131165346;

    public static int delete_puffy = 2131165347;

    public static int drop_down = 2131165353;

    public static int edit_round = 2131165354;

    public static int fire_puffy = 2131165355;

    public static int google2 = 2131165356;

    public static int heart_outline = 2131165359;

    public static int heart_puffy = 2131165360;

    public static int heart_puffy_filled = 2131165361;

    public static int home_filled = 2131165362;

    public static int home_outline = 2131165363;

    public static int home_selector = 2131165364;

    public static int menu_3dots_badge = 2131165404;

    public static int menu_3dots_outline = 2131165405;

    public static int message_puffy = 2131165406;

    public static int notification_icon = 2131165452;

    public static int notification_puffy = 2131165455;

    public static int password_icon = 2131165462;

    public static int phone_puffy = 2131165463;

    public static int profile_filled_icon = 2131165464;

    public static int profile_gray = 2131165465;

    public static int profile_outline_icon = 2131165466;

    public static int profile_puffy = 2131165467;

    public static int recent_puffy = 2131165468;

    public static int search_icon_simple = 2131165469;

    public static int send_puffy = 2131165470;

    public static int share_puffy = 2131165471;

    public static int sweet_logo4 = 2131165472;

    public static int twotone_phone_android_24 = 2131165476;

    public static int white_bg = 2131165496;

    private drawable() {}
  }

  public static final class id {
    public static int add_post_photo_button = 2131230792;

    public static int back_btn = 2131230812;

    public static int bannerAd = 2131230813;

    public static int bio = 2131230819;

    public static int bottomNavigationView = 2131230822;

    public static int bottom_layout = 2131230823;

    public static int change_name_option = 2131230847;

    public static int change_profile_pic = 2131230848;

    public static int chat = 2131230849;

    public static int chat_message_input = 2131230850;

    public static int chat_recycler_view = 2131230851;

    public static int codeEt = 2131230861;

    public static int codeLl = 2131230862;

    public static int codeSentTv = 2131230863;

    public static int codeSubmitBtn = 2131230864;

    public static int comment_icon = 2131230866;

    public static int comments_preview_recycler_view = 2131230867;

    public static int copy_message_chip = 2131230879;

    public static int create_post_button = 2131230883;

    public static int create_post_edit_text = 2131230884;

    public static int delete_account_chip = 2131230895;

    public static int delete_message_chip = 2131230896;

    public static int delete_post_option = 2131230897;

    public static int developer_drop_menu = 2131230905;

    public static int divider = 2131230914;

    public static int divider2 = 2131230915;

    public static int divider3 = 2131230916;

    public static int divider4 = 2131230917;

    public static int divider5 = 2131230918;

    public static int divider6 = 2131230919;

    public static int divider8 = 2131230920;

    public static int edit_post_option = 2131230935;

    public static int edit_text_bio = 2131230937;

    public static int edit_text_name = 2131230939;

    public static int email_text = 2131230941;

    public static int errorMsg = 2131230948;

    public static int filter_layout = 2131230957;

    public static int follow_chip = 2131230966;

    public static int followers_count_text_view = 2131230967;

    public static int google_chip = 2131230976;

    public static int hidden_post_text_view = 2131230983;

    public static int hide_post_option = 2131230985;

    public static int home = 2131230987;

    public static int iconCodeIv = 2131230992;

    public static int iconIv = 2131230993;

    public static int include = 2131231006;

    public static int last_message_text = 2131231017;

    public static int last_message_time_text = 2131231018;

    public static int left_chat_layout = 2131231025;

    public static int left_chat_textview = 2131231026;

    public static int like_icon = 2131231029;

    public static int like_progressBar = 2131231030;

    public static int linearLayout = 2131231034;

    public static int login_progressBar = 2131231038;

    public static int logout_option = 2131231039;

    public static int logout_progressBar = 2131231040;

    public static int main = 2131231043;

    public static int message_seen_notification = 2131231073;

    public static int message_send_button = 2131231074;

    public static int most_liked_chip = 2131231083;

    public static int most_recent_chip = 2131231084;

    public static int my_linear_layout = 2131231110;

    public static int my_linear_layout2 = 2131231111;

    public static int my_linear_layout3 = 2131231112;

    public static int other_bio = 2131231153;

    public static int other_username = 2131231154;

    public static int phoneContinueBtn = 2131231169;

    public static int phoneEt = 2131231170;

    public static int phoneLl = 2131231171;

    public static int phone_chip = 2131231172;

    public static int photo_preview_progressBar = 2131231173;

    public static int post_body = 2131231177;

    public static int post_comment_count = 2131231178;

    public static int post_count_text_view = 2131231179;

    public static int post_like_count = 2131231180;

    public static int post_menu_options = 2131231181;

    public static int post_photo = 2131231182;

    public static int post_photo_preview = 2131231183;

    public static int post_timestamp = 2131231184;

    public static int posts_recycler_view = 2131231185;

    public static int profile = 2131231187;

    public static int profilePic = 2131231188;

    public static int profile_linear_layout = 2131231189;

    public static int profile_pic_image_view = 2131231190;

    public static int profile_pic_layout = 2131231191;

    public static int profile_posts_recycler_view = 2131231192;

    public static int progressBar = 2131231193;

    public static int recent_chat_progressBar = 2131231198;

    public static int recent_chats_hint = 2131231199;

    public static int recent_post_progressBar = 2131231200;

    public static int recycler_view = 2131231202;

    public static int refresh_post_option = 2131231203;

    public static int relativeLayout2 = 2131231204;

    public static int resendCodeTv = 2131231206;

    public static int retryButtonItem = 2131231207;

    public static int right_chat_layout = 2131231211;

    public static int right_chat_textview = 2131231212;

    public static int search_button = 2131231232;

    public static int search_user_btn = 2131231239;

    public static int search_user_layout = 2131231240;

    public static int search_user_progressBar = 2131231241;

    public static int search_user_recycler_view = 2131231242;

    public static int search_username_input = 2131231243;

    public static int see_full_profile_chip = 2131231245;

    public static int send_message_chip = 2131231249;

    public static int send_message_progressBar = 2131231250;

    public static int settings_chip = 2131231251;

    public static int share_icon = 2131231252;

    public static int share_profile_chip = 2131231253;

    public static int swipe_refresh_layout = 2131231298;

    public static int swipe_refresh_layout_profile = 2131231299;

    public static int swipe_refresh_recent_chats = 2131231300;

    public static int timestamp_receiver = 2131231335;

    public static int timestamp_sender = 2131231336;

    public static int toolbar = 2131231341;

    public static int user_name_text = 2131231362;

    public static int username = 2131231363;

    public static int view_pager = 2131231367;

    private id() {}
  }

  public static final class layout {
    public static int activity_chat = 2131427356;

    public static int activity_comment = 2131427357;

    public static int activity_login = 2131427358;

    public static int activity_main = 2131427359;

    public static int activity_phone_login = 2131427360;

    public static int activity_post = 2131427361;

    public static int activity_profile = 2131427362;

    public static int activity_search_user = 2131427363;

    public static int activity_settings = 2131427364;

    public static int activity_splash = 2131427365;

    public static int dialog_change_bio = 2131427385;

    public static int dialog_change_name = 2131427386;

    public static int dialog_comment_options = 2131427387;

    public static int dialog_create_post = 2131427388;

    public static int dialog_message_options = 2131427389;

    public static int dialog_profile = 2131427390;

    public static int fragment_chat = 2131427391;

    public static int fragment_home = 2131427392;

    public static int fragment_profile = 2131427393;

    public static int large_pic_view = 2131427396;

    public static int paging_load = 2131427464;

    public static int profile_pic_view = 2131427465;

    public static int row_chat_message = 2131427466;

    public static int row_recent_chat = 2131427467;

    public static int row_recent_comment = 2131427468;

    public static int row_recent_comment_preview = 2131427469;

    public static int row_recent_post = 2131427470;

    public static int row_search_user = 2131427471;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_menu = 2131558400;

    public static int post_options_menu = 2131558401;

    public static int profile_options_menu = 2131558402;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int a_day_ago = 2131820544;

    public static int a_few_moments_ago = 2131820545;

    public static int a_minute_ago = 2131820546;

    public static int a_month_ago = 2131820547;

    public static int account_created = 2131820575;

    public static int add_photo = 2131820576;

    public static int an_hour_ago = 2131820577;

    public static int app_id = 2131820579;

    public static int app_id_live = 2131820580;

    public static int app_id_test = 2131820581;

    public static int app_name = 2131820582;

    public static int app_version = 2131820583;

    public static int at_least_4_characters = 2131820585;

    public static int back_button = 2131820586;

    public static int banner_id = 2131820587;

    public static int banner_id_live = 2131820588;

    public static int banner_id_test = 2131820589;

    public static int bio = 2131820590;

    public static int bio_is_not_empty = 2131820591;

    public static int cancel = 2131820605;

    public static int change_bio = 2131820606;

    public static int change_name = 2131820607;

    public static int chat = 2131820611;

    public static int chats_will_appear_here = 2131820612;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820614;

    public static int comment = 2131820615;

    public static int comment_count = 2131820616;

    public static int comments = 2131820617;

    public static int copy_comment = 2131820636;

    public static int copy_message = 2131820637;

    public static int create_post = 2131820639;

    public static int days_ago = 2131820640;

    public static int default_bio = 2131820641;

    public static int default_web_client_id = 2131820642;

    public static int delete_account = 2131820643;

    public static int delete_comment = 2131820644;

    public static int delete_message = 2131820645;

    public static int delete_post = 2131820646;

    public static int deleted_account = 2131820647;

    public static int developer_options = 2131820649;

    public static int dialog_logout_desc = 2131820650;

    public static int dialog_logout_title = 2131820651;

    public static int didn_t_get_code_resend = 2131820652;

    public static int edit_post = 2131820653;

    public static int edit_text_empty = 2131820654;

    public static int email = 2131820655;

    public static int enter_code_here = 2131820656;

    public static int enter_something_to_post = 2131820657;

    public static int enter_text = 2131820658;

    public static int enter_your_new_bio = 2131820659;

    public static int enter_your_new_name = 2131820660;

    public static int error_while_logging_out_try_again = 2131820663;

    public static int error_while_retrieving_data = 2131820664;

    public static int example_999 = 2131820665;

    public static int follow = 2131820673;

    public static int followers_count = 2131820674;

    public static int following = 2131820675;

    public static int gcm_defaultSenderId = 2131820676;

    public static int google_api_key = 2131820677;

    public static int google_app_id = 2131820678;

    public static int google_crash_reporting_api_key = 2131820679;

    public static int google_storage_bucket = 2131820680;

    public static int has_commented_on_your_post = 2131820681;

    public static int has_just_started_following_you = 2131820682;

    public static int has_liked_your_post = 2131820683;

    public static int hidden_post = 2131820684;

    public static int hide_post = 2131820686;

    public static int hours_ago = 2131820687;

    public static int like = 2131820690;

    public static int likes = 2131820691;

    public static int log_out = 2131820692;

    public static int logging_in = 2131820693;

    public static int login_using_google = 2131820694;

    public static int login_using_phone_number = 2131820695;

    public static int message = 2131820734;

    public static int message_options = 2131820735;

    public static int minutes_ago = 2131820736;

    public static int months_ago = 2131820737;

    public static int most_liked = 2131820738;

    public static int most_recent = 2131820739;

    public static int no = 2131820807;

    public static int only_letters_numbers_allowed = 2131820819;

    public static int open_id = 2131820820;

    public static int open_id_live = 2131820821;

    public static int open_id_test = 2131820822;

    public static int phone_continue = 2131820828;

    public static int phone_number = 2131820829;

    public static int please_enter_phone_number = 2131820830;

    public static int please_enter_verification_code = 2131820831;

    public static int please_enter_your_phone_number_to_continue = 2131820832;

    public static int please_type_the_verification_code_we_sent_to = 2131820833;

    public static int please_wait = 2131820834;

    public static int post = 2131820835;

    public static int post_count = 2131820836;

    public static int post_noun = 2131820837;

    public static int post_published = 2131820838;

    public static int profile = 2131820839;

    public static int profile_pic = 2131820840;

    public static int project_id = 2131820841;

    public static int refresh_post = 2131820842;

    public static int resending_code = 2131820843;

    public static int save = 2131820851;

    public static int search = 2131820852;

    public static int see_post = 2131820857;

    public static int send_a_message = 2131820858;

    public static int settings = 2131820859;

    public static int share = 2131820860;

    public static int share_profile = 2131820861;

    public static int submit = 2131820865;

    public static int timestamp = 2131820866;

    public static int user_email = 2131820875;

    public static int username = 2131820876;

    public static int verification_code = 2131820877;

    public static int verification_code_sent = 2131820878;

    public static int verifying_code = 2131820879;

    public static int verifying_phone_number = 2131820880;

    public static int view_full_profile = 2131820881;

    public static int want_to_delete_your_post = 2131820882;

    public static int write_a_comment = 2131820884;

    public static int write_a_username = 2131820885;

    public static int write_message_here = 2131820886;

    public static int yes = 2131820887;

    public static int you = 2131820888;

    public static int you_message = 2131820889;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Bottom_nav = 2131886169;

    public static int MyDialogTheme = 2131886391;

    public static int roundedImageViewRounded = 2131887204;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    private xml() {}
  }
}
