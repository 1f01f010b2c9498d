/*
 * Serves the AJAX requests of a grid widget: the init action returns a grid's setup and the query
 * action returns its rows, each as a JSON object. Data provider factories are created once in init
 * from the servlet's init parameters and kept in a static map keyed by query type. Both actions
 * load the grid definition by its code, check the session's right on the grid's query module, and
 * pick a factory by the definition's query type. A query may first add default filter conditions
 * from an extension class into the request parameters, and it writes an audit log entry before
 * fetching rows.
 */
package com.selnetor.grid.servlet;

import com.selnetor.ba.ModuleBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.TableOperHelper;
import com.selnetor.dao.sys.Module;
import com.selnetor.grid.AbstractDataProviderFactory;
import com.selnetor.grid.IDataProvider;
import com.selnetor.grid.IDataProviderQuerySupport;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.metadata.toolbar.ButtonAdapter;
import com.selnetor.metadata.toolbar.ToolBar;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.sys.parameter.SystemParameter;
import com.selnetor.utils.Const;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.servlet.BaseAjaxServlet;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtJsgridQueryServlet extends BaseAjaxServlet {
    private static Log log = LogFactory.getLog(ExtJsgridQueryServlet.class.getName());
    /**
     * Only the length of this prefix is used: init strips that many characters from each parameter
     * name, so "type:table" registers its factory under "table".
     */
    public static final String PREXF = "type:";
    private static final String XLS_CONTENT_TYPE = "APPLICATION/OCTET-STREAM; charset=GBK";
    /**
     * Static, so it is shared by every instance of this servlet; entries are only added in init
     * and are read by the actions and by getFactory.
     */
    private static Map factorys = new HashMap();

    /**
     * Default constructor
     */
    public ExtJsgridQueryServlet() {

    }

    /**
     * 初始化，读取配置文件，初始化不同的表格数据提供者工厂
     *
     * @param config
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException {
        // The base servlet is initialised before the factories are registered.
        super.init(config);
        Enumeration initParamMap = config.getInitParameterNames();
        while (initParamMap.hasMoreElements()) {
            String paramName = (String) initParamMap.nextElement();
            String className = config.getInitParameter(paramName);
            AbstractDataProviderFactory factory = null;
            try {
                // Each init parameter value must name a class with a no-argument constructor that
                // extends AbstractDataProviderFactory; reflective failures are rethrown unchecked,
                // which aborts servlet start-up.
                factory = (AbstractDataProviderFactory) Class.forName(className).newInstance();
                // A later parameter whose stripped name matches an earlier one replaces that
                // factory.
                factorys.put(paramName.substring(PREXF.length()), factory);
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException(ex);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            } catch (InstantiationException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 主入口
     *
     * @param request
     * @param response
     * @param params
     * @return
     */
    public Object execute(HttpServletRequest request, HttpServletResponse response, Map params) {
        SessionContext sc = (SessionContext) request.getSession().getAttribute("session_context");
        HttpSession session = request.getSession();
        //根据表格编码初始化表格定义
        String gridcode = (String) params.get(Const.GRID_GRID_CODE);
        // Without a grid code, every request parameter is logged before the request fails.
        if (gridcode == null) {
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements()) {
                String name = (String) en.nextElement();
                String v = request.getParameter(name);
                log.error("参数名：" + name + ",参数值:" + v + "\n");
            }
            throw new RuntimeException("gridcode不能为空");
        }
        //表格初始化时，请求发布为init
        String pathInfo = request.getPathInfo();
        String action = "";
        // A missing path defaults to init, and matching ignores case, so "/Query" selects the
        // query action.
        if (pathInfo == null || pathInfo.toLowerCase().equals("/init")) {
            action = "init";
        } else if (pathInfo.toLowerCase().equals("/query")) {
            action = "query";
        } else if (pathInfo.toLowerCase().equals("/download")) {
            action = "download";
        }

        //表格初始化动作
        if ("init".equals(action)) {
            // Elapsed time is logged in seconds: 1500 ms between the two timestamps is logged as
            // 1.5.
            long startTime = new Date().getTime();
            Map map = initGridAction(request, session, sc, gridcode);
            JSONObject jsonMap = JSONObject.fromObject(map);
            long returnTime = new Date().getTime();
            log.debug("调用表格(" + gridcode + ")初始化时间:" + ((double) (returnTime - startTime) / 1000) + "");
            return jsonMap;
        }
        //表格关键字查询动作
        if ("query".equals(action)) {
            long startTime = new Date().getTime();
            Map data = queryDataAction(request, session, sc, params, gridcode);
            JSONObject jsonMap = JSONObject.fromObject(data);
            long returnTime = new Date().getTime();
            log.debug("调用表格(" + gridcode + ")查询时间:" + ((double) (returnTime - startTime) / 1000) + "");
            return jsonMap;
        }
        // Paths other than init and query produce no response object.
        return null;
    }

    /**
     * Builds the init map in this order: grid definition, right check, factory lookup, plain
     * settings, visible toolbar buttons, then the reader and column info from the data provider.
     */
    private Map initGridAction(HttpServletRequest request,
                               HttpSession session,
                               SessionContext sc,
                               String gridcode) {
        try {
            Grid gridDef = HandlerFactory.newInstance().findGridDefByCode(gridcode);
            if (gridDef == null) {
                throw new RuntimeException("根据表格编码(" + gridcode + ")找不到对应的表格定义！！！");
            }
            String querymoduleid = gridDef.getQuerymoduleid();
            String downloadmoduleid = gridDef.getDownloadmoduleid();
            String autoQuery = gridDef.getAutoQuery();
            int pageRowNum = gridDef.getPageRowNum();
            // A per-account parameter named after the grid code overrides the defined page size:
            // for grid "G1" the key is "G1-gridpagesize", and a stored "50" gives 50 rows per
            // page; a non-numeric value throws and is rewrapped below.
            String pagesize = new SystemParameter().getAccoutParameter(sc.getAccount().getAccountId(), gridDef.getGridCode() + "-gridpagesize");
            if (pagesize != null && !"".equals(pagesize)) {
                pageRowNum = Integer.parseInt(pagesize);
            }
            String queryType = gridDef.getQueryType();
            String dataSource = gridDef.getDataSource();
            String sumfieldnames = gridDef.getSumfieldnames();
            String singleSelected = gridDef.getSingleSelected();
            String toolbarcode = gridDef.getToolbarCode();
            String defaulttoolbar = gridDef.getDefalutToolbar();
            String gridreadonly = gridDef.getGridReadOnly();
            String gridPaneltype = gridDef.getGridPanelType();

            // The right check runs before any factory or toolbar lookup, so an unauthorised
            // session gets no grid metadata.
            if (!QuerySupport.hasRight(session, querymoduleid)) {
                Enumeration en = request.getParameterNames();
                while (en.hasMoreElements()) {
                    String name = (String) en.nextElement();
                    String v = request.getParameter(name);
                    log.error("参数名：" + name + ",参数值:" + v + "\n");
                }
                throw new RuntimeException("你没有权限访问此操作(" + querymoduleid + ")！！！");
            }

            // The query type must equal a key derived in init from an init parameter name.
            AbstractDataProviderFactory factory = (AbstractDataProviderFactory) factorys.get(queryType);
            if (factory == null) {
                throw new RuntimeException("查询类别不正确，暂时只支持table、query、selfQuery三种类型");
            }
            //然生成表格初始化脚本JSON
            Map map = new HashMap();
            map.put(Const.GRID_AUTO_QUERY, autoQuery);
            map.put(Const.GRID_PAGE_ROW_NUM, new Integer(pageRowNum));
            map.put(Const.GRID_QUERY_TYPE, queryType);
            map.put(Const.GRID_DATA_SOURCE, dataSource);
            map.put(Const.GRID_QUERY_MODULEID, querymoduleid);
            map.put(Const.GRID_DOWNLOADMODULEID, downloadmoduleid);
            map.put(Const.GRID_SUM_FIELDNAMES, sumfieldnames);
            map.put(Const.GRID_SINGLE_SELECTED, singleSelected);
            map.put(Const.GRID_DEFALUT_TOOLBAR, defaulttoolbar);
            map.put(Const.GRID_IS_READONLY, gridreadonly);
            map.put(Const.GRID_PANEL_TYPE, gridPaneltype);
            //首先生成工具栏定义描述
            if (toolbarcode != null && !"".equals(toolbarcode)) {
                ToolBar tb = HandlerFactory.newInstance().findToolBarByCode(toolbarcode);
                if (tb == null) {
                    throw new RuntimeException("根据菜单编码(" + toolbarcode + ")找不到对应的菜单栏定义！！！");
                }
                ToolButton[] btns = tb.getToolButtons();
                int length = btns.length;
                List list = new ArrayList();
                for (int i = 0; i < length; i++) {
                    ToolButton btn = btns[i];
                    ButtonAdapter adapter = OperatorPool.retButtonAdapter(btn);
                    // Each button passes through its adapter, and only buttons the adapter shows
                    // for this session are sent; text is also resolved per session.
                    if (adapter.displayed(session)) {
                        Map toolbarMap = new HashMap();
                        toolbarMap.put(Const.MENU_ID, btn.getModuleId());
                        toolbarMap.put(Const.MENU_TEXT, adapter.retText(session));
                        toolbarMap.put(Const.MENU_TARGET, adapter.retTarget());
                        toolbarMap.put(Const.MENU_ICONCLS, adapter.retIconcls());
                        toolbarMap.put(Const.MENU_SHORTCUTKEY, adapter.retShortCutKey());
                        toolbarMap.put(Const.MENU_TOOLTIP, adapter.retTooltip());
                        list.add(toolbarMap);
                    }
                }
                map.put(Const.GRID_TOOLBAR_COMPOSITE, list);
            } else {
                map.put(Const.GRID_TOOLBAR_COMPOSITE, null);
            }

            // A new provider is created for this grid code, and only the reader, column and
            // role-visit column entries are copied from its result.
            IDataProvider provider = factory.createDataProvider(gridcode);
            Map gridInfoMap = provider.retGridInfo(sc, gridDef);
            map.put(Const.GRID_JSON_READER, gridInfoMap.get(Const.GRID_JSON_READER));
            map.put(Const.GRID_JSON_Column, gridInfoMap.get(Const.GRID_JSON_Column));
            map.put(Const.GRID_ROLEVISIT_Columns, gridInfoMap.get(Const.GRID_ROLEVISIT_Columns));
            return map;
        } catch (Exception ex) {
            // Every failure, including the exceptions thrown above, is rethrown with its own
            // message kept.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Checks rights and resolves the factory like the init action, then may add default filters,
     * writes the audit log and wraps the provider's rows.
     */
    private Map queryDataAction(HttpServletRequest request,
                                HttpSession session,
                                SessionContext sc,
                                Map params,
                                String gridcode) {
        try {
            //根据表格定义初始化操作初始化表格定义
            Grid gridDef = HandlerFactory.newInstance().findGridDefByCode(gridcode);
            if (gridDef == null) {
                throw new RuntimeException("根据表格编码(" + gridcode + ")找不到对应的表格定义！！！");
            }
            String querymoduleid = gridDef.getQuerymoduleid();
            if (!QuerySupport.hasRight(session, querymoduleid)) {
                Enumeration en = request.getParameterNames();
                while (en.hasMoreElements()) {
                    String name = (String) en.nextElement();
                    String v = request.getParameter(name);
                    log.error("参数名：" + name + ",参数值:" + v + "\n");
                }
                throw new RuntimeException("你没有权限登陆此表格查询，请联系管理员");
            }
            //然后根据表格类型得到数据提供者，并得到Json格式的数据
            AbstractDataProviderFactory factory = (AbstractDataProviderFactory) factorys.get(gridDef.getQueryType());
            if (factory == null) {
                throw new RuntimeException("查询类别不正确，暂时只支持table、query、selfQuery三种类型");
            }
            // The extension class is instantiated by reflection on every query and must implement
            // IDataProviderQuerySupport.
            if (gridDef.getExtendClassName() != null && !"".equals(gridDef.getExtendClassName())) {
                //因为外部支持的查询，表格采用内部查询的过滤功能，所以将外部条件转换成内部条件
                IDataProviderQuerySupport support = null;
                support = (IDataProviderQuerySupport) Class.forName(gridDef.getExtendClassName()).newInstance();
                FilterCondition[] conditions = support.putDefCondition(request);
                if (conditions != null && conditions.length > 0) {
                    // When default conditions are returned, this request parameter must hold an
                    // integer, as it becomes the start of the condition keys; otherwise parsing
                    // throws and the query fails.
                    String index = request.getParameter(Const.PRFIX_LENGTH);
                    putDefParam(conditions, params, Integer.parseInt(index));
                }
            }

            //往数据库里写入日志信息
            writeToLogInfo(sc, querymoduleid, gridcode, params);

            IDataProvider provider = factory.createDataProvider(gridcode);
            List dataList = provider.getJsonData(sc, params);

            Map map = new HashMap();

            // The client reads the provider's list from the "rows" key.
            map.put("rows", dataList);
            return map;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * 根据一个表格的提供者类型，获取当前表格的提供者
     *
     * @param queryType
     * @return
     */
    public static AbstractDataProviderFactory getFactory(String queryType) {
        // Returns null for a query type no init parameter registered.
        return (AbstractDataProviderFactory) factorys.get(queryType);
    }

    /**
     * 为表格加缺省的过滤条件
     *
     * @param conditions
     * @param params
     * @param index
     */
    public static void putDefParam(FilterCondition[] conditions, Map params, int index) {
        // Writes each condition as three entries keyed by the decimal index followed by the
        // condition position, e.g. index 3 and the first condition give "opera_30", "fieldName_30"
        // and "value1_30"; existing entries with those keys are overwritten.
        int length = conditions.length;
        for (int i = 0; i < length; i++) {
            String filterName = conditions[i].getFilterName();
            String opera = conditions[i].getFilterOpera();
            String value = conditions[i].getFilterValue();

            params.put("opera_" + index + i + "", opera);
            params.put("fieldName_" + index + i, filterName);
            params.put("value1_" + index + i, value);
        }
    }

    /**
     * 将查询条件情况写入到数据库
     *
     * @param sc
     * @param moduleId
     * @param gridcode
     * @param params
     */
    private void writeToLogInfo(SessionContext sc, String moduleId, String gridcode, Map params) {
        // The module lookup is outside the try below, so its failures reach the caller, while
        // later logging failures do not.
        Module module = ModuleBA.getModule(sc, moduleId);
        String pmoduleID = "";
        String funcname = "";
        if (module != null) {
            // For an operation module the logged function name comes from its parent module;
            // otherwise from the module itself, and with no module both names stay empty.
            if (module.getModuleType().longValue() == Module.MODULETYPE_OPERATION) {
                pmoduleID = module.getPmoduleId();
                funcname = ModuleUtil.getModuleDispStr(pmoduleID);
            } else {
                funcname = ModuleUtil.getModuleDispStr(moduleId);
            }
        }
        try {
            Grid gridDef = HandlerFactory.newInstance().findGridDefByCode(gridcode);
            String operatype = gridDef.getGridname() + "查询数据";
            StringBuffer content = new StringBuffer();
            content.append("表格查询时传入参数分别为：{");
            // Each key starting with "opera_" anchors one condition: its suffix finds the matching
            // "fieldName_" and "value1_" entries; entries appear in the map's iteration order.
            Iterator it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.startsWith("opera_")) {
                    String index = key.substring("opera_".length());
                    String opera = (String) params.get(key);
                    // The stored operator is converted by TableOperHelper before it is written
                    // into the log text.
                    opera = TableOperHelper.changeOperaValue(opera);
                    String fieldName = (String) params.get("fieldName_" + index);
                    String v = (String) params.get("value1_" + index);
                    content.append("(");
                    content.append(fieldName);
                    content.append(" ");
                    content.append(opera);
                    content.append(" ");
                    content.append(v);
                    content.append(")");
                    content.append(";");
                }
            }
            content.append("}");
            String loginfo = null;
            // Text longer than the engine's maximum is cut to exactly that many characters.
            if (content.length() > EbigLoggerEngine.CONTENT_MAX_LENGTH) {
                loginfo = content.substring(0, EbigLoggerEngine.CONTENT_MAX_LENGTH);
            } else {
                loginfo = content.toString();
            }
            new EbigLoggerEngine().pushLog(sc, funcname, operatype, loginfo, moduleId);
        } catch (Exception ex) {
            // Logging errors are only recorded here so that the query itself still returns its
            // rows.
            log.error(ex.getMessage(), ex);
        }
    }
}
