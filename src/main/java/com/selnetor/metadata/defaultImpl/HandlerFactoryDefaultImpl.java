/*
 * Loads application metadata by reading a CDM model through CDMHandler, syncing its data items,
 * entities and relationships into the sys_* configuration tables, and then reading project, query,
 * form, report, flash, chart, toolbar and grid settings into a new MetaDataHandler. load drives
 * the sequence on one JDBC connection with auto-commit off, so the sync writes and the reads
 * commit or roll back together. The helpers share instance state: copyDataItems fills dataItemMap
 * and its result is set on metaData, and later steps (copyEntities, copyRelationship,
 * checkAttrIsValidata) look data items up through these, so the call order in load matters.
 * retProjectDefs fills the three project maps that load then hands to metaData. The static
 * genCompileJsp runs separately and writes a source and a compiled JSP file for each form.
 */
package com.selnetor.metadata.defaultImpl;

import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.MetaDataHandler;
import com.selnetor.metadata.chart.Chart;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.metadata.di.DataTypeAdapter;
import com.selnetor.metadata.di.DispTypeAdapter;
import com.selnetor.metadata.flash.Flashcfg;
import com.selnetor.metadata.form.Form;
import com.selnetor.metadata.form.FormAttrValidInfo;
import com.selnetor.metadata.form.FormHtmlParse;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.metadata.project.Project;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.metadata.report.Report;
import com.selnetor.metadata.toolbar.ToolBar;
import com.selnetor.metadata.toolbar.ToolButton;
import com.selnetor.pub.cdm.CDMHandler;
import com.selnetor.pub.cdm.object.ODataItem;
import com.selnetor.pub.cdm.object.OEntity;
import com.selnetor.pub.cdm.object.OEntityAttribute;
import com.selnetor.pub.cdm.object.OIdentifier;
import com.selnetor.pub.cdm.object.ORelationship;
import com.selnetor.utils.Const;
import com.selnetor.utils.Generator;
import com.selnetor.utils.QuerySupport;
import com.selnetor.utils.SysPropertyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>
 *	HandlerFactory default impl
 * </p>
 * <p>
 *	Loads the meta data from the cdm file and the meta data database
 *  and copies it to a meta data handler.
 * </p>
 */
public class HandlerFactoryDefaultImpl extends HandlerFactory {

	/**
	 * Shared by every instance; each helper logs a failure here before rethrowing or wrapping it.
	 */
	private static Log log = LogFactory.getLog(HandlerFactoryDefaultImpl.class.getName());
	/**
	 * Replaced with a new handler on each load call; helpers call findDataItemByCode on it, so its
	 * data items must be set before copyEntities, copyRelationship or retForms run.
	 */
	private MetaDataHandler metaData = null;
	/**
	 * Holds the model parsed from the configured CDM file during the most recent load.
	 */
	private CDMHandler cdm;
	/**
	 * 存放所有的元表格定义
	 */
	private Map mdEntityMap = new HashMap();
	/**
	 * 存放所有的业务表格定义
	 */
	private Map seEntityMap = new HashMap();
	/**
	 * 存放程序所需要的dataitem项
	 */
	private Map dataItemMap = new HashMap();
	/**
	 * 存放所有的整编数据模型
	 */
	private Map queryEntityMap = new HashMap();
	/**
	 * These four strings are compared in copyRelationship against a relationship's
	 * entity1-to-entity2 role cardinality; the "0,n" and "1,n" values mark entity1 as the parent
	 * side.
	 */
	public static String cardinality_0_1 = "0,1";
	public static String cardinality_1_1 = "1,1";
	public static String cardinality_0_n = "0,n";
	public static String cardinality_1_n = "1,n";
	
	/**
	 * <p>
	 *	load metadata, it will load meta data from meta data database, and copy it to meta data handler
	 * </p>
	 * @throws Exception when an exception occurs while loading meta data
	 */
	@Override
	public MetaDataHandler load() throws Exception {
		// A single connection is shared by every step, so the final commit covers the deletes and
		// inserts made by the copy methods together with all reads.
		Connection con = null;
		try {
			con = QuerySupport.retConnection();
			// With auto-commit off, the deletion of sys_entity and sys_entityattribute rows in
			// copyEntities is undone if any later read throws.
			con.setAutoCommit(false);
			metaData = new MetaDataHandler();
			// The CDM path comes from the system properties under a key defined by the superclass;
			// a missing value stops the load before anything is written.
			String cdmFile = (String) SysPropertyUtils.getProperty(HANDLER_FACTORY_DEFAULT_IMPL_CDM_FILE);
			if (cdmFile == null) {
				throw new RuntimeException("cdm file does not configed");
			}
			//生成整编数据的CDM文件
			cdm = new CDMHandler(cdmFile);
			//清空dataitemMap
			dataItemMap.clear();
			//从cdm文件获取dataitems
			DataItem[] dataItems = copyDataItems(con, cdm.retDataItems());
			int dataItemsCount = 0;
			if(dataItems == null){
				dataItemsCount = 0;
			}else{
				dataItemsCount = dataItems.length;
			}
			// The data items must be on metaData before copyEntities and copyRelationship look up
			// field names through findDataItemByCode; the check that follows runs after the CDM
			// items were inserted, so it reports only codes missing from both the table and the
			// model.
			metaData.setDataItems(dataItems);
			//检查项目表格中配置的DataItem是否在sys_dataitemcfg中配置
			checkAttrDataItem(con);
			//开始批处理
			Map map = copyEntities(con, metaData, cdm.retEntities());
			//开始批处理
			copyRelationship(con, cdm.retRelationships(), map);
			
			// retProjectDefs fills seEntityMap, mdEntityMap and queryEntityMap as a side effect,
			// which is why the three setters follow it.
			Project[] projectDefs = retProjectDefs(con);
			metaData.setProjects(projectDefs);
			metaData.setSeEntityMap(this.seEntityMap);
			metaData.setMdEntityMap(this.mdEntityMap);
			metaData.setQueryEntityMap(this.queryEntityMap);
			//取得查询的数据信息
			QueryDef[] querys = retQueryDefs(con);
			// Queries come from both sys_querycfg and any XML files listed in the query-config
			// property.
			metaData.setQuerys(querys);
			
			//取得form的配置信息
			Form[] forms = retForms(con);
			// Each form carries its attributes and the validation info built for them, using the
			// data items loaded above.
			metaData.setForms(forms);
			
			//取得报表的配置信息
			Report[] reports = retReports(con);
			// Reports are read in reportcode order.
			metaData.setReports(reports);
			
			//获取flash图表配置信息
			Flashcfg[] flashcfgs = retFlashcfgs(con);
			// Flash settings carry 300 by 200 defaults when width or height is null.
			metaData.setFlashcfgs(flashcfgs);
			
			//取得图表的配置信息
			metaData.setCharts(retCharts(con));
		
			ToolBar[] toolbars = retToolBars(con);
			// Each toolbar holds its buttons grouped by toolbarcode and ordered by buttonsort.
			metaData.setToolBars(toolbars);
			
			//取得gridDef的配置信息
			Grid[] grids = retGridDefs(con);
			// Grid rows are checked for required columns, so a misconfigured grid aborts the whole
			// load and rolls back the sync.
			metaData.setGrids(grids);
			
			//提交所有事件
			con.commit();
			// Reached only after commit; the returned handler is also kept in the metaData field.
			return metaData;
		} catch (Exception ex) {
			//假如出现异常则回滚
			con.rollback();
			// After rollback the original exception is logged and rethrown unchanged, so callers
			// see the root cause.
			log.error(ex.getMessage(),ex);
			throw ex;
		} finally{
			//关闭连接
			DbUtils.closeQuietly(con);
		}
	}
	
