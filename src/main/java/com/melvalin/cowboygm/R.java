package com.melvalin.cowboygm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int bottom_nav_slide_in=0x7f040000;
        public static final int bottom_nav_slide_out=0x7f040001;
        public static final int fade_in=0x7f040002;
        public static final int fade_out=0x7f040003;
        public static final int fade_out_fast=0x7f040004;
        public static final int left_nav_slide_in=0x7f040005;
        public static final int left_nav_slide_out=0x7f040006;
        public static final int right_nav_slide_in=0x7f040007;
        public static final int right_nav_slide_out=0x7f040008;
    }
    public static final class array {
        public static final int notification_poll_times=0x7f090000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int clearPreferences=0x7f080003;
        public static final int enable_one_time_message=0x7f080001;
        public static final int is_custom_app=0x7f080000;
        public static final int notifications_enabled=0x7f080002;
        public static final int splash_enabled=0x7f080004;
    }
    public static final class color {
        public static final int buttom_nav_button_selected_background=0x7f070007;
        public static final int dark_gray=0x7f070001;
        public static final int gray=0x7f070003;
        public static final int list_selector_overlay=0x7f070008;
        public static final int nav_button_default_background=0x7f070004;
        public static final int nav_button_menu_background=0x7f070006;
        public static final int nav_button_selected_background=0x7f070005;
        public static final int transparent=0x7f070000;
        public static final int white=0x7f070002;
    }
    public static final class dimen {
        public static final int bottom_category_nav_side_margin_landscape=0x7f0a0001;
        public static final int bottom_category_nav_side_margin_portrait=0x7f0a0002;
        public static final int bottom_category_text_size_landscape=0x7f0a0003;
        public static final int bottom_category_text_size_portrait=0x7f0a0004;
        public static final int side_nav_width=0x7f0a0000;
    }
    public static final class drawable {
        public static final int background_rounded_corners=0x7f020000;
        public static final int blue_gradient=0x7f020001;
        public static final int bottom_nav_button_first=0x7f020002;
        public static final int bottom_nav_button_last=0x7f020003;
        public static final int bottom_nav_button_last_selected=0x7f020004;
        public static final int bottom_nav_button_middle=0x7f020005;
        public static final int bottom_nav_button_middle_selected=0x7f020006;
        public static final int button_background=0x7f020007;
        public static final int button_close=0x7f020008;
        public static final int custom_spinner=0x7f020009;
        public static final int custom_splash_image=0x7f02000a;
        public static final int dealer_select_background=0x7f02000b;
        public static final int gray=0x7f02002a;
        public static final int green=0x7f020029;
        public static final int icon=0x7f02000c;
        public static final int list_selector_overlay=0x7f02000d;
        public static final int my_dealer_logo=0x7f02000e;
        public static final int progress_bar=0x7f02000f;
        public static final int progress_raw=0x7f020010;
        public static final int select_your_dealer_here=0x7f020011;
        public static final int splash_0=0x7f020012;
        public static final int splash_1=0x7f020013;
        public static final int splash_10=0x7f020014;
        public static final int splash_11=0x7f020015;
        public static final int splash_12=0x7f020016;
        public static final int splash_13=0x7f020017;
        public static final int splash_14=0x7f020018;
        public static final int splash_15=0x7f020019;
        public static final int splash_16=0x7f02001a;
        public static final int splash_17=0x7f02001b;
        public static final int splash_18=0x7f02001c;
        public static final int splash_19=0x7f02001d;
        public static final int splash_2=0x7f02001e;
        public static final int splash_3=0x7f02001f;
        public static final int splash_4=0x7f020020;
        public static final int splash_5=0x7f020021;
        public static final int splash_6=0x7f020022;
        public static final int splash_7=0x7f020023;
        public static final int splash_8=0x7f020024;
        public static final int splash_9=0x7f020025;
        public static final int splash_animation=0x7f020026;
        public static final int splash_black=0x7f020027;
        public static final int status_bar_icon=0x7f020028;
    }
    public static final class id {
        public static final int bottom_category_nav_container_id=0x7f0c001e;
        public static final int bottom_category_nav_id=0x7f0c001f;
        public static final int bottom_empty_nav_container_id=0x7f0c001c;
        public static final int bottom_empty_nav_view_id=0x7f0c001d;
        public static final int bottom_nav_view=0x7f0c0000;
        public static final int bottom_nav_view_animator_id=0x7f0c001b;
        public static final int bottom_product_nav_container_id=0x7f0c0020;
        public static final int bottom_product_nav_id=0x7f0c0021;
        public static final int btn_close=0x7f0c0015;
        public static final int button_icon_id=0x7f0c0001;
        public static final int button_text_id=0x7f0c0002;
        public static final int dealer_list=0x7f0c000b;
        public static final int dealer_name=0x7f0c0003;
        public static final int dealer_select_layout=0x7f0c0004;
        public static final int enter_dealer_name=0x7f0c0008;
        public static final int frame_layout_id=0x7f0c000d;
        public static final int hidden_left_nav=0x7f0c0017;
        public static final int horizontal_pager=0x7f0c0011;
        public static final int left_nav_id=0x7f0c0018;
        public static final int left_nav_view_animator_id=0x7f0c0016;
        public static final int main_root=0x7f0c000c;
        public static final int my_dealer_logo=0x7f0c000a;
        public static final int product_description=0x7f0c0013;
        public static final int product_description_animator_id=0x7f0c0012;
        public static final int product_description_webview=0x7f0c0014;
        public static final int progress=0x7f0c0006;
        public static final int right_nav_id=0x7f0c001a;
        public static final int right_nav_view_animator_id=0x7f0c0019;
        public static final int search_box=0x7f0c0007;
        public static final int select_dealer_image=0x7f0c0005;
        public static final int select_your_dealer_here_image=0x7f0c0009;
        public static final int sidebar=0x7f0c0022;
        public static final int sidebar_contents=0x7f0c0023;
        public static final int splash_animation=0x7f0c0026;
        public static final int splash_animation_view=0x7f0c0025;
        public static final int splash_root=0x7f0c0024;
        public static final int video_view_id=0x7f0c000e;
        public static final int web_360_view_id=0x7f0c0010;
        public static final int web_view_id=0x7f0c000f;
    }
    public static final class integer {
        public static final int connection_timeout=0x7f060000;
        public static final int socket_timeout=0x7f060001;
        public static final int custom_splash_duration=0x7f060002;
        public static final int notification_read_time=0x7f060003;
    }
    public static final class layout {
        public static final int bottom_nav=0x7f030000;
        public static final int button=0x7f030001;
        public static final int dealer_list_item=0x7f030002;
        public static final int dealer_select=0x7f030003;
        public static final int home=0x7f030004;
        public static final int sidebar=0x7f030005;
        public static final int splash=0x7f030006;
    }
    public static final class string {
        public static final int apiRoot=0x7f050005;
        public static final int app_name=0x7f050006;
        public static final int assetPath=0x7f050000;
        public static final int background=0x7f050002;
        public static final int backgroundResourceName=0x7f05000e;
        public static final int call_button=0x7f05000f;
        public static final int cancel_call_button=0x7f050010;
        public static final int category_clicked_label=0x7f050032;
        public static final int connection_error=0x7f050023;
        public static final int dealerCode=0x7f050008;
        public static final int dealerId=0x7f050007;
        public static final int error=0x7f05001f;
        public static final int error_caching_image=0x7f05002f;
        public static final int error_caching_images=0x7f050030;
        public static final int error_call_failed=0x7f050024;
        public static final int error_clearing_cache=0x7f050031;
        public static final int error_creating_image_from_url=0x7f050026;
        public static final int error_initializing_dealer=0x7f050021;
        public static final int error_loading_background=0x7f050025;
        public static final int error_loading_categories=0x7f050028;
        public static final int error_loading_dealers=0x7f050029;
        public static final int error_loading_flurry_api_key=0x7f05002a;
        public static final int error_loading_image=0x7f05002d;
        public static final int error_loading_menu=0x7f050022;
        public static final int error_loading_product_pics=0x7f05002c;
        public static final int error_loading_products=0x7f05002b;
        public static final int error_loading_url=0x7f05002e;
        public static final int error_parsing_api_response=0x7f050027;
        public static final int error_starting_application=0x7f050020;
        public static final int error_title=0x7f050016;
        public static final int flashDataPath=0x7f050003;
        public static final int ok_button_label=0x7f050017;
        public static final int quit_confirmation=0x7f050018;
        public static final int quit_confirmation_do_not_quit_app=0x7f05001a;
        public static final int quit_confirmation_quit_app=0x7f050019;
        public static final int notification_dialog_message=0x7f05001c;
        public static final int notification_dialog_negative_button_label=0x7f05001e;
        public static final int notification_dialog_positive_button_label=0x7f05001d;
        public static final int notification_dialog_title=0x7f05001b;
        public static final int flurry_api_key=0x7f050009;
        public static final int label_button_360=0x7f050014;
        public static final int label_button_menu=0x7f050011;
        public static final int label_button_more=0x7f050015;
        public static final int label_button_pics=0x7f050012;
        public static final int label_button_video=0x7f050013;
        public static final int one_time_message_button_label=0x7f05000c;
        public static final int one_time_message_text=0x7f05000b;
        public static final int one_time_message_title=0x7f05000a;
        public static final int product360Path=0x7f05000d;
        public static final int product_360_clicked_label=0x7f050036;
        public static final int product_clicked_label=0x7f050033;
        public static final int product_more_clicked_label=0x7f050037;
        public static final int product_pics_clicked_label=0x7f050034;
        public static final int product_video_clicked_label=0x7f050035;
        public static final int gallery=0x7f050001;
        public static final int phone_call_made_label=0x7f050038;
        public static final int product_video_suffix=0x7f050004;
        public static final int flurry_agent_launch_failed=0x7f050039;
        public static final int web_view_url_load_label=0x7f05003a;
        public static final int tip_enter_dealer_name=0x7f05003b;
    }
    public static final class style {
        public static final int AutomotionButtonStyle=0x7f0b0001;
        public static final int ProgressBar=0x7f0b0000;
        public static final int Theme_Automotion=0x7f0b0002;
    }
}
