/*
 * Generates Struts and Tiles XML configuration, plus JSP and JavaScript page files, by merging
 * Velocity templates loaded from the classpath with metadata objects and derived naming codes. The
 * two configuration writers walk the se, md and query entity maps from HandlerFactory in that
 * order, render one template per entry and place the results between fixed XML headers and
 * footers. The page generators take a request, a prefix and a project code, confine the target
 * folders under the JSP and script roots through checkFuncPaths, create any missing folders, and
 * write each file only when it is absent, so existing pages are kept. Each render method
 * initialises the Velocity singleton with a classpath loader before fetching its template.
 */
package com.selnetor.utils;

import com.selnetor.ba.autocode.ProjectCreateGuideBA;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.metadata.form.Form;
import com.selnetor.metadata.project.Project;
import com.selnetor.pub.utils.ModuleUtil;
import com.selnetor.pub.utils.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;
import org.apache.velocity.exception.ResourceNotFoundException;

/**
 * Holds only static members and no per-instance state, so callers use it directly without creating
 * an instance.
 */
public class Generator{

	/**
	 * Shared logger; template lookup failures and struts section failures are logged here before
	 * the exception is passed on.
	 */
	private static Log log = LogFactory.getLog(Generator.class.getName());
	
	public static  String FORM_JSP_PATH = "/WEB-INF/jsp/form-jsp/";
	public static  String FORM_JSP_COMPILE_PATH = "/WEB-INF/jspcompile/";
	
	public static String REQUEST_SERVLETCONTEXT = "ServletContext";
	
	/**
	 * Web-relative root for generated page folders; it is also the containment base in
	 * checkFuncPaths and is handed to the tiles templates as jspPath.
	 */
	public static  String JSP_PATH = "/WEB-INF/jsp/";
	/**
	 * Web-relative root for generated script folders; checkFuncPaths also uses it as a containment
	 * base.
	 */
	public static  String JAVASCRIPT_PATH = "/js/";
	
	/**
	 * Builds the whole struts-config document in memory and writes it to fw in a single call at
	 * the end, so fw receives nothing when any section fails. The writer belongs to the caller and
	 * is neither flushed nor closed here.
	 */
	public static void  genDynaStrutsCfgFile(Writer fw) throws IOException {
		StringBuffer all = new StringBuffer();
	
		all.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");		
		all.append("<!DOCTYPE struts-config PUBLIC ");
		all.append(" \"-//Apache Software Foundation//DTD Struts Configuration 1.1//EN\"");
		all.append(" \"http://jakarta.apache.org/struts/dtds/struts-config_1_1.dtd\">\n");		
		all.append("<struts-config>\n");				
		all.append("<form-beans/>\n");		
		// Every generated action mapping uses this mapping class; the action entries themselves
		// come from the three template-driven sections below.
		all.append("<action-mappings type=\"com.selnetor.struts.HelixActionMapping\">\n");
			
		// Sections are appended in the order se, md, query. Any failure is logged and rethrown as
		// a RuntimeException, which is why the method only declares the IOException from the final
		// write.
		try{
			StringBuffer sb1 = retAllSEStrutsDefs();
			all.append(sb1);
			StringBuffer sb2 = retAllMDStrutsConfig();
			all.append(sb2);
			StringBuffer sb3 = retAllQueryStrutsConfig();
			all.append(sb3);
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw new  RuntimeException(ex);
		}
		
		all.append("</action-mappings>\n");		
		all.append("</struts-config>\n");
		fw.write(all.toString());
	}  
	
	/**
	 * Same structure as the struts writer, with the same se, md, query order, but exceptions from
	 * the sections propagate unwrapped and are not logged here. The caller owns fw.
	 */
	public  static void genTilesCfgFile(Writer fw) throws Exception{
		StringBuffer all = new StringBuffer();
		
		all.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n");	
		all.append("<!DOCTYPE tiles-definitions PUBLIC \"-//Apache Software Foundation//DTD Tiles Configuration 1.1//EN\" \"http://jakarta.apache.org/struts/dtds/tiles-config_1_1.dtd\">\n");
		all.append("<tiles-definitions>\n");
		
		StringBuffer sb1 = retAllSETilesDefs();
		all.append(sb1);
		
		StringBuffer sb2 = retAllMDTilesDefs();
		all.append(sb2);
		
		StringBuffer sb3 = retAllQueryTilesDefs();
		all.append(sb3);
		
		all.append("</tiles-definitions>\n");	
		// Written only after all three sections have rendered, so a failure leaves fw untouched.
		fw.write(all.toString());		
	}
	
