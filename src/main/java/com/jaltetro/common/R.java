package com.jaltetro.common;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int close_enter=0x7f040000;
        public static final int close_exit=0x7f040001;
        public static final int error_frame_in=0x7f040002;
        public static final int error_x_in=0x7f040003;
        public static final int loading_animation=0x7f040005;
        public static final int modal_in=0x7f040006;
        public static final int modal_out=0x7f040007;
        public static final int open_enter=0x7f040008;
        public static final int open_exit=0x7f040009;
        public static final int slide_out_down=0x7f04000e;
        public static final int slide_up_dialog=0x7f040010;
        public static final int success_bow_roate=0x7f040011;
        public static final int success_mask_layout=0x7f040012;
    }
    public static final class attr {
        public static final int animationVelocity=0x7f010018;
        /** drawable to draw as the background  这个是圆形背景，所以必须背景是纯色的
         */
        public static final int frameDrawable=0x7f010000;
        /** drawable to draw as the overlay frame  这个是滑动时，多出的背景， 这个如果也是纯色，也只能是和 frameDrawable近似颜色才行
         */
        public static final int stateDrawable=0x7f010001;
        /** drawable to draw as the state mask  这个是底部滑动时基本背景， 他正onDraw中填充的时候，要考虑 stateDrawable的颜色，所以最好也是同颜色
         */
        public static final int stateMaskDrawable=0x7f010002;
        /** drawable to draw as the slider  这个才是滑块，  如果desPressed连线，则滑块是一条竖线，宽高分别为1 -  thumb_height
         */
        public static final int sliderDrawable=0x7f010003;
        /** space between the on/off text
         */
        public static final int withTextInterval=0x7f010004;
        /** whether to roll inside or outside relatively to the world
         */
        public static final int rollType=0x7f010005;
        /** the initial degree of rotation
         */
        public static final int fromDeg=0x7f010006;
        /** the final degree of rotation
         */
        public static final int toDeg=0x7f010007;
        /** the x-coordinate of the pivot point
         */
        public static final int pivotX=0x7f010008;
        /** the y-coordinate of the pivot point
         */
        public static final int pivotY=0x7f010009;
        /** drawable to replace on frame drawable
         */
        public static final int onDrawable=0x7f01000a;
        /** drawable to replace off frame drawable
         */
        public static final int offDrawable=0x7f01000b;
        /** drawable to replace thumb drawable
         */
        public static final int thumbDrawable=0x7f01000c;
        public static final int thumb_margin=0x7f01000d;
        public static final int thumb_marginTop=0x7f01000e;
        public static final int thumb_marginBottom=0x7f01000f;
        public static final int thumb_marginLeft=0x7f010010;
        public static final int thumb_marginRight=0x7f010011;
        public static final int thumb_width=0x7f010012;
        public static final int thumb_height=0x7f010013;
        public static final int onColor=0x7f010014;
        public static final int offColor=0x7f010015;
        public static final int thumbColor=0x7f010016;
        public static final int thumbPressedColor=0x7f010017;
        public static final int radius=0x7f010019;
        public static final int measureFactor=0x7f01001a;
        public static final int insetLeft=0x7f01001b;
        public static final int insetRight=0x7f01001c;
        public static final int insetTop=0x7f01001d;
        public static final int insetBottom=0x7f01001e;
    }
    public static final class color {
        public static final int background=0x7f050000;
        public static final int black=0x7f050003;
        public static final int black_grey=0x7f050010;
        public static final int blue=0x7f050008;
        public static final int blue_press=0x7f05000f;
        public static final int blue_unpress=0x7f05000e;
        public static final int color_transparent=0x7f05000d;
        public static final int float_transparent=0x7f050015;
        public static final int font_color=0x7f05000b;
        public static final int gray=0x7f050005;
        public static final int green=0x7f050007;
        public static final int group=0x7f050009;
        public static final int light_grey=0x7f050011;
        public static final int orange=0x7f050006;
        public static final int pink=0x7f050013;
        public static final int red=0x7f05000a;
        public static final int status_color=0x7f05000c;
        public static final int success_stroke_color=0x7f050014;
        public static final int title_text=0x7f050004;
        public static final int touming=0x7f050001;
        public static final int transparent=0x7f050012;
        public static final int white=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int config_top_title_bar_height=0x7f060002;
        public static final int seekbar_inner_width=0x7f060004;
        public static final int seekbar_outter_width=0x7f060003;
        public static final int seekbar_radius=0x7f060005;
        public static final int seekbar_thumb_radius=0x7f060006;
        public static final int bound_width=0x7f060007;
        public static final int divider_height=0x7f060008;
        public static final int item_text_size=0x7f060009;
        public static final int item_text_smail_size=0x7f06000a;
        public static final int item_text_smail_size_padding=0x7f06000b;
        public static final int top_tips_text_size=0x7f06000c;
        public static final int btn_control_size=0x7f06000d;
        public static final int control_btn_width=0x7f06000e;
        public static final int common_text_size=0x7f06000f;
        public static final int listview_header_text_size=0x7f060010;
        public static final int title_height=0x7f060011;
        public static final int item_title_height=0x7f060012;
        public static final int item_height=0x7f060013;
        public static final int item_margin=0x7f060014;
    }
    public static final class drawable {
        public static final int btn_login_bg=0x7f020022;
        public static final int btn_style_blue=0x7f02002a;
        public static final int button_transparent=0x7f02002c;
        public static final int button_transparent_pressed=0x7f02002d;
        public static final int dialog_circle_progressbar=0x7f020047;
        public static final int fynn_prompt_dialog_bg_normal=0x7f020056;
        public static final int fynn_prompt_dialog_btn_center_normal=0x7f020057;
        public static final int fynn_prompt_dialog_btn_center_pressed=0x7f020058;
        public static final int fynn_prompt_dialog_btn_center_selector=0x7f020059;
        public static final int fynn_prompt_dialog_btn_left_normal=0x7f02005a;
        public static final int fynn_prompt_dialog_btn_left_pressed=0x7f02005b;
        public static final int fynn_prompt_dialog_btn_left_selector=0x7f02005c;
        public static final int fynn_prompt_dialog_btn_right_normal=0x7f02005d;
        public static final int fynn_prompt_dialog_btn_right_pressed=0x7f02005e;
        public static final int fynn_prompt_dialog_btn_right_selector=0x7f02005f;
        public static final int fynn_prompt_dialog_btn_single_normal=0x7f020060;
        public static final int fynn_prompt_dialog_btn_single_pressed=0x7f020061;
        public static final int fynn_prompt_dialog_btn_single_selector=0x7f020062;
        public static final int fynn_prompt_dialog_title_bar_bg_skyblue=0x7f020063;
        public static final int icon=0x7f020099;
        public static final int md_back_off=0x7f0200b7;
        public static final int md_back_on=0x7f0200b8;
        public static final int md_switch_thumb_disable=0x7f0200b9;
        public static final int md_switch_thumb_off_normal=0x7f0200ba;
        public static final int md_switch_thumb_off_pressed=0x7f0200bb;
        public static final int md_switch_thumb_on_normal=0x7f0200bc;
        public static final int md_switch_thumb_on_pressed=0x7f0200bd;
        public static final int md_thumb=0x7f0200be;
        public static final int netload_01=0x7f0200c0;
        public static final int netload_02=0x7f0200c1;
        public static final int netload_03=0x7f0200c2;
        public static final int netload_04=0x7f0200c3;
        public static final int netload_05=0x7f0200c4;
        public static final int netload_06=0x7f0200c5;
        public static final int netload_07=0x7f0200c6;
        public static final int netload_08=0x7f0200c7;
        public static final int netload_09=0x7f0200c8;
        public static final int netload_10=0x7f0200c9;
        public static final int netload_11=0x7f0200ca;
        public static final int netload_12=0x7f0200cb;
        public static final int progress_bg=0x7f0200d6;
        public static final int text_bound=0x7f020110;
        public static final int transparent=0x7f02011b;
        public static final int wheel_bg=0x7f020144;
        public static final int wheel_val_bg=0x7f020145;
    }
    public static final class id {
        public static final int btn_cancel=0x7f0a01cb;
        public static final int btn_divider1=0x7f0a0122;
        public static final int btn_divider2=0x7f0a0124;
        public static final int btn_save=0x7f0a01cc;
        public static final int btn_view=0x7f0a0120;
        public static final int button_center=0x7f0a0123;
        public static final int button_left=0x7f0a0121;
        public static final int button_right=0x7f0a0125;
        public static final int content=0x7f0a0112;
        public static final int dialog=0x7f0a0119;
        public static final int layout1=0x7f0a01cd;
        public static final int layout_addview=0x7f0a011d;
        public static final int layout_titlebar=0x7f0a01ca;
        public static final int message=0x7f0a011e;
        public static final int msg_btn_divider=0x7f0a011f;
        public static final int progress_message=0x7f0a01d0;
        public static final int progress_view=0x7f0a01cf;
        public static final int rule01=0x7f0a01ce;
        public static final int title=0x7f0a011b;
        public static final int title_msg_divider=0x7f0a011c;
        public static final int titlebar=0x7f0a011a;
        public static final int x=0x7f0a0000;
        public static final int y=0x7f0a0001;
        public static final int z=0x7f0a0002;
    }
    public static final class layout {
        public static final int fynn_prompt_dialog_normal=0x7f030025;
        public static final int fynn_prompt_dialog_titlebar=0x7f030026;
        public static final int fynn_prompt_dialog_titlebar_skyblue=0x7f030027;
        public static final int pickui=0x7f030044;
        public static final int progress_view=0x7f030045;
    }
    public static final class string {
        public static final int ble_not_supported=0x7f070000;
        public static final int error_bluetooth_not_supported=0x7f070001;
        public static final int bluetooth_enable_fail_warning=0x7f070002;
        public static final int no_init=0x7f070003;
        public static final int no_service_found=0x7f070004;
        public static final int no_device_found=0x7f070005;
        public static final int connect_device_close_reconn=0x7f070007;
        public static final int connect_device_success=0x7f070006;
        public static final int connect_device_fail=0x7f070009;
        public static final int timeout=0x7f07000a;
        public static final int connect_device_close=0x7f070008;
        public static final int working_now=0x7f07000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int ThemeActivity=0x7f080001;
        public static final int AnimationActivity=0x7f080002;
        public static final int AppTheme=0x7f080003;
        public static final int item=0x7f080004;
        public static final int DialogAnimation=0x7f080005;
        public static final int DialogSlideAnim=0x7f080006;
        public static final int MD=0x7f080009;
        public static final int alert_dialog=0x7f080007;
        public static final int PromptDialogStyle=0x7f080008;
    }
    public static final class styleable {
        /** Attributes that can be used with a Rotate3dAnimation.
         */
        public static final int[] Rotate3dAnimation={
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009
        };
        public static final int Rotate3dAnimation_fromDeg=1;
        public static final int Rotate3dAnimation_pivotX=3;
        public static final int Rotate3dAnimation_pivotY=4;
        public static final int Rotate3dAnimation_rollType=0;
        public static final int Rotate3dAnimation_toDeg=2;
        /** Attributes that can be used with a SwitchButton.
          */
        public static final int[] SwitchButton={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e
        };
        public static final int SwitchButton_animationVelocity=19;
        public static final int SwitchButton_frameDrawable=0;
        public static final int SwitchButton_insetBottom=25;
        public static final int SwitchButton_insetLeft=22;
        public static final int SwitchButton_insetRight=23;
        public static final int SwitchButton_insetTop=24;
        public static final int SwitchButton_measureFactor=21;
        public static final int SwitchButton_offColor=16;
        public static final int SwitchButton_offDrawable=6;
        public static final int SwitchButton_onColor=15;
        public static final int SwitchButton_onDrawable=5;
        public static final int SwitchButton_radius=20;
        public static final int SwitchButton_sliderDrawable=3;
        public static final int SwitchButton_stateDrawable=1;
        public static final int SwitchButton_stateMaskDrawable=2;
        public static final int SwitchButton_thumbColor=17;
        public static final int SwitchButton_thumbDrawable=7;
        public static final int SwitchButton_thumb_height=14;
        public static final int SwitchButton_thumb_margin=8;
        public static final int SwitchButton_thumb_marginBottom=10;
        public static final int SwitchButton_thumb_marginLeft=11;
        public static final int SwitchButton_thumb_marginRight=12;
        public static final int SwitchButton_thumb_marginTop=9;
        public static final int SwitchButton_thumb_width=13;
        public static final int SwitchButton_thumbPressedColor=18;
        public static final int SwitchButton_withTextInterval=4;
    }
}
