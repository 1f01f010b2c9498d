/*
 * Builds the module tree for a role as object-literal text for an Ext tree, with unquoted keys and
 * single-quoted values: top-level modules, their child modules, and leaf modules whose checkbox
 * shows whether the role owns them. listView first loads the role's module ids into roleModuleMap,
 * then reads the top level and calls findFuncChildNode for each node. findFuncChildNode in turn
 * calls findLeafChildNode for each child, so the tree is at most three levels deep. All three
 * levels share one connection, one transaction and the same view, which is chosen once by account.
 * The operaAction request parameter decides which leaves are kept and which second-level leaves
 * carry a checkbox.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.SessionContext;
import com.selnetor.ba.dboper.FilterCondition;
import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.utils.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbutils.DbUtils;

/**
 * 系统初始化功能treeview的生成
 */
public class ShowModuleTreeServlet extends BaseAjaxServlet{
    
    /**
     * Values of the operaAction request parameter; listView uses this one when the parameter is
     * absent or empty.
     */
    public static String OPERA_ACTION_SHOWALL   = "showAll";         //显示所有的模块，被选择过的模块进行勾选显示
    
    public static String OPERA_ACTION_SHOWROLEMODULE  = "showRoleModule";      //只显示选择的模块
    
    public static String OPERA_ACTION_SHOWEMPTYROLEMODULE  = "showEmptyRoleModule"; //只显示没有选择的模块
    
    /**
     * Maps module_id to role_id for the requested role. listView fills it before building the
     * tree, and both child helpers read it. The servlet instance is shared by all requests, so
     * listView is synchronized to keep one role's map in place until its tree is built.
     */
    private Map roleModuleMap;
    
    /**
     * @param request
     * @param response
     * @param params
     * @return 模块树的JSON文本
     */
    public synchronized String listView(HttpServletRequest request,HttpServletResponse response,Map params)throws Exception{
        // There is no null check here, so a session without a session_context attribute fails at
        // the first getAccount call.
        SessionContext context = (SessionContext)request.getSession().getAttribute("session_context");
        StringBuffer html = new StringBuffer();
        
        String roleid=(String)params.get("role_id");
        // Column names in the module views: display text, node key, and the parent key that links
        // a child to its parent's moduleid.
        String nodename="modulename";
        String nodeid="moduleid";
        String parentkey="pmoduleid";
        
        Connection con = null;
        try{
            con = QuerySupport.retConnection();
            // Auto-commit is off, so every read, including initModuleMap, runs in the one
            // transaction that is committed once the text is built.
            con.setAutoCommit(false);
            // Taken from the request itself, not from params like role_id.
            String operaAction = request.getParameter("operaAction");
            
            if (operaAction == null || "".equals(operaAction)){
                operaAction = OPERA_ACTION_SHOWALL;
            }
            
            // Must run before any node is written, because both helpers read the field to filter
            // and check leaves.
            roleModuleMap = initModuleMap(con, roleid);
            
            // The top level takes valid modules of moduleType 1; the child levels in the helpers
            // filter only on parent and validity.
            FilterCondition filter1 = new FilterCondition("moduleValid","oper_equal","1");
            FilterCondition filter2 = new FilterCondition("moduleType","oper_equal","1");
            FilterCondition filter3 = new FilterCondition("account_id","oper_equal",context.getAccount().getAccountId());
            
            Map values[] = null;
            String datasource = "sys_module_v";
            // The supervisor account reads every module from sys_module_v. Any other account reads
            // sys_rolemodule_v limited to its own account_id, and datasource carries that choice
            // down to both helpers.
            if ("supervisor".equals(context.getAccount().getAccountId())){
                values =
                    new JdbcTableOperImpl().doLoadByCondition(con, null, datasource,
                        null, new String[] { nodeid, nodename},
                        new FilterCondition[] { filter1,filter2});
            }
            else{
                datasource = "sys_rolemodule_v";
                values =
                    new JdbcTableOperImpl().doLoadByCondition(con, null, datasource,
                        null, new String[] { nodeid, nodename},
                        new FilterCondition[] { filter1,filter2,filter3});
            }
            
            // When the load returns null, nothing is appended and the method returns an empty
            // string rather than an empty list.
            if(values != null){
                int length = values.length ;
                html.append(" [");
                for(int i=0 ;i<length ;i++){
                    String id = (String)values[i].get(nodeid);
                    if (i != 0){
                        html.append(" ,"); 
                    }
                    html.append(" {id:'"); 
                    html.append(id);
                    html.append("',text:'");
                    html.append(values[i].get(nodename));
                    // Top-level nodes always carry an unchecked box, whatever operaAction is.
                    html.append("',draggable:false,icon:'images/treenode.gif',checked:false");
                    //针对每个子节点向下传递查找
                    String childNode = findFuncChildNode(context,con,datasource, nodeid,nodename,parentkey, id, operaAction,roleid);
                    // A null or empty result from the helper means there are no children, so the
                    // node is closed as a leaf.
                    if (childNode == null || "".equals(childNode)){
                        html.append(" ,leaf:true "); 
                    }else{
                        html.append(" ,children:["); 
                        html.append(childNode);
                        html.append(" ] ,leaf:false "); 
                    }
                    
                    html.append(" } ");  
                }
                html.append("]");
            }
            con.commit();
        }catch(Exception ex){  
            try{
                // If the connection was never obtained, con is null here; the failed rollback is
                // only printed and the original exception is still rethrown.
                con.rollback();
            }catch(Exception ex1){
                ex1.printStackTrace();
            }
            throw ex;
        }finally{
            DbUtils.closeQuietly(con);
        }
        
         return html.toString();
    }
    
