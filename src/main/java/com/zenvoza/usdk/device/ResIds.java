/*
 * Looks up the SDK's view ids, layouts, styles and drawables by name at runtime through the host
 * app's Resources, grouping them into nested classes of static int fields. setContext stores the
 * application context, and each nested class computes all its fields once, when that class is
 * first touched. The call order therefore matters: setContext must run before any field of Id,
 * Layout, Style or Drawable is read. A lookup that finds no match stores 0.
 */
package com.zenvoza.usdk.device;

import android.content.Context;

public final class ResIds {

	/**
	 * Read only by the nested classes' static initializers, so its value at the moment each nested
	 * class first loads is the one that counts.
	 */
	private static Context appContext;

	private static String defaultName = "";

	/**
	 * Must run before the first access to any nested class; if appContext is still null then,
	 * getResId throws a NullPointerException inside that class's initializer and the class fails
	 * to load. Calling it again later does not refresh ids already computed.
	 */
	public static void setContext(Context context) {
		ResIds.appContext = context;
	}

	// Resolves a resource id by name at runtime, so the SDK works without its own R class
	private static int getResId(String name, String type, Context appContext) {
		// getIdentifier searches the app's own package and returns 0 when no resource of that name
		// and type exists, for example if a layout is renamed without updating the string here.
		return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
	}

	/**
	 * View ids, resolved when any Id field is first read; all fields are computed together at that
	 * moment.
	 */
	public static final class Id {

		public static int floatViewTitle = getResId("cgx_float_view_title", "id", appContext);
		public static int floatViewButton3 = getResId("cgx_float_view_button3", "id", appContext);
		public static int tvUseTestAccount = getResId("cgx_tv_use_test_account", "id", appContext);
		public static int layerRightImage = getResId("cgx_layer_right_image", "id", appContext);
		public static int layerBackImage = getResId("cgx_layer_back_image", "id", appContext);
		public static int layerTitleText = getResId("cgx_layer_title_text", "id", appContext);
		public static int tvGotoRegister = getResId("cgx_tv_goto_register", "id", appContext);
		public static int tvGotoLogin = getResId("cgx_tv_goto_login", "id", appContext);
		public static int btnPay = getResId("cgx_btn_pay", "id", appContext);
		public static int dialogBtnDiver = getResId("cgx_dialog_btn_diver", "id", appContext);
		public static int etPassword = getResId("cgx_et_password", "id", appContext);
		public static int etUsername = getResId("cgx_et_username", "id", appContext);
		public static int tvMoney = getResId("cgx_tv_money", "id", appContext);
		public static int tvPayMoney = getResId("cgx_tv_pay_money", "id", appContext);
		public static int tvPayIntro = getResId("cgx_tv_pay_intro", "id", appContext);
		public static int floatViewText = getResId("cgx_float_view_text", "id", appContext);
		public static int customTipsLayout = getResId("cgx_custom_tipslayout", "id", appContext);
		public static int tvDialogMessage = getResId("cgx_tv_dialog_message", "id", appContext);
		public static int floatViewMenu = getResId("cgx_float_view_menu", "id", appContext);
		public static int layoutCommon = getResId("cgx_layout_common", "id", appContext);
		public static int layoutScUp = getResId("cgx_layout_sc_up", "id", appContext);
		public static int layoutScDown = getResId("cgx_layout_sc_down", "id", appContext);

		/**
		 * These calls name the outer class explicitly but reach the same lookup as the unqualified
		 * calls above.
		 */
		public static int commonTitleBar = ResIds.getResId("cgx_common_title_bar", "id", appContext);
		public static int commonLayout = ResIds.getResId("cgx_common_layout", "id", appContext);
		public static int commonList = ResIds.getResId("cgx_common_list", "id", appContext);
		public static int commonDialogBottomBar = ResIds.getResId("cgx_common_dialog_bottom_bar", "id", appContext);
		public static int commonDialogTitleText = ResIds.getResId("cgx_common_dialog_title_text", "id", appContext);
		public static int commonDialogCloseImg = ResIds.getResId("cgx_common_dialog_close_img", "id", appContext);
		public static int commonDialogContent = ResIds.getResId("cgx_common_dialog_content", "id", appContext);
		public static int commonDialogBtnOk = ResIds.getResId("cgx_common_dialog_btn_ok", "id", appContext);
		public static int commonDialogBtnCancel = ResIds.getResId("cgx_common_dialog_btn_cancel", "id", appContext);
		public static int commonDialogBtnDivider = ResIds.getResId("cgx_common_dialog_btn_divider", "id", appContext);
		/**
		 * The string must match the resource name exactly as it is spelled in the resources; any
		 * difference yields 0.
		 */
		public static int commonDialogTitleBar = ResIds.getResId("cgx_common_diaog_title_bar", "id", appContext);
	}

	/**
	 * Layout resources, resolved on first access to Layout independently of Id.
	 */
	public static final class Layout {