	/**
	 * 根据配置自动生成formjsp
	 * @param forms
	 * @throws Exception 
	 */
	public static void genCompileJsp(Form[] forms) throws Exception{
		// forms must not be null; the servlet context stored in the system properties maps
		// web-relative paths to files on disk.
		int length = forms.length;
		ServletContext context = (ServletContext)SysPropertyUtils.getProperty(Generator.REQUEST_SERVLETCONTEXT);
		for(int i = 0;i < length ; i++){
			
			Form form = forms[i];
			String formcode = form.getCode();
			// The source path is FORM_JSP_PATH + code + "_jsp.jsp"; for form code "F1" that is
			// FORM_JSP_PATH followed by "F1_jsp.jsp".
			StringBuffer path = new StringBuffer();
			path.append(Generator.FORM_JSP_PATH);
			path.append(formcode);
			path.append("_jsp.jsp");
			File file = new File(context.getRealPath(path.toString()));
			// The source JSP is generated from the form only when the file is absent, so an
			// existing file, edited or not, is kept and read back below.
			if(!file.exists()){
				file.createNewFile();
				Writer fw = new FileWriter(file);
				StringBuffer sb = Generator.retFormJsp(form);
				fw.write(sb.toString());
				fw.flush();
				fw.close();
			}
			
			StringBuffer compilePathBuf = new StringBuffer();
			compilePathBuf.append(Generator.FORM_JSP_COMPILE_PATH);
			compilePathBuf.append(formcode);
			compilePathBuf.append("_jsp.jsp");
			// Each line is trimmed and appended without a line break, so the parser receives the
			// whole page as one line of text.
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String readline = "";
			StringBuffer content = new StringBuffer();
			while((readline = reader.readLine())!=null){
				content.append(readline.trim());
			}
			
			// The parsed result, not the raw source, becomes the body of the compiled file.
			String value = FormHtmlParse.parse(null, formcode, content.toString());
			
			// mkdir creates only the last directory level, so the parent of the compile path has
			// to exist already.
			File compileParentPath = new File(context.getRealPath(Generator.FORM_JSP_COMPILE_PATH));
			if(!compileParentPath.exists()){
				compileParentPath.mkdir();
			}
			
			// FileWriter truncates the file, so the compiled JSP is rewritten on every call, while
			// the source file is written only once.
			File compileFile = new File(context.getRealPath(compilePathBuf.toString()));
			if(!compileFile.exists()){
				compileFile.createNewFile();
			}
			Writer fw = new FileWriter(compileFile);
			fw.write(value);
			
			//写入formjs字符串
			List list = form.getJsonFormValiddataInfo();
			if(list!=null){
				StringBuffer validBuf = new StringBuffer();
				validBuf.append("<script>");
				validBuf.append(formcode);
				validBuf.append("._validformInfo = new Array();");
				
				
				int size = list.size();
				// For form "F1", entry 0 with {name: "A", required: "1"} writes "var
				// attr0={};attr0['name']='A';attr0['required']='1';F1._validformInfo.push(attr0);",
				// with keys in map iteration order.
				for(int m = 0;m < size;m++){
					Map attr = (Map)list.get(m);
					validBuf.append("var attr");
					validBuf.append(m);
					validBuf.append("={};");
					
					Iterator it = attr.keySet().iterator();
					while(it.hasNext()){
						String key = (String) it.next();
						String v = (String) attr.get(key);
						// Null and empty values are skipped, so those properties stay undefined in
						// the generated object.
						if(v!=null && !"".equals(v)){
							validBuf.append("attr"+(m));
							validBuf.append("['");
							validBuf.append(key);
							validBuf.append("']='");
							validBuf.append(v);
							validBuf.append("';");
						}
					}
					validBuf.append(formcode);
					validBuf.append("._validformInfo.push(attr");
					validBuf.append(m);
					validBuf.append(");");
				}
				validBuf.append("</script>");
				fw.write(validBuf.toString());
			}
			
			
			// Every compiled file ends by calling extendForm with the form object, after the
			// optional validation script.
			fw.write("<script>extendForm(");
			fw.write(formcode);
			fw.write(")</script>");
			fw.flush();
			fw.close();
		}
		
	}


	
	/**
	 * <p>
	 *	copy data item definitions to meta data data base
	 * </p>
	 * @param con, database connection
	 * @param cdmDataItems, data item info defined in cdm file
	 * @return copy of data item info
	 */
	private DataItem[] copyDataItems(Connection con, ODataItem[] cdmDataItems) {
		// A null CDM array yields null rather than an empty array, and load stores that null as
		// the data item list.
		if(cdmDataItems == null){
			return null;
		}
		List result = new ArrayList();
		PreparedStatement pstm = null;
		PreparedStatement pstm2 = null;
		PreparedStatement pstm3 = null;
		PreparedStatement pstm4 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		try {
			StringBuffer hhsl_insert = new StringBuffer();
			hhsl_insert.append(" insert into sys_dataitemcfg(dtcode,dtname,dtmemo,disptypecfg,");
			hhsl_insert.append(" validataTypecfg, maxlength,numberprecision ) values(?,?,?,?,?,?,?) ");
			// Four statements are prepared once and reused: insert a new item, check whether a
			// code exists, update name and memo, and reread the whole table.
			pstm = con.prepareStatement(hhsl_insert.toString());
			
			StringBuffer hhsl_select = new StringBuffer();
			hhsl_select.append(" select dtcode from sys_dataitemcfg where dtcode = ? ");			
			pstm2 = con.prepareStatement(hhsl_select.toString());
			
			StringBuffer hhsl_update = new StringBuffer();
			hhsl_update.append(" update sys_dataitemcfg set dtname = ?, dtmemo = ? where ");
			hhsl_update.append(" dtcode = ? ");	
			pstm3 = con.prepareStatement(hhsl_update.toString());
			
			StringBuffer hhsl_allselect = new StringBuffer();
			hhsl_allselect.append(" select * from sys_dataitemcfg ");
			pstm4 = con.prepareStatement(hhsl_allselect.toString());
			
			int count = 0;
			/**
			 * 保存数据加入批处理标志
			 */
			boolean insertFlag = false;
			boolean updateFlag = false;
			int length = cdmDataItems.length;
			for (int i = 0; i<length; i++) {
				
				// Codes are upper-cased here, and copyEntities and checkAttrIsValidata look items
				// up by upper-cased codes.
				String code = cdmDataItems[i].getCode().toUpperCase();
				String name = cdmDataItems[i].getName();
				String memo = cdmDataItems[i].getComment();
				String precison = cdmDataItems[i].getPrecision();
				
				pstm2.setString(1, code);
				
				// One existence query is run per CDM item to choose between the update batch and
				// the insert batch.
				rs = pstm2.executeQuery();
				
				// For an existing row only the name and memo are refreshed; display type,
				// validation type, length and precision in the table are kept.
				if(rs.next()){
					//数据已经存在，则进行修改
					updateFlag = true;
					
					pstm3.setString(1, name);
					pstm3.setString(2, memo);
					pstm3.setString(3, code);
					
					pstm3.addBatch();
					
				}else{
					/**
					 * 当批量插入或者更新的时候只记录一个boolean变量，不进行批量
					 * 识别，在循环处再去细分需要批量处理的代码
					 */
					insertFlag= true;
					// New rows always start with the default display class type.
					String disptypecfg = DispTypeAdapter.DEF_DATACLASSTYPE;
					int maxlength = cdmDataItems[i].getLength();
					String validataTypecfg = cdmDataItems[i].getDataType();
					/**
					 * 由于oracle中没有float类型所以当识别到number类型时候识别其中是否带有小数点，
					 * 如果带有指数则将该字段放入到小数类型中
					 */
					if(precison==null || "".equals(precison)){
						//如果最大长度为0的话，则直接用原类型，如果为数字则加入长度
						if (maxlength == 0) {
							// With a length of 0 the CDM type string is used unchanged as the map
							// key.
							validataTypecfg = (String) DataTypeAdapter.datatypeMap.get(validataTypecfg);
						} else {
							//去掉末尾的maxlength长度值根据字段类型返回validtypecfg
							validataTypecfg = (String) DataTypeAdapter.datatypeMap.get(validataTypecfg.substring(0, validataTypecfg.length() - String.valueOf(maxlength).length()));
						}
						//如果该类型无效的话，则设为default类型
						if (validataTypecfg == null) {
							// Types not found in the adapter map fall back to the default data
							// type, so validataTypecfg is never null on insert.
							validataTypecfg = DataTypeAdapter.DEFAULT_DATATYPE;
						}
					}else{
						//有指数，则定义为小数
						validataTypecfg = DataTypeAdapter.FLOAT_DATATYPE;
					}
					pstm.setString(1, code);
					pstm.setString(2, name);
					pstm.setString(3, memo);
					pstm.setString(4, disptypecfg);
					pstm.setString(5, validataTypecfg);
					// The length is stored as its decimal string; 0 is stored as "0", which
					// checkAttrIsValidata treats as having no limit.
					pstm.setString(6, String.valueOf(maxlength));
					pstm.setString(7, precison);
					pstm.addBatch();
				}
				// The existence result is closed every iteration because pstm2 is executed again
				// for the next item.
				rs.close();
				// Both batches are flushed every 100 items; the flags record whether each batch
				// has pending rows, so an empty batch is not executed.
				if (++count >= 100) {
					count = 0;
					
					if(insertFlag){
						pstm.executeBatch();
						insertFlag = false;
					}
					if(updateFlag){
						pstm3.executeBatch();
						updateFlag = false;
					}
				}
			}
			// Flushes whatever remains from the last partial group of fewer than 100 items.
			if(insertFlag){
				//保存数据存在时候进行批量插入
				pstm.executeBatch();
			}
			if(updateFlag){
				//更新数据操作进行批量执行
				pstm3.executeBatch();
			}
			
			// The whole table is reread after the sync, so the result and dataItemMap also contain
			// items not in the CDM, plus columns such as querysql, sequence and disptypekey that
			// only the table holds.
			rs2 = pstm4.executeQuery();
			
			while(rs2.next()){
				String code = rs2.getString("dtcode");
				String name = rs2.getString("dtname");
				String memo = rs2.getString("dtmemo");
				String disptypecfg = rs2.getString("disptypecfg");
				String validataTypecfg = rs2.getString("validataTypecfg");
				String maxlength = rs2.getString("maxlength");
				String querysql = rs2.getString("querysql");
				String disptypekey = rs2.getString("disptypekey");
				String sequence = rs2.getString("sequence");
				String precison = rs2.getString("numberprecision");
				
				DataItem dataitem = new DataItem();
				
				dataitem.setCode(code);
				dataitem.setName(name);
				dataitem.setComment(memo);
				dataitem.setDisptypecfg(disptypecfg);
				dataitem.setValidataTypecfg(validataTypecfg);
				dataitem.setMaxlength(maxlength);
				dataitem.setPrecision(precison);
				dataitem.setSequence(sequence);
				dataitem.setDisptypekey(disptypekey);
				dataitem.setQuerySql(querysql);
				
				// dataItemMap is cleared at the start of load and keyed by the stored dtcode;
				// copyEntities reads it to name view columns.
				dataItemMap.put(code, dataitem);
				
				result.add(dataitem);
			}
			
		} catch (Exception ex) {
			// Every failure here is wrapped in a RuntimeException, which load catches to roll
			// back.
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		} finally {
			DbUtils.closeQuietly(pstm);
			DbUtils.closeQuietly(pstm3);
			// Passing a null connection makes DbUtils close only the statement and its result set
			// and leave the shared connection open.
			DbUtils.closeQuietly(null, pstm2, rs);
			DbUtils.closeQuietly(null, pstm4, rs2);
		}
		// An empty table gives an empty array, unlike the null returned for a null CDM input.
		return (DataItem[]) result.toArray(new DataItem[result.size()]);
	}

