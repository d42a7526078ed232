package ru.galvatix.lsconnect;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int add_note_button=0x7f020000;
        public static final int button_back_bg=0x7f020001;
        public static final int button_bg=0x7f020002;
        public static final int button_dark_bg=0x7f020003;
        public static final int field_bg=0x7f020004;
        public static final int ic_arrow_right=0x7f020005;
        public static final int ic_calendar=0x7f020006;
        public static final int ic_call=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_newcontact=0x7f020009;
        public static final int ic_newcontact_active=0x7f02000a;
        public static final int ic_newcontact_selector=0x7f02000b;
        public static final int ic_phone=0x7f02000c;
        public static final int ic_settings=0x7f02000d;
        public static final int ic_settings_pressed=0x7f02000e;
        public static final int ic_stars_0=0x7f02000f;
        public static final int ic_stars_1=0x7f020010;
        public static final int ic_stars_2=0x7f020011;
        public static final int ic_stars_3=0x7f020012;
        public static final int ic_stars_4=0x7f020013;
        public static final int ic_stars_5=0x7f020014;
        public static final int ic_videos=0x7f020015;
        public static final int ic_videos_active=0x7f020016;
        public static final int ic_videos_selector=0x7f020017;
        public static final int ic_viewcontacts=0x7f020018;
        public static final int ic_viewcontacts_active=0x7f020019;
        public static final int ic_viewcontacts_selector=0x7f02001a;
        public static final int ic_write=0x7f02001b;
        public static final int img_message=0x7f02001c;
        public static final int img_message_white=0x7f02001d;
        public static final int list_contacts_bg=0x7f02001e;
        public static final int page_bg=0x7f02001f;
        public static final int tab_bg=0x7f020020;
        public static final int tab_bg_active=0x7f020021;
        public static final int tab_bg_selector=0x7f020022;
        public static final int text_tab_label_color=0x7f020023;
        public static final int video1=0x7f020024;
        public static final int video10=0x7f020025;
        public static final int video11=0x7f020026;
        public static final int video12=0x7f020027;
        public static final int video13=0x7f020028;
        public static final int video14=0x7f020029;
        public static final int video15=0x7f02002a;
        public static final int video16=0x7f02002b;
        public static final int video2=0x7f02002c;
        public static final int video3=0x7f02002d;
        public static final int video4=0x7f02002e;
        public static final int video5=0x7f02002f;
        public static final int video6=0x7f020030;
        public static final int video7=0x7f020031;
        public static final int video8=0x7f020032;
        public static final int video9=0x7f020033;
        public static final int video_dumb_photo=0x7f020034;
        public static final int video_item_bg=0x7f020035;
        public static final int video_lenght_bg=0x7f020036;
    }
    public static final class id {
        public static final int action_settings=0x7f080045;
        public static final int buttonCall=0x7f080006;
        public static final int buttonChooseCampaign=0x7f080039;
        public static final int buttonCreateAccount=0x7f080017;
        public static final int buttonLogin=0x7f080011;
        public static final int buttonSaveProspect=0x7f08000c;
        public static final int buttonSaveSettings=0x7f08001e;
        public static final int buttonSettings=0x7f080001;
        public static final int buttonSignOut=0x7f080020;
        public static final int buttonSubmit=0x7f08003c;
        public static final int buttonWrite=0x7f080009;
        public static final int editAssociateNumber=0x7f080024;
        public static final int editCampaign=0x7f08003a;
        public static final int editDefaultZip=0x7f08001a;
        public static final int editEServiceName=0x7f08001c;
        public static final int editEserviceName=0x7f080028;
        public static final int editFirstName=0x7f080022;
        public static final int editLastName=0x7f080023;
        public static final int editNote=0x7f08000b;
        public static final int editPartnerEmail=0x7f08002a;
        public static final int editPartnerName=0x7f080029;
        public static final int editPassword=0x7f080010;
        public static final int editPhone=0x7f080005;
        public static final int editRepeatPassword=0x7f080026;
        public static final int editTraningPartnerEmail=0x7f08001d;
        public static final int editTraningPartnerName=0x7f080008;
        public static final int editUsername=0x7f08000f;
        public static final int editZipCode=0x7f080038;
        public static final int gridVideos=0x7f08003d;
        public static final int imageAddNote=0x7f08003b;
        public static final int imageButtonContacsTextMessage=0x7f080007;
        public static final int imageCall=0x7f08002f;
        public static final int imageMessage=0x7f080034;
        public static final int imageStars=0x7f080031;
        public static final int imageVideo=0x7f08002c;
        public static final int imageView1=0x7f080030;
        public static final int layoutNonPaid=0x7f08003e;
        public static final int layoutOr=0x7f080013;
        public static final int listContacts=0x7f080040;
        public static final int listViewEditMessages=0x7f080035;
        public static final int listViewpopup=0x7f080041;
        public static final int progressImage=0x7f080037;
        public static final int scrollView1=0x7f080018;
        public static final int tabsImage=0x7f080043;
        public static final int tabsLayout=0x7f080042;
        public static final int tabsText=0x7f080044;
        public static final int textAdded=0x7f080004;
        public static final int textBack=0x7f080002;
        public static final int textClickbutton=0x7f080016;
        public static final int textContactName=0x7f080033;
        public static final int textCreateAccount=0x7f080021;
        public static final int textFill=0x7f08000e;
        public static final int textFill1=0x7f080025;
        public static final int textFill2=0x7f080027;
        public static final int textFill3=0x7f08002b;
        public static final int textFill4=0x7f08001b;
        public static final int textForgot=0x7f080012;
        public static final int textLenght=0x7f08002d;
        public static final int textNewhere=0x7f080014;
        public static final int textOnlyPremium=0x7f08003f;
        public static final int textPhone=0x7f080032;
        public static final int textProspectTitle=0x7f080003;
        public static final int textSettingsTitle=0x7f080019;
        public static final int textTitle=0x7f080000;
        public static final int textVideoName=0x7f08002e;
        public static final int textView3=0x7f08000a;
        public static final int textView4=0x7f080015;
        public static final int textVisit=0x7f08001f;
        public static final int textWelcome=0x7f08000d;
        public static final int videoView=0x7f080036;
    }
    public static final class layout {
        public static final int activity_editprospect=0x7f030000;
        public static final int activity_login=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_settings=0x7f030003;
        public static final int activity_signup=0x7f030004;
        public static final int item_grid_videos=0x7f030005;
        public static final int item_list_contacts=0x7f030006;
        public static final int list_messages=0x7f030007;
        public static final int screen_playvideo=0x7f030008;
        public static final int tab_newcontact=0x7f030009;
        public static final int tab_videos=0x7f03000a;
        public static final int tab_viewcontacts=0x7f03000b;
        public static final int tab_widget=0x7f03000c;
    }
    public static final class menu {
        public static final int login=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int api_url=0x7f050008;
        public static final int app_name=0x7f050000;
        public static final int campaign_subscribe_url=0x7f05000d;
        public static final int campaigns_get_url=0x7f05000f;
        public static final int forgot_pass_url=0x7f050007;
        public static final int hello_world=0x7f050002;
        public static final int ls_connect_caps=0x7f050014;
        public static final int newcontact=0x7f050003;
        public static final int prospect_create_url=0x7f05000b;
        public static final int prospect_get_message_url=0x7f050012;
        public static final int prospect_get_note_url=0x7f050011;
        public static final int prospect_get_url=0x7f050010;
        public static final int prospect_note_url=0x7f05000e;
        public static final int prospect_update_url=0x7f05000c;
        public static final int text_user_response=0x7f050013;
        public static final int to_manage_settings=0x7f050006;
        public static final int user_auth_url=0x7f050009;
        public static final int user_create_url=0x7f05000a;
        public static final int videos=0x7f050004;
        public static final int viewcontacts=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Button=0x7f060003;
        public static final int ButtonDark=0x7f060004;
        public static final int Field=0x7f060002;
    }
}
