/*
 * Shows or saves the JSP source of a form, chosen by path info. "/viewsource" or no path info
 * returns the file's text, generating it from form metadata first when it is missing. "/writeFile"
 * overwrites the file with the posted "formjsp" parameter after FormHtmlParse.saveParse strips
 * "init:" values. Any other path writes nothing.
 */
package com.selnetor.metadata.form;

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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewFormSourceServlet extends HttpServlet {

	private static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		// Set before the first getParameter call so that the parameters are decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		StringBuffer buf = new StringBuffer();

		String formcode = request.getParameter("formcode");
		if (formcode == null || "".equals(formcode)) {
			out.println("不可能没有FORM编码，因此不能查看、操作源代码");
			return;
		}
		// Rejects codes containing '/', '\\' or NUL, so the file name cannot leave the form JSP
		// folder.
		if (!isFileNamePart(formcode)) {
			out.println("FORM编码不正确，因此不能查看、操作源代码");
			return;
		}
		String pathInfo = request.getPathInfo();
		// A request with no path info is treated as a view request.
		if ("/viewsource".equals(pathInfo) || pathInfo == null) {
			String formjspFolderPath = request
					.getRealPath(Generator.FORM_JSP_PATH);
			String formjspPath = formjspFolderPath + "/" + formcode
					+ "_jsp.jsp";
			File file = new File(formjspPath);
			if (!file.exists()) {
				try {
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
				} catch (Exception ex) {
					out.println(ex.getMessage());
					return;
				}
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "GBK"));
			while (true) {
				String line = in.readLine();
				if (line == null)
					break;
				// Lines are joined without separators and, unlike ShowFormServlet, are not
				// trimmed.
				buf.append(line);
			}
			out.println(buf);
			in.close();
		} else if ("/writeFile".equals(pathInfo)) {
			String html = request.getParameter("formjsp");

			String formjspFolderPath = request
					.getRealPath(Generator.FORM_JSP_PATH);
			String formjspPath = formjspFolderPath + "/" + formcode
					+ "_jsp.jsp";
			try {
				File file = new File(formjspPath);
				String s = FormHtmlParse.saveParse(html);
				// Replaces any existing file, writing GBK so that the view branch and
				// ShowFormServlet read it back correctly.
				FileOutputStream writer = new FileOutputStream(file);
				writer.write(s.getBytes("GBK"));
				writer.flush();
				writer.close();
				// Success is reported as the literal token "saveSuccess"; failures start with an
				// error-message prefix.
				out.println("saveSuccess");
			} catch (Exception ex) {
				out.println("出错信息:" + ex.getMessage());
			}
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	public void destroy() {
	}

	private static boolean isFileNamePart(String code) {
		return code.indexOf('/') < 0 && code.indexOf('\\') < 0
				&& code.indexOf('\0') < 0;
	}

}
