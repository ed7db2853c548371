/*
 * Holds the names of UI resources as String constants, one nested class per kind of resource:
 * color, layout, drawable, string, anim, style and id. Every constant is a compile-time String
 * whose value matches its field name letter for letter, with one exception in the string group.
 * The class gives each bare resource name a Java name that the compiler checks, and has no
 * behavior of its own. Callers read the fields directly; no state is shared and no call order is
 * needed.
 */
package com.jaltano.sdk.overseas.view.res;

/**
 * UI 资源名称集合，按资源类型分组。
 */
public final class UI {

    /**
     * Five color names. The class is static, so UI.color.x is read without any UI instance, and it
     * is final, so no subclass can add to the group. The lowercase class name makes each use read
     * like a resource path.
     */
    public static final class color {

        /**
         * Each field here is a constant variable: a final String set from a literal. Java copies
         * its value into every class that reads it at compile time, so a class that reads
         * UI.color.bn_os_translucent carries the text itself, and editing the value here reaches
         * that class only after it is recompiled.
         */
        public static final String bn_os_translucent = "bn_os_translucent";
        public static final String bn_os_orange_legend = "bn_os_orange_legend";
        /**
         * This name and the bn_os_orange_legend name before it are separate constants. Nothing
         * here links a colour to its _press twin, so code that wants the pressed colour must name
         * this field itself.
         */
        public static final String bn_os_orange_legend_press = "bn_os_orange_legend_press";
        /**
         * The protocol background and font colours are two separate names. Changing the value of
         * one leaves every user of the other untouched.
         */
        public static final String bn_os_protocol_background_color = "bn_os_protocol_background_color";
        public static final String bn_os_protocol_font_color = "bn_os_protocol_font_color";

    }

    /**
     * Layout names. Many of them come in pairs, a base name and the same name with a _legend
     * suffix, such as bn_os_fragment_quit and bn_os_fragment_quit_legend. Nothing in this group
     * chooses between the two; whoever reads the field picks the one it wants.
     */
    public static final class layout {
        public static final String bn_os_fragment_container = "bn_os_fragment_container";
        public static final String bn_os_nav_bar_view = "bn_os_nav_bar_view";
        public static final String bn_os_float_window = "bn_os_float_window";
        /**
         * The _1 suffix is part of the text, so a lookup by bn_os_fragment_float_widget_landscape
         * never matches this name, and the other way round. Of the three float-widget layouts,
         * only this one has a _legend twin in the group.
         */
        public static final String bn_os_fragment_float_widget_landscape_1 = "bn_os_fragment_float_widget_landscape_1";
        public static final String bn_os_fragment_float_widget_landscape = "bn_os_fragment_float_widget_landscape";
        public static final String bn_os_fragment_float_widget_portrait = "bn_os_fragment_float_widget_portrait";
        /**
         * Paired with bn_os_login_type_item_legend further down. The pair is linked only by
         * spelling, so renaming one does not rename the other.
         */
        public static final String bn_os_login_type_item = "bn_os_login_type_item";
        public static final String bn_os_fragment_sign_up_prompt = "bn_os_fragment_sign_up_prompt";
        public static final String bn_os_fragment_select_user = "bn_os_fragment_select_user";
        /**
         * bn_os_fragment_select_login, _select_login_list and _select_login_tel are three separate
         * names. A shared prefix gives no grouping to the compiler or to a lookup by exact name.
         */
        public static final String bn_os_fragment_select_login = "bn_os_fragment_select_login";
        public static final String bn_os_fragment_float_user_center = "bn_os_fragment_float_user_center";
        public static final String bn_os_fragment_float_bind_phone = "bn_os_fragment_float_bind_phone";
        public static final String bn_os_fragment_quit = "bn_os_fragment_quit";
        public static final String bn_os_fragment_phone_code = "bn_os_fragment_phone_code";
        public static final String bn_os_fragment_forget_pwd = "bn_os_fragment_forget_pwd";
        public static final String bn_os_fragment_float_bind_email = "bn_os_fragment_float_bind_email";
        public static final String bn_os_fragment_more_login_method = "bn_os_fragment_more_login_method";
        public static final String bn_os_fragment_float_change_pwd = "bn_os_fragment_float_change_pwd";
        public static final String bn_os_fragment_user_login = "bn_os_fragment_user_login";
        public static final String bn_os_fragment_select_login_list = "bn_os_fragment_select_login_list";
        public static final String bn_os_fragment_select_login_tel = "bn_os_fragment_select_login_tel";
        /**
         * The _legend variants start here. Fields are independent, so their order does not matter:
         * bind_third_account_legend comes before its base name and is unaffected by that order.
         */
        public static final String bn_os_fragment_container_legend = "bn_os_fragment_container_legend";
        public static final String bn_os_fragment_sign_up_prompt_legend = "bn_os_fragment_sign_up_prompt_legend";
        public static final String bn_os_fragment_select_user_legend = "bn_os_fragment_select_user_legend";
        public static final String bn_os_fragment_float_user_center_legend = "bn_os_fragment_float_user_center_legend";
        /**
         * Both bind_third_account names exist in the group, the _legend form first and the base
         * form next. A caller that switches between the two variants needs both present.
         */
        public static final String bn_os_fragment_float_bind_third_account_legend = "bn_os_fragment_float_bind_third_account_legend";
        public static final String bn_os_fragment_float_bind_email_legend = "bn_os_fragment_float_bind_email_legend";
        public static final String bn_os_fragment_float_bind_third_account = "bn_os_fragment_float_bind_third_account";
        public static final String bn_os_fragment_float_change_pwd_legend = "bn_os_fragment_float_change_pwd_legend";
        public static final String bn_os_fragment_float_widget_landscape_1_legend = "bn_os_fragment_float_widget_landscape_1_legend";
        public static final String bn_os_fragment_forget_pwd_legend = "bn_os_fragment_forget_pwd_legend";
        public static final String bn_os_fragment_quit_legend = "bn_os_fragment_quit_legend";
        /**
         * The user_login_activity layout and its _legend twin sit next to
         * bn_os_fragment_user_login_legend. That gives the user-login layouts four names: base,
         * legend, activity and activity legend.
         */
        public static final String bn_os_fragment_user_login_activity = "bn_os_fragment_user_login_activity";
        public static final String bn_os_fragment_user_login_activity_legend = "bn_os_fragment_user_login_activity_legend";
        public static final String bn_os_fragment_user_login_legend = "bn_os_fragment_user_login_legend";
        public static final String bn_os_fragment_user_policy_prompt = "bn_os_fragment_user_policy_prompt";
        public static final String bn_os_fragment_user_policy_prompt_legend = "bn_os_fragment_user_policy_prompt_legend";
        public static final String bn_os_fragment_user_protocol = "bn_os_fragment_user_protocol";
        public static final String bn_os_fragment_user_protocol_legend = "bn_os_fragment_user_protocol_legend";
        /**
         * The protocol start layouts come in four names: two orientations, landscape and portrait,
         * each with a base and a _legend form, so 2 × 2 = 4 entries. A caller must supply both the
         * orientation and the variant to reach one of them.
         */
        public static final String bn_os_fragment_user_protocol_start_landscape = "bn_os_fragment_user_protocol_start_landscape";
        public static final String bn_os_fragment_user_protocol_start_landscape_legend = "bn_os_fragment_user_protocol_start_landscape_legend";
        public static final String bn_os_fragment_user_protocol_start_portrait = "bn_os_fragment_user_protocol_start_portrait";
        public static final String bn_os_fragment_user_protocol_start_portrait_legend = "bn_os_fragment_user_protocol_start_portrait_legend";
        public static final String bn_os_login_type_item_legend = "bn_os_login_type_item_legend";
        /**
         * This name and bn_os_permission below have no _legend twin in the group. A caller working
         * in the legend variant has no alternative name to use here.
         */
        public static final String bn_os_lv_user_unfold_item = "bn_os_lv_user_unfold_item";
        public static final String bn_os_nav_bar_view_legend = "bn_os_nav_bar_view_legend";
        /**
         * The layout name bn_os_permission differs from the id name bn_os_rl_permission, so the
         * two strings never compare equal even though they share a stem.
         */
        public static final String bn_os_permission = "bn_os_permission";
    }

