package fun.tgs.music;

/**
 * Style resource IDs use type byte 0x0e, so a style ID can never equal a string ID from R$string,
 * which uses 0x0d. An API expecting a style, such as a theme or text appearance, needs one of
 * these values, not a string ID.
 */
public final class R$style {
	/**
	 * AppTheme = 0x7f0e0000 is entry 0 of the style type, the first index handed out. The entries
	 * that follow are numbered without gaps in the order they appear.
	 */
	public static final int AppTheme = 0x7f0e0000;
	public static final int SelectableItem = 0x7f0e0001;
	/**
	 * The Base variants are separate entries with their own IDs, distinct from the matching
	 * non-Base names. For example, TextAppearance_AppCompat_Base_SearchResult_Title is 0x7f0e0005,
	 * while TextAppearance_AppCompat_SearchResult_Title is 0x7f0e0012. Pass the exact constant
	 * intended, because swapping the two resolves to a different style.
	 */
	public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 0x7f0e0002;
	public static final int TextAppearance_AppCompat_Base_SearchResult = 0x7f0e0003;
	public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 0x7f0e0004;
	public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 0x7f0e0005;
	public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 0x7f0e0006;
	public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 0x7f0e0007;
	public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 0x7f0e0008;
	public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 0x7f0e0009;
	public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 0x7f0e000a;
	public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 0x7f0e000b;
	public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 0x7f0e000c;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 0x7f0e000d;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 0x7f0e000e;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 0x7f0e000f;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 0x7f0e0010;
	public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 0x7f0e0011;
	public static final int TextAppearance_AppCompat_SearchResult_Title = 0x7f0e0012;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 0x7f0e0013;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 0x7f0e0014;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 0x7f0e0015;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 0x7f0e0016;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 0x7f0e0017;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 0x7f0e0018;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 0x7f0e0019;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 0x7f0e001a;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 0x7f0e001b;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 0x7f0e001c;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 0x7f0e001d;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 0x7f0e001e;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 0x7f0e001f;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 0x7f0e0020;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 0x7f0e0021;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 0x7f0e0022;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 0x7f0e0023;
	public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 0x7f0e0024;
	public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 0x7f0e0025;
	public static final int TextAppearance_AppCompat_Widget_DropDownItem = 0x7f0e0026;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 0x7f0e0027;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 0x7f0e0028;
	public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 0x7f0e0029;
	public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 0x7f0e002a;
	/**
	 * Theme_* constants are plain int IDs; passing one to Context.setTheme or a similar call
	 * applies that style as a theme. Any ID used this way should be one of these style values, not
	 * a value from another type.
	 */
	public static final int Theme_AppCompat = 0x7f0e002b;
	public static final int Theme_AppCompat_Base_CompactMenu = 0x7f0e002c;
	public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 0x7f0e002d;
	public static final int Theme_AppCompat_CompactMenu = 0x7f0e002e;
	public static final int Theme_AppCompat_CompactMenu_Dialog = 0x7f0e002f;
	public static final int Theme_AppCompat_Light = 0x7f0e0030;
	public static final int Theme_AppCompat_Light_DarkActionBar = 0x7f0e0031;
	public static final int Theme_Base = 0x7f0e0032;
	public static final int Theme_Base_AppCompat = 0x7f0e0033;
	public static final int Theme_Base_AppCompat_Light = 0x7f0e0034;
	public static final int Theme_Base_AppCompat_Light_DarkActionBar = 0x7f0e0035;
	public static final int Theme_Base_Light = 0x7f0e0036;
	/**
	 * The Wallet* entries come after Theme_Base_Light (0x36) and before the Widget_* block, at
	 * 0x37 to 0x3a. Indices follow the sorted name order, with uppercase letters sorting before
	 * the underscore-separated suffixes.
	 */
	public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0e0037;
	public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0e0038;
	public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0e0039;
	public static final int WalletFragmentDefaultStyle = 0x7f0e003a;
	/**
	 * The Widget_* entries fill indices 0x3b to 0x88, and no index is skipped. Adding or removing
	 * a style shifts the indices of every later entry in name order, so stored or serialized style
	 * IDs are not stable between builds.
	 */
	public static final int Widget_AppCompat_ActionBar = 0x7f0e003b;
	public static final int Widget_AppCompat_ActionBar_Solid = 0x7f0e003c;
	public static final int Widget_AppCompat_ActionBar_TabBar = 0x7f0e003d;
	public static final int Widget_AppCompat_ActionBar_TabText = 0x7f0e003e;
	public static final int Widget_AppCompat_ActionBar_TabView = 0x7f0e003f;
	public static final int Widget_AppCompat_ActionButton = 0x7f0e0040;
	public static final int Widget_AppCompat_ActionButton_CloseMode = 0x7f0e0041;
	public static final int Widget_AppCompat_ActionButton_Overflow = 0x7f0e0042;
	public static final int Widget_AppCompat_ActionMode = 0x7f0e0043;
	public static final int Widget_AppCompat_ActivityChooserView = 0x7f0e0044;
	public static final int Widget_AppCompat_AutoCompleteTextView = 0x7f0e0045;
	public static final int Widget_AppCompat_Base_ActionBar = 0x7f0e0046;
	public static final int Widget_AppCompat_Base_ActionBar_Solid = 0x7f0e0047;
	public static final int Widget_AppCompat_Base_ActionBar_TabBar = 0x7f0e0048;
	public static final int Widget_AppCompat_Base_ActionBar_TabText = 0x7f0e0049;
	public static final int Widget_AppCompat_Base_ActionBar_TabView = 0x7f0e004a;
	public static final int Widget_AppCompat_Base_ActionButton = 0x7f0e004b;
	public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 0x7f0e004c;
	public static final int Widget_AppCompat_Base_ActionButton_Overflow = 0x7f0e004d;
	public static final int Widget_AppCompat_Base_ActionMode = 0x7f0e004e;
	public static final int Widget_AppCompat_Base_ActivityChooserView = 0x7f0e004f;
	public static final int Widget_AppCompat_Base_AutoCompleteTextView = 0x7f0e0050;
	public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 0x7f0e0051;
	public static final int Widget_AppCompat_Base_ListPopupWindow = 0x7f0e0052;
	public static final int Widget_AppCompat_Base_ListView_DropDown = 0x7f0e0053;
	public static final int Widget_AppCompat_Base_ListView_Menu = 0x7f0e0054;
	public static final int Widget_AppCompat_Base_PopupMenu = 0x7f0e0055;
	public static final int Widget_AppCompat_Base_ProgressBar = 0x7f0e0056;
	public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 0x7f0e0057;
	public static final int Widget_AppCompat_Base_Spinner = 0x7f0e0058;
	public static final int Widget_AppCompat_DropDownItem_Spinner = 0x7f0e0059;
	public static final int Widget_AppCompat_Light_ActionBar = 0x7f0e005a;
	public static final int Widget_AppCompat_Light_ActionBar_Solid = 0x7f0e005b;
	public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 0x7f0e005c;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar = 0x7f0e005d;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 0x7f0e005e;
	public static final int Widget_AppCompat_Light_ActionBar_TabText = 0x7f0e005f;
	public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 0x7f0e0060;
	public static final int Widget_AppCompat_Light_ActionBar_TabView = 0x7f0e0061;
	public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 0x7f0e0062;
	public static final int Widget_AppCompat_Light_ActionButton = 0x7f0e0063;
	public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 0x7f0e0064;
	public static final int Widget_AppCompat_Light_ActionButton_Overflow = 0x7f0e0065;
	public static final int Widget_AppCompat_Light_ActionMode_Inverse = 0x7f0e0066;
	public static final int Widget_AppCompat_Light_ActivityChooserView = 0x7f0e0067;
	public static final int Widget_AppCompat_Light_AutoCompleteTextView = 0x7f0e0068;
	public static final int Widget_AppCompat_Light_Base_ActionBar = 0x7f0e0069;
	public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 0x7f0e006a;
	public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 0x7f0e006b;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 0x7f0e006c;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 0x7f0e006d;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 0x7f0e006e;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 0x7f0e006f;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 0x7f0e0070;
	public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 0x7f0e0071;
	public static final int Widget_AppCompat_Light_Base_ActionButton = 0x7f0e0072;
	public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 0x7f0e0073;
	public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 0x7f0e0074;
	public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 0x7f0e0075;
	public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 0x7f0e0076;
	public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 0x7f0e0077;
	public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 0x7f0e0078;
	public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 0x7f0e0079;
	public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 0x7f0e007a;
	public static final int Widget_AppCompat_Light_Base_PopupMenu = 0x7f0e007b;
	public static final int Widget_AppCompat_Light_Base_Spinner = 0x7f0e007c;
	public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 0x7f0e007d;
	public static final int Widget_AppCompat_Light_ListPopupWindow = 0x7f0e007e;
	public static final int Widget_AppCompat_Light_ListView_DropDown = 0x7f0e007f;
	public static final int Widget_AppCompat_Light_PopupMenu = 0x7f0e0080;
	public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 0x7f0e0081;
	public static final int Widget_AppCompat_ListPopupWindow = 0x7f0e0082;
	public static final int Widget_AppCompat_ListView_DropDown = 0x7f0e0083;
	public static final int Widget_AppCompat_ListView_Menu = 0x7f0e0084;
	public static final int Widget_AppCompat_PopupMenu = 0x7f0e0085;
	public static final int Widget_AppCompat_ProgressBar = 0x7f0e0086;
	public static final int Widget_AppCompat_ProgressBar_Horizontal = 0x7f0e0087;
	/**
	 * Widget_AppCompat_Spinner_DropDown_ActionBar is the last style, at index 0x88 = 136, so this
	 * class defines 137 style IDs in total (0x00 through 0x88).
	 */
	public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 0x7f0e0088;
}