	/**
	 * Writes one JSP per metadata Form into path, named from the form code with the suffix
	 * "_jsp.jsp". A form whose file already exists is skipped, so regenerating a page means
	 * deleting its file first.
	 */
	public  static void genFormFile(String path) throws Exception{
		Form[] forms = HandlerFactory.newInstance().getForms();
		int length = forms.length;
		for(int i=0;forms!=null&&i<length;i++){
			Form form = forms[i];
			// The target directory is created on the first iteration when missing; later
			// iterations find it already there.
			File p = new File(path);
	        if (!p.exists()) p.mkdirs();
	        String filename = p.getPath() + "\\"+form.getCode()+"_jsp.jsp";
	        File jspFile = new File(filename);
	        // Existing files are never overwritten, which preserves hand edits made to previously
	        // generated pages.
	        if (!jspFile.exists()) {
	            // The template is rendered before the file is created, so a template error leaves
	            // no empty file behind that would block a later retry.
	            StringBuffer sb = retFormJsp(form);
	        	jspFile.createNewFile();
	            Writer fw = new FileWriter(jspFile);
	            // The finally block closes the writer even when the write throws, so the file
	            // handle is released.
	            try {
	            	fw.write(sb.toString());
	            	fw.flush();
	            } finally {
	            	fw.close();
	            }
	        }
		}
	}
	
    /**
     * Renders the form JSP template with a single context variable, "form". The returned buffer
     * holds the complete rendered text.
     */
    public static StringBuffer retFormJsp( Form form) throws Exception {
        StringBuffer result = new StringBuffer();
        Properties p = new Properties();
        p.setProperty("resource.loader","class");
    	p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        // Re-initialises the Velocity singleton with a classpath resource loader before every
        // lookup, so this method does not depend on any earlier initialisation having happened.
        Velocity.init(p);
        Template template = null;
        // The lookup first uses the path with a leading slash and, only on
        // ResourceNotFoundException, retries without it. A failure of the retry, or any other
        // failure, is logged and rethrown.
        String vm = "/com/selnetor/utils/resource/form-jsp.txt";
        try {
        	try {
        		template =   Velocity.getTemplate(vm, "GBK");
        	}catch(ResourceNotFoundException ex1) {
        		vm = "com/selnetor/utils/resource/form-jsp.txt";
            	template =   Velocity.getTemplate(vm, "GBK");
        	}
        }catch(Exception ex) {
        	log.error("模板有错误",ex);
        	throw ex;
        }
        Context context = new VelocityContext();
        context.put("form", form);

        StringWriter sw = new StringWriter();
        //合并模板
        template.merge( context, sw );
        // The StringWriter's underlying buffer is returned directly, so the caller receives the
        // rendered text without an extra copy.
        return sw.getBuffer();
    }
	
	/**
	 * Renders the se struts template once per entry in the se entity map and concatenates the
	 * results. The order of entries follows the map's key iteration order.
	 */
	private static StringBuffer retAllSEStrutsDefs() throws Exception{
		StringBuffer result = new StringBuffer();
		Map seMap = HandlerFactory.newInstance().getSeEntityMap();
		Iterator it = seMap.keySet().iterator();		
		String vm = "com/selnetor/utils/resource/se-struts-config.txt";	
		while(it.hasNext()){
			String code = (String)it.next();
			// The cast requires every value in the map to be a Project; any other type fails here
			// with ClassCastException.
			Project pj = (Project)seMap.get(code);
			StringBuffer sb =  retStrutsConfig(pj,vm);
			result.append(sb);			
		}
		return result;
	}
	
	/**
	 * Same loop as the se variant, over the md entity map and its own struts template.
	 */
	private static StringBuffer retAllMDStrutsConfig() throws Exception{
		StringBuffer result = new StringBuffer();
		Map mdMap = HandlerFactory.newInstance().getMdEntityMap();
		Iterator it = mdMap.keySet().iterator();
		String vm = "com/selnetor/utils/resource/md-struts-config.txt";
		while(it.hasNext()){
			String code = (String)it.next();
			Project pj = (Project)mdMap.get(code);
			StringBuffer sb =  retStrutsConfig(pj,vm);
			result.append(sb);						
		}
		return result;
	}
	
	/**
	 * Same loop over the query entity map with the query struts template.
	 */
	private static StringBuffer retAllQueryStrutsConfig() throws Exception{
		StringBuffer result = new StringBuffer();
		Map mdMap = HandlerFactory.newInstance().getQueryEntityMap();
		Iterator it = mdMap.keySet().iterator();
		String vm = "com/selnetor/utils/resource/query-struts-config.txt";
		while(it.hasNext()){
			String code = (String)it.next();
			Project pj = (Project)mdMap.get(code);
			StringBuffer sb =  retStrutsConfig(pj,vm);
			result.append(sb);						
		}
		return result;
	}
	