    /**
     * Drawable names. The group holds icons in several parallel sets: _white twins, _64 twins, _2
     * twins, n_ and s_ pairs that share a stem, and _legend twins. Each member of a set is a
     * separate string, and only its spelling relates it to the others.
     */
    public static final class drawable {
        /**
         * bn_os_btn_back also appears in the string and id groups with the same text. The class
         * that holds the field is the only thing that tells which kind of resource the caller
         * means.
         */
        public static final String bn_os_btn_back = "bn_os_btn_back";
        public static final String bn_os_btn_back_white = "bn_os_btn_back_white";
        /**
         * The close and back buttons each have a _white twin. Code that switches between dark and
         * light icons has to pick the field itself, because no mapping between the two exists
         * here.
         */
        public static final String bn_os_btn_close = "bn_os_btn_close";
        public static final String bn_os_btn_close_white = "bn_os_btn_close_white";
        public static final String bn_os_btn_more = "bn_os_btn_more";
        public static final String bn_os_btn_refresh = "bn_os_btn_refresh";
        /**
         * Seven login-button names start here: fast_reg, user, email, tel, google, facebook and
         * naver. The seven _64 names further down repeat the same stems in a different order, so
         * the two sets cannot be matched by position.
         */
        public static final String bn_os_btn_fast_reg = "bn_os_btn_fast_reg";
        public static final String bn_os_btn_user_login = "bn_os_btn_user_login";
        public static final String bn_os_btn_email_login = "bn_os_btn_email_login";
        public static final String bn_os_btn_tel_login = "bn_os_btn_tel_login";
        public static final String bn_os_btn_google_login = "bn_os_btn_google_login";
        public static final String bn_os_btn_facebook_login = "bn_os_btn_facebook_login";
        public static final String bn_os_btn_naver_login = "bn_os_btn_naver_login";
        /**
         * bn_os_layout_etx_gray has a _legend twin later in this group. The gray background and
         * layout names around it have none.
         */
        public static final String bn_os_layout_etx_gray = "bn_os_layout_etx_gray";
        public static final String bn_os_btn_del_icon = "bn_os_btn_del_icon";
        public static final String bn_os_gray_background = "bn_os_gray_background";
        public static final String bn_os_layout_gray = "bn_os_layout_gray";
        public static final String bn_os_list_item_click = "bn_os_list_item_click";
        public static final String bn_os_select_email_icon = "bn_os_select_email_icon";
        /**
         * bn_os_select_tel_icon and bn_os_select_tel_icon_2 are distinct names, and the _2 form
         * appears further down among the drawables.
         */
        public static final String bn_os_select_tel_icon = "bn_os_select_tel_icon";
        public static final String bn_os_float_user_icon = "bn_os_float_user_icon";
        public static final String bn_os_float_pass_icon = "bn_os_float_pass_icon";
        public static final String bn_os_float_code_icon = "bn_os_float_code_icon";
        public static final String bn_os_float_change_pwd_icon = "bn_os_float_change_pwd_icon";
        public static final String bn_os_float_email_icon = "bn_os_float_email_icon";
        /**
         * The _64 twin of the email login button. Its stem matches the base name on an earlier
         * line. A name built as base + "_64" gives the same text as this field, for example
         * "bn_os_btn_email_login" + "_64".
         */
        public static final String bn_os_btn_email_login_64 = "bn_os_btn_email_login_64";
        public static final String bn_os_btn_facebook_login_64 = "bn_os_btn_facebook_login_64";
        public static final String bn_os_btn_google_login_64 = "bn_os_btn_google_login_64";
        public static final String bn_os_btn_naver_login_64 = "bn_os_btn_naver_login_64";
        public static final String bn_os_btn_fast_reg_64 = "bn_os_btn_fast_reg_64";
        public static final String bn_os_btn_user_login_64 = "bn_os_btn_user_login_64";
        public static final String bn_os_btn_tel_login_64 = "bn_os_btn_tel_login_64";
        /**
         * A second telephone icon name, separate from bn_os_select_tel_icon. Both stay valid names
         * and either can be read on its own.
         */
        public static final String bn_os_select_tel_icon_2 = "bn_os_select_tel_icon_2";
        public static final String bn_os_btn_unfold_icon = "bn_os_btn_unfold_icon";
        /**
         * Two numbered prompt names and a background name. The numbers are zero-padded, so a name
         * built from a counter must use "01", not "1", to equal these values.
         */
        public static final String bn_os_float_hide_prompt_01 = "bn_os_float_hide_prompt_01";
        public static final String bn_os_float_hide_prompt_02 = "bn_os_float_hide_prompt_02";
        public static final String bn_os_float_hide_prompt_bg = "bn_os_float_hide_prompt_bg";
        /**
         * The right and left logo names each have a _legend twin further down the group. That
         * makes four logo names across two sides and two variants.
         */
        public static final String bn_os_float_logo_right = "bn_os_float_logo_right";
        public static final String bn_os_float_logo_left = "bn_os_float_logo_left";
        /**
         * Three numbered gif names, 01 to 03. A loop building them needs two-digit padding:
         * String.format("bn_os_float_hide_gif_%02d", 3) gives "bn_os_float_hide_gif_03", which
         * equals the last field.
         */
        public static final String bn_os_float_hide_gif_01 = "bn_os_float_hide_gif_01";
        public static final String bn_os_float_hide_gif_02 = "bn_os_float_hide_gif_02";
        public static final String bn_os_float_hide_gif_03 = "bn_os_float_hide_gif_03";
        /**
         * Five n_ icon names, then five s_ icon names with the same stems in the same order:
         * user_center, activity, customer_service, forum and gift. Swapping the n_ and s_ prefix
         * on any one of them gives its counterpart's text.
         */
        public static final String bn_os_n_user_center_icon = "bn_os_n_user_center_icon";
        public static final String bn_os_n_activity_icon = "bn_os_n_activity_icon";
        public static final String bn_os_n_customer_service_icon = "bn_os_n_customer_service_icon";
        public static final String bn_os_n_forum_icon = "bn_os_n_forum_icon";
        public static final String bn_os_n_gift_icon = "bn_os_n_gift_icon";
        public static final String bn_os_s_user_center_icon = "bn_os_s_user_center_icon";
        public static final String bn_os_s_activity_icon = "bn_os_s_activity_icon";
        public static final String bn_os_s_customer_service_icon = "bn_os_s_customer_service_icon";
        public static final String bn_os_s_forum_icon = "bn_os_s_forum_icon";
        public static final String bn_os_s_gift_icon = "bn_os_s_gift_icon";
        public static final String bn_os_verify_icon = "bn_os_verify_icon";
        /**
         * The checkbox icons come in four names, an n_ and s_ pair plus an n_ and s_ pair with a
         * _2 suffix. Only the _2 pair also has _legend twins.
         */
        public static final String bn_os_n_checkbox_user_icon = "bn_os_n_checkbox_user_icon";
        public static final String bn_os_s_checkbox_user_icon = "bn_os_s_checkbox_user_icon";
        public static final String bn_os_floatwindow_bg = "bn_os_floatwindow_bg";
        public static final String bn_os_s_checkbox_user_icon_2 = "bn_os_s_checkbox_user_icon_2";
        public static final String bn_os_n_checkbox_user_icon_2 = "bn_os_n_checkbox_user_icon_2";
        /**
         * The blue and gray button names are independent constants. Choosing between them depends
         * entirely on the code that reads them.
         */
        public static final String bn_os_button_blue = "bn_os_button_blue";
        public static final String bn_os_button_gray = "bn_os_button_gray";
        /**
         * The drawable bn_os_activity_container has the same text as the id of the same name. The
         * two fields hold equal strings, so == between them is true, and only the group says which
         * resource is meant.
         */
        public static final String bn_os_activity_container = "bn_os_activity_container";
        public static final String bn_os_title_bar_logo = "bn_os_title_bar_logo";
        public static final String bn_os_title_bar_logo_legend = "bn_os_title_bar_logo_legend";
        public static final String bn_os_activity_container_legend = "bn_os_activity_container_legend";
        public static final String bn_os_float_logo_right_legend = "bn_os_float_logo_right_legend";
        public static final String bn_os_float_logo_left_legend = "bn_os_float_logo_left_legend";
        public static final String bn_os_btn_unfold_icon_legend = "bn_os_btn_unfold_icon_legend";
        public static final String bn_os_layout_etx_gray_legend = "bn_os_layout_etx_gray_legend";
        public static final String bn_os_s_checkbox_user_icon_2_legend = "bn_os_s_checkbox_user_icon_2_legend";
        public static final String bn_os_n_checkbox_user_icon_2_legend = "bn_os_n_checkbox_user_icon_2_legend";
        /**
         * The value matches the field name exactly, including its spelling, so a lookup has to use
         * this exact text. A corrected spelling would name a different resource.
         */
        public static final String bn_os_button_orange_defaul_legend = "bn_os_button_orange_defaul_legend";
    }

