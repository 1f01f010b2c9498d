/*
 * Serves a form page named by the formCode parameter. The form's JSP file under
 * Generator.FORM_JSP_PATH is generated from metadata only when it does not exist, and otherwise
 * the stored file is reused. The file is then read and passed through FormHtmlParse.parse. The
 * servlet writes the resulting HTML, then a script that fills the form's validation array, then a
 * call to extendForm. POST is handled the same way as GET.
 */
package com.selnetor.metadata.form;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.utils.Generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowFormServlet extends HttpServlet {

	private static Log log = LogFactory.getLog(ShowFormServlet.class.getName());
	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	private static final String FORM_CODE = "formCode";

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		long startTime = new Date().getTime();
		// May be null when the session has no such attribute; it is passed unchecked into the
		// parse.
		SessionContext sc = (SessionContext) request.getSession().getAttribute(
				"session_context");
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		try {
			StringBuffer buf = new StringBuffer();
			String formcode = request.getParameter(FORM_CODE);
			if (formcode == null || "".equals(formcode)) {
				log.error("调用ShowFormServlet显示FORM时，不可能没有对应的FORM编码");
				return;
			}
			// Rejects codes containing '/', '\\' or NUL, so the built path stays a plain file name
			// inside the form JSP folder.
			if (!isFileNamePart(formcode)) {
				log.error("调用ShowFormServlet显示FORM时，FORM编码不正确:" + formcode);
				return;
			}
			buf.append(Generator.FORM_JSP_PATH);
			buf.append(formcode);
			buf.append("_jsp.jsp");
			String path = request.getRealPath(buf.toString());
			File file = new File(path);

			// An existing file is always reused, so later metadata changes are not picked up until
			// the file is removed.
			if (!file.exists()) {
				// 生成成功之后才写文件，以免留下空的或不对应的文件
				Form form = HandlerFactory.newInstance().findFormByCode(
						formcode);
				if (form == null) {
					throw new RuntimeException("根据formcode:" + formcode
							+ "找不到对应的form控件");
				}
				StringBuffer sb = Generator.retFormJsp(form);
				file.createNewFile();
				Writer fw = new OutputStreamWriter(new FileOutputStream(file), "GBK");
				fw.write(sb.toString());
				fw.flush();
				fw.close();
			}

			buf = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "GBK"));
			String readline = "";
			while ((readline = reader.readLine()) != null) {
				// Lines are trimmed and joined with no separator, e.g. "<td>\n  text" becomes
				// "<td>text".
				buf.append(readline.trim());
			}

			String value = FormHtmlParse.parse(sc, formcode, buf.toString());

			out.println(value);
			// 设置验证
			Form form = HandlerFactory.newInstance().findFormByCode(formcode);
			// Null until retJsonFormValiddataInfo has been called on this form, in which case no
			// validation script is written.
			List list = form.getJsonFormValiddataInfo();
			if (list != null) {
				StringBuffer validBuf = new StringBuffer();
				validBuf.append("<script>");
				// The form code is emitted as a bare script identifier, so it must name a script
				// variable for the form.
				validBuf.append(formcode).append("._validformInfo = new Array();");
				int length = list.size();
				for (int i = 0; i < length; i++) {
					Map attr = (Map) list.get(i);
					// For entry 0 this emits "var attr0={};attr0['name']='...';" for each
					// non-empty value, then pushes attr0 onto the array.
					validBuf.append("var attr").append(i).append("={};");
					Iterator it = attr.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						String v = (String) attr.get(key);
						if (v != null && !"".equals(v)) {
							validBuf.append("attr").append(i).append("['")
									.append(key).append("']='").append(v)
									.append("';");
						}
					}
					validBuf.append(formcode)
							.append("._validformInfo.push(attr").append(i)
							.append(");");
				}
				validBuf.append("</script>");
				out.print(validBuf);
			}
			// Written after the validation script, so the array is already set when this call
			// runs.
			out.print("<script>extendForm(");
			out.print(formcode);
			out.print(")</script>");
			reader.close();
			// Elapsed time is logged in seconds, e.g. 1500 ms logs as 1.5.
			long returnTime = new Date().getTime();
			log.debug("调用画界面FORM(" + formcode + "):"
					+ (returnTime - startTime) / 1000.0 + "");

		} catch (Exception ex) {
			// Any failure is logged with its stack trace and its message is written into the page.
			log.error(ex.getMessage(), ex);
			out.println(ex.getMessage());
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	private static boolean isFileNamePart(String code) {
		return code.indexOf('/') < 0 && code.indexOf('\\') < 0
				&& code.indexOf('\0') < 0;
	}

}
