package com.renratro.easy_car.common;

public final class R {
	
	 public static final class attr {
	        public static final int bottomLeftRadius=0x7f010004;
	        public static final int bottomRightRadius=0x7f010005;
	        public static final int dividerWidth=0x7f010000;
	        public static final int radius=0x7f010001;
	        public static final int topLeftRadius=0x7f010002;
	        public static final int topRightRadius=0x7f010003;
	    }

	    public static final class color {
	        public static final int aliceblue=0x7f060000;
	        public static final int antiquewhite=0x7f060001;
	        public static final int aqua=0x7f060002;
	        public static final int aquamarine=0x7f060003;
	        public static final int azure=0x7f060004;
	        public static final int beige=0x7f060005;
	        public static final int bisque=0x7f060006;
	        public static final int black=0x7f060007;
	        public static final int blanchedalmond=0x7f060008;
	        public static final int blue=0x7f060009;
	        public static final int blueviolet=0x7f06000a;
	        public static final int brown=0x7f06000b;
	        public static final int burlywood=0x7f06000c;
	        public static final int cadetblue=0x7f06000d;
	        public static final int chartreuse=0x7f06000e;
	        public static final int chocolate=0x7f06000f;
	        public static final int coral=0x7f060010;
	        public static final int cornflowerblue=0x7f060011;
	        public static final int cornsilk=0x7f060012;
	        public static final int crimson=0x7f060013;
	        public static final int cyan=0x7f060014;
	        public static final int darkblue=0x7f060015;
	        public static final int darkcyan=0x7f060016;
	        public static final int darkgoldenrod=0x7f060017;
	        public static final int darkgray=0x7f060018;
	        public static final int darkgreen=0x7f060019;
	        public static final int darkgrey=0x7f06001a;
	        public static final int darkkhaki=0x7f06001b;
	        public static final int darkmagenta=0x7f06001c;
	        public static final int darkolivegreen=0x7f06001d;
	        public static final int darkorange=0x7f06001e;
	        public static final int darkorchid=0x7f06001f;
	        public static final int darkred=0x7f060020;
	        public static final int darksalmon=0x7f060021;
	        public static final int darkseagreen=0x7f060022;
	        public static final int darkslateblue=0x7f060023;
	        public static final int darkslategray=0x7f060024;
	        public static final int darkslategrey=0x7f060025;
	        public static final int darkturquoise=0x7f060026;
	        public static final int darkviolet=0x7f060027;
	        public static final int deeppink=0x7f060028;
	        public static final int deepskyblue=0x7f060029;
	        public static final int dimgray=0x7f06002a;
	        public static final int dimgrey=0x7f06002b;
	        public static final int dodgerblue=0x7f06002c;
	        public static final int firebrick=0x7f06002d;
	        public static final int floralwhite=0x7f06002e;
	        public static final int forestgreen=0x7f06002f;
	        public static final int fuchsia=0x7f060030;
	        public static final int gainsboro=0x7f060031;
	        public static final int ghostwhite=0x7f060032;
	        public static final int gold=0x7f060033;
	        public static final int goldenrod=0x7f060034;
	        public static final int gray=0x7f060035;
	        public static final int green=0x7f060036;
	        public static final int greenyellow=0x7f060037;
	        public static final int grey=0x7f060038;
	        public static final int honeydew=0x7f060039;
	        public static final int hotpink=0x7f06003a;
	        public static final int indianred=0x7f06003b;
	        public static final int indigo=0x7f06003c;
	        public static final int ivory=0x7f06003d;
	        public static final int khaki=0x7f06003e;
	        public static final int lavender=0x7f06003f;
	        public static final int lavenderblush=0x7f060040;
	        public static final int lawngreen=0x7f060041;
	        public static final int lemonchiffon=0x7f060042;
	        public static final int lightblue=0x7f060043;
	        public static final int lightcoral=0x7f060044;
	        public static final int lightcyan=0x7f060045;
	        public static final int lightgoldenrodyellow=0x7f060046;
	        public static final int lightgray=0x7f060047;
	        public static final int lightgreen=0x7f060048;
	        public static final int lightgrey=0x7f060049;
	        public static final int lightpink=0x7f06004a;
	        public static final int lightsalmon=0x7f06004b;
	        public static final int lightseagreen=0x7f06004c;
	        public static final int lightskyblue=0x7f06004d;
	        public static final int lightslategray=0x7f06004e;
	        public static final int lightslategrey=0x7f06004f;
	        public static final int lightsteelblue=0x7f060050;
	        public static final int lightyellow=0x7f060051;
	        public static final int lime=0x7f060052;
	        public static final int limegreen=0x7f060053;
	        public static final int linen=0x7f060054;
	        public static final int magenta=0x7f060055;
	        public static final int maroon=0x7f060056;
	        public static final int mediumaquamarine=0x7f060057;
	        public static final int mediumblue=0x7f060058;
	        public static final int mediumorchid=0x7f060059;
	        public static final int mediumpurple=0x7f06005a;
	        public static final int mediumseagreen=0x7f06005b;
	        public static final int mediumslateblue=0x7f06005c;
	        public static final int mediumspringgreen=0x7f06005d;
	        public static final int mediumturquoise=0x7f06005e;
	        public static final int mediumvioletred=0x7f06005f;
	        public static final int midnightblue=0x7f060060;
	        public static final int mintcream=0x7f060061;
	        public static final int mistyrose=0x7f060062;
	        public static final int moccasin=0x7f060063;
	        public static final int navajowhite=0x7f060064;
	        public static final int navy=0x7f060065;
	        public static final int oldlace=0x7f060066;
	        public static final int olive=0x7f060067;
	        public static final int olivedrab=0x7f060068;
	        public static final int orange=0x7f060069;
	        public static final int orangered=0x7f06006a;
	        public static final int orchid=0x7f06006b;
	        public static final int palegoldenrod=0x7f06006c;
	        public static final int palegreen=0x7f06006d;
	        public static final int paleturquoise=0x7f06006e;
	        public static final int palevioletred=0x7f06006f;
	        public static final int papayawhip=0x7f060070;
	        public static final int peachpuff=0x7f060071;
	        public static final int peru=0x7f060072;
	        public static final int pink=0x7f060073;
	        public static final int plum=0x7f060074;
	        public static final int possible_result_points=0x7f060075;
	        public static final int powderblue=0x7f060076;
	        public static final int purple=0x7f060077;
	        public static final int red=0x7f060078;
	        public static final int result_view=0x7f060079;
	        public static final int rosybrown=0x7f06007a;
	        public static final int royalblue=0x7f06007b;
	        public static final int saddlebrown=0x7f06007c;
	        public static final int salmon=0x7f06007d;
	        public static final int sandybrown=0x7f06007e;
	        public static final int seagreen=0x7f06007f;
	        public static final int seashell=0x7f060080;
	        public static final int sienna=0x7f060081;
	        public static final int silver=0x7f060082;
	        public static final int skyblue=0x7f060083;
	        public static final int slateblue=0x7f060084;
	        public static final int slategray=0x7f060085;
	        public static final int slategrey=0x7f060086;
	        public static final int snow=0x7f060087;
	        public static final int springgreen=0x7f060088;
	        public static final int steelblue=0x7f060089;
	        public static final int tan=0x7f06008a;
	        public static final int teal=0x7f06008b;
	        public static final int thistle=0x7f06008c;
	        public static final int tomato=0x7f06008d;
	        public static final int turquoise=0x7f06008e;
	        public static final int viewfinder_mask=0x7f06008f;
	        public static final int violet=0x7f060090;
	        public static final int wheat=0x7f060091;
	        public static final int white=0x7f060092;
	        public static final int whitesmoke=0x7f060093;
	        public static final int yellow=0x7f060094;
	        public static final int login_forget_password_color = 0x7f060095;
            public static final int login_register_color = 0x7f060096;
            public static final int text_color_register = 0x7f060097;
	    }