    /**
     * String resource names. The group mixes names of user-facing messages with names of
     * configuration entries such as keys and client identifiers. In every case the constant holds
     * only the entry's name; the entry's content is not in this class.
     */
    public static final class string {

        /**
         * press_again_to_exit, reward_unit_id and, further down, restore_success carry no bn_os_
         * prefix in either the field or the value. So the prefix is common in this group but not
         * required of every name.
         */
        public static final String press_again_to_exit = "press_again_to_exit";
        public static final String reward_unit_id = "reward_unit_id";
        /**
         * The only value that differs from its field name. Reading
         * UI.string.bn_os_google_per_registration yields "google_per_registration", without the
         * bn_os_ prefix, so anything matching on the value must use the shorter text.
         */
        public static final String bn_os_google_per_registration = "google_per_registration";
        /**
         * The names bn_af_dev_key, bn_dp_host and bn_google_web_client_id lack the _os_ part that
         * most other names carry. They are looked up exactly as written.
         */
        public static final String bn_af_dev_key = "bn_af_dev_key";
        public static final String bn_dp_host = "bn_dp_host";
        public static final String bn_google_web_client_id = "bn_google_web_client_id";
        /**
         * Client, lounge and public-key entry names. Because these constants are only names,
         * replacing the configured values needs no change to this class.
         */
        public static final String bn_os_naver_login_client_secret = "bn_os_naver_login_client_secret";
        public static final String bn_os_naver_login_client_id = "bn_os_naver_login_client_id";
        public static final String bn_os_naver_game_client_secret = "bn_os_naver_game_client_secret";
        public static final String bn_os_naver_game_lounge_id = "bn_os_naver_game_lounge_id";
        public static final String bn_os_naver_game_client_id = "bn_os_naver_game_client_id";
        public static final String bn_os_one_store_public_key = "bn_os_one_store_public_key";
        /**
         * Error message names, for a missing parameter, server timeout, request error and server
         * exception. Each is a separate name, so a caller shows a particular message by naming its
         * field.
         */
        public static final String bn_os_missing_parameter = "bn_os_missing_parameter";
        public static final String bn_os_server_timeout = "bn_os_server_timeout";
        public static final String bn_os_network_request_error = "bn_os_network_request_error";
        public static final String bn_os_open_setting = "bn_os_open_setting";
        public static final String bn_os_no_order_available = "bn_os_no_order_available";
        public static final String bn_os_server_exception = "bn_os_server_exception";
        /**
         * The space before the semicolon changes nothing: the value is still exactly the same text
         * as the field name, as with the two inputs below it written the same way.
         */
        public static final String bn_os_forget_pwd_text = "bn_os_forget_pwd_text" ;
        public static final String bn_os_btn_sign_up = "bn_os_btn_sign_up";
        public static final String bn_os_btn_help = "bn_os_btn_help";
        public static final String bn_os_permission_fail = "bn_os_permission_fail";
        public static final String bn_os_input_email = "bn_os_input_email" ;
        public static final String bn_os_input_new_pwd = "bn_os_input_new_pwd";
        public static final String bn_os_input_again_pwd = "bn_os_input_again_pwd" ;
        public static final String bn_os_sign_up_success = "bn_os_sign_up_success";
        public static final String bn_os_fast_sign_up_in = "bn_os_fast_sign_up_in" ;
        public static final String bn_os_restore_purchase_dialog_msg = "bn_os_restore_purchase_dialog_msg";
        public static final String restore_success = "restore_success";
        public static final String bn_os_user_reg_text = "bn_os_user_reg_text";
        public static final String bn_os_input_email_or_phone = "bn_os_input_email_or_phone";
        /**
         * The permission-failure messages come in three roles, title, text and button text, each
         * with a _2 variant, for six names. The two sets share stems, so the second is the first
         * with _2 appended.
         */
        public static final String bn_os_permission_fail_title_2 = "bn_os_permission_fail_title_2";
        public static final String bn_os_permission_fail_text_2 = "bn_os_permission_fail_text_2";
        public static final String bn_os_permission_fail_title = "bn_os_permission_fail_title";
        public static final String bn_os_permission_fail_text = "bn_os_permission_fail_text";
        public static final String bn_os_permission_fail_btn_text_2 = "bn_os_permission_fail_btn_text_2";
        public static final String bn_os_permission_fail_btn_text = "bn_os_permission_fail_btn_text";
        public static final String bn_os_permission_prompt = "bn_os_permission_prompt";
        public static final String bn_os_user_protocol_text = "bn_os_user_protocol_text";
        /**
         * Privacy prompt texts 1 to 5 are declared out of order, 4, 3, 2, 1 and then 5. Order does
         * not matter, since each field stands alone. Building "bn_os_privacy_prompt_text_" + i for
         * i from 1 to 5 yields exactly these five values.
         */
        public static final String bn_os_privacy_prompt_text_4 = "bn_os_privacy_prompt_text_4";
        public static final String bn_os_privacy_prompt_text_3 = "bn_os_privacy_prompt_text_3";
        public static final String bn_os_privacy_prompt_text_2 = "bn_os_privacy_prompt_text_2";
        public static final String bn_os_privacy_prompt_text_1 = "bn_os_privacy_prompt_text_1";
        public static final String bn_os_privacy_prompt_text_5 = "bn_os_privacy_prompt_text_5";
        /**
         * The value copies the field name letter for letter, so any lookup must spell it exactly
         * as written here.
         */
        public static final String bn_os_sdk_verison = "bn_os_sdk_verison";
        public static final String bn_os_tv_update_prompt_text = "bn_os_tv_update_prompt_text";
        public static final String bn_os_tv_update_bulletin_text = "bn_os_tv_update_bulletin_text";
        public static final String bn_os_tv_bulletin_title_text = "bn_os_tv_bulletin_title_text";
        public static final String bn_os_tv_game_update = "bn_os_tv_game_update";
        public static final String bn_os_user_vf_success = "bn_os_user_vf_success";
        public static final String bn_os_select_login_method = "bn_os_select_login_method";
        public static final String bn_os_btn_account = "bn_os_btn_account";
        /**
         * bn_os_btn_second_resend and bn_os_resend below are two separate names, so changing the
         * text behind one leaves the other as it is.
         */
        public static final String bn_os_btn_second_resend = "bn_os_btn_second_resend";
        public static final String bn_os_input_area_code = "bn_os_input_area_code";
        public static final String bn_os_un_bind_fail = "bn_os_un_bind_fail";
        public static final String bn_os_input_pwd = "bn_os_input_pwd";
        public static final String bn_os_bind_email_prompt = "bn_os_bind_email_prompt";
        public static final String bn_os_chg_pwd_logout = "bn_os_chg_pwd_logout";
        public static final String bn_os_login_data_not_exist = "bn_os_login_data_not_exist";
        public static final String bn_os_bind_email_prompt_text = "bn_os_bind_email_prompt_text";
        public static final String bn_os_bind_fail = "bn_os_bind_fail";
        public static final String bn_os_bind_phone = "bn_os_bind_phone";
        public static final String bn_os_user_vf_fail = "bn_os_user_vf_fail";
        public static final String bn_os_bind_naver = "bn_os_bind_naver";
        public static final String bn_os_bind_google = "bn_os_bind_google";
        public static final String bn_os_un_bind_email = "bn_os_un_bind_email";
        public static final String bn_os_bind_fb = "bn_os_bind_fb";
        public static final String bn_os_bind_email = "bn_os_bind_email";
        public static final String bn_os_mail_send_success = "bn_os_mail_send_success";
        public static final String bn_os_mail_send_fail = "bn_os_mail_send_fail";
        public static final String bn_os_tv_is_bind = "bn_os_tv_is_bind";
        public static final String bn_os_tv_no_bind = "bn_os_tv_no_bind";
        public static final String bn_os_un_bind_phone = "bn_os_un_bind_phone";
        public static final String bn_os_un_bind_email_prompt = "bn_os_un_bind_email_prompt";
        public static final String bn_os_email_format_error = "bn_os_email_format_error";
        public static final String bn_os_send_success = "bn_os_send_success";
        public static final String bn_os_send_fail = "bn_os_send_fail";
        public static final String bn_os_sending_in = "bn_os_sending_in";
        public static final String bn_os_buy_restore_progress = "bn_os_buy_restore_progress";
        public static final String bn_os_input_user_or_email_text = "bn_os_input_user_or_email_text";
        public static final String bn_os_buy_success = "bn_os_buy_success";
        public static final String bn_os_payment_exception = "bn_os_payment_exception";
        /**
         * One of three bn_os_one_store_buy_fail_ names; the other two sit near the end of the
         * group. The value repeats the field name exactly, spelling included.
         */
        public static final String bn_os_one_store_buy_fail_playment_exceptions = "bn_os_one_store_buy_fail_playment_exceptions";
        public static final String bn_os_phone_is_null = "bn_os_phone_is_null";
        public static final String bn_os_order_query_failed = "bn_os_order_query_failed";
        public static final String bn_os_input_email_code = "bn_os_input_email_code";
        public static final String bn_os_btn_gift = "bn_os_btn_gift";
        public static final String bn_os_cafe_analysis_err = "bn_os_cafe_analysis_err";
        public static final String bn_os_photo_not_exist = "bn_os_photo_not_exist";
        public static final String bn_os_btn_quit_game_text = "bn_os_btn_quit_game_text";
        public static final String bn_os_save_photo_text = "bn_os_save_photo_text";
        public static final String bn_os_input_curr_pwd = "bn_os_input_curr_pwd";
        public static final String bn_os_cafe_sever_err = "bn_os_cafe_sever_err";
        /**
         * The init-related names are bn_os_no_init, bn_os_initialized, bn_os_init_success and
         * bn_os_no_repeat_init. They are scattered through the group, so finding them all means
         * searching by their stem rather than by position.
         */
        public static final String bn_os_no_init = "bn_os_no_init";
        public static final String bn_os_area_code_is_null = "bn_os_area_code_is_null";
        public static final String bn_os_continue_game = "bn_os_continue_game";
        public static final String bn_os_game_user = "bn_os_game_user";
        public static final String bn_os_btn_forum = "bn_os_btn_forum";
        public static final String bn_os_btn_download = "bn_os_btn_download";
        public static final String bn_os_cafe_id = "bn_os_cafe_id";
        public static final String bn_os_game_account = "bn_os_game_account";
        public static final String bn_os_page_loading_fail = "bn_os_page_loading_fail";
        public static final String bn_os_user_center = "bn_os_user_center";
        public static final String bn_os_btn_logout = "bn_os_btn_logout";
        public static final String bn_os_btn_os = "bn_os_btn_os";
        public static final String bn_os_btn_cancel = "bn_os_btn_cancel";
        public static final String bn_os_select_another_account_text = "bn_os_select_another_account_text";
        public static final String bn_os_resend = "bn_os_resend";
        public static final String bn_os_current_old_pwd = "bn_os_current_old_pwd";
        public static final String bn_os_select_a_platform_to_post = "bn_os_select_a_platform_to_post";
        public static final String bn_os_pwd_is_null = "bn_os_pwd_is_null";
        public static final String bn_os_new_and_old_pwd = "bn_os_new_and_old_pwd";
        public static final String bn_os_confirm = "bn_os_confirm";
        public static final String bn_os_sw_role_name = "bn_os_sw_role_name";
        public static final String bn_os_pwd_inconsistent = "bn_os_pwd_inconsistent";
        public static final String bn_os_sw_server_name = "bn_os_sw_server_name";
        /**
         * Ten names share the prefix bn_os_google_buy_fail_, and they are spread across the group
         * rather than kept together. A search for the prefix finds product_already_owned,
         * get_order_info_error, play_store_conn_fail, feature_not_supported, product_unavailable,
         * no_init, internal_error, app_config_error, network_error and not_support_billing_api.
         */
        public static final String bn_os_google_buy_fail_product_already_owned = "bn_os_google_buy_fail_product_already_owned";
        public static final String bn_os_pass_text = "bn_os_pass_text";
        public static final String bn_os_google_buy_fail_get_order_info_error = "bn_os_google_buy_fail_get_order_info_error";
        public static final String bn_os_google_buy_fail_play_store_conn_fail = "bn_os_google_buy_fail_play_store_conn_fail";
        public static final String bn_os_initialized = "bn_os_initialized";
        public static final String bn_os_google_buy_fail_feature_not_supported = "bn_os_google_buy_fail_feature_not_supported";
        public static final String bn_os_download_fail = "bn_os_download_fail";
        public static final String bn_os_select_user_error = "bn_os_select_user_error";
        public static final String bn_os_buy_progress = "bn_os_buy_progress";
        public static final String bn_os_buy_cancel = "bn_os_buy_cancel";
        public static final String bn_os_select_browser = "bn_os_select_browser";
        public static final String bn_os_get_email_code = "bn_os_get_email_code";
        /**
         * bn_os_btn_ok has the same text as the id of the same name. Because the two strings are
         * equal, they cannot both be case labels in one switch statement; the compiler rejects
         * duplicate labels.
         */
        public static final String bn_os_btn_ok = "bn_os_btn_ok";
        public static final String bn_os_sw_pwd = "bn_os_sw_pwd";
        public static final String bn_os_change_pwd = "bn_os_change_pwd";
        public static final String bn_os_thread_download_fail = "bn_os_thread_download_fail";
        public static final String bn_os_google_buy_fail_product_unavailable = "bn_os_google_buy_fail_product_unavailable";
        public static final String bn_os_buy_fail = "bn_os_buy_fail";
        public static final String bn_os_tv_download_in = "bn_os_tv_download_in";
        public static final String bn_os_reacquire = "bn_os_reacquire";
        public static final String bn_os_copy_success = "bn_os_copy_success";
        public static final String bn_os_browser_open_download = "bn_os_browser_open_download";
        public static final String bn_os_login_type_not_support = "bn_os_login_type_not_support";
        public static final String bn_os_login_success = "bn_os_login_success";
        public static final String bn_os_buy_no_restore = "bn_os_buy_no_restore";
        public static final String bn_os_get_download_file_error = "bn_os_get_download_file_error";
        public static final String bn_os_user_info_error = "bn_os_user_info_error";
        public static final String bn_os_fast_game_text = "bn_os_fast_game_text";
        public static final String bn_os_login_fail = "bn_os_login_fail";
        public static final String bn_os_is_bind_third_account = "bn_os_is_bind_third_account";
        /**
         * As with every value here, this one copies its field name exactly. Matching code must use
         * this spelling, not a corrected one.
         */
        public static final String bn_os_download_canel = "bn_os_download_canel";
        public static final String bn_os_download_pause = "bn_os_download_pause";
        public static final String bn_os_no_download_link = "bn_os_no_download_link";
        public static final String bn_os_user_name_is_null = "bn_os_user_name_is_null";
        public static final String bn_os_google_buy_fail_no_init = "bn_os_google_buy_fail_no_init";
        public static final String bn_os_no_network = "bn_os_no_network";
        public static final String bn_os_request_fail = "bn_os_request_fail";
        public static final String bn_os_google_buy_fail_internal_error = "bn_os_google_buy_fail_internal_error";
        public static final String bn_os_float_widget_hide = "bn_os_float_widget_hide";
        public static final String bn_os_del_apk_fail = "bn_os_del_apk_fail";
        public static final String bn_os_init_success = "bn_os_init_success";
        public static final String bn_os_sign_up_parsing = "bn_os_sign_up_parsing";
        public static final String bn_os_del_apk_success = "bn_os_del_apk_success";
        public static final String bn_os_get_sd_card_fail = "bn_os_get_sd_card_fail";
        public static final String bn_os_bind_success = "bn_os_bind_success";
        /**
         * From bn_os_agree_text to the end of the group, names run in alphabetical order. A new
         * name in that stretch can be placed by its spelling, though the order has no effect on
         * the compiler.
         */
        public static final String bn_os_agree_text = "bn_os_agree_text";
        public static final String bn_os_auto_login_fail = "bn_os_auto_login_fail";
        public static final String bn_os_auto_login_in = "bn_os_auto_login_in";
        public static final String bn_os_bind_phone_prompt = "bn_os_bind_phone_prompt";
        public static final String bn_os_bind_text = "bn_os_bind_text";
        /**
         * The third bn_os_btn_back, after the drawable and the id. All three fields hold equal
         * text, so comparing values cannot tell them apart; only the qualified field name,
         * UI.string versus UI.drawable or UI.id, does.
         */
        public static final String bn_os_btn_back = "bn_os_btn_back";
        public static final String bn_os_btn_hide = "bn_os_btn_hide";
        public static final String bn_os_btn_later = "bn_os_btn_later";
        public static final String bn_os_btn_login = "bn_os_btn_login";
        public static final String bn_os_btn_no = "bn_os_btn_no";
        public static final String bn_os_btn_yes = "bn_os_btn_yes";
        public static final String bn_os_check_protocol = "bn_os_check_protocol";
        public static final String bn_os_code_is_null = "bn_os_code_is_null";
        public static final String bn_os_currency = "bn_os_currency";
        public static final String bn_os_data_parsing_error = "bn_os_data_parsing_error";
        public static final String bn_os_download_error = "bn_os_download_error";
        public static final String bn_os_download_finish = "bn_os_download_finish";
        public static final String bn_os_email_is_null = "bn_os_email_is_null";
        public static final String bn_os_email_login_text = "bn_os_email_login_text";
        public static final String bn_os_fb_login_text = "bn_os_fb_login_text";
        public static final String bn_os_flip_show_or_hide = "bn_os_flip_show_or_hide";
        public static final String bn_os_get_sign_up_info_fail = "bn_os_get_sign_up_info_fail";
        public static final String bn_os_google_buy_fail_app_config_error = "bn_os_google_buy_fail_app_config_error";
        public static final String bn_os_google_buy_fail_network_error = "bn_os_google_buy_fail_network_error";
        public static final String bn_os_google_buy_fail_not_support_billing_api = "bn_os_google_buy_fail_not_support_billing_api";
        public static final String bn_os_google_login_text = "bn_os_google_login_text";
        public static final String bn_os_is_installed_wechat = "bn_os_is_installed_wechat";
        public static final String bn_os_login_cancel = "bn_os_login_cancel";
        public static final String bn_os_login_error = "bn_os_login_error";
        public static final String bn_os_login_in = "bn_os_login_in";
        public static final String bn_os_login_type_error = "bn_os_login_type_error";
        public static final String bn_os_logout_fail = "bn_os_logout_fail";
        public static final String bn_os_logout_success = "bn_os_logout_success";
        public static final String bn_os_modify_fail = "bn_os_modify_fail";
        public static final String bn_os_modify_in = "bn_os_modify_in";
        public static final String bn_os_modify_success = "bn_os_modify_success";
        public static final String bn_os_naver_login_text = "bn_os_naver_login_text";
        public static final String bn_os_need_update_app = "bn_os_need_update_app";
        public static final String bn_os_no_prompt = "bn_os_no_prompt";
        public static final String bn_os_no_repeat_init = "bn_os_no_repeat_init";
        /**
         * The remaining two bn_os_one_store_buy_fail_ names, placed by alphabetical order apart
         * from the third one earlier in the group.
         */
        public static final String bn_os_one_store_buy_fail_need_to_update = "bn_os_one_store_buy_fail_need_to_update";
        public static final String bn_os_one_store_buy_fail_play_store_conn_fail = "bn_os_one_store_buy_fail_play_store_conn_fail";
        public static final String bn_os_open_apk_error = "bn_os_open_apk_error";
        public static final String bn_os_open_bind_account_error = "bn_os_open_bind_account_error";
        public static final String bn_os_open_bind_email_error = "bn_os_open_bind_email_error";
        public static final String bn_os_open_chg_pwd_error = "bn_os_open_chg_pwd_error";
        public static final String bn_os_phone_login_text = "bn_os_phone_login_text";
        public static final String bn_os_quit_game_text = "bn_os_quit_game_text";
        public static final String bn_os_refusal_privacy_protocol = "bn_os_refusal_privacy_protocol";
        public static final String bn_os_select_binding_method = "bn_os_select_binding_method";
        public static final String bn_os_share_fail = "bn_os_share_fail";
        public static final String bn_os_share_success = "bn_os_share_success";
        public static final String bn_os_share_text_not_exist = "bn_os_share_text_not_exist";
        public static final String bn_os_sign_up_error = "bn_os_sign_up_error";
        public static final String bn_os_sign_up_in = "bn_os_sign_up_in";
        public static final String bn_os_start_game = "bn_os_start_game";
        public static final String bn_os_sw_none = "bn_os_sw_none";
        public static final String bn_os_un_bind_phone_prompt = "bn_os_un_bind_phone_prompt";
        public static final String bn_os_un_bind_success = "bn_os_un_bind_success";
        public static final String bn_os_user_login_text = "bn_os_user_login_text";
        public static final String bn_os_web_download_open_browser = "bn_os_web_download_open_browser";
        public static final String bn_os_welcome = "bn_os_welcome";
    }

