package com.selnetor.grid;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.grid.Grid;

import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * grid数据提供接口
 */
public interface IDataProvider
{


  /**
   * getJsonData
   *
   * @return List
   */
  List getJsonData(SessionContext sc,Map fwd_param);
  
  /**
   * retGridInfo
   *
   * @param sc SessionContext
   * @param grid Grid
   * @return Map
   */
  Map retGridInfo(SessionContext sc,Grid grid);
  
  /**
   * getFieldtypes
   *
   * @return List
   */
  List getFieldtypes();
  
  /**
   * getQuerydata
   *
   * @return List
   */
  List getQuerydata();
  
  /**
   * getFieldnames
   *
   * @return List
   */
  List getFieldnames();
  
  /**
   * getAllReaderFieldJson
   *
   * @return List
   */
  List getAllReaderFieldJson();
  /**
   * getAllColumnJson
   * 
   * @return Map
   */
  Map getAllColumnJson();
  
  
  /**
   * doDownLoad
   * 
   * @param sc SessionContext
   * @param sheet HSSFSheet
   */
  void doDownLoad(SessionContext sc,HSSFSheet sheet,String downfields,Map fwd_param);
   
}