    /**
     * 查找功能节点及其下级叶子节点
     * 
     * @param context
     * @param conn
     * @param tableName
     * @param nodeid
     * @param nodename
     * @param parentkey
     * @param parentid
     * @param operaAction
     * @param roleid
     * @return String
     */
    private String findFuncChildNode(SessionContext context,Connection conn, String tableName, String nodeid, String nodename, String parentkey, String parentid, String operaAction,String roleid){
        
        // Returns the comma-joined child nodes of parentid. It returns null only when the load
        // returns null, and an empty string when the load finds no rows. Every row is written
        // whatever operaAction says; the action only affects the checkbox.
        StringBuffer html = new StringBuffer();
        
        FilterCondition condition =
                new FilterCondition(parentkey, "oper_equal", parentid);
        
        FilterCondition filter1 = new FilterCondition("moduleValid","oper_equal","1");
        
        FilterCondition filter2 = new FilterCondition("account_id","oper_equal",context.getAccount().getAccountId());
        
        Map [] childNodes = null;
        // Same account split as the top level, so children come from the same view and account
        // scope as their parent.
        if ("supervisor".equals(context.getAccount().getAccountId())){
            childNodes = 
                new JdbcTableOperImpl().doLoadByCondition(conn, null,
                    tableName, null, new String[] { nodeid, nodename },
                    new FilterCondition[] { condition ,filter1});
        }
        else{
            childNodes = 
                new JdbcTableOperImpl().doLoadByCondition(conn, null,
                    tableName, null, new String[] { nodeid, nodename },
                    new FilterCondition[] { condition ,filter1, filter2});
        }
        
        if(childNodes != null){
            
            int length = childNodes.length ;
            
            for(int i=0 ;i<length ;i++){
                
                String id  = (String)childNodes[i].get(nodeid);
                if (i != 0){
                    html.append(" ,");  
                }
                html.append(" {id:'");   //tree treenode id
                html.append(id);
                html.append("',text:'"); //tree treenode name
                html.append(childNodes[i].get(nodename));
                html.append("',draggable:false,icon:'images/treenode.gif'");
                
                String childNode = findLeafChildNode(context,conn, tableName, nodeid, nodename, parentkey, id, operaAction,roleid);
                // A child with leaves of its own gets an unchecked box and those leaves. If
                // findLeafChildNode filtered all its leaves out, it returns an empty string and
                // the child is closed as a leaf.
                if (childNode != null && !"".equals(childNode)){ //有下级节点
                    html.append(" ,children:[ ");
                    html.append(childNode);
                    html.append(" ] ,leaf:false,checked:false "); //有下级节点
                }
                else{
                    // A childless node here gets checked:false except in two cases: under
                    // showEmptyRoleModule for a module the role owns, and under showRoleModule for
                    // one it lacks. In those cases it has no checked key at all. E.g. with
                    // showRoleModule, child B whose leaves C and D are both unowned comes back
                    // leaf:true with no box.
                    if (operaAction.equals(OPERA_ACTION_SHOWEMPTYROLEMODULE) && roleModuleMap.get(id) != null){
                    }
                    else if (operaAction.equals(OPERA_ACTION_SHOWROLEMODULE) && roleModuleMap.get(id) == null){
                    }
                    else {
                        html.append(" ,checked:false "); 
                    }
                    html.append(" ,leaf:true "); //没有下级节点
                }
                
                html.append(" } ");   //tree treenode end 
            }
            return html.toString();
        }
            
        return null;
                
    }
    
    
    /**
     * Returns the leaves under parentid, the deepest level built; unlike findFuncChildNode it
     * drops rows by operaAction and looks no further down.
     */
    private String findLeafChildNode(SessionContext context,Connection conn, String tableName, String nodeid, String nodename, String parentkey, String parentid, String operaAction,String roleid){
        
        StringBuffer html = new StringBuffer();
        
        FilterCondition condition =
                new FilterCondition(parentkey, "oper_equal", parentid);
        
        FilterCondition filter1 = new FilterCondition("moduleValid","oper_equal","1");
        
        FilterCondition filter2 = new FilterCondition("account_id","oper_equal",context.getAccount().getAccountId());
        
        Map [] childNodes = null;
        if ("supervisor".equals(context.getAccount().getAccountId())){
            childNodes = 
                new JdbcTableOperImpl().doLoadByCondition(conn, null,
                    tableName, null, new String[] { nodeid, nodename },
                    new FilterCondition[] { condition ,filter1});
        }
        else{
            childNodes = 
                new JdbcTableOperImpl().doLoadByCondition(conn, null,
                    tableName, null, new String[] { nodeid, nodename },
                    new FilterCondition[] { condition ,filter1, filter2});
        }
        
        if(childNodes != null){
            
            int length = childNodes.length ;
            // num counts nodes written, not rows read, so the first kept node gets no leading
            // comma even after skipped rows.
            int num = 0;
            for(int i=0 ;i<length ;i++){
                
                String id  = (String)childNodes[i].get(nodeid);
                
                // showRoleModule keeps only modules the role owns and showEmptyRoleModule only
                // those it lacks; showAll keeps every row.
                if (operaAction.equals(OPERA_ACTION_SHOWROLEMODULE) && roleModuleMap.get(id) == null){
                    continue;
                }
                if (operaAction.equals(OPERA_ACTION_SHOWEMPTYROLEMODULE) && roleModuleMap.get(id) != null){
                    continue;
                }
                
                if (num != 0){
                    html.append(" ,");  
                }
                num++;
                html.append(" {id:'");   //tree treenode id
                html.append(id);
                html.append("',text:'"); //tree treenode name
                html.append(childNodes[i].get(nodename));
                html.append("',draggable:false,icon:'images/treenode.gif'");
                
                // The box mirrors ownership: with showAll, owned leaf C gets checked:true and
                // unowned leaf D gets checked:false.
                if (roleModuleMap.get(id) != null){
                    html.append(",checked:true "); 
                }
                else{
                    html.append(",checked:false "); 
                }
                html.append(" ,leaf:true "); //没有下级节点
                html.append(" } ");   //tree treenode end 
            }
            return html.toString();
        }
            
        return null;
                
    }
    
    
    /**
     * Loads the sys_rolemodule rows for roleid into a map keyed by module_id. Callers only test
     * whether a key maps to a value, and a repeated module_id just overwrites the same entry.
     */
    private Map initModuleMap(Connection conn,String roleid)throws SQLException {
        Map moduleMap = new HashMap();
        String sql = "select role_id ,module_id from sys_rolemodule where role_id = ? ";
        PreparedStatement pst = null;
        ResultSet rs = null;
        try{
            pst = conn.prepareStatement(sql);
            pst.setString(1, roleid);
            rs = pst.executeQuery();
               while(rs.next()){
                String key = rs.getString("module_id");
                String value = rs.getString("role_id");
                moduleMap.put(key,value);
            }
        }finally{
            // Closes the statement and result set but leaves the connection open, because listView
            // still uses it.
            DbUtils.closeQuietly(null,pst,rs);
        }
        return moduleMap;
    }

    

    /**
     * Entry point called with the parsed params; returns the tree text from listView unchanged.
     */
    public Object execute(HttpServletRequest request, HttpServletResponse response, Map m) throws Exception{
        String html = listView(request,response,m);
        return html;
    }
}
