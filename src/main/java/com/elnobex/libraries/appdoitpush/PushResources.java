/*
 * Holds hard-coded drawable resource ids for the push library, so it does not need a generated
 * resource class; NotificationHelper uses ic_launcher as the small icon of each notification it
 * builds.
 */
package com.elnobex.libraries.appdoitpush;

public final class PushResources {

    /**
     * These are compile-time literals, so they name the intended drawables only while they match
     * the ids that the app's build assigns; if the resources change, these values must change with
     * them.
     */
    public static final class DrawableIds {
        public static final int common_full_open_on_phone=0x7f020086;
        public static final int common_google_signin_btn_icon_dark=0x7f020087;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020088;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020089;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f02008a;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f02008b;
        public static final int common_google_signin_btn_icon_light=0x7f02008c;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f02008d;
        public static final int common_google_signin_btn_icon_light_focused=0x7f02008e;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02008f;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f020090;
        public static final int common_google_signin_btn_text_dark=0x7f020091;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020092;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020093;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020094;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020095;
        public static final int common_google_signin_btn_text_light=0x7f020096;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020097;
        public static final int common_google_signin_btn_text_light_focused=0x7f020098;
        public static final int common_google_signin_btn_text_light_normal=0x7f020099;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02009a;
        public static final int common_ic_googleplayservices=0x7f02009b;
        /**
         * This is the only id here that NotificationHelper reads, and it passes it to setSmallIcon
         * for every notification.
         */
        public static final int ic_launcher=0x7f0200e9;
    }
}
