package com.caldara;

public final class R {
	public static final class menu {
		public static final int activity_course_day=0x7f0c0000;
		public static final int activity_courses_week=0x7f0c0001;
	}
	
	public static final class raw {
		public static final int camera_focus = 0x7f050000;
		public static final int camera_shot = 0x7f050001;
		public static final int isdb = 0x7f050002;
	}
	
	public static final class string {
		public static final int Friday=0x7f0a0029;
		public static final int Monday=0x7f0a0025;
		public static final int Saturday=0x7f0a002a;
		public static final int Sunday=0x7f0a0024;
		public static final int Thursday=0x7f0a0028;
		public static final int Tuesday=0x7f0a0026;
		public static final int Wednesday=0x7f0a0027;
		public static final int action_settings=0x7f0a0007;
		public static final int add_attention=0x7f0a000e;
		public static final int add_friend=0x7f0a000d;
		public static final int add_schedule=0x7f0a0009;
		public static final int app_name=0x7f0a0006;
		public static final int attention=0x7f0a000f;
		public static final int back=0x7f0a0030;
		public static final int channel_free=0x7f0a0033;
		public static final int classmate=0x7f0a0012;
		public static final int friends=0x7f0a000b;
		public static final int from_channel_=0x7f0a0032;
		public static final int hello_world=0x7f0a0015;
		public static final int invite_friend=0x7f0a000c;
		public static final int loading=0x7f0a0019;
		public static final int loading_in=0x7f0a0022;
		public static final int menu_settings=0x7f0a0016;
		public static final int news=0x7f0a0014;
		public static final int publish=0x7f0a0011;
		public static final int pull_to_refresh_pull_label = 0x7f0a0000;
		public static final int pull_to_refresh_refreshing_label = 0x7f0a0002;
		public static final int pull_to_refresh_release_label = 0x7f0a0001;
		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0a0003;
		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0a0004;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0a0005;
		public static final int qq_email=0x7f0a0023;
		public static final int release_news=0x7f0a0013;
		public static final int see_schedule=0x7f0a000a;
		public static final int title_activity_chatter_add=0x7f0a0031;
		public static final int title_activity_course_day=0x7f0a0018;
		public static final int title_activity_courses_week=0x7f0a0017;
		public static final int title_activity_my_news=0x7f0a002b;
		public static final int title_activity_news_about=0x7f0a002c;
		public static final int title_activity_news_about_me_detail=0x7f0a002f;
		public static final int to_discuss=0x7f0a002d;
		public static final int to_discuss2=0x7f0a002e;
		public static final int transmit_paper=0x7f0a0010;
		public static final int user_info=0x7f0a0008;
		public static final int xlistview_footer_hint_loading=0x7f0a0020;
		public static final int xlistview_footer_hint_loading_notdata=0x7f0a0021;
		public static final int xlistview_footer_hint_normal=0x7f0a001e;
		public static final int xlistview_footer_hint_ready=0x7f0a001f;
		public static final int xlistview_header_hint_loading=0x7f0a001c;
		public static final int xlistview_header_hint_normal=0x7f0a001a;
		public static final int xlistview_header_hint_ready=0x7f0a001b;
		public static final int xlistview_header_last_time=0x7f0a001d;
	}
	