	/**
	 * <p>
	 *	copy entities defined in cdm file to meta data data base
	 * </p>
	 * @param con, database connection
	 * @param cdmEntities, entities defined in cdm file
	 * @return map of entity code to primary key
	 * @throws Exception 
	 */
	private Map copyEntities(Connection con,MetaDataHandler metaData, OEntity[] cdmEntities) throws Exception {
		// A null model returns an empty map, so copyRelationship still receives a map.
		if(cdmEntities == null){
			return new HashMap();
		}
		Map map = new HashMap();
		//新增insert语句
		PreparedStatement pstm = null;
		//新增sys_entityattribute语句
		PreparedStatement pstm2 = null;
		//新增view的sys_entityattribute语句
		PreparedStatement pstm3 = null;
		ResultSet rs  = null;
		ResultSet dtlRs = null;
		try {
			// All attribute rows are removed, but only entities of type 1 (those from the CDM);
			// type 2 view entities stay, and their attribute rows are rebuilt further down.
			String hhsq_deleEntity = "delete from sys_entityattribute ";
			pstm = con.prepareStatement(hhsq_deleEntity);
			pstm.executeUpdate();
			pstm.close();
			hhsq_deleEntity = "delete from sys_entity where entitytype = ?";
			pstm = con.prepareStatement(hhsq_deleEntity);
			/**
			 * 删除类型为1的类型
			 */
			pstm.setInt(1, 1);
			pstm.executeUpdate();
			pstm.close();
			
			StringBuffer hhsq_insertEntity = new StringBuffer();
			hhsq_insertEntity.append(" insert into sys_entity (entitycode,entityname,primarykey,");
			hhsq_insertEntity.append(" memo,entitytype) values(?,?,?,?,?) ");
			
			StringBuffer hhsq_insertEntityAttr = new StringBuffer();
			hhsq_insertEntityAttr.append(" insert into sys_entityattribute (entitycode,fieldcode,fieldname,memo)");
			hhsq_insertEntityAttr.append(" values(?,?,?,?) ");
			pstm = con.prepareStatement(hhsq_insertEntity.toString());
			pstm2 = con.prepareStatement(hhsq_insertEntityAttr.toString());
			
			int length = cdmEntities.length;
			for (int i = 0; i<length; i++) {
				String code = cdmEntities[i].getCode();
				String name = cdmEntities[i].getName();
				String comment = cdmEntities[i].getComment();
				
				/**
				 * 将主标识转换成以逗号分隔的主键字段
				 */
				String primaryKey = copyIdentifier(cdmEntities[i].retPrimaryIdentifier());
				if(primaryKey==null){
					throw new RuntimeException(code +"("+name+")没有配置主键信息，请先配置好！");
				}
				pstm.setString(1, code);
				pstm.setString(2, name);
				pstm.setString(3, primaryKey);
				pstm.setString(4, comment);
				/**
				 * 设置类型
				 */
				pstm.setInt(5, 1);
				pstm.addBatch();
				
				// The map holds the comma-joined key fields per entity, for example "ID,LINENO",
				// for copyRelationship to split.
				map.put(code, primaryKey);
				
			}
			/**
			 * 执行批量处理
			 */
			pstm.executeBatch();
			
			//填写 sys_entity的attribute属性
			//实体属性暂不检查是否在dataitem中存在
			
			int count = 0;
			// A second pass inserts one attribute row per entity attribute, after all entity rows
			// exist.
			for (int i = 0; i<length; i++) {
				OEntityAttribute[] cdmAttributes = cdmEntities[i].retAttributes();
				int m = cdmAttributes.length;
				String tableName = cdmEntities[i].getCode();
				for (int j = 0; j<m; j++) {
					String fieldcode = cdmAttributes[j].getCode().toUpperCase();
					
					// The field name comes from the data item whose code equals the upper-cased
					// attribute code, so each attribute code is expected to have a data item.
					String fleidName = metaData.findDataItemByCode(fieldcode).getName();
					String memo = cdmAttributes[j].getComment();
					pstm2.setString(1, tableName);
					pstm2.setString(2, fieldcode);
					pstm2.setString(3, fleidName);
					pstm2.setString(4, memo);
					pstm2.addBatch();
					
					// The attribute batch is flushed every 150 rows; the running count spans
					// entities, not each entity.
					if(++count>=150){
						
						pstm2.executeBatch();
						
						count = 0;
					}
				}
			}
			// Final flush of the remaining attribute rows.
			pstm2.executeBatch();
			pstm.close();
			pstm2.close();
			/**
			 * 以下代码用于同步view的数据信息，具体执行过程为首先检查当前是否存在entity并
			 * 且类型为view（sys_entitytype = 2）根据entity code的配置信息生成jdbc语句进行处理
			 */
			StringBuffer findViewsql = new StringBuffer();
			// View entities (type 2) are read from the table itself, because they are not part of
			// the CDM.
			findViewsql.append(" select entitycode, entityname, primarykey from sys_entity where entitytype = ?");
			pstm = con.prepareStatement(findViewsql.toString());
			/**
			 * 查询类型为type，根据entitytype设置参数同步entity
			 */
			pstm.setInt(1, 2);
			rs = pstm.executeQuery();
			count = 0;
			pstm3 = con.prepareStatement(hhsq_insertEntityAttr.toString());
			boolean insertFlag = false;
			while(rs.next()){
				/**
				 * 识别到相关数据需要进行处理，实际可能已经有数据存在了
				 * 但是这里无法知道，所以这里还是需要在循环里面处理。。。
				 */
				insertFlag = true;
				String entitycode = rs.getString("entitycode");
				String primarykey = rs.getString("primarykey");
				String entityname = rs.getString("entityname");
				// The primary key is required because it is placed in the probe query's where
				// clause.
				if(primarykey == null || "".equals(primarykey)){
					throw new RuntimeException(entitycode+"("+entityname+")没有配置主键或者索引信息，请先配置好！");
				}
				// For entity V_A with key ID the query is "select * from V_A where ID = ?";
				// binding "-1" is meant to return no rows, so only the column metadata is used.
				StringBuffer findViewAttrsql = new StringBuffer();
				findViewAttrsql.append(" select * from ");
				findViewAttrsql.append(entitycode);
				findViewAttrsql.append(" where ");
				findViewAttrsql.append(primarykey);
				findViewAttrsql.append(" = ? ");
				pstm2 = con.prepareStatement(findViewAttrsql.toString());
				/**
				 * 查询数据的时候尽量保证数据量为0；
				 */
				pstm2.setString(1, "-1");
				dtlRs = pstm2.executeQuery();
				ResultSetMetaData rsmd = dtlRs.getMetaData();
				/**
				 * 准备开始进行view数据字段的保存
				 */
				int size = rsmd.getColumnCount();
				for(int i = 0;i<=size-1;i++){
					// Column labels are upper-cased to match dataItemMap keys; a label without a
					// data item uses the label itself as its name, and the memo is left empty.
					String fieldcode = rsmd.getColumnLabel(i+1).toUpperCase();
					String fieldName = fieldcode;
					DataItem dt = (DataItem) dataItemMap.get(fieldcode);
					if(dt != null){
						fieldName = dt.getName();
					}

					pstm3.setString(1, entitycode);
					pstm3.setString(2, fieldcode);
					pstm3.setString(3, fieldName);
					pstm3.setString(4, "");
					
					pstm3.addBatch();
					insertFlag = true;
					
					// Shares the count and the 150-row flush with every view; the flag is cleared
					// after a flush and set again by the next added row.
					if(++count>=150){
						pstm3.executeBatch();
						count = 0;
						/**
						 * 批量处理，将批量处理标志重新忽略
						 */
						insertFlag = false;
					}
				}
				pstm2.close();
				dtlRs.close();
			}
			// Executes the rows added since the last flush, if any view was found.
			if(insertFlag){
				pstm3.executeBatch();
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} finally {
			DbUtils.closeQuietly(pstm);
			DbUtils.closeQuietly(pstm2);
			DbUtils.closeQuietly(pstm3);
			DbUtils.closeQuietly(rs);
			DbUtils.closeQuietly(dtlRs);
		}
		// Returns entity code to primary key string for CDM entities only; views are not included.
		return map;
	}

	/**
	 * <p>
	 *copy relationships defined in cdm file to meta data data base
	 * </p>
	 * @param con, database connection
	 * @param cdmRelationship, relationships definition in cdm file
	 * @param primaryKeyMap 子实体所对应的主健集合，用来识别集群表的字段
	 * @throws Exception 
	 */
	private void copyRelationship(Connection con,
			ORelationship[] cdmRelationship,Map primaryKeyMap) throws Exception {
		// A null array or an empty one writes nothing.
		if(cdmRelationship == null){
			return;
		}
		int length = cdmRelationship.length;
		if(length>0){
			PreparedStatement pstm = null;
			//修改数据字典的子模型中保护父模型的主键字段
			StringBuffer hhsq_insertEntityAttr = new StringBuffer();
			hhsq_insertEntityAttr.append(" insert into sys_entityattribute (entitycode,fieldcode,fieldname,memo)");
			hhsq_insertEntityAttr.append(" values(?,?,?,?) ");
			try{
				// Adds rows to sys_entityattribute that copy the parent's primary key fields onto
				// the child entity.
				pstm = con.prepareStatement(hhsq_insertEntityAttr.toString());
				for (int i = 0; i<length; i++) {
					/**
					 * 插入记录之前强制判断
					 */
					if(this.checkRelationCardinality(cdmRelationship[i])){
						String childCode = null;
						String parentCode = null;
						
						String entity1ToEntity2RoleCardinality = cdmRelationship[i].getEntity1ToEntity2RoleCardinality();
						
						/**
						 * 根据配置设置子实体的名字和父实体的名字以便记录同步字段
						 */
						if(entity1ToEntity2RoleCardinality.equals(cardinality_0_n) || entity1ToEntity2RoleCardinality.equals(cardinality_1_n)){
							parentCode = cdmRelationship[i].retEntity1().getCode();
							childCode = cdmRelationship[i].retEntity2().getCode();
						}else{
							parentCode = cdmRelationship[i].retEntity2().getCode();
							childCode = cdmRelationship[i].retEntity1().getCode();
						}
						
						
						// The parent code is expected to be one of the cdm entities, since this
						// map only holds the keys collected by copyEntities. A key of several
						// attributes ("ID,LINENO") adds one row for each.
						String[] parentPrimaryKeys = ((String)primaryKeyMap.get(parentCode)).split(",");
						for (int k = 0; k < parentPrimaryKeys.length; k++) {
							String parentPrimaryKey = parentPrimaryKeys[k];
						
							// The key field is looked up upper-cased, and the data item supplies
							// the name and comment of the new child attribute row.
							DataItem dt = metaData.findDataItemByCode(parentPrimaryKey.toUpperCase());
						
							pstm.setString(1, childCode);
							pstm.setString(2, parentPrimaryKey);
							pstm.setString(3, dt.getName());
							pstm.setString(4, dt.getComment());
							/**
							 * 根据cdm文件修改子模型的表格设定
							 */
							pstm.addBatch();
						}
					}
					
					// The batch is executed once per relationship, including skipped ones, where
					// it is empty.
					pstm.executeBatch();
				}
			}catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw ex;
			} finally {
				DbUtils.closeQuietly(pstm);
			}
		}
	}
	