	    public static final class dimen {
	        public static final int activity_horizontal_margin=0x7f070000;
	        public static final int activity_vertical_margin=0x7f070001;
	    }

	    public static final class drawable {
	        public static final int actionbar_map_to_return=0x7f020001;
	        public static final int actionbar_map_to_user_bg=0x7f020002;
	        public static final int arrow=0x7f02000b;
	        public static final int arrow_back=0x7f02000c;
	        public static final int arrow_back_nor=0x7f02000d;
	        public static final int arrow_back_sel=0x7f02000e;
	        public static final int btn_bg_blue_bg=0x7f02007a;
	        public static final int btn_bg_blue_drawable_nor=0x7f02007b;
	        public static final int btn_bg_blue_drawable_sel=0x7f02007c;
	        public static final int btn_bg_gray_bg=0x7f02007d;
	        public static final int btn_bg_gray_drawable_nor=0x7f02007e;
	        public static final int btn_bg_gray_drawable_sel=0x7f02007f;
	        public static final int btn_search_bg=0x7f02008b;
	        public static final int btn_search_nor=0x7f02008c;
	        public static final int btn_search_sel=0x7f02008d;
	        public static final int cell_shape=0x7f0200a5;
	        public static final int del_icon_normal=0x7f0200b0;
	        public static final int download=0x7f0200b1;
	        public static final int fork=0x7f0200b2;
	        public static final int holder_bg=0x7f0200b3;
	        public static final int input_head_btn_bg=0x7f0200b5;
	        public static final int input_head_nor=0x7f0200b6;
	        public static final int input_head_sel=0x7f0200b7;
	        public static final int line_border_5_corners_bg=0x7f0200d0;
	        public static final int line_border_bg=0x7f0200d1;
	        public static final int map_top_return_nor=0x7f02011b;
	        public static final int map_top_return_sel=0x7f02011c;
	        public static final int map_top_user_nor=0x7f020121;
	        public static final int map_top_user_sel=0x7f020122;
	        public static final int nav_bg=0x7f020123;
	        public static final int tick=0x7f02017f;
	        public static final int user_arrow=0x7f020189;
	        public static final int user_head=0x7f02018d;
	        public static final int user_head_bg=0x7f02018e;
	    }

