/*
 * Holds shared constants: date formats, project type and class-type codes with their directory
 * names, request-parameter and JSON keys for grids and toolbar buttons, a dictionary code and
 * input CSS class names.
 */
package com.selnetor.utils;

import com.selnetor.pub.utils.SimpleUtil;

import java.text.DateFormat;

/**
 * 系统常量：项目类型、请求参数名及返回给页面的 json 键名
 */
public class Const {

	public Const() {
	}

	// 日期格式
	public static final DateFormat SIMPLE_DATE_FORMAT = SimpleUtil.SIMPLE_DATE_FORMAT;
	/**
	 * Both formats are the same objects as in SimpleUtil, not copies. DateFormat keeps mutable
	 * parse state, so DateUtil locks on these instances around each parse and format, and any
	 * other caller sharing them needs the same lock.
	 */
	public static final DateFormat SIMPLE_TIME_FORMAT = SimpleUtil.SIMPLE_TIME_FORMAT;

	// 项目类型：单实体、主从、查询
	public static final String PROJECT_TYPE_SE = "SE";
	public static final String PROJECT_TYPE_ME = "ME";
	public static final String PROJECT_TYPE_QE = "QE";

	// 项目分类及其目录
	public static final String PROJECT_CLASSTYPE_SYS = "SYS";
	public static final String PROJECT_CLASSTYPE_FUNC = "FUNC";
	public static final String PROJECT_CLASSTYPE_USER = "USER";
	/**
	 * The directory names pair with the codes above: SYS with sys, FUNC with func, USER with user.
	 */
	public static final String PROJECT_CLASSTYPE_SYS_PATH = "sys";
	public static final String PROJECT_CLASSTYPE_FUNC_PATH = "func";
	public static final String PROJECT_CLASSTYPE_USER_PATH = "user";

	/**
	 * Same text as PROJECT_CLASSTYPE_FUNC but kept as its own constant for modules, so one can
	 * change without the other.
	 */
	public static final String MODULE_CLASSTYPE_FUNC = "FUNC";

	// 表格参数
	public static final String GRID_GRID_CODE = "gridcode";
	public static final String GRID_DATA_SOURCE = "datasource";
	public static final String GRID_START_INDEX = "startIndex";
	public static final String GRID_PAGE_ROW_NUM = "pageRowNum";
	public static final String GRID_JSON_READER = "jsonReader";
	public static final String GRID_JSON_Column = "jsonColumn";
	public static final String GRID_ROLEVISIT_Columns = "roleVisitColumns";
	public static final String GRID_AUTO_QUERY = "autoQuery";
	public static final String GRID_QUERY_TYPE = "queryType";
	public static final String GRID_QUERY_MODULEID = "querymoduleid";
	public static final String GRID_DOWNLOADMODULEID = "downloadmoduleid";
	public static final String GRID_SUM_FIELDNAMES = "sumfieldnames";
	public static final String GRID_SINGLE_SELECTED = "singleSelected";
	public static final String GRID_DEFALUT_TOOLBAR = "defaulttoolbar";
	public static final String GRID_IS_READONLY = "readonly";
	public static final String GRID_PANEL_TYPE = "gridPanelType";
	public static final String GRID_TOOLBAR_COMPOSITE = "toolbar";
	public static final String GRID_VISIBLE_FIELDS = "visibleFields";
	public static final String PRFIX_LENGTH = "prfixLength";

	// 工具条按钮
	public static final String MENU_ID = "id";
	/**
	 * MENU_* are the property names of one toolbar button entry; MENU_SHORTCUTKEY is the
	 * lower-case per-button key and must not be confused with the upper-case dictionary code
	 * DT_SHORT_CUT_KEY.
	 */
	public static final String MENU_TEXT = "text";
	public static final String MENU_TARGET = "target";
	public static final String MENU_ICONCLS = "iconCls";
	public static final String MENU_SHORTCUTKEY = "shortcutkey";
	public static final String MENU_TOOLTIP = "tooltip";

	// 快捷键数据字典
	public static final String DT_SHORT_CUT_KEY = "SHORTCUTKEY";

	// 输入框样式
	public static final String INPUT_CSS_READONLY = "input_readonly";
	/**
	 * Class names are chosen by whether an input is editable and by its kind: plain, calendar or
	 * sns.
	 */
	public static final String INPUT_CSS_CANWRITE = "input_canwrite";
	public static final String INPUT_CSS_CALENDAR_CANWRITE = "input_calendar_canwrite";
	public static final String INPUT_CSS_SNS_CANWRITE = "input_sns_canwrite";
}