	/**
	 * <p>
	 *	copy indentifier defined in cdm file to meta data data base
	 * </p>
	 * @param cdmIdentifier, identifier definition in cdm file
	 * @return copy of identifier
	 */
	private String copyIdentifier(OIdentifier cdmIdentifier) {
		// A null identifier returns null, which copyEntities turns into an error naming the
		// entity.
		if(cdmIdentifier == null){
			return null;
		}
		// Attributes "id" and "lineNo" give "ID,LINENO"; an identifier with no attributes gives an
		// empty string, which copyEntities accepts.
		OEntityAttribute[] cdmAttribute = cdmIdentifier.retIdentifierAttributes();
		StringBuffer buf = new StringBuffer();
		int length = cdmAttribute.length;
		boolean firstFlag = true;

		for (int i = 0; i<length; i++) {
			String fieldName = cdmAttribute[i].getCode().toUpperCase();

			if (firstFlag) {
				buf.append(fieldName);
				firstFlag = false;
			} else {
				buf.append(",");
				buf.append(fieldName);
			}
		}
		return buf.toString();
	}

	/**
	 * 获取项目配置
	 */
	private Project[] retProjectDefs(Connection con) throws Exception {
		// Reads sys_projectcfg into Project objects and also sorts each into one of the three
		// project maps.
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_select = new StringBuffer();
			hhsl_select.append(" select t.project_code,t.module_id, t.project_type,");
			hhsl_select.append(" t.project_classtype, t.query_code,t.extendlayout from sys_projectcfg t");
			pstm = con.prepareStatement(hhsl_select.toString());
			
			rs = pstm.executeQuery();
			
			// Each row is added to the returned array; a project_type other than the three known
			// constants is only in the array, not in any map.
			while(rs.next()){
				
				String code = rs.getString("project_code");
				
				String type = rs.getString("project_type");
				String classtype = rs.getString("project_classtype");
				String querycode = rs.getString("query_code");
				String extendlayout = rs.getString("extendlayout");
				
				Project j = new Project();
				j.setCode(code);
				j.setModuleId(rs.getString("module_id"));
				j.setProjectclasstype(classtype);
				j.setProjecttype(type);
				j.setQuerycode(querycode);
				j.setExtendLayout(extendlayout);
				list.add(j);

				//不同类型项目分开处理
				if(type.equals(Const.PROJECT_TYPE_SE)){
					this.seEntityMap.put(code, j);
				}else if(type.equals(Const.PROJECT_TYPE_ME)){
					this.mdEntityMap.put(code, j);
				}else if(type.equals(Const.PROJECT_TYPE_QE)){
					this.queryEntityMap.put(code, j);
				}
			}
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw ex;
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
		
		return (Project[]) list.toArray(new Project[list.size()]);
		
		
	}
	/**
	 * Builds the query list from sys_querycfg first and then appends definitions from the XML
	 * files listed in the query-config property.
	 */
	private QueryDef[] retQueryDefs(Connection con) throws Exception {
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_select = new StringBuffer();
			hhsl_select.append(" select * from sys_querycfg ");
			pstm = con.prepareStatement(hhsl_select.toString());
			
			rs = pstm.executeQuery();
			
			while(rs.next()){
				
				String querycfgno = rs.getString("querycfgno");
				
				
				String sqldef = rs.getString("sqldef");
				
				String queryclasstype = rs.getString("queryclasstype");
				
				// A row with an empty code or SQL aborts the load, since the query could not be
				// found or run.
				if(querycfgno == null || "".equals(querycfgno)){
					throw new RuntimeException("查询语句对应的编号不能为空");
				}
				
				if(sqldef == null || "".equals(sqldef)){
					throw new RuntimeException("查询语句对应的定义sql语句不能为空");
				}
				
				QueryDef g = new QueryDef();
				g.setCode(querycfgno);
				g.setQueryclasstype(queryclasstype);
				g.setSqldef(sqldef);
				list.add(g);
				
			}
			
			
			// The property is a comma-separated list, and each token is passed to SAXBuilder.build
			// as a path or URI.
			String configs = (String) SysPropertyUtils.getProperty(HANDLER_FACTORY_DEFAULT_IMPL_QUERY_CONFIG);
			/**
			 * 看配置文件中是否存在配置
			 */
			if ( configs != null ) {
				StringTokenizer st = new StringTokenizer(configs, ",");
				/**
				 * 具体逐个填写uri查询文件
				 */
				while ( st.hasMoreElements() ) {
					String tpath = (String) st.nextElement();
					SAXBuilder builder = new SAXBuilder(); 
					//不解析外部实体
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc = builder.build(tpath);

					Element rootElement = doc.getRootElement();
					// Each query-def element must have a code attribute and a sql-def/sql child;
					// the class type is set to an empty string for XML queries.
					List queryDefList = rootElement.getChildren("query-def");
					
					int size = queryDefList.size();
					
					for(int i = 0;i<size;i++){
						Element queryElement = (Element) queryDefList.get(i);
						Attribute codeAttr = queryElement.getAttribute("code");
						Element sqlDefElement = queryElement.getChild("sql-def");
						Element sqlElement = sqlDefElement.getChild("sql");
						String sql = sqlElement.getText();
						
						QueryDef g = new QueryDef();
						g.setCode(codeAttr.getValue());
						g.setQueryclasstype("");
						g.setSqldef(sql);
						list.add(g);
					}
				}
			}

			
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
		
		return (QueryDef[]) list.toArray(new QueryDef[list.size()]);
	}