	    public static final class id {
	        public static final int actionbar_left_button=0x7f0c0002;
	        public static final int actionbar_right_button=0x7f0c0004;
	        public static final int actionbar_textview=0x7f0c0003;
	        public static final int arrow=0x7f0c0055;
	        public static final int checkbox_left=0x7f0c00ea;
	        public static final int checkbox_right=0x7f0c00eb;
	        public static final int container=0x7f0c0005;
	        public static final int delete=0x7f0c00cd;
	        public static final int description=0x7f0c00bc;
	        public static final int fileName=0x7f0c0043;
	        public static final int head=0x7f0c0000;
	        public static final int progress_bar=0x7f0c00bb;
	        public static final int progress_download_progress=0x7f0c00d0;
	        public static final int text_progress=0x7f0c00d1;
	        public static final int text_title=0x7f0c0054;
	        public static final int text_version_detail=0x7f0c00cf;
	        public static final int text_version_name=0x7f0c00ce;
	        public static final int updated_at=0x7f0c00bd;
	        public static final int view_content=0x7f0c00cb;
	        public static final int view_icon=0x7f0c0053;
	        public static final int webview_about=0x7f0c0001;
	        public static final int btn_login=0x7f0c007e;
            public static final int text1=0x7f0c007a;
            public static final int btn_forget_password=0x7f0c0080;
            public static final int edit_text_phone_number=0x7f0c007b;
            public static final int text_phonenumber=0x7f0c0079;
            public static final int edit_text_password=0x7f0c007d;
            public static final int text2=0x7f0c007c;
            public static final int text3=0x7f0c000c;
            public static final int btn_register=0x7f0c0081;
            public static final int text4=0x7f0c000e;
            public static final int btn_change_user=0x7f0c007f;
            public static final int btn_ok=0x7f0c00c4;
            public static final int btn_submit=0x7f0c004e;
            public static final int container_head=0x7f0c0078;
            public static final int container_phone=0x7f0c00c2;
            public static final int container_user_head=0x7f0c00d3;
            public static final int edit_coupon_id=0x7f0c004d;
            public static final int edit_old_password=0x7f0c00c3;
            public static final int edit_search_text=0x7f0c00c5;
            public static final int holder=0x7f0c00cc;
            public static final int imageView=0x7f0c0042;
            public static final int image_head=0x7f0c0064;
            public static final int image_qr_view=0x7f0c0091;
            public static final int left_action_container=0x7f0c00d2;
            public static final int list_action=0x7f0c00d7;
            public static final int list_search_result=0x7f0c00c6;
            public static final int preview_view=0x7f0c004b;
            public static final int progress=0x7f0c0045;
            public static final int pull_to_refresh_head=0x7f0c00ba;
            public static final int rate=0x7f0c0044;
            public static final int register_text_password=0x7f0c00aa;
            public static final int register_text_re_password=0x7f0c00ab;
            public static final int text_coupon_name=0x7f0c0075;
            public static final int text_user_name=0x7f0c00d5;
            public static final int text_user_phone_number=0x7f0c00d6;
            public static final int user_head_portrait=0x7f0c00d4;
            public static final int view_line=0x7f0c0063;
            public static final int viewfinder_view=0x7f0c004c;
	    }