    /**
     * Six animation names. Enter and exit come in _l and _p pairs, and there are two numbered
     * login popup names. The suffixes are kept as they stand, so a caller must choose the matching
     * one itself.
     */
    public static final class anim {
        /**
         * Zero-padded like the numbered drawables: "bn_os_login_popupwindow_01" is the full text,
         * and a name built with "1" would not match.
         */
        public static final String bn_os_login_popupwindow_01 = "bn_os_login_popupwindow_01";
        public static final String bn_os_login_popupwindow_02 = "bn_os_login_popupwindow_02";
        public static final String bn_os_float_widget_enter_anim_l = "bn_os_float_widget_enter_anim_l";
        public static final String bn_os_float_widget_exit_anim_l = "bn_os_float_widget_exit_anim_l";

        public static final String bn_os_float_widget_enter_anim_p = "bn_os_float_widget_enter_anim_p";
        public static final String bn_os_float_widget_exit_anim_p = "bn_os_float_widget_exit_anim_p";
    }

    /**
     * Three style names. The _l and _p float-widget styles share their suffixes with the enter and
     * exit anim names, and that matching spelling is the only link between them here.
     */
    public static final class style {
        public static final String bn_os_float_widget_anim_style_l = "bn_os_float_widget_anim_style_l";
        public static final String bn_os_float_widget_anim_style_p = "bn_os_float_widget_anim_style_p";