	/**
	 * Groups the joined form and attribute rows into Form objects, one per formcode.
	 */
	private Form[] retForms(Connection con) throws Exception {
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_selectAttribute = new StringBuffer();
			hhsl_selectAttribute.append(" select f.formcode,f.formname,f.isvaliddata,");
			hhsl_selectAttribute.append(" attributeid,attributecode,required,initvalue,");
			hhsl_selectAttribute.append("readonly,visualaidconfig,tooltip,dtcode,shortcutkey,onclickquery from ");
			hhsl_selectAttribute.append(" sys_attributecfg a, sys_formcfg f where a.formcode = f.formcode ");
			// The order by formcode keeps each form's attributes adjacent, which the grouping
			// below depends on.
			hhsl_selectAttribute.append(" order by a.formcode");
			pstm = con.prepareStatement(hhsl_selectAttribute.toString());
			int count  = 0;
			// The previous row's formcode starts empty, so the first row never closes a group.
			String formcode = "";
			rs = pstm.executeQuery();
			List attrList = new ArrayList();
			List formAttrValidList = new ArrayList();
			Form form = null;
			
			while(rs.next()){
				String formcode_1 = rs.getString("formcode");
				String formname = rs.getString("formname");
				String isvaliddata = rs.getString("isvaliddata");
				String attributeid = rs.getString("attributeid");
				String attributecode = rs.getString("attributecode");
				String required = rs.getString("required");
				String initvalue = rs.getString("initvalue");
				String readonly = rs.getString("readonly");
				String visualaidconfig = rs.getString("visualaidconfig");
				String tooltip = rs.getString("tooltip");
				String dtcode = rs.getString("dtcode");
				String shortcutkey = rs.getString("shortcutkey");
				String onclickquery = rs.getString("onclickquery");
				
				com.selnetor.metadata.attribute.Attribute attr = new com.selnetor.metadata.attribute.Attribute();
				// attributeid must be numeric; a non-numeric value throws and aborts the load.
				attr.setAttributeid(new Long(attributeid));
				attr.setCode(attributecode);
				attr.setDataItemCode(dtcode);
				attr.setInitValue(initvalue);
				attr.setTooltip(tooltip);
				attr.setReadonly(readonly);
				attr.setRequired(required);
				attr.setVisualaidconfig(visualaidconfig);
				
				attr.setShortcutkey(shortcutkey);
				attr.setOnclickquery(onclickquery);
				
				// For rows F1, F1, F2: both F1 rows accumulate, the F2 row finishes F1 with its
				// attributes and validation info, then starts F2, which is finished after the
				// loop.
				if(!"".equals(formcode) && !formcode_1.equals(formcode) ){
					com.selnetor.metadata.attribute.Attribute[] formattr = (com.selnetor.metadata.attribute.Attribute[])attrList.toArray(new com.selnetor.metadata.attribute.Attribute[attrList.size()]);
					form.setAttributes(formattr);
					FormAttrValidInfo[] valid = (FormAttrValidInfo[]) formAttrValidList.toArray(new FormAttrValidInfo[formAttrValidList.size()]);
					form.setFormValiddataInfo(valid);
					
					// The form receives the same validation array it was just given, one entry per
					// attribute.
					form.retJsonFormValiddataInfo(valid);
					list.add(form);
					
					attrList.clear();
					formAttrValidList.clear();
					//将临时变量重新赋值
					form = new Form();
					form.setCode(formcode_1);
					form.setName(formname);
					form.setIsvaliddata(isvaliddata);
					
				}else{
					if(form == null){
						form = new Form();
						form.setCode(formcode_1);
						form.setName(formname);
						form.setIsvaliddata(isvaliddata);
					}
				}
				
				attrList.add(attr);
				
				// Builds the attribute's validation entry and fails if its data item cannot be
				// found.
				checkAttrIsValidata(attr,formAttrValidList,formcode_1);
				
				formcode = formcode_1;
				
			}
			
			//取得最后一条记录
			if(form!=null){
				com.selnetor.metadata.attribute.Attribute[] formattr = (com.selnetor.metadata.attribute.Attribute[])attrList.toArray(new com.selnetor.metadata.attribute.Attribute[attrList.size()]);
				form.setAttributes(formattr);
				FormAttrValidInfo[] valid = (FormAttrValidInfo[]) formAttrValidList.toArray(new FormAttrValidInfo[formAttrValidList.size()]);
				form.setFormValiddataInfo(valid);
				
				form.retJsonFormValiddataInfo(valid);
				
				list.add(form);
			}
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw ex;
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
		return (Form[]) list.toArray(new Form[list.size()]);
	}