		public static int dialogDebugRegister = getResId("cgx_dialog_debug_register", "layout", appContext);
		public static int dialogDebugLogin = getResId("cgx_dialog_debug_login", "layout", appContext);
		public static int dialogDebugPay = getResId("cgx_dialog_debug_pay", "layout", appContext);
		public static int activityDebugPay = getResId("cgx_activity_debug_pay", "layout", appContext);
		public static int layoutFloatView = getResId("cgx_layout_float_view", "layout", appContext);
		public static int viewScControle = getResId("cgx_view_sc_controle", "layout", appContext);

		/**
		 * Shares a field name with Id.commonTitleBar but looks up the "layout" type, so the two
		 * hold different resource ids.
		 */
		public static int commonTitleBar = ResIds.getResId("cgx_common_title_bar", "layout", appContext);
		public static int commonListview = ResIds.getResId("cgx_common_listview", "layout", appContext);
		public static int commonDialogBottomBar = ResIds.getResId("cgx_common_dialog_bottom_bar", "layout", appContext);
		public static int commonDialog = ResIds.getResId("cgx_common_dialog", "layout", appContext);
		public static int commonDialogText = ResIds.getResId("cgx_common_dialog_text", "layout", appContext);
	}

	/**
	 * Style ids, resolved on first access to Style; each missing name leaves its field 0.
	 */
	public static final class Style {
		public static int cgxSdk = ResIds.getResId("CgxSDK", "style", appContext);
		public static int cgxSdkDialog = ResIds.getResId("CgxSdkDialog", "style", appContext);
		public static int cgxSdkDivider = ResIds.getResId("CgxSDK.Divider", "style", appContext);
		public static int cgxSdkDividerHorizontal = ResIds.getResId("CgxSDK.Divider.Horizontal", "style", appContext);
		public static int cgxSdkDividerVertical = ResIds.getResId("CgxSDK.Divider.Vertical", "style", appContext);
	}

	/**
	 * Drawable ids, resolved on first access to Drawable; the Java field names differ from the
	 * resource names in places, so search by the string when renaming.
	 */
	public static final class Drawable {
		public static int selectorTitlebarBtn = ResIds.getResId("cgx_selector_titlebar_btn", "drawable", appContext);
		public static int selectorCloseBg = ResIds.getResId("cgx_selector_close_bg", "drawable", appContext);
		public static int selectorDialogBottomButton = ResIds.getResId("cgx_selector_dialog_bottom_button", "drawable", appContext);
		public static int btnBluePressed = ResIds.getResId("cgx_btn_blue_pressed", "drawable", appContext);
		public static int selectorBtnBlue = ResIds.getResId("cgx_selector_btn_blue", "drawable", appContext);
		public static int btnBlueNormal = ResIds.getResId("cgx_btn_blue_normal", "drawable", appContext);
		public static int dialogTiltleButton = ResIds.getResId("cgx_dialog_tiltle_button", "drawable", appContext);
		public static int commonDialogTitleBackground = ResIds.getResId("cgx_common_dialog_title_background", "drawable", appContext);
		public static int dialogTitleDefaultBg = ResIds.getResId("cgx_dialog_title_default_bg", "drawable", appContext);
		public static int titlebarHelpicon = ResIds.getResId("cgx_titlebar_helpicon", "drawable", appContext);
		public static int titlebarBack = ResIds.getResId("cgx_titlebar_back", "drawable", appContext);
		public static int etInput = ResIds.getResId("cgx_et_input", "drawable", appContext);
		public static int dialogBg = ResIds.getResId("cgx_dialog_bg", "drawable", appContext);
		public static int floatViewButtonBorder = ResIds.getResId("cgx_selector_floatview_button_border", "drawable", appContext);
		public static int floatViewButton = ResIds.getResId("cgx_selector_floatview_button", "drawable", appContext);
		public static int floatView = ResIds.getResId("cgx_float_view", "drawable", appContext);
		public static int floatView50 = ResIds.getResId("cgx_float_view_50", "drawable", appContext);
		public static int imgClose = ResIds.getResId("cgx_img_close", "drawable", appContext);
		public static int closeDefault = ResIds.getResId("cgx_close_default", "drawable", appContext);
		public static int closePressed = ResIds.getResId("cgx_close_pressed", "drawable", appContext);
		public static int imgSplashLandOfficial = ResIds.getResId("cgx_img_splash_land_official", "drawable", appContext);
		public static int imgSplashPortOfficial = ResIds.getResId("cgx_img_splash_port_official", "drawable", appContext);
		public static int floatDialogScButtonNormal = ResIds.getResId("cgx_float_dialog_sc_button_normal", "drawable", appContext);
		public static int floatDialogScButtonBorderNormal = ResIds.getResId("cgx_float_dialog_sc_button_border_normal", "drawable", appContext);
		public static int floatDialogScButtonPressed = ResIds.getResId("cgx_float_dialog_sc_button_pressed", "drawable", appContext);
		public static int floatDialogScButtonBorderPressed = ResIds.getResId("cgx_float_dialog_sc_button_border_pressed", "drawable", appContext);
		public static int selectorBottomRightFilletedCornerRetangle = ResIds.getResId("cgx_selector_bottom_right_filleted_corner_retangle", "drawable", appContext);
	}

}