	/**
	 * Renders one struts template for a single project. The context holds systemName, the project
	 * as "se", and a StringUtil instance as "util".
	 */
	private static StringBuffer retStrutsConfig(Project pj,String vm) throws Exception {		
		Properties p = new Properties();
        p.setProperty("resource.loader","class");
    	p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        Velocity.init(p);
        Template template = null;
        template =   Velocity.getTemplate(vm, "GBK");
        
        Context t = new VelocityContext();	
        // systemName stays empty when the project class type matches none of the three Const
        // types. A null class type throws NullPointerException at the first equals call.
        String systemName = "";
        if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_SYS))
        	systemName = Const.PROJECT_CLASSTYPE_SYS_PATH;
        else if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_FUNC))
        	systemName = Const.PROJECT_CLASSTYPE_FUNC_PATH;
        else if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_USER))
        	systemName = Const.PROJECT_CLASSTYPE_USER_PATH; 
		t.put("systemName", systemName);
		
		t.put("se", pj);	    
		// A fresh StringUtil instance is supplied so the template can call its methods through
		// "util".
		t.put("util", new StringUtil());
	    
	    StringWriter sw = new StringWriter();
	       
      //合并模板
      template.merge( t, sw );
        
		return sw.getBuffer();
	}
	
	
	
	/**
	 * Renders the se tiles template for each se entity and concatenates the results in map
	 * iteration order.
	 */
	private static StringBuffer retAllSETilesDefs() throws Exception{		
		StringBuffer result = new StringBuffer();
		Map seMap = HandlerFactory.newInstance().getSeEntityMap();
		Iterator it = seMap.keySet().iterator();
		String vm = "com/selnetor/utils/resource/se-tiles-defs.txt";
		while(it.hasNext()){
			String code = (String)it.next();
			Project pj = (Project)seMap.get(code);
			StringBuffer sb =  retTilesDef(pj,vm);
			result.append(sb);			
		}	
		return result;
	}
	
	/**
	 * Same loop over the md entity map with the md tiles template.
	 */
	private static StringBuffer retAllMDTilesDefs() throws Exception{		
		StringBuffer result = new StringBuffer();
		Map mdMap = HandlerFactory.newInstance().getMdEntityMap();
		Iterator it = mdMap.keySet().iterator();
		String vm = "com/selnetor/utils/resource/md-tiles-defs.txt";
		while(it.hasNext()){
			String code = (String)it.next();
			Project pj = (Project)mdMap.get(code);
			StringBuffer sb =  retTilesDef(pj,vm);
			result.append(sb);	
		}	
		return result;
	}
	
	/**
	 * Same loop over the query entity map with the query tiles template.
	 */
	private static StringBuffer retAllQueryTilesDefs() throws Exception{		
		StringBuffer result = new StringBuffer();
		Map queryEntityMap = HandlerFactory.newInstance().getQueryEntityMap();
		Iterator it = queryEntityMap.keySet().iterator();
		String vm = "com/selnetor/utils/resource/query-tiles-defs.txt";
		while(it.hasNext()){
			String code = (String)it.next();
			Project pj = (Project)queryEntityMap.get(code);
			StringBuffer sb =  retTilesDef(pj,vm);
			result.append(sb);	
		}	
		return result;
	}
	
	/**
	 * Same class-type to systemName mapping as retStrutsConfig, but this context adds jspPath and
	 * a ModuleUtil under "moduleUtil" in place of "util". Unlike the page renderers, there is no
	 * retry without a leading slash.
	 */
	private static StringBuffer retTilesDef(Project pj,String vm) throws Exception{
		Properties p = new Properties();
        p.setProperty("resource.loader","class");
    	p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        Velocity.init(p);
        String systemName = "";
        if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_SYS))
        	systemName = Const.PROJECT_CLASSTYPE_SYS_PATH;
        else if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_FUNC))
        	systemName = Const.PROJECT_CLASSTYPE_FUNC_PATH;
        else if (pj.getProjectclasstype().equals(Const.PROJECT_CLASSTYPE_USER))
        	systemName = Const.PROJECT_CLASSTYPE_USER_PATH; 
        
        Template template = null;
		template =   Velocity.getTemplate(vm, "GBK");
		Context t = new VelocityContext();
		t.put("se", pj);	    
		t.put("systemName", systemName);
		t.put("jspPath", JSP_PATH);
		t.put("moduleUtil", new ModuleUtil());
		
		StringWriter sw = new StringWriter();
		//合并模板
		template.merge( t, sw );
		return sw.getBuffer();
	} 
	
	/**
	 * Creates the single-entity page pair. For example, prefix "Sys" and pcode "order" give
	 * /WEB-INF/jsp/sys/order/main.jsp and /js/sys/order/main.js. Only the prefix is lowercased;
	 * pcode keeps its case. Each file is written only if it is absent.
	 */
	public static void genSeMainCfgFile(HttpServletRequest request,String prefix,String pcode,String pname,String tableName,String primarykey,String[] queryFields) throws Exception {
		// Validation runs before any folder is created, so a prefix or pcode that escapes the
		// roots leaves the disk unchanged.
		checkFuncPaths(request, prefix, pcode);
		
		String folderPath = JSP_PATH + prefix.toLowerCase() + "/";	    
	    // getRealPath maps the web-relative folder to its location on the server's file system.
	    File p = new File(request.getRealPath(folderPath));
	    if (!p.exists()) p.mkdirs();
	    
	    String funcPath = folderPath + pcode + "/";
	    File funcFile = new File(request.getRealPath(funcPath));
	    if (!funcFile.exists()) funcFile.mkdirs();
	    
	    String mainjsp = request.getRealPath(funcPath + "main.jsp");
	    File jspFile = new File(mainjsp);
	    // An existing main.jsp is kept as it is; only missing files are generated.
	    if (!jspFile.exists()) {
	        // Rendering happens before createNewFile, so a template failure does not leave an
	        // empty main.jsp behind.
	        StringBuffer sb = retSeMainJsp(prefix,pcode,pname);
	    	jspFile.createNewFile();
	        Writer fw = new FileWriter(jspFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	 
	    folderPath = JAVASCRIPT_PATH + prefix.toLowerCase() + "/";
	    File folder = new File(request.getRealPath(folderPath));
	    if (!folder.exists()) folder.mkdirs();
	    
	    funcPath = folderPath + pcode + "/";
	    File jsfuncFile = new File(request.getRealPath(funcPath));
	    if (!jsfuncFile.exists()) jsfuncFile.mkdirs();
	 
	    String mainjs = request.getRealPath(funcPath + "main.js");
	    File jsFile = new File(mainjs);
	    if (!jsFile.exists()) {
	        // queryFields are resolved to data items inside the renderer, so an unknown field code
	        // affects only the script and not the JSP written above.
	        StringBuffer sb = retSeMainJavascript(prefix,pcode,tableName,primarykey,queryFields);
	    	jsFile.createNewFile();
	        Writer fw = new FileWriter(jsFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	}
	
	/**
	 * Master/detail variant that writes six files: main, append and dblheader, each as both a JSP
	 * and a script. The folder layout is the same as genSeMainCfgFile, and each file is skipped
	 * independently when it already exists.
	 */
	public static void genMultiEntityMainCfgFile(HttpServletRequest request,String prefix,String pcode,String pname,String masterTableName,
			String masterPrimarykey,String detailTableName,String detailPrimaryKey,String[] queryFields) throws  IOException, Exception {
		checkFuncPaths(request, prefix, pcode);
			
        String folderPath = JSP_PATH + prefix.toLowerCase() + "/";	    
	    File p = new File(request.getRealPath(folderPath));
	    if (!p.exists()) p.mkdirs();
	    
	    String funcPath = folderPath + pcode + "/";
	    File funcFile = new File(request.getRealPath(funcPath));
	    if (!funcFile.exists()) funcFile.mkdirs();
	    
	    String mainjsp = request.getRealPath(funcPath + "main.jsp");
	    File jspFile = new File(mainjsp);
	    if (!jspFile.exists()) {
	        // pname reaches only this main JSP render; the append and dblheader renderers receive
	        // the master primary key instead.
	        StringBuffer sb = retMultiMainJsp(prefix,pcode,pname);
	    	jspFile.createNewFile();
	        Writer fw = new FileWriter(jspFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    String appendjsp = request.getRealPath(funcPath + "append.jsp");
	    File appendjspFile = new File(appendjsp);
	    if (!appendjspFile.exists()) {
	        StringBuffer sb = retMultiAppendJsp(prefix,pcode,pname,masterPrimarykey);
	    	appendjspFile.createNewFile();
	        Writer fw = new FileWriter(appendjspFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    String dblheaderjsp = request.getRealPath(funcPath + "dblheader.jsp");
	    File dblheaderjspFile = new File(dblheaderjsp);
	    if (!dblheaderjspFile.exists()) {
	        StringBuffer sb = retMultiDblheaderJsp(prefix,pcode,pname,masterPrimarykey);
	    	dblheaderjspFile.createNewFile();
	        Writer fw = new FileWriter(dblheaderjspFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    // The script side repeats the folder creation under JAVASCRIPT_PATH with the same
	    // lowercased prefix and the unchanged pcode.
	    folderPath = JAVASCRIPT_PATH + prefix.toLowerCase() + "/";
	    File folder = new File(request.getRealPath(folderPath));
	    if (!folder.exists()) folder.mkdirs();
	    
	    funcPath = folderPath + pcode + "/";
	    File jsfuncFile = new File(request.getRealPath(funcPath));
	    if (!jsfuncFile.exists()) jsfuncFile.mkdirs();
	    
	    String mainjs = request.getRealPath(funcPath + "main.js");
	    File jsFile = new File(mainjs);
	    if (!jsFile.exists()) {
	        StringBuffer sb = retMultiMainJavascript(prefix,pcode,masterTableName,masterPrimarykey,detailTableName,detailPrimaryKey,queryFields);
	    	jsFile.createNewFile();
	        Writer fw = new FileWriter(jsFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    String appendjs = request.getRealPath(funcPath + "append.js");
	    File appendjsFile = new File(appendjs);
	    if (!appendjsFile.exists()) {
	        StringBuffer sb = retMultiAppendJavascript(prefix,pcode,masterTableName,masterPrimarykey,detailTableName,detailPrimaryKey);
	    	appendjsFile.createNewFile();
	        Writer fw = new FileWriter(appendjsFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    String dblheaderjs = request.getRealPath(funcPath + "dblheader.js");
	    File dblheaderjsFile = new File(dblheaderjs);
	    if (!dblheaderjsFile.exists()) {
	        StringBuffer sb = retMultiDblheaderJavascript(prefix,pcode,masterTableName,masterPrimarykey,detailTableName,detailPrimaryKey);
	    	dblheaderjsFile.createNewFile();
	        Writer fw = new FileWriter(dblheaderjsFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	}
	
	/**
	 * Query variant: the same folder layout and existence checks as genSeMainCfgFile, producing
	 * main.jsp and main.js from the query templates.
	 */
	public static void genQueryMainCfgFile(HttpServletRequest request,String prefix,String pcode,String pname,String tableName,String primarykey,String[] queryFields) throws Exception {
		checkFuncPaths(request, prefix, pcode);
		
		String folderPath = JSP_PATH + prefix.toLowerCase() + "/";	    
	    File p = new File(request.getRealPath(folderPath));
	    if (!p.exists()) p.mkdirs();
	    
	    String funcPath = folderPath + pcode + "/";
	    File funcFile = new File(request.getRealPath(funcPath));
	    if (!funcFile.exists()) funcFile.mkdirs();
	    
	    String mainjsp = request.getRealPath(funcPath + "main.jsp");
	    File jspFile = new File(mainjsp);
	    if (!jspFile.exists()) {
	        StringBuffer sb = retQueryMainJsp(prefix,pcode,pname);
	    	jspFile.createNewFile();
	        Writer fw = new FileWriter(jspFile);
	        fw.write(sb.toString());
	        fw.flush();
	        fw.close();
	    }
	    
	    folderPath = JAVASCRIPT_PATH + prefix.toLowerCase() + "/";
	    File folder = new File(request.getRealPath(folderPath));
	    if (!folder.exists()) folder.mkdirs();
	    
		funcPath = folderPath + pcode + "/";
		File jsfuncFile = new File(request.getRealPath(funcPath));
		if (!jsfuncFile.exists()) jsfuncFile.mkdirs();
		 
		String mainjs = request.getRealPath(funcPath + "main.js");
		File jsFile = new File(mainjs);
		if (!jsFile.exists()) {
			StringBuffer sb = retQueryMainJavascript(prefix,pcode,tableName,primarykey,queryFields);
			jsFile.createNewFile();
			Writer fw = new FileWriter(jsFile);
			fw.write(sb.toString());
			fw.flush();
			fw.close();
		}
	}
	
	/**
	 * Removes the pcode folder, and everything in it, under both the JSP root and the script root.
	 * The prefix folders are created if missing and are always kept. Paths are validated first,
	 * exactly as in the generators.
	 */
	public static void deleCfgField(HttpServletRequest request,String prefix,String pcode) {
		checkFuncPaths(request, prefix, pcode);
		String folderPath = JSP_PATH + prefix.toLowerCase() + "/";	    
		File p = new File(request.getRealPath(folderPath));
		if (!p.exists()) p.mkdirs();
		
		String funcPath = folderPath + pcode + "/";
		File funcFile = new File(request.getRealPath(funcPath));
		// If the function folder does not exist, list() returns null, so deleteFolder only
		// attempts a delete and no error is raised.
		deleteFolder(funcFile);		 
		
		folderPath = JAVASCRIPT_PATH + prefix.toLowerCase() + "/";
		File folder = new File(request.getRealPath(folderPath));
		if (!folder.exists()) folder.mkdirs();
		 
		funcPath = folderPath + pcode + "/";
		File jsfuncFile = new File(request.getRealPath(funcPath));
		deleteFolder(jsfuncFile);
	}
	
	/**
	 * Supplies the main JSP template with the name, the code, the lowercased prefix, and two form
	 * names. Each form name is "entity", then pcode passed through StringUtil.firstCharToUpper,
	 * then the matching ProjectCreateGuideBA constant.
	 */
	private static StringBuffer retSeMainJsp (String prefix,String pcode,String pname) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/se-main-jsp-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/se-main-jsp-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        context.put("projectname", pname);
	        context.put("projectcode", pcode);
	        context.put("projectclasstype", prefix.toLowerCase());
	        
	        // The same derivation appears in every page renderer, so the template names stay
	        // consistent only while all of them build it the same way.
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        context.put("projectNorQueryForm", norQueryForm);
	        
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        context.put("projectEditForm", editForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer(); 
	}
	
	/**
	 * Builds the script context from the table, the primary key, the derived menu, grid and form
	 * codes, and the data items resolved from queryFields.
	 */
	private static StringBuffer retSeMainJavascript (String prefix,String pcode,String tableName,String primarykey,String[] queryFields) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/se-main-js-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/se-main-js-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        // A null queryFields throws NullPointerException here. An empty array gives an empty
	        // dataitems array.
	        int length = queryFields.length;
	        DataItem[] dataitems = new DataItem[length];
	        for(int i =0; i<length;i++) {
	        	// Field codes are uppercased before lookup, so "name" and "NAME" resolve to the
	        	// same data item. Array order follows queryFields.
	        	String dtcode = queryFields[i].toUpperCase();
	        	dataitems[i] = HandlerFactory.newInstance().findDataItemByCode(dtcode);
	        }
	    
	        // For example, prefix "Sys" and pcode "order" give menucode "sys-order-menu" and,
	        // below, gridcode "sys-order-grid".
	        String menucode = prefix.toLowerCase() + "-" + pcode +"-menu";
	        
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        
	        String gridcode = prefix.toLowerCase() + "-" + pcode+"-grid";
	        context.put("projectcode", pcode);
	        context.put("tableName", tableName);
	        context.put("tablePrimarykey", primarykey);
	 	    context.put("menucode", menucode);
	 	    
	 	    context.put("projectGridcode", gridcode);
	 	    
	 	    context.put("projectEditForm", editForm);
	 	    context.put("projectNorQueryForm", norQueryForm);
	 	    
	 	    // The same three literals are set in retMultiMainJavascript and
	 	    // retQueryMainJavascript, so they must be changed together.
	 	    context.put("DATA_TYPE_INT", "I"); 
	        context.put("DATA_TYPE_FLOAT", "F"); 
	        context.put("DATA_TYPE_DATE", "D"); 
	 	    
	        context.put("dataitems", dataitems);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer();
	}
	
	/**
	 * Same context as retSeMainJsp without the edit form; it renders the md main template.
	 */
	private static StringBuffer retMultiMainJsp (String prefix,String pcode,String pname) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-main-jsp-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-main-jsp-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        context.put("projectname", pname);
	        context.put("projectcode", pcode);
	        context.put("projectclasstype", prefix.toLowerCase());
	        
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        context.put("projectNorQueryForm", norQueryForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer(); 
	}
	
	/**
	 * Context for the append JSP: code, lowercased prefix, master primary key, and the master edit
	 * form and detail edit form names.
	 */
	private static StringBuffer retMultiAppendJsp (String prefix,String pcode,String pname,String masterPrimarykey) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-append-jsp-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-append-jsp-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        context.put("projectcode", pcode);
	        context.put("projectclasstype", prefix.toLowerCase());
	        context.put("projectMasterPrimaryKey", masterPrimarykey);
	        
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        context.put("projectMasterEditForm", editForm);
	        
	        String detailEditForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.DETAIL_EDIT_FORM;
	        context.put("projectDetailForm", detailEditForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer(); 
	}
	
	/**
	 * Builds the same context as retMultiAppendJsp but renders the dblheader JSP template.
	 */
	private static StringBuffer retMultiDblheaderJsp (String prefix,String pcode,String pname,String masterPrimarykey) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-dblheader-jsp-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-dblheader-jsp-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        context.put("projectcode", pcode);
	        context.put("projectclasstype", prefix.toLowerCase());
	        context.put("projectMasterPrimaryKey", masterPrimarykey);
	        
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        context.put("projectMasterEditForm", editForm);
	        
	        String detailEditForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.DETAIL_EDIT_FORM;
	        context.put("projectDetailForm", detailEditForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer(); 
	}
	
	/**
	 * Master/detail script context: both tables and keys, master and detail grid codes, three
	 * action entry paths, the query form name, a module id and the resolved data items.
	 */
	private static StringBuffer retMultiMainJavascript (String prefix,String pcode,String masterTableName,String masterPrimarykey,
			String detailTableName,String detailPrimaryKey,String[] queryFields) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-main-js-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-main-js-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        // Same query field resolution as the single-entity script: codes are uppercased, order
	        // is kept, and a null array throws.
	        int length = queryFields.length;
	        DataItem[] dataitems = new DataItem[length];
	        for(int i =0; i<length;i++) {
	        	String dtcode = queryFields[i].toUpperCase();
	        	dataitems[i] = HandlerFactory.newInstance().findDataItemByCode(dtcode);
	        }
	    
	        String menucode = prefix.toLowerCase() + "-" + pcode +"-menu";
	        
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        
	        // For example, prefix "Sys" and pcode "Order" give "sys-Order-grid" and
	        // "sys-Order-detailgrid"; pcode keeps its case in grid codes.
	        String projectMasterGridcode = prefix.toLowerCase() + "-" +  pcode + "-grid";
	        String projectDetailGridcode = prefix.toLowerCase() + "-" +  pcode + "-detailgrid";  	        
	        // In entry paths pcode is lowercased as well, so the same input gives
	        // "/to_sys_order_append.do", "/to_sys_order_edit.do" and "/to_sys_order_dblclick.do".
	        String projectAppendEntry = "/to_"+ prefix.toLowerCase() + "_" + pcode.toLowerCase() + "_append" +".do";
	        String projectEditEntry = "/to_"+ prefix.toLowerCase() + "_" + pcode.toLowerCase() + "_edit" +".do";
	        String projectDblclickEntry = "/to_"+ prefix.toLowerCase() + "_" + pcode.toLowerCase() + "_dblclick" +".do";
	        
	        // Unlike the other codes, the prefix is not lowercased here: prefix "Sys" keeps its
	        // capital S, followed by pcode passed through firstCharToUpper.
	        String moduleid = prefix + StringUtil.firstCharToUpper(pcode);
	        
	        context.put("projectcode", pcode);
	        
	        context.put("projectDetailTableName", detailTableName);
	        context.put("projectDetailPrimary", detailPrimaryKey);
	        context.put("projectMasterPrimary", masterPrimarykey);
	        context.put("projectMasterTableName", masterTableName);
	        
	 	    context.put("menucode", menucode);
	 	    
	 	    context.put("projectMasterGridcode", projectMasterGridcode);	 	    
	 	    context.put("projectDetailGridcode", projectDetailGridcode);
	 	    
	 	    context.put("projectAppendEntry", projectAppendEntry);
	 	    context.put("projectEditEntry", projectEditEntry);
	 	    context.put("projectDblclickEntry", projectDblclickEntry);
	 	    
	 	    context.put("projectNorQueryForm", norQueryForm);
	 	    
	 	    context.put("mainModuleid", moduleid);
	 	    
	 	    context.put("DATA_TYPE_INT", "I"); 
	        context.put("DATA_TYPE_FLOAT", "F"); 
	        context.put("DATA_TYPE_DATE", "D"); 
	 	    
	        context.put("dataitems", dataitems);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer();
	}
	
	/**
	 * Context for the append script. The edit toolbar code goes under "menucode" and the edit
	 * detail grid code under "projectGridcode", together with both tables, both keys and both edit
	 * form names.
	 */
	private static StringBuffer retMultiAppendJavascript (String prefix,String pcode,String masterTableName,String masterPrimarykey,
			String detailTableName,String detailPrimaryKey) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-append-js-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-append-js-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    
	        // For example, prefix "Sys" and pcode "order" give "sys-order-edit-menu" and
	        // "sys-order-edit-detailgrid".
	        String editToolbarcode = prefix.toLowerCase() + "-" + pcode +"-edit-menu";  	        
	        String gridcode = prefix.toLowerCase() + "-" +  pcode + "-edit-detailgrid";
	        Context context = new VelocityContext();	    
	        context.put("projectcode", pcode);
	 	    
	 	    context.put("projectGridcode", gridcode);
	 	    
	 	    context.put("menucode", editToolbarcode);
	        context.put("projectMasterTableName", masterTableName);
	        context.put("projectMasterPrimary", masterPrimarykey);
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        context.put("projectMasterEditForm", editForm);
	        
	        context.put("projectDetailTableName", detailTableName);
	        context.put("projectDetailPrimary", detailPrimaryKey);
	        String detailEditForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.DETAIL_EDIT_FORM;
	        context.put("projectDetailEditForm", detailEditForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer();
	}
	
	/**
	 * Same context as the append script except for menucode. The grid code is built identically,
	 * so both scripts refer to the same edit detail grid.
	 */
	private static StringBuffer retMultiDblheaderJavascript (String prefix,String pcode,String masterTableName,String masterPrimarykey,
			String detailTableName,String detailPrimaryKey) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/md-dblheader-js-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/md-dblheader-js-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    
	        String gridcode = prefix.toLowerCase() + "-" +  pcode + "-edit-detailgrid";
	        Context context = new VelocityContext();	    
	        context.put("projectcode", pcode);
	 	    
	 	    context.put("projectGridcode", gridcode);
	        context.put("projectMasterTableName", masterTableName);
	        context.put("projectMasterPrimary", masterPrimarykey);
	        String editForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.EDIT_FORM;
	        context.put("projectMasterEditForm", editForm);
	        
	        context.put("projectDetailTableName", detailTableName);
	        context.put("projectDetailPrimary", detailPrimaryKey);
	        String detailEditForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.DETAIL_EDIT_FORM;
	        context.put("projectDetailEditForm", detailEditForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer();
	}
	
	/**
	 * Context identical to retMultiMainJsp; only the template path differs.
	 */
	private static StringBuffer retQueryMainJsp (String prefix,String pcode,String pname) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/query-main-jsp-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/query-main-jsp-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        context.put("projectname", pname);
	        context.put("projectcode", pcode);
	        context.put("projectclasstype", prefix.toLowerCase());
	        
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        context.put("projectNorQueryForm", norQueryForm);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer(); 
	}
	
	/**
	 * Like retSeMainJavascript, but without the edit form; tableName and primarykey are accepted
	 * but are not placed in this context.
	 */
	private static StringBuffer retQueryMainJavascript (String prefix,String pcode,String tableName,String primarykey,String[] queryFields) throws Exception{
		StringBuffer result = new StringBuffer();
		 Properties p = new Properties();
		 p.setProperty("resource.loader","class");
		 p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		 Velocity.init(p);
		 Template template = null;
		 String vm = "/com/selnetor/utils/resource/query-main-js-config.txt";
		 try {
		 	try {
		 		template =   Velocity.getTemplate(vm, "GBK");
		 	}catch(ResourceNotFoundException ex1) {
		 		vm = "com/selnetor/utils/resource/query-main-js-config.txt";
		     	template =   Velocity.getTemplate(vm, "GBK");
		 	}
		 }catch(Exception ex) {
		 	log.error("模板有错误",ex);
		 	throw ex;
		 }
		    Context context = new VelocityContext();
    
	        int length = queryFields.length;
	        DataItem[] dataitems = new DataItem[length];
	        for(int i =0; i<length;i++) {
	        	String dtcode = queryFields[i].toUpperCase();
	        	dataitems[i] = HandlerFactory.newInstance().findDataItemByCode(dtcode);
	        }
	    
	        String menucode = prefix.toLowerCase() + "-" + pcode +"-menu";
	        
	        String norQueryForm = "entity" + StringUtil.firstCharToUpper(pcode) + ProjectCreateGuideBA.NORQUERY_FORM;
	        
	        String gridcode = prefix.toLowerCase() + "-" + pcode+"-grid";
	        context.put("projectcode", pcode);
	 	    context.put("menucode", menucode);
	 	    
	 	    context.put("projectGridcode", gridcode);
	 	    
	 	    context.put("projectNorQueryForm", norQueryForm);
	 	    
	 	    context.put("DATA_TYPE_INT", "I"); 
	        context.put("DATA_TYPE_FLOAT", "F"); 
	        context.put("DATA_TYPE_DATE", "D"); 
	 	    
	        context.put("dataitems", dataitems);
	        
	        StringWriter sw = new StringWriter();
	    //合并模板
	    template.merge( context, sw );
		return sw.getBuffer();
	}
	
	/**
	 * Checks the prefix folder and the prefix/pcode folder under both roots. The prefix is
	 * lowercased here exactly as the generators lowercase it, so the checked paths are the ones
	 * that get created or deleted.
	 */
	private static void checkFuncPaths(HttpServletRequest request, String prefix, String pcode) {
		String folder = prefix.toLowerCase() + "/";
		String func = folder + pcode + "/";
		checkInside(request, JSP_PATH, folder);
		checkInside(request, JSP_PATH, func);
		checkInside(request, JAVASCRIPT_PATH, folder);
		checkInside(request, JAVASCRIPT_PATH, func);
	}
	
	/**
	 * Resolves both paths to canonical form and requires the target to lie strictly below the
	 * base. Appending the separator rejects the base itself and any sibling that shares its
	 * leading text, such as a jsp2 folder next to jsp. For example, a prefix of ".." resolves
	 * above the root and throws IllegalArgumentException.
	 */
	private static void checkInside(HttpServletRequest request, String base, String relative) {
		try {
			String basePath = new File(request.getRealPath(base)).getCanonicalPath();
			String target = new File(request.getRealPath(base + relative)).getCanonicalPath();
			if (!target.startsWith(basePath + File.separator)) {
				throw new IllegalArgumentException("Invalid path: " + base + relative);
			}
		} catch (IOException ex) {
			throw new IllegalArgumentException("Invalid path: " + base + relative);
		}
	}
	
	/**
	 * Depth-first removal: files are deleted, subfolders recurse, and the folder itself is deleted
	 * last, once it is empty. A folder with no entries, or one whose list() returns null, is
	 * deleted directly. The boolean results of delete are not checked, so no error is raised if
	 * something cannot be removed.
	 */
	private static void deleteFolder(File folder) {
		String [] childs=folder.list(); 
		if (childs==null || childs.length<=0) { //如果当前空文件夹 
		    folder.delete(); 
		    return;
		}
	    for(int i=0;i<childs.length;i++) 
	    { 
	        String childName=childs[i]; 
	        String childPath=folder.getPath()+File.separator+childName; 
	        File filePath=new File(childPath); 
	        if(filePath.exists() && filePath.isFile()) 
	        { 
	            filePath.delete(); 
	        } 
	        else if(filePath.exists() && filePath.isDirectory()) 
	        { 
	            deleteFolder(filePath);//递规的方式删除文件夹 
	        }
	    	
	    } 
	    folder.delete(); 	    
		
	}
	
	/**
	 * Sets the metadata file system property, then renders the se struts definitions and discards
	 * the result.
	 */
	public static void main(String[] args) throws Exception {
		String cdmFile = "D:\\ebig\\helixExtjs\\helixExtjs\\WEB-INF\\conf\\metadata\\ebig.cdm";
	 	// The property is set before retAllSEStrutsDefs makes its first HandlerFactory lookup.
	 	SysPropertyUtils.setProperty(HandlerFactory.HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE, cdmFile);
	 	retAllSEStrutsDefs();
	}
  
}
