/*
 * Serves image files stored on disk and accepts multipart image uploads whose paths are kept in
 * one column of a database row. doGet reads the data source, key column, key value and path column
 * from request parameters, then dispatches on actionType: a missing value or "view" goes to
 * viewImg and any other value goes to saveImg. viewImg loads the row through
 * JdbcTableOperImpl.doLoad and copies the file named in the path column to the response. saveImg
 * writes each uploaded image under the configured save directory and then calls writeToDb, which
 * inserts or updates the row with the new path.
 */
package com.selnetor.file;

import com.selnetor.ba.dboper.JdbcTableOperImpl;
import com.selnetor.utils.SysPropertyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 公共图片上传/查看servlet，通过请求参数指定数据源、主键及路径列
 */
public class FileUploadServlet extends HttpServlet {
  /**
   * GBK is used both for the response content type and for decoding request parameters in doGet.
   */
  private static final String CONTENT_TYPE = "text/html; charset=GBK";
  private static final String IMG_TYPE = "image/*";
  private static Log log = LogFactory.getLog(FileUploadServlet.class.getName());
  /**
   * This is the property key passed to SysPropertyUtils, not the directory itself; the directory
   * is whatever that property holds.
   */
  public static String FILE_SAVE_PATH = "fileSavePath";
  /**
   * These four constants are request parameter names rather than values; "datasource" is the name
   * later handed to JdbcTableOperImpl.
   */
  private static String INSERT_TO_TABLENAME = "datasource";
  private static String PRIMARY_KEY_COL = "primarykeyCol";
  private static String STORE_PIC_COL = "storePicPathCol";
  private static String PRIMARY_ID = "primaryId";

  public void init() throws ServletException {
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    response.setContentType(CONTENT_TYPE);
    // The request encoding must be set before the first getParameter call, or parameters are
    // decoded with the container default.
    request.setCharacterEncoding("GBK");
    try {
      String actionType = request.getParameter("actionType");
      String datasource = request.getParameter(INSERT_TO_TABLENAME);
      String primarykeyCol = request.getParameter(PRIMARY_KEY_COL);
      String storePicPathCol = request.getParameter(STORE_PIC_COL);
      String primaryId = request.getParameter(PRIMARY_ID);
      // For example, a request without actionType, or with actionType=view, is a read;
      // actionType=upload or any other text stores files.
      if (null == actionType || "view".equals(actionType)) {
        viewImg(request, response, datasource, primarykeyCol, storePicPathCol,
                primaryId);
      } else {
        saveImg(request, response, datasource, primarykeyCol, storePicPathCol,
                primaryId);
      }
    }
    catch (Exception ex) {
      // Any failure in either branch, including an oversized upload or a rejected file type, ends
      // here, and only the exception message is sent back as the body.
      log.error(ex.getMessage(), ex);
      response.getWriter().print(ex.getMessage());
    }
  }

  //Process the HTTP Post request
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws
      ServletException, IOException {
    // POST is handled the same way as GET, which is how multipart uploads normally reach saveImg.
    doGet(request, response);
  }

  public void destroy() {
  }

  /**查看图片
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param datasource String 数据源
   * @param primarykeyCol String 数据表中主键列名
   * @param primaryId String 主键值
   * @param storePicPathCol String 图片存储路径对应的列名
   * @throws IOException
   */
  private void viewImg(HttpServletRequest request,
                       HttpServletResponse response,
                       String datasource,
                       String primarykeyCol,
                       String storePicPathCol,
                       String primaryId) throws
      IOException {
    // The content type is set before the row is looked up, so a missing row or an empty path gives
    // an empty body with this type.
    response.setContentType(IMG_TYPE);
    OutputStream out = response.getOutputStream();
    Map map = new JdbcTableOperImpl().
        doLoad(datasource, primarykeyCol, primaryId, null);
    if (map == null) {
      return;
    }
    String path = (String) map.get(storePicPathCol);
    if (path != null && !"".equals(path)) {
      // The stored path is relative to the web application root, matching the fileSavePath + "/" +
      // fileName form written by saveImg, and is resolved through getRealPath.
      File file = new File(request.getRealPath(path));
      FileInputStream in = new FileInputStream(file);
      // The whole file is read into one buffer sized by available() and written out in one call.
      int size = in.available();
      byte[] data = new byte[size];
      in.read(data);
      in.close();
      out.write(data);
      out.close();
    }
  }