	/**
	 * 取得报表的配置信息
	 * @param con
	 * @return
	 */
	private Report[] retReports(Connection con) {
		
		// Maps each sys_report row directly to a Report, in reportcode order.
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_selectAttribute = new StringBuffer();
			hhsl_selectAttribute.append(" select f.reportcode,f.reportname,f.jasperfile,f.querycode");
			hhsl_selectAttribute.append(" from sys_report f");
			hhsl_selectAttribute.append(" order by f.reportcode");
			pstm = con.prepareStatement(hhsl_selectAttribute.toString());
			rs = pstm.executeQuery();
			
			while(rs.next()){
				String reportcode = rs.getString("reportcode");
				String reportname = rs.getString("reportname");
				String jasperfile = rs.getString("jasperfile");
				String querycode = rs.getString("querycode");

				Report report = new Report();
				report.setCode(reportcode);
				report.setName(reportname);
				report.setJasperfile(jasperfile);
				report.setQuerycode(querycode);

				list.add(report);
				
			}
			
			// Copies the list into a presized array before returning it.
			Report[] reports = new Report[list.size()];
			list.toArray(reports);
			
			return reports;
				
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			// Failures are wrapped in RuntimeException, which load still catches to roll back.
			throw new RuntimeException(ex);
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
	}

	/**
	 * 取得图形表的配置项
	 * @param con
	 * @return
	 */
	private Chart[] retCharts(Connection con) {
		
		// Reads SYS_CHART rows into Chart objects in chartcode order.
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_selectAttribute = new StringBuffer();
			hhsl_selectAttribute.append(" select f.chartcode,f.querycode,f.chartname,f.width,f.height,f.properties,f.naxis,f.xaxis,f.yaxis");
			hhsl_selectAttribute.append(" from SYS_CHART f");
			hhsl_selectAttribute.append(" order by f.chartcode");
			pstm = con.prepareStatement(hhsl_selectAttribute.toString());
			rs = pstm.executeQuery();
			
			while(rs.next()){
				String chartcode = rs.getString("chartcode");
				String querycode = rs.getString("querycode");
				String chartname = rs.getString("chartname");
				String width = rs.getString("width");
				String height = rs.getString("height");
				String naxis = rs.getString("naxis");
				String xaxis = rs.getString("xaxis");
				String yaxis = rs.getString("yaxis");
				rs.getString("properties");
				
				Chart chart = new Chart();
				chart.setCode(chartcode);
				chart.setName(chartname);
				chart.setQuerycode(querycode);
				chart.setNaxis(naxis);
				chart.setXaxis(xaxis);
				chart.setYaxis(yaxis);
				
				// A null width defaults to 500 and a null height to 300; non-null values must
				// parse as long integers.
				if(width!=null){
					chart.setWidth(new Long(width));
				}else{
					chart.setWidth(new Long(500));
				}
				
				if(height!=null){
					chart.setHeight(new Long(height));
				}else{
					chart.setHeight(new Long(300));
				}
				
				list.add(chart);
				
			}
			
			Chart[] charts = new Chart[list.size()];
			list.toArray(charts);
			
			return charts;
				
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
	}