	public static final class style {
		public static final int ActivityToDialogStyleBottom = 0x7f0b001e;
		public static final int AnimBottom = 0x7f0b001a;
		public static final int AnimHead = 0x7f0b0014;
		public static final int AnimTop = 0x7f0b001b;
		public static final int Animpush = 0x7f0b0018;
		public static final int Animpush2 = 0x7f0b0019;
		public static final int AppBaseTheme = 0x7f0b0000;
		public static final int AppTheme = 0x7f0b0007;
		public static final int BaseDialog = 0x7f0b0020;
		public static final int ContentImageScale = 0x7f0b0012;
		public static final int Dialog = 0x7f0b0025;
		public static final int DialogText = 0x7f0b0026;
		public static final int DialogText_Title = 0x7f0b0027;
		public static final int Dialog_loading = 0x7f0b0036;
		public static final int Dialog_loading_noDim = 0x7f0b0037;
		public static final int GridView = 0x7f0b0003;
		public static final int ListView = 0x7f0b0002;
		public static final int MagicWand = 0x7f0b000a;
		public static final int ModePopupAnimation = 0x7f0b0015;
		public static final int ModeRightPopupAnimation = 0x7f0b000d;
		public static final int MyDialog = 0x7f0b000b;
		public static final int MyDialogStyle = 0x7f0b001c;
		public static final int MyDialogStyleBottom = 0x7f0b001d;
		public static final int Popup_Animation_DownScale = 0x7f0b0016;
		public static final int SelectTimePopupAnimation = 0x7f0b000c;
		public static final int Sex_Dialog_Animation = 0x7f0b0017;
		public static final int Style_Dialog_Button = 0x7f0b0021;
		public static final int Theme_Light_FullScreenDialogAct = 0x7f0b001f;
		public static final int UserHomePagePopupAnimation = 0x7f0b000e;
		public static final int auth_label_txt = 0x7f0b002a;
		public static final int chat_content_date_style = 0x7f0b0004;
		public static final int chat_text_date_style = 0x7f0b0006;
		public static final int chat_text_name_style = 0x7f0b0005;
		public static final int config_dialog_anim = 0x7f0b0035;
		public static final int course_share = 0x7f0b0013;
		public static final int home_tab_value = 0x7f0b0030;
		public static final int loading_dialog = 0x7f0b0001;
		public static final int main_btn_style = 0x7f0b0009;
		public static final int myProgressStyle = 0x7f0b000f;
		public static final int processDialog = 0x7f0b0010;
		public static final int push_left_act = 0x7f0b0011;
		public static final int select_color_dialog_anim = 0x7f0b0034;
		public static final int text_style_narmal = 0x7f0b0022;
		public static final int text_style_pic_details = 0x7f0b0024;
		public static final int text_style_small = 0x7f0b0023;
		public static final int userinfo_label_txt = 0x7f0b0029;
		public static final int userinfo_look_label = 0x7f0b0031;
		public static final int userinfo_look_selector = 0x7f0b0033;
		public static final int userinfo_look_value = 0x7f0b0032;
		public static final int userinfo_value_txt = 0x7f0b002b;
		public static final int welcome = 0x7f0b0008;
		public static final int zone_item_line_blue = 0x7f0b002e;
		public static final int zone_item_value = 0x7f0b002f;
		public static final int zone_label_line_blue = 0x7f0b002c;
		public static final int zone_label_txt = 0x7f0b0028;
		public static final int zone_view_txt = 0x7f0b002d;
	}
	
	public static final class styleable{
	public static final int[] CircleImageView ={ 0x7f010020,0x7f010021};
	public static final int CircleImageView_border_color=1;
	public static final int CircleImageView_border_width=0;

	public static final int[] PullToRefresh ={ 
		0x7f010008, 0x7f010009,
		0x7f01000a, 0x7f01000b,
		0x7f01000c, 0x7f01000d,
		0x7f01000e, 0x7f01000f,
		0x7f010010, 0x7f010011,
		0x7f010012, 0x7f010013,
		0x7f010014, 0x7f010015,
		0x7f010016, 0x7f010017,
		0x7f010018, 0x7f010019,
		0x7f01001a };
	public static final int PullToRefresh_ptrAdapterViewBackground=16;
	public static final int PullToRefresh_ptrAnimationStyle=12;
	public static final int PullToRefresh_ptrDrawable=6;
	public static final int PullToRefresh_ptrDrawableBottom=18;
	public static final int PullToRefresh_ptrDrawableEnd=8;
	public static final int PullToRefresh_ptrDrawableStart=7;
	public static final int PullToRefresh_ptrDrawableTop=17;
	public static final int PullToRefresh_ptrHeaderBackground=1;
	public static final int PullToRefresh_ptrHeaderSubTextColor=3;
	public static final int PullToRefresh_ptrHeaderTextAppearance=10;
	public static final int PullToRefresh_ptrHeaderTextColor=2;
	public static final int PullToRefresh_ptrListViewExtrasEnabled=14;
	public static final int PullToRefresh_ptrMode=4;
	public static final int PullToRefresh_ptrOverScroll=9;
	public static final int PullToRefresh_ptrRefreshableViewBackground=0;
	public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=13;
	public static final int PullToRefresh_ptrShowIndicator=5;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance=11;
	
	public static final int[] RoundAngleImageView ={ 0x7f010006,0x7f010007};
	public static final int RoundAngleImageView_roundHeight=1;
	public static final int RoundAngleImageView_roundWidth=0;
	
	public static final int[] RoundProgressBar ={ 
			0x7f010000,0x7f010001,0x7f010002,0x7f010003,0x7f010004,0x7f010005};
	public static final int RoundProgressBar_Inside_Interval=5;
	public static final int RoundProgressBar_Paint_Color=3;
	public static final int RoundProgressBar_Paint_Width=2;
	public static final int RoundProgressBar_Show_Bottom=4;
	public static final int RoundProgressBar_fill=1;
	public static final int RoundProgressBar_max=0;
	
	public static final int[] TasksCompletedView ={ 0x7f01001c,0x7f01001d,0x7f01001e,0x7f01001f};
	public static final int TasksCompletedView_circleColor=2;
	public static final int TasksCompletedView_radius=0;
	public static final int TasksCompletedView_ringColor=3;
	public static final int TasksCompletedView_strokeWidth=1;
	public static final int[] ViewPager ={ 0x7f01001b};
	public static final int ViewPager_maxPage=0;
}}