        /**
         * The login popup style name stands apart from the _l and _p float-widget pair and has no
         * suffix variant.
         */
        public static final String bn_os_login_popwin_anim_style = "bn_os_login_popwin_anim_style";
    }

    /**
     * View id names. Several share their text with names in other groups, such as bn_os_btn_back,
     * bn_os_btn_close, bn_os_btn_refresh, bn_os_btn_ok and bn_os_activity_container, so the group
     * qualifier is what keeps each use clear.
     */
    public static final class id {
        /**
         * The value keeps its mixed case. String comparison is case-sensitive, so
         * "bn_os_framelayout" written in lowercase would not equal it.
         */
        public static final String bn_os_frameLayout = "bn_os_frameLayout";

        /**
         * 悬浮球
         */
        public static final String bn_os_float_widget = "bn_os_float_widget";

        public static final String bn_os_btn_continue = "bn_os_btn_continue";
        public static final String bn_os_btn_back = "bn_os_btn_back";
        public static final String bn_os_btn_refresh = "bn_os_btn_refresh";
        public static final String bn_os_btn_logout = "bn_os_btn_logout";
        public static final String bn_os_tv_time = "bn_os_tv_time";
        public static final String bn_os_tv_text = "bn_os_tv_text";
        /**
         * The float type layout id and the float content frame id are separate names that appear
         * within the same float views.
         */
        public static final String bn_os_layout_float_type = "bn_os_layout_float_type";
        public static final String bn_os_frame_layout_float_content = "bn_os_frame_layout_float_content";
        /**
         * The password field ids are spread through the group: bn_os_etx_confirm_pass,
         * bn_os_etx_old_pass, bn_os_etx_user_pass and bn_os_etx_new_pass. Each stands alone, and
         * none can stand in for another.
         */
        public static final String bn_os_etx_confirm_pass = "bn_os_etx_confirm_pass";
        public static final String bn_os_etx_old_pass = "bn_os_etx_old_pass";
        public static final String bn_os_btn_ok = "bn_os_btn_ok";