	/**
	 * Reads sys_flashcfg rows into Flashcfg objects in flashcfgcode order.
	 */
	private Flashcfg[] retFlashcfgs(Connection con) {
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_selectAttribute = new StringBuffer();
			hhsl_selectAttribute.append(" select f.flashcfgcode,f.querycode,f.flashcfgname,f.xmlgenclass,f.xmltemplet,f.width,f.height,f.memo,f.querytype");
			hhsl_selectAttribute.append(" from sys_flashcfg f");
			hhsl_selectAttribute.append(" order by f.flashcfgcode");
			pstm = con.prepareStatement(hhsl_selectAttribute.toString());
			rs = pstm.executeQuery();
			
			while(rs.next()){
				String flashcfgcode = rs.getString("flashcfgcode");
				String querycode = rs.getString("querycode");
				String flashcfgname = rs.getString("flashcfgname");
				String xmlgenclass = rs.getString("xmlgenclass");
				String xmltemplet = rs.getString("xmltemplet");
				String width = rs.getString("width");
				String querytype = rs.getString("querytype");
				// A null width becomes "300" and a null height "200" before both are parsed to
				// Long; non-numeric values throw.
				if(width==null){
					width="300";
				}
				
				String height = rs.getString("height");
				
				if(height==null){
					height="200";
				}
				
				String memo = rs.getString("memo");
				
				Flashcfg flashcfg = new Flashcfg();
				flashcfg.setCode(flashcfgcode);
				flashcfg.setName(flashcfgname);
				flashcfg.setComment(memo);
				flashcfg.setXmlgenclass(xmlgenclass);
				flashcfg.setXmltemplet(xmltemplet);
				flashcfg.setQuerycode(querycode);
				flashcfg.setWidth(new Long(width));
				flashcfg.setHeight(new Long(height));
				flashcfg.setQuerytype(querytype);
				
				list.add(flashcfg);
				
			}
			
			Flashcfg[] flashcfgs = new Flashcfg[list.size()];
			list.toArray(flashcfgs);
			
			return flashcfgs;
				
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
	}

	
	/**
	 * Groups the joined toolbar and button rows into ToolBar objects, one per toolbarcode.
	 */
	private ToolBar[] retToolBars(Connection con) throws Exception {
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_selectToolbutton = new StringBuffer();
			hhsl_selectToolbutton.append(" select f.toolbarcode,f.toolbarname,");
			hhsl_selectToolbutton.append(" toolbuttonid,toolbartype,title,texthandler,");
			hhsl_selectToolbutton.append("tooltip,iconcls,shortcutkey,module_id from ");
			hhsl_selectToolbutton.append(" sys_toolbarcfg f, sys_toolbuttoncfg a where a.toolbarcode = f.toolbarcode ");
			// Sorting by toolbarcode keeps each toolbar's buttons adjacent, and buttonsort sets
			// their order inside it.
			hhsl_selectToolbutton.append(" order by a.toolbarcode,a.buttonsort");
			pstm = con.prepareStatement(hhsl_selectToolbutton.toString());
			int count  = 0;
			String toolbarcode = "";
			rs = pstm.executeQuery();
				List toolbuttonList = new ArrayList();
			ToolBar toolbar = null;
			
			while(rs.next()){
				String toolbarcode_1 = rs.getString("toolbarcode");
				String toolbarname = rs.getString("toolbarname");
				String toolbartype = rs.getString("toolbartype");
				String title = rs.getString("title");

				String texthandler = rs.getString("texthandler");
				String tooltip = rs.getString("tooltip");
				String iconcls = rs.getString("iconcls");
				String shortcutkey = rs.getString("shortcutkey");
				String moduleId = rs.getString("module_id");

				ToolButton tb = new ToolButton();
				tb.setIconcls(iconcls);
				tb.setTitle(title);
				tb.setTexthandler(texthandler);
				tb.setToolbartype(toolbartype);
				tb.setTooltip(tooltip);
				tb.setShortcutkey(shortcutkey);
				tb.setModuleId(moduleId);
				
				// When toolbarcode changes, the previous toolbar gets its collected buttons, and
				// the current row's button starts the new toolbar's list.
				if(!"".equals(toolbarcode) && !toolbarcode_1.equals(toolbarcode) ){
					ToolButton[] toolbtn = (ToolButton[]) toolbuttonList.toArray(new ToolButton[toolbuttonList.size()]);
					toolbar.setToolButtons(toolbtn);
					list.add(toolbar);
					
					toolbuttonList.clear();
					//将临时变量重新赋值
					toolbar = new ToolBar();
					toolbar.setCode(toolbarcode_1);
					toolbar.setName(toolbarname);
					toolbuttonList.add(tb);
					
				}else{
					if(toolbar == null){
						toolbar = new ToolBar();
						toolbar.setCode(toolbarcode_1);
						toolbar.setName(toolbarname);
					}
					toolbuttonList.add(tb);
				}
				
				toolbarcode = toolbarcode_1;
			}
			
			// Finishes the last toolbar; a toolbar with no button rows does not appear at all
			// because of the inner join.
			if(toolbar!=null){
				ToolButton[] toolbtn = (ToolButton[]) toolbuttonList.toArray(new ToolButton[toolbuttonList.size()]);
				toolbar.setToolButtons(toolbtn);
				list.add(toolbar);
			}
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw ex;
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
		return (ToolBar[]) list.toArray(new ToolBar[list.size()]);
	}
	

	
	/**
	 * 检查是否进行数据验证以及验证规则的设置
	 */
	private void checkAttrIsValidata(com.selnetor.metadata.attribute.Attribute attr,List formAttrValidList, String formcode){
		// Builds one FormAttrValidInfo per form attribute from the attribute's flags and its data
		// item, and adds it to the caller's list.
		String name = attr.getCode();
		String tooltip = attr.getTooltip();

		String required = attr.getRequired();
		String readonly = attr.getReadonly();
		String shortcutkey = attr.getShortcutkey();
		
		
		String dtcode = attr.getDataItemCode();
		/**
		 * 根据dtcode取得对应的DataItem
		 */
		DataItem dt = metaData.findDataItemByCode(dtcode);
		if(dt==null){
			throw new RuntimeException(formcode+"中Attribute("+name+")没有配置DataItem或者配置的DataItem不对");
		}
		String title = dt.getName();
		String maxlength = dt.getMaxlength();
		String validdator = dt.getValidataTypecfg();
		String precision = dt.getPrecision();
		
		FormAttrValidInfo formAttrValidinfo = new FormAttrValidInfo();
		
		// A null or "0" length becomes an empty limit; with precision "2" and length "10" the
		// limit becomes "10.2"; both parts must be integers.
		if(maxlength!=null && !"0".equals(maxlength)){
			if(precision!=null && !"".equals(precision)){
				int p = Integer.parseInt(precision);
				int length = Integer.parseInt(maxlength);
				maxlength = length +"."+ p;
				
				formAttrValidinfo.setMaxlength(maxlength);
			}else{
				formAttrValidinfo.setMaxlength(maxlength);
			}
		}else{
			maxlength = "";
			
			formAttrValidinfo.setMaxlength(maxlength);
		}
		formAttrValidinfo.setName(name);
		formAttrValidinfo.setPrecision(precision);
		formAttrValidinfo.setRequired(required);
		formAttrValidinfo.setTitle(title);
		formAttrValidinfo.setValidator(validdator);
		formAttrValidinfo.setTooltip(tooltip);
		formAttrValidinfo.setShortcutkey(shortcutkey);

		formAttrValidList.add(formAttrValidinfo);
	}
	
