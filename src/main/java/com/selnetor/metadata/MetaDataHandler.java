/*
 * Holds the loaded metadata arrays and three freely replaceable entity maps, and answers lookups
 * by code. The first call to each find method builds a code-to-item HashMap from its array, using
 * double-checked locking on this and a volatile field. Later calls read from that map. The static
 * retLoad first clears the handler shared through HandlerFactory, then reinitialises modules,
 * loads new metadata and empties the grid caches of the table and query data providers.
 */
package com.selnetor.metadata;

import com.selnetor.ba.ModuleBA;
import com.selnetor.grid.queryimpl.oracle.QueryDataProvider;
import com.selnetor.grid.tableimpl.oracle.TableDataProvider;
import com.selnetor.metadata.chart.Chart;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.metadata.entity.Entity;
import com.selnetor.metadata.flash.Flashcfg;
import com.selnetor.metadata.form.Form;
import com.selnetor.metadata.grid.Grid;
import com.selnetor.metadata.project.Project;
import com.selnetor.metadata.query.QueryDef;
import com.selnetor.metadata.report.Report;
import com.selnetor.metadata.toolbar.ToolBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaDataHandler {
	
	private static Log log = LogFactory.getLog(MetaDataHandler.class.getName());
	
	private Entity[] entities ;// 实体配置
	private DataItem[] dataItems ;// 数据项配置
	private Form[] forms ;// 表单配置
	private ToolBar[] toolBars ;// 工具栏配置
	private QueryDef[] querys ; // 查询配置
	private Report[] reports;//报表配置
	private Chart[] charts;//图表配置
	private Flashcfg[] flashcfgs;//flash轮播配置
	private Grid[] grids; //表格查询业务配置
	/**
	 * 项目配置信息
	 */
	private Project[] projects;
	/**
	 * These maps are stored and replaced as whole objects through the accessors; this class does
	 * not read them itself.
	 */
	private Map mdEntityMap = new HashMap();
	private Map seEntityMap = new HashMap();
	private Map queryEntityMap = new HashMap();//查询实体
	

	public DataItem[] getDataItems() {
		return dataItems;
	}

	public void setDataItems(DataItem[] dataItems) {
		this.dataItems = dataItems;
	}

	public Entity[] getEntities() {
		return entities;
	}

	public void setEntities(Entity[] entities) {
		this.entities = entities;
	}

	public Form[] getForms() {
		return forms;
	}

	public void setForms(Form[] forms) {
		this.forms = forms;
	}

	public ToolBar[] getToolBars() {
		return toolBars;
	}

	public void setToolBars(ToolBar[] toolBars) {
		this.toolBars = toolBars;
	}

	public QueryDef[] getQuerys() {
		return querys;
	}

	public void setQuerys(QueryDef[] querys) {
		this.querys = querys;
	}
	/**
	 * Built once, on the first findDataItemByCode call that finds dataItems set. setDataItems does
	 * not reset it, so after that first call, change metadata through retLoad, which swaps in a
	 * newly loaded handler.
	 */
	private volatile Map dataItemMap = null;
	public DataItem findDataItemByCode(String code) {
		// With no array loaded, the method returns null without building the map, so a later
		// setDataItems is still picked up.
		if ( dataItems == null ) {
			return null;
		}
		if ( dataItemMap == null ) {
			synchronized ( this ) {
				// The second check inside the lock stops two threads from both building the map.
				// The map is filled before it is published to the volatile field, so readers never
				// see it half-built.
				if ( dataItemMap == null ) {
					Map map = new HashMap();
					int length = dataItems.length;
					for ( int i = 0 ; i < length ; i++ ) {
						// Codes are keys, so when two items share a code the later one wins.
						// Example: A(code x) then B(code x) means findDataItemByCode("x") returns
						// B.
						map.put(dataItems[i].getCode(), dataItems[i]);
					}
					dataItemMap = map;
				}
			}
		}
		// An unknown code returns null.
		return (DataItem)dataItemMap.get(code);
	}
	/**
	 * Same lazy build as dataItemMap, here from forms and keyed by getCode.
	 */
	private volatile Map formMap = null;
	public Form findFormByCode(String formCode) {
		if ( forms == null ) {
			return null;
		}
		if ( formMap == null ) {
			synchronized ( this ) {
				if ( formMap == null ) {
					Map map = new HashMap();
					int length = forms.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(forms[i].getCode(), forms[i]);
					}
					formMap = map;
				}
			}
		}
		return (Form)formMap.get(formCode);
	}
	private volatile Map reportMap = null;
	public Report findReportByCode(String reportCode) {
		if ( reports == null ) {
			return null;
		}
		if ( reportMap == null ) {
			synchronized ( this ) {
				if ( reportMap == null ) {
					Map map = new HashMap();
					int length = reports.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(reports[i].getCode(), reports[i]);
					}
					reportMap = map;
				}
			}
		}
		return (Report)reportMap.get(reportCode);
	}
	private volatile Map chartMap = null;
	public Chart findChartByCode(String chartCode) {
		if ( charts == null ) {
			return null;
		}
		if ( chartMap == null ) {
			synchronized ( this ) {
				if ( chartMap == null ) {
					Map map = new HashMap();
					int length = charts.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(charts[i].getCode(), charts[i]);
					}
					chartMap = map;
				}
			}
		}
		return (Chart)chartMap.get(chartCode);
	}
	private volatile Map flashcfgMap = null;
	public Flashcfg findFlashcfgByCode(String flashcfgCode) {
		if ( flashcfgs == null ) {
			return null;
		}
		if ( flashcfgMap == null ) {
			synchronized ( this ) {
				if ( flashcfgMap == null ) {
					Map map = new HashMap();
					int length = flashcfgs.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(flashcfgs[i].getCode(), flashcfgs[i]);
					}
					flashcfgMap = map;
				}
			}
		}
		return (Flashcfg)flashcfgMap.get(flashcfgCode);
	}
	/**
	 * Same scheme for entities. Each find method has its own map and null check, so building one
	 * map never touches the others.
	 */
	private volatile Map entityMap = null;
	public Entity findEntityByCode(String entityCode) {
		if ( entities == null ) {
			return null;
		}
		if ( entityMap == null ) {
			synchronized ( this ) {
				if ( entityMap == null ) {
					Map map = new HashMap();
					int length = entities.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(entities[i].getCode(), entities[i]);
					}
					entityMap = map;
				}
			}
		}
		return (Entity)entityMap.get(entityCode);
	}
	private volatile Map toolbarMap = null;
	public ToolBar findToolBarByCode(String toolbarCode) {
		if ( toolBars == null ) {
			return null;
		}
		if ( toolbarMap == null ) {
			synchronized ( this ) {
				if ( toolbarMap == null ) {
					Map map = new HashMap();
					int length = toolBars.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(toolBars[i].getCode(), toolBars[i]);
					}
					toolbarMap = map;
				}
			}
		}
		return (ToolBar)toolbarMap.get(toolbarCode);
	}
	private volatile Map queryDefMap = null;
	public QueryDef findQueryDefByCode(String code) {
		if ( querys == null ) {
			return null;
		}
		if ( queryDefMap == null ) {
			synchronized ( this ) {
				if ( queryDefMap == null ) {
					Map map = new HashMap();
					int length = querys.length;
					for ( int i = 0 ; i < length ; i++ ) {
						map.put(querys[i].getCode(), querys[i]);
					}
					queryDefMap = map;
				}
			}
		}
		return (QueryDef)queryDefMap.get(code);
	}
	private volatile Map gridMap = null;
	
	public Grid findGridDefByCode(String code) {
		if ( grids == null ) {
			return null;
		}
		if ( gridMap == null ) {
			synchronized ( this ) {
				if ( gridMap == null ) {
					Map map = new HashMap();
					int length = grids.length;
					for ( int i = 0 ; i < length ; i++ ) {
						// Grids are keyed by getGridCode, not by getCode as the other lookups are.
						map.put(grids[i].getGridCode(), grids[i]);
					}
					gridMap = map;
				}
			}
		}
		return (Grid)gridMap.get(code);
	}
	
	public Report[] getReports() {
		return reports;
	}

	public void setReports(Report[] reports) {
		this.reports = reports;
	}

	public Chart[] getCharts() {
		return charts;
	}

	public void setCharts(Chart[] charts) {
		this.charts = charts;
	}


	public Project[] getProjects() {
		return projects;
	}

	public void setProjects(Project[] projects) {
		this.projects = projects;
	}


	public Map getSeEntityMap() {
		return seEntityMap;
	}

	public void setSeEntityMap(Map seEntityMap) {
		this.seEntityMap = seEntityMap;
	}


	public Map getMdEntityMap() {
		return mdEntityMap;
	}

	public void setMdEntityMap(Map mdEntityMap) {
		this.mdEntityMap = mdEntityMap;
	}

	public Map getQueryEntityMap() {
		return queryEntityMap;
	}

	public void setQueryEntityMap(Map queryEntityMap) {
		this.queryEntityMap = queryEntityMap;
	}

	public Grid[] getGrids() {
		return grids;
	}

	public Flashcfg[] getFlashcfgs() {
		return flashcfgs;
	}

	public void setGrids(Grid[] grids) {
		this.grids = grids;
	}

	public void setFlashcfgs(Flashcfg[] flashcfgs) {
		this.flashcfgs = flashcfgs;
	}
	
	/**
	 * 重新加载元数据并清空表格缓存
	 * @throws Exception
	 */
	public static void retLoad() throws Exception{
		//清空元数据
		HandlerFactory.clearInstance();
		//初始化模块
		ModuleBA.retInitAllModules();
		//加载新的元数据
		HandlerFactory.newInstance();
		//清空表格缓存
		TableDataProvider.cacheGridMap.clear();
		// Cleared after the new metadata is loaded, so grid and query entries cached from the old
		// metadata are not reused.
		QueryDataProvider.cacheGridMap.clear();
		QueryDataProvider.queryCodeMap.clear();
	}
}