        public static final String bn_os_layout_view = "bn_os_layout_view";

        public static final String bn_os_iv_quit_img = "bn_os_iv_quit_img";

        /**
         * The login button container ids follow the pattern bn_os_layout_btn_<kind>_login, except
         * for bn_os_layout_btn_fast_reg, which drops the _login ending. A name built from the
         * pattern must allow for that exception.
         */
        public static final String bn_os_layout_btn_email_login = "bn_os_layout_btn_email_login";

        /**
         * The binding row ids are bn_os_layout_bind_ followed by email, fb, account, google, naver
         * or phone, six names in all spread across the group.
         */
        public static final String bn_os_layout_bind_email = "bn_os_layout_bind_email";

        public static final String bn_os_layout_btn_fast_reg = "bn_os_layout_btn_fast_reg";
        public static final String bn_os_layout_btn_naver_login = "bn_os_layout_btn_naver_login";
        public static final String bn_os_etx_user_pass = "bn_os_etx_user_pass";
        public static final String bn_os_btn_send_code = "bn_os_btn_send_code";

        public static final String bn_os_iv_login_type = "bn_os_iv_login_type";

        /**
         * bn_os_next_text is a different id from bn_os_btn_next further down, so the two never
         * resolve to the same view name.
         */
        public static final String bn_os_next_text = "bn_os_next_text";
        public static final String bn_os_ll_user_login_other_login_layout = "bn_os_ll_user_login_other_login_layout";
        public static final String bn_os_gv_user_login_activity_list = "bn_os_gv_user_login_activity_list";
        public static final String bn_os_tv_send_text = "bn_os_tv_send_text";