	/**
	 * 尚未实现，调用时抛出异常
	 */
	@Override
	public void save() {
		// Always throws; only loading is supported.
		throw new RuntimeException("暂时还没有实现!!!!");
	}
	
	/**
	 * 取回所有的grid配置信息
	 * @param con
	 * @return
	 * @throws Exception 
	 */
	private Grid[] retGridDefs(Connection con) throws Exception {
		// Reads sys_grid rows into Grid objects, checking required columns and filling defaults.
		List list = new ArrayList();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			StringBuffer hhsl_select = new StringBuffer();
			hhsl_select.append(" select * from sys_grid ");
			pstm = con.prepareStatement(hhsl_select.toString());
			rs = pstm.executeQuery();
			
			while(rs.next()){
				
				String toolbarcode = rs.getString("toolbarcode");
				String projectcode = rs.getString("project_code");
				String gridcode = rs.getString("gridcode");
				String datasource = rs.getString("datasource");
				
				String dataIndex = rs.getString("dataIndex");
				String autoquery = rs.getString("autoquery");
				String pagerownum = rs.getString("pagerownum");
				String querytype = rs.getString("querytype");
				
				String gridname = rs.getString("gridname");
				String querymoduleid = rs.getString("querymoduleid");
				String downloadmoduleid = rs.getString("downloadmoduleid");
				String sumfieldnames = rs.getString("sumfieldnames");
				String singleSelected = rs.getString("singleSelected");
				String defaultToolbar = rs.getString("defaulttoolbar");
				String gridreadonly = rs.getString("gridreadonly");
				String gridpaneltype = rs.getString("gridpaneltype");
				String extendclassname = rs.getString("extendclassname");
				String externDbName =rs.getString("externdbname");
				// singleSelected defaults to "false", downloadmoduleid to "all", gridpaneltype to
				// "EditorGridPanel" and gridreadonly to "true" when null or empty.
				if(singleSelected == null || "".equals(singleSelected)){
					singleSelected = "false";
				}
				
				// datasource, pagerownum, querytype and querymoduleid are required; any empty one
				// aborts the load.
				if(datasource == null || "".equals(datasource)){
					throw new RuntimeException("数据源不能为空");
				}
				
				if(pagerownum == null || "".equals(pagerownum)){
					throw new RuntimeException("每页显示条数不能为空");
				}
				
				if(querytype == null || "".equals(querytype)){
					throw new RuntimeException("查询类别不能为空，现允许支持table,query和selfQuery三种类型");
				}
				if(querymoduleid == null || "".equals(querymoduleid)){
					throw new RuntimeException("表格查询权限不能为空，请先配置");
				}
				if(downloadmoduleid == null || "".equals(downloadmoduleid)){
					downloadmoduleid = "all";
				}
				if(gridpaneltype == null || "".equals(gridpaneltype)){
					gridpaneltype = "EditorGridPanel";
				}
				if(gridreadonly==null || "".equals(gridreadonly)){
					gridreadonly = "true";
				}
				
				Grid g = new Grid();
				g.setToolbarCode(toolbarcode);
				g.setProjectCode(projectcode);
				g.setGridCode(gridcode);
				g.setDataSource(datasource);
				g.setDataIndex(dataIndex);
				g.setAutoQuery(autoquery);
				// pagerownum must be an integer string, otherwise parsing throws.
				g.setPageRowNum(Integer.parseInt(pagerownum));
				g.setQueryType(querytype);
				g.setGridname(gridname);
				g.setQuerymoduleid(querymoduleid);
				g.setDownloadmoduleid(downloadmoduleid);
				g.setSumfieldnames(sumfieldnames);
				g.setSingleSelected(singleSelected);
				g.setDefalutToolbar(defaultToolbar);
				g.setGridReadOnly(gridreadonly);
				g.setGridPanelType(gridpaneltype);
				g.setExtendClassName(extendclassname);
				g.setExternDbName(externDbName);
				list.add(g);
				
			}
		}catch(Exception ex){
			log.error(ex.getMessage(),ex);
			throw ex;
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
		
		return (Grid[]) list.toArray(new Grid[list.size()]);
	}
	
	/**
	 * 检查关系集合的基数是否合理
	 * @param oRelationship
	 * @return 合理为true
	 */
	private boolean checkRelationCardinality(ORelationship oRelationship){
		// Compares the two role cardinalities of a relationship as strings.
		String entity1ToEntity2RoleCardinality = oRelationship.getEntity1ToEntity2RoleCardinality();
		
		String entity2ToEntity1RoleCardinality = oRelationship.getEntity2ToEntity1RoleCardinality();
		
		// Equal cardinalities, such as "1,1" both ways, return false, so copyRelationship adds no
		// key rows.
		if(entity1ToEntity2RoleCardinality.equals(entity2ToEntity1RoleCardinality)){
			return false;
		}
		return true;
	}
	/**
	 * 检查sys_attributecfg中是否引用了不存在的dtcode其中存在当返回是将
	 * code记录并一次性返回
	 * @param con
	 * @throws SQLException 
	 */
	private void checkAttrDataItem(Connection con) throws SQLException{
		// Lists every dtcode used in sys_attributecfg that has no sys_dataitemcfg row.
		String hhsl_checkDataItem = "select dtcode from sys_attributecfg g where dtcode not in(select dtcode from sys_dataitemcfg) ";
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try{
			pstm = con.prepareStatement(hhsl_checkDataItem);
			rs = pstm.executeQuery();
			StringBuffer buf = new StringBuffer();
			while(rs.next()){
				buf.append(rs.getString("dtcode"));
				buf.append(",");
			}
			// All missing codes are reported in one exception; the trailing comma is cut, so codes
			// A and B appear as "A,B".
			if(buf.length()>0){
				throw new RuntimeException("以下DATAITEMCODE："+"（"+buf.substring(0,buf.length()-1)+"）没有在sys_dataitemcfg配置");
			}
		}finally{
			DbUtils.closeQuietly(null, pstm, rs);
		}
	}
	
	/**
	 * Parses a CDM file at a fixed local path to check that CDMHandler can read it; any exception
	 * is printed and nothing is written.
	 */
	public static void main(String[] args){
		String cdmFile = "D:\\ebig\\helixExtjs\\helixExtjs\\WEB-INF\\conf\\metadata\\ebig.cdm";
		if (cdmFile == null) {
			throw new RuntimeException("cdm file does not configed");
		}
		//生成整编数据的CDM文件
		try{
			CDMHandler cdm = new CDMHandler(cdmFile);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
}