	    public static final class layout {

	        public static final int search_for_position_activity=0x7f030030;
	        public static final int software_upgrade_activity=0x7f030035;
	        public static final int download_notification_layout=0x7f03000b;

			public static final int actionbar_without_icon_center_text=0x7f030001;
			public static final int about_page_activity=0x7f030000;
			public static final int view_pager_with_title=0x7f03003c;
			public static final int pull_to_refresh = 0x7f03002c;
			public static final int list_item_left_action = 0x7f030014;

			public static final int list_item_left_action_line = 0x7f030015;
			public static final int slide_view_merge = 0x7f030034;
			public static final int get_coupon_activity = 0x7f03000d;
			public static final int meal_coupon_detail_activity = 0x7f030020;
            public static final int user_center_layout = 0x7f030037;
            public static final int login_activity = 0x7f03001d;
            public static final int password_repassword_layout = 0x7f030026;
            public static final int reset_password_layout = 0x7f03002f;
	    }

	    public static final class raw {
	        public static final int beep=0x7f040000;
	        public static final int realm_properties=0x7f040001;
	    }

	    public static final class style {
	        public static final int Arrival_Place_Text=0x7f0a0000;
	        public static final int Button_Blue_Style=0x7f0a0001;
	        public static final int CheckBox_Allow_Protocol=0x7f0a0002;
	        public static final int Container_With_Corners_Bg=0x7f0a0003;
	        public static final int Driver_Center_Main_Text=0x7f0a0004;
	        public static final int Driver_Center_Mian_Front=0x7f0a0005;
	        public static final int Get_Order_Front=0x7f0a0006;
	        public static final int Get_Order_Text=0x7f0a0007;
	        public static final int Line_View=0x7f0a0008;
	        public static final int Order_Detail_TextView_Item=0x7f0a0009;
	        public static final int Order_Item_Edit_Text=0x7f0a000b;
	        public static final int Order_Item_Layout_Style=0x7f0a000c;
	        public static final int Order_Item_Text_View=0x7f0a000d;
	        public static final int Order_Text_Style=0x7f0a000e;
	        public static final int Register_Personal_Info_Edti_text=0x7f0a000f;
	        public static final int Table_Raw_Item=0x7f0a0010;
	        public static final int UserCenterImageButtonFirstLine=0x7f0a0011;
	        public static final int UserCenterTextView=0x7f0a0012;
	        public static final int UserCenterTextViewCenter=0x7f0a0013;
	        public static final int User_Info_Item_Edit_Text=0x7f0a0014;
	        public static final int User_Info_Item_Text=0x7f0a0015;
	        public static final int chosseCityViewStyle=0x7f0a0016;
            public static final int login_register_edit_text = 0x7f0a0017;
	    }