  /**保存图片到磁盘，路径信息写入到数据库
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param datasource String 数据源
   * @param primarykeyCol String 数据表中主键列名
   * @param primaryId String 主键值
   * @param storePicPathCol String 图片存储路径对应的列名
   * @throws Exception
   */
  private void saveImg(HttpServletRequest request, HttpServletResponse response,
                       String datasource,
                       String primarykeyCol,
                       String storePicPathCol,
                       String primaryId) throws Exception {
    DiskFileUpload fu = new DiskFileUpload();
    // The limit is 10 * 1024 * 1024 = 10,485,760 bytes for the whole request; parseRequest throws
    // when it is exceeded.
    fu.setSizeMax(10 * 1024 * 1024);
    List fileItems = fu.parseRequest(request);
    Iterator it = fileItems.iterator();
    // The configuration is checked only after the request body has already been parsed.
    String fileSavePath = (String) SysPropertyUtils.getProperty(FILE_SAVE_PATH);
    if (fileSavePath == null || "".equals(fileSavePath)) {
      log.error("没有配置图片上传路径，请联系系统管理员！");
      response.getWriter().print("没有配置图片上传路径，请联系系统管理员！");
      return;
    }
    File saveDisk = new File(request.getRealPath(fileSavePath));
    if (!saveDisk.exists()) {
      // mkdir creates only the last directory of the path, so its parent directory must already
      // exist.
      saveDisk.mkdir();
    }
    while (it.hasNext()) {
      FileItem item = (FileItem) it.next();
      if (item.isFormField()) { //表单内非文件域
        continue;
      }
      // Skips file inputs left empty in the form.
      if (item.getName() == null || item.getName().trim().length() == 0) {
        continue;
      }
      String clientPath = item.getName();
      //只保留客户端路径中的文件名
      String fileName = new File(clientPath).getName();
      //只能上传图片，其它扩展名（如jsp）存放在web目录下会被当作页面执行
      if (!fileName.toLowerCase().matches(".*\\.(jpg|jpeg|gif|png|bmp)")) {
        // The first non-image file stops the loop, but files handled earlier in the same request
        // have already been written to disk and recorded.
        throw new IOException("只能上传图片文件(jpg、jpeg、gif、png、bmp)");
      }
      // A millisecond timestamp is prefixed, so time 123456789 and photo.jpg give
      // 123456789photo.jpg; two files with the same name in the same millisecond map to one file.
      String time = String.valueOf(new Date().getTime());
      //文件名前加时间戳避免重名
      fileName = time + fileName;
      item.write(new File(saveDisk, fileName));
      // Every file in the request is recorded against the same primaryId and path column.
      writeToDb(datasource, primarykeyCol, storePicPathCol, primaryId,
                fileSavePath + "/" + fileName);
    } //end of while

    //为了使实现方便，这里没有分开提示。
    response.getWriter().
        print(" <html><script>alert('上传成功');window.close();</script></html>");

  }

  /**把上传的图片保存到数据表中字段中
   *
   * @param datasource String 数据源
   * @param primarykeyCol String 主键名
   * @param storePicPathCol String 存储图片磁盘路径字段名
   * @param primaryId String 主键值
   * @param path String 图片磁盘路径
   * @throws SQLException
   */
  private void writeToDb(String datasource,
                         String primarykeyCol, String storePicPathCol,
                         String primaryId,
                         String path) throws SQLException {
    // The map holds exactly two entries, key column to key value and path column to path;
    // insertOrUpdate is also given the key column name.
    Map map = new HashMap();
    map.put(primarykeyCol, primaryId); //放入主键
    map.put(storePicPathCol, path);
    new JdbcTableOperImpl().insertOrUpdate(datasource, primarykeyCol, map, null);

  }

}