        public static final String bn_os_etx_user_name = "bn_os_etx_user_name";
        public static final String bn_os_layout_change_pass = "bn_os_layout_change_pass";

        /**
         * The protocol ids come in three forms, box, btn and frame, for both user and privacy, so
         * 3 × 2 = 6 names. Each is looked up on its own.
         */
        public static final String bn_os_box_user_protocol = "bn_os_box_user_protocol";
        public static final String bn_os_btn_close = "bn_os_btn_close";
        public static final String bn_os_gv_login_list = "bn_os_gv_login_list";

        public static final String bn_os_layout_bind_fb = "bn_os_layout_bind_fb";

        /**
         * The account text id differs from the password text id bn_os_tv_user_login_pwd further
         * down only by its ending, so the two must not be swapped.
         */
        public static final String bn_os_tv_user_login_account = "bn_os_tv_user_login_account";
        public static final String bn_os_etx_email = "bn_os_etx_email";
        public static final String bn_os_tv_tel_num = "bn_os_tv_tel_num";

        public static final String bn_os_btn_user_login = "bn_os_btn_user_login";

        public static final String bn_os_activity_container = "bn_os_activity_container";
        public static final String bn_os_box_privacy_protocol = "bn_os_box_privacy_protocol";
        public static final String bn_os_btn_agree = "bn_os_btn_agree";
        public static final String bn_os_btn_del_user = "bn_os_btn_del_user";
        public static final String bn_os_btn_fast_reg = "bn_os_btn_fast_reg";
        public static final String bn_os_btn_fb_login = "bn_os_btn_fb_login";
        public static final String bn_os_btn_forgetpwd = "bn_os_btn_forgetpwd";
        public static final String bn_os_btn_google_login = "bn_os_btn_google_login";
        /**
         * bn_os_btn_google_login_square is a separate id from bn_os_btn_google_login; a view found
         * by one name is not found by the other.
         */
        public static final String bn_os_btn_google_login_square = "bn_os_btn_google_login_square";
        public static final String bn_os_btn_login = "bn_os_btn_login";
        public static final String bn_os_btn_more_login = "bn_os_btn_more_login";
        public static final String bn_os_btn_next = "bn_os_btn_next";
        public static final String bn_os_btn_open_bbs = "bn_os_btn_open_bbs";
        public static final String bn_os_btn_other_login = "bn_os_btn_other_login";
        public static final String bn_os_btn_privacy_protocol = "bn_os_btn_privacy_protocol";
        public static final String bn_os_btn_quit = "bn_os_btn_quit";
        public static final String bn_os_btn_refuse = "bn_os_btn_refuse";
        public static final String bn_os_btn_select_user = "bn_os_btn_select_user";
        public static final String bn_os_btn_start_game = "bn_os_btn_start_game";
        public static final String bn_os_btn_user_protocol = "bn_os_btn_user_protocol";
        public static final String bn_os_btn_user_reg = "bn_os_btn_user_reg";
        public static final String bn_os_btn_user_unfold = "bn_os_btn_user_unfold";
        public static final String bn_os_etx_code = "bn_os_etx_code";
        public static final String bn_os_etx_new_pass = "bn_os_etx_new_pass";
        public static final String bn_os_etx_tel_num = "bn_os_etx_tel_num";
        public static final String bn_os_frame_privacy_protocol = "bn_os_frame_privacy_protocol";
        public static final String bn_os_frame_user_protocol = "bn_os_frame_user_protocol";
        public static final String bn_os_layout_bind_account = "bn_os_layout_bind_account";
        public static final String bn_os_layout_bind_google = "bn_os_layout_bind_google";
        public static final String bn_os_layout_bind_naver = "bn_os_layout_bind_naver";
        public static final String bn_os_layout_bind_phone = "bn_os_layout_bind_phone";
        public static final String bn_os_layout_btn_fb_login = "bn_os_layout_btn_fb_login";
        public static final String bn_os_layout_btn_google_login = "bn_os_layout_btn_google_login";
        public static final String bn_os_layout_btn_more_login = "bn_os_layout_btn_more_login";
        public static final String bn_os_layout_btn_user_login = "bn_os_layout_btn_user_login";
        public static final String bn_os_layout_fragment = "bn_os_layout_fragment";
        public static final String bn_os_layout_logo = "bn_os_layout_logo";
        public static final String bn_os_layout_phone = "bn_os_layout_phone";
        public static final String bn_os_layout_resumption_purchase = "bn_os_layout_resumption_purchase";
        public static final String bn_os_layout_tel_view = "bn_os_layout_tel_view";
        public static final String bn_os_layout_user_info = "bn_os_layout_user_info";
        public static final String bn_os_ll_frame = "bn_os_ll_frame";
        public static final String bn_os_rl_permission = "bn_os_rl_permission";
        public static final String bn_os_rl_sw_layout = "bn_os_rl_sw_layout";
        public static final String bn_os_show_google_login_layout = "bn_os_show_google_login_layout";
        public static final String bn_os_small_window_layout = "bn_os_small_window_layout";
        public static final String bn_os_tv_bind_text = "bn_os_tv_bind_text";
        public static final String bn_os_tv_email_text = "bn_os_tv_email_text";
        public static final String bn_os_tv_fb_text = "bn_os_tv_fb_text";
        public static final String bn_os_tv_game_user_title = "bn_os_tv_game_user_title";
        public static final String bn_os_tv_google_text = "bn_os_tv_google_text";
        public static final String bn_os_tv_naver_text = "bn_os_tv_naver_text";
        public static final String bn_os_tv_password = "bn_os_tv_password";
        public static final String bn_os_tv_phone_text = "bn_os_tv_phone_text";
        public static final String bn_os_tv_quit_text = "bn_os_tv_quit_text";
        public static final String bn_os_tv_sdk_version = "bn_os_tv_sdk_version";
        /**
         * The id bn_os_tv_sw_role_name and the string bn_os_sw_role_name differ by the tv_ part,
         * so their values never collide. The same holds for the server-name pair.
         */
        public static final String bn_os_tv_sw_role_name = "bn_os_tv_sw_role_name";
        public static final String bn_os_tv_sw_server_name = "bn_os_tv_sw_server_name";
        public static final String bn_os_tv_sw_user_pwd = "bn_os_tv_sw_user_pwd";
        public static final String bn_os_tv_tel_area_code = "bn_os_tv_tel_area_code";
        public static final String bn_os_tv_title = "bn_os_tv_title";
        public static final String bn_os_tv_user_login_pwd = "bn_os_tv_user_login_pwd";
        public static final String bn_os_tv_user_name = "bn_os_tv_user_name";
        public static final String bn_os_tv_web_title = "bn_os_tv_web_title";
        public static final String bn_os_verify_view = "bn_os_verify_view";
        /**
         * Mixed case is kept here too. A lowercase spelling is a different string and would not
         * match this id.
         */
        public static final String bn_os_viewPager_login_fragment = "bn_os_viewPager_login_fragment";
        public static final String bn_os_view_line = "bn_os_view_line";
        /**
         * Unlike the numbered drawables, these two ids end in unpadded digits, line1 and line2. A
         * name built from a counter must therefore not pad them to "01".
         */
        public static final String bn_os_view_user_login_content_line1 = "bn_os_view_user_login_content_line1";
        public static final String bn_os_view_user_login_content_line2 = "bn_os_view_user_login_content_line2";
    }
}