	    public static final class string {
			public static final int about_us=0x7f090000;
            public static final int account = 0x7f090001;
            public static final int app_about_page_contact_us = 0x7f090007;
            public static final int app_about_page_message = 0x7f090008;
            public static final int auth_code = 0x7f09000a;
            public static final int back = 0x7f09000c;
            public static final int change_user = 0x7f090018;
			public static final int click_to_exist=0x7f090025;
            
			public static final int choose_from_gallery=0x7f09001e;
			public static final int choose_image_title=0x7f09001f;
			
			public static final int remove_image=0x7f0900c4;
			public static final int start_download=0x7f0900de;
			public static final int download_fail=0x7f090042;
			public static final int find_new_version=0x7f09004d;
			public static final int click_to_re_download=0x7f090026;
			public static final int cancel=0x7f09000f;
			public static final int loading=0x7f090065;
			public static final int downloading=0x7f090043;
			
			public static final int internet_error=0x7f090062;
			public static final int updated_at=0x7f0900eb;
			public static final int parse_json_error=0x7f0900a7;
			public static final int comfirm_password = 0x7f090027;
			public static final int coupon_id = 0x7f090033;
			public static final int coupon_content = 0x7f090031;
			public static final int coupon_name = 0x7f090034;
			public static final int coupon_time = 0x7f090036;
			public static final int input_coupon_hint = 0x7f09005d;
			public static final int time_error = 0x7f0900e2;
			public static final int search = 0x7f0900c9;
			public static final int search_position = 0x7f0900ca;
			public static final int delete = 0x7f09003d;
			public static final int ok = 0x7f09007f;
            public static final int get_coupon_title = 0x7f090055;
            public static final int coupon_detail_title = 0x7f090032;
            public static final int service_protocol = 0x7f0900d7;
            public static final int login = 0x7f090066;
            public static final int register = 0x7f0900bd;
            public static final int register_btn = 0x7f0900be;
            public static final int forget_password = 0x7f09004f;
            public static final int password = 0x7f0900a8;
            public static final int new_password = 0x7f090077;
            public static final int input_phone_number_hint = 0x7f090060;
            public static final int re_password = 0x7f0900b6;
            public static final int timer_send_sms = 0x7f0900e3;
            public static final int input_password_hint = 0x7f09005f;
            public static final int next = 0x7f090078;
            public static final int get_location_fail = 0x7f090057;
            public static final int kilometer = 0x7f090063;
            public static final int meter = 0x7f09006e;
            public static final int old_password = 0x7f090081;
            public static final int old_password_hint = 0x7f090082;
            public static final int clean_cache_success = 0x7f090023;
            public static final int minute = 0x7f09006f;
            public static final int not_updated_yet = 0x7f09007d;
            public static final int pull_to_refresh = 0x7f0900b4;
            public static final int refreshing = 0x7f0900bc;
            public static final int release_to_refresh = 0x7f0900c3;
            public static final int scan_text = 0x7f0900c7;
            public static final int second = 0x7f0900cc;
            public static final int take_a_pickture = 0x7f0900e1;
            public static final int updated_just_now = 0x7f0900ec;
            public static final int upgrade = 0x7f0900ed;
            public static final int use_after_upgred = 0x7f0900ef;
	    }
		
	    public static final class array{
	    	public static final int more_items = 0x7f050003;
	    }
	    
	    public static final class styleable {
	        public static final int[] HorizontalListView = {
	            0x010100e0, 0x01010129, 0x010103a5, 0x7f010000
	        };
	        public static final int HorizontalListView_android_divider = 1;
	        public static final int HorizontalListView_android_fadingEdgeLength = 0;
	        public static final int HorizontalListView_android_requiresFadingEdge = 2;
	        public static final int HorizontalListView_dividerWidth = 3;
	        /**  Attrs for RoundedImageView
             */
	        public static final int[] RoundedImageView = {
	            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
	            0x7f010005
	        };
	        public static final int RoundedImageView_bottomLeftRadius = 3;
	        public static final int RoundedImageView_bottomRightRadius = 4;
	        public static final int RoundedImageView_radius = 0;
	        public static final int RoundedImageView_topLeftRadius = 1;
	        public static final int RoundedImageView_topRightRadius = 2;
	    }

	}
