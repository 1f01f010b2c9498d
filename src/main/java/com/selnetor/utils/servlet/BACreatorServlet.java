/*
 * Lets page scripts call a public method of a class named in a fixed list and returns the result
 * as JSON. A request needs a session_context and a passed right check for its moduleid. The class,
 * the method name and the argument count select the method, and each argument is built from a
 * typed descriptor in ajaxParams_i that names the request parameters holding the values. Unless
 * the module is "all", the call is audit-logged before it runs on a fresh instance. Failures are
 * also answered as JSON in an error field.
 */
package com.selnetor.utils.servlet;

import com.selnetor.ba.ModuleBA;
import com.selnetor.ba.SessionContext;
import com.selnetor.ba.exception.BAExceptionConverter;
import com.selnetor.dao.sys.Module;
import com.selnetor.log.EbigLoggerEngine;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.utils.QuerySupport;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BACreatorServlet extends HttpServlet {

    /**
     * Responses are declared GBK-encoded text/html even though the body is JSON, while request
     * parameters are decoded as UTF-8 below.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    public static final String MODULE_ID = "moduleid";
    public static final String CLASS_NAME = "className";
    public static final String METHOD_NAME = "methodName";
    public static final String PARAMS_LENGTH = "paramsLength";
    /**
     * Argument i is described by the parameter ajaxParams_i; for example ajaxParams_0 =
     * "String:userName" means the value is read from the parameter userName.
     */
    public static final String PARAMS_PRIFIX = "ajaxParams_";
    public static final String PARAMS_VALUE_PRIFIX = "ajaxParamsValue_";
    private static Log log = LogFactory.getLog(BACreatorServlet.class.getName());
    //页面脚本可以调用的BA类，其它类不能通过本servlet实例化和调用
    private static final List BA_CLASSES = Arrays.asList(new String[] {
            "com.selnetor.ba.ChangePasswordInterface", "com.selnetor.ba.PersonBA",
            "com.selnetor.ba.PubService", "com.selnetor.ba.PubServiceInterface",
            "com.selnetor.ba.autocode.ProjectCreateGuideBA", "com.selnetor.ba.dboper.JdbcTableOperImpl",
            "com.selnetor.ba.dboper.JdbcMultiTableOperImpl", "com.selnetor.ba.gridcolumnmgr.GridColumnsSrvBA",
            "com.selnetor.ba.moduletoolmgr.ModuleToolMgrBA", "com.selnetor.ba.rolemgr.SaveRoleModuleBA",
            "com.selnetor.ba.shortcutmenu.ShortCutMenuBA", "com.selnetor.grid.GridSaveConfigBA",
            "com.selnetor.log.EbigLoggerEngine",
            "com.selnetor.message.MessageGridBAInterface", "com.selnetor.message.MessageMgrBA",
            "com.selnetor.message.OnLineMsgSVC", "com.selnetor.metadata.MetaDataHandler",
            "com.selnetor.utils.VersionUtil", "com.selnetor.wf.wfInterface.WfCheckBAInterface" });

    public BACreatorServlet() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = null;
        try {
        	// The start time measures parameter parsing, which is reported against invokeTime in
        	// the first timing log line.
        	long startTime=new Date().getTime();
            out = response.getWriter();
            //设置request的请求编码为utf-8
            request.setCharacterEncoding("UTF-8");
            HttpSession session = request.getSession();
            SessionContext sc = (SessionContext) request.getSession()
                    .getAttribute("session_context");
            // Without a session context the request is rejected before any parameter is read; the
            // generic catch answers this RuntimeException as a JSON error.
            if(sc==null){
            	throw new RuntimeException("您还没有登陆，请重新登陆");
            }
            if (sc != null) {
                // Calls from one session are serialized on its SessionContext, so a second request
                // from the same login waits until the first invocation and its JSON output are
                // done.
                synchronized (sc) {
                    String moduleId = request.getParameter(MODULE_ID);
                    // When the right check fails, every request parameter name and value is
                    // written to the error log before the request is rejected.
                    if (!QuerySupport.hasRight(session, moduleId)) {
                        Enumeration en = request.getParameterNames();
                        while (en.hasMoreElements()) {
                            String name = (String) en.nextElement();
                            String v = request.getParameter(name);
                            log.error("参数名：" + name + ",参数值:" + v + "\n");
                        }
                        throw new RuntimeException(
                                "对不起，您没有权限进行此操作，请联系系统管理员！！！");
                    }
                    String className = request.getParameter(CLASS_NAME);
                    String methodName = request.getParameter(METHOD_NAME);
                    String paramsLength = request.getParameter(PARAMS_LENGTH);
                    // paramsLength must be a decimal integer. A missing or non-numeric value
                    // throws NumberFormatException, which is answered as a JSON error.
                    int length = Integer.parseInt(paramsLength);
                    // Only names in BA_CLASSES reach Class.forName. Any other name is reported as
                    // ClassNotFoundException before it could be loaded.
                    if (!BA_CLASSES.contains(className)) {
                        throw new ClassNotFoundException(className);
                    }
                    Class classObj = Class.forName(className);
                    // getMethods returns public methods only, inherited ones included, so
                    // non-public methods can never be selected.
                    Method methods[] = classObj.getMethods();
                    Method method = findMethod(methods, methodName, length);
                    if (method == null) {
                        throw new RuntimeException("根据类名、方法、参数个数找不到对应的方法");
                    }
                    Object params[] = new Object[length];
                    if (!"0".equals(paramsLength)) {
                        for (int i = 0; i < length; i++) {
                            // A descriptor that matches none of the prefixes below leaves its
                            // argument null. A missing ajaxParams_i makes param null, and the
                            // startsWith call then throws.
                            String param = request.getParameter(PARAMS_PRIFIX
                                    + i);
                            //需要动态解析的需要分类 Object StringArray Boolean Map[] String[]...
                            if (param.startsWith("String:")) {//近对单一字符串代值
                                // split(":") keeps only the text between the first and second
                                // colon, so "String:userName" reads the parameter userName.
                                String values[] = param.split(":");
                                String v = request.getParameter(values[1]);
                                params[i] = v;
                            } else if (param.startsWith("Object:")) {//针对Map对象传值
                                String values[] = param.split(":");
                                // An Object descriptor lists key,parameterName pairs separated by
                                // semicolons; "Object:id,f1;name,f2" builds {id: value of f1,
                                // name: value of f2}.
                                String keys[] = values[1].split(";");
                                int keyLength = keys.length;
                                // The literal "Object:null" gives the request itself for an
                                // HttpServletRequest parameter, an empty HashMap for a Map
                                // parameter, and null for any other type.
                                if (keyLength == 1 && "null".equals(keys[0]) ) {//如果传空，需要对空值单独处理，做特殊的放行
                                	if(method.getParameterTypes()[i].equals(HttpServletRequest.class)){//如果传空，先看参数是不是需要传HttpServletRequest对象
                                		params[i]=request;
                                	}//传空参集合传HashMap空集合
                                	else if(method.getParameterTypes()[i].equals(Map.class)){
                                		params[i]=new HashMap();
                                	}//传空参，如果是String类型，给null值
                                	else if(method.getParameterTypes()[i].equals(String.class)){
                                		params[i]=null;
                                	}else{
                                		params[i]=null;
                                	}
                                } else {//传Map对象进行
                                    Map map = new HashMap();
                                    for (int m = 0; m < keyLength; m++) {
                                        String value[] = keys[m].split(",");
                                        String v = request.getParameter(value[1]);
                                        map.put(value[0], v);
                                    }
                                    params[i] = map;
                                }
                            } else if (param.startsWith("StringArray:")) {//针对数据组
                                String values[] = param.split(":");
                                String paramEl[] = values[1].split(",");
                                int keyLength = paramEl.length;
                                String args[] = new String[keyLength];
                                for (int k = 0; k < keyLength; k++) {
                                    // Each listed name is resolved twice: its value is the name of
                                    // the parameter holding the element. "StringArray:a" with a=x
                                    // and x=1 gives the element "1".
                                    String key = request.getParameter(paramEl[k]);
                                    String v = request.getParameter(key);
                                    args[k] = v;
                                }
                                params[i] = args;
                            } else if (param.startsWith("ObjectArray:")) {
                                String values[] = param.split(":");
                                String paramEl[] = values[1].split(",");
                                int keyLength = paramEl.length;
                                Map args[] = new Map[keyLength];
                                for (int k = 0; k < keyLength; k++) {
                                    args[k] = new HashMap();
                                    // Each listed parameter holds key,parameterName pairs
                                    // separated by semicolons; "ObjectArray:m0" with
                                    // m0="id,f1;name,f2" gives one map {id: value of f1, name:
                                    // value of f2}.
                                    String mapEles = request.getParameter(paramEl[k]);
                                    String mapKeyEles[] = mapEles.split(";");
                                    int mapKeyLength = mapKeyEles.length;
                                    for (int d = 0; d < mapKeyLength; d++) {
                                        String keys[] = mapKeyEles[d].split(",");
                                        String key = keys[0];
                                        String v = request.getParameter(keys[1]);
                                        args[k].put(key, v);
                                    }

                                }
                                params[i] = args;
                            } else if (param.startsWith("emptyArray:")) {//如果传空数组，需要看看是不是String类型或者Map类型数组
                              // emptyArray gives a zero-length array only for String[] or Map[]
                              // parameters; for any other type the argument stays null.
                              if(method.getParameterTypes()[i].equals(String[].class)){
                            		params[i]=new String[0];
                            }else if(method.getParameterTypes()[i].equals(Map[].class)){
                            	params[i]=new Map[0];
                            }
                            } else if (param.startsWith("Boolean:")) {//针对布尔值
                                String values[] = param.split(":");
                                String v = request.getParameter(values[1]);
                                // new Boolean(v) is true only for "true" in any letter case; a
                                // missing or other value gives false.
                                params[i] = new Boolean(v);
                            }
                        }

                    }
					// Calls under moduleid "all" skip the audit log. Every other call is logged
					// with its parsed arguments before the method runs, so a call that then fails
					// is still recorded.
					if (!moduleId.equals("all")) {
						writeToLogInfo(sc, moduleId, methodName, params);
					}
                    long invokeTime=new Date().getTime();                   
                    // A new instance is created for each call through the public no-argument
                    // constructor; for a static method, invoke ignores it.
                    Object returnValue = method.invoke(classObj.newInstance(),
                            params);
                    // A null or void result is sent as an empty object, so the body is {"data":{}}
                    // rather than a null data value.
                    if(returnValue==null){
                    	returnValue=new HashMap();
                    }
                    Map map = new HashMap();
                    map.put("data", returnValue);
                    JSONObject jsonMap = JSONObject.fromObject(map);
                    out.write(jsonMap.toString());
                    long returnTime=new Date().getTime();
                    // Durations are logged in seconds, so 1530 ms is printed as 1.53.
                    log.info("调用前解析参数时间("+className+":"+methodName+"):"+(invokeTime-startTime)/1000.0+"");
                    log.info("调用及返回所用时间("+className+":"+methodName+"):"+(returnTime-invokeTime)/1000.0+"");
                }
            }
        } catch (InvocationTargetException ex) {
            log.error(ex.getMessage(), ex);
            Map error;
            StringBuffer buf = new StringBuffer();
            Throwable ex2 = BAExceptionConverter.findBAException(ex);
            if (ex2 == null) {
                ex2 = ex.getTargetException();
            }
            error = new HashMap();
            // Database errors carry the message plus the full stack trace in errorInfo. Error
            // codes 1 and 2292 are replaced with fixed messages about a primary-key uniqueness
            // violation and a foreign-key reference.
            if (ex2 instanceof SQLException) {
                buf.append(ex2.getMessage());
                buf.append("\n");
                StackTraceElement[] stacks = ex2.getStackTrace();
                if (stacks != null && stacks.length > 0) {
                    int length = stacks.length;
                    for (int i = 0; i < length; i++) {
                        buf.append(stacks[i].toString());
                        buf.append("\n");
                    }
                }
                SQLException sqlex = (SQLException) ex2;
                if (sqlex.getErrorCode() == 1) {
                    error.put("error", "违反主键唯一性约束，不能执行此操作！");
                } else if (sqlex.getErrorCode() == 2292) {
                    error.put("error", "该条记录已经被其它表记录引入，有外键约束，不能执行此操作！");
                } else {
                    error.put("error", sqlex.getMessage());
                }
                error.put("errorInfo", buf.toString());
            } else {
                String msg = ex2.getMessage();
                buf.append(msg);
                buf.append("\n");
                StackTraceElement[] stacks = ex2.getStackTrace();
                if (stacks != null && stacks.length > 0) {
                    int length = stacks.length;
                    for (int i = 0; i < length; i++) {
                        buf.append(stacks[i].toString());
                        buf.append("\n");
                    }
                }
                // A null or empty message is replaced with a generic unknown-error text in error,
                // while errorInfo still starts with the original message, for example the text
                // "null".
                if (msg == null || "".equals(msg)) {
                    msg = "出现未知错误，不能操作！";
                }
                error.put("error", msg);
                error.put("errorInfo", buf.toString());
            }
            JSONObject jsonMap = JSONObject.fromObject(error);
            out.write(jsonMap.toString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            Map error;
        	StringBuffer buf = new StringBuffer();
            Throwable ex2 = BAExceptionConverter.findBAException(ex);
            if (ex2 == null) {
                ex2 = ex;
            }
            error = new HashMap();
            String msg="出现未知错误，不能操作！";
            if (ex2.getMessage()!=null){
            	msg =ex2.getMessage();
            }else if(ex2.toString()!=null && !ex2.toString().equals("")){
            	msg=ex2.toString();
            }           
            error.put("error", msg);
            buf.append(msg);
            buf.append("\n");
            StackTraceElement[] stacks = ex.getStackTrace();
            if (stacks != null && stacks.length > 0) {
                int length = stacks.length;
                for (int i = 0; i < length; i++) {
                    buf.append(stacks[i].toString());
                    buf.append("\n");
                }
            }
            JSONObject jsonMap = JSONObject.fromObject(error);        
            out.write(jsonMap.toString());
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        // POST requests are handled exactly like GET.
        doGet(request, response);
    }

    public void destroy() {
    }

    /**
     * Returns the first public method with the given name and argument count, or null, which doGet
     * turns into an error. Among overloads with the same count, the choice follows the order from
     * getMethods, which is unspecified.
     */
    private Method findMethod(Method methods[], String methodName, int paramsLength) {
        int length = methods.length;
        for (int i = 0; i < length; i++) {
            if (methods[i].getName().equals(methodName)
                    && methods[i].getParameterTypes().length == paramsLength) {
                return methods[i];
            }
        }

        return null;
    }
    
   
    /**
     * 按需求要求整理日志 
     * @param sc
     * @param moduleId
     * @param methodName
     * @param params
     */
    private void writeToLogInfo(SessionContext sc,String moduleId,String methodName ,Object[] params ){				
		Module module = ModuleBA.getModule(sc, moduleId);
		String pmoduleID = moduleId;
		// For an operation-type module the function name comes from its parent module, while the
		// operation type always comes from the module itself.
		if (module.getModuleType().longValue() == Module.MODULETYPE_OPERATION) {
			pmoduleID = module.getPmoduleId();
		}		
		String funcname = ModuleUtil.getModuleDispStr(pmoduleID);;
		String operatype = ModuleUtil.getModuleDispStr(moduleId);
		StringBuffer content = new StringBuffer();
		// 封装参数信息
		content.append("调用方法");		
		content.append(methodName);
		content.append("中的参数值分别为：");
		if(params!=null){
			int length=params.length;
			for(int i=0;i<length;i++){
				// The length check runs before each argument, and before each map of a Map[], so
				// one entry can push the text past CONTENT_MAX_LENGTH; the final cut below bounds
				// it.
				if(content.length()>EbigLoggerEngine.CONTENT_MAX_LENGTH){
					break;
				}
				Object param=params[i];
				// A request argument, passed for "Object:null", is logged only as a fixed label,
				// not its contents.
				if(param instanceof HttpServletRequest){
					content.append("第");
					content.append(i+1);
					content.append("个参数值是HttpServletRequest请求对象");
				}else if(param instanceof Map){
					Map value=(Map) param;
					content.append("第");
					content.append(i+1);
					content.append("个参数值是一个集合对象，分别为{");
					Iterator it=value.keySet().iterator();
					while(it.hasNext()){
						// The String casts hold for maps built in doGet, whose keys come from
						// split descriptors and whose values are parameter strings or null.
						String key=(String) it.next();
						String v=(String) value.get(key);
						content.append(key);
						content.append(":");
						content.append(v);
						content.append(";");
					}
					content.append("}");					
				}else if(param instanceof Map[]){
					Map[] values=(Map[]) param;
					content.append("第");
					content.append(i+1);
					content.append("个参数值是一个集合对象数值，值分别对应为[");
					int size=values.length;
					for(int k=0;k<size;k++){ 
						if(content.length()>EbigLoggerEngine.CONTENT_MAX_LENGTH){
							break;
						}
						Map value=values[k];
						content.append("{");
						Iterator it=value.keySet().iterator();
						while(it.hasNext()){
							String key=(String) it.next();
							String v=(String) value.get(key);
							content.append(key);
							content.append(":");
							content.append(v);
							content.append(";");
						}
						content.append("}\n");
					}
					content.append("]");					
				}else if(param instanceof String[]){
					String[] values=(String[]) param;
					content.append("第");
					content.append(i+1);
					content.append("个参数值是一个字符串数组，分别为");
					int size=values.length;
					for(int k=0;k<size;k++){					
						content.append(values[k]);
						content.append(",");
					}
				}else{
					content.append("第");
					content.append(i+1);
					content.append("个参数值是");
					content.append(param);
				}
				content.append("\n");
			}
		}
		String loginfo=null;
		// Only the first CONTENT_MAX_LENGTH characters are stored; shorter text is passed whole.
		if(content.length()>EbigLoggerEngine.CONTENT_MAX_LENGTH){
			loginfo= content.substring(0,EbigLoggerEngine.CONTENT_MAX_LENGTH);
		}else{
			loginfo=content.toString();
		}
		// The record is pushed with the display names resolved above and the raw moduleId.
		new EbigLoggerEngine().pushLog(sc, funcname, operatype, loginfo, moduleId);
    }
}
