/*
 * Rewrites form HTML against form metadata. parse collects every label and input tag in document
 * order and copies the text between them unchanged. It replaces each input whose name matches a
 * form attribute with markup from the display-type adapter of that attribute's data item. It
 * relabels each matching label with the data item's name. saveParse runs the same splice over
 * inputs only, dropping values that start with "init:" before the HTML is stored.
 */
package com.selnetor.metadata.form;

import com.selnetor.ba.SessionContext;
import com.selnetor.metadata.HandlerFactory;
import com.selnetor.metadata.OperatorPool;
import com.selnetor.metadata.attribute.Attribute;
import com.selnetor.metadata.di.DataItem;
import com.selnetor.metadata.di.DispTypeAdapter;
import com.selnetor.utils.Const;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.tags.InputTag;
import org.htmlparser.tags.LabelTag;
import org.htmlparser.util.NodeList;

public class FormHtmlParse {

	private static Log log = LogFactory.getLog(FormHtmlParse.class.getName());

	private StringBuffer buf = new StringBuffer();

	/**
	 * Label ids are the attribute code plus this suffix, e.g. id "role_name_Label" maps to
	 * attribute "role_name".
	 */
	private static String LABEL_LAST_PREFIX = "_Label";

	public static String parse(SessionContext sc, String formcode, String html)
			throws Exception {
		Form form = HandlerFactory.newInstance().findFormByCode(formcode);
		if (form == null) {
			throw new RuntimeException("根据formcode:" + formcode
					+ "找不到对应的form控件");
		}
		StringBuffer returnBuf = new StringBuffer();
		NodeList nodeList = null;
		// The document is parsed as GBK, the same encoding the servlets use when they read and
		// write the form JSP files.
		Parser myParser = Parser.createParser(html, "GBK");
		NodeFilter labelFilter = new NodeClassFilter(LabelTag.class);
		NodeFilter inputFilter = new NodeClassFilter(InputTag.class);
		OrFilter lastFilter = new OrFilter();
		lastFilter.setPredicates(new NodeFilter[] { labelFilter, inputFilter });

		// The filter yields matching nodes in document order, which the splice below depends on so
		// that each search starts past the previous tag.
		nodeList = myParser.parse(lastFilter);
		Node[] nodes = nodeList.toNodeArray();
		int length = nodes.length;
		for (int i = 0; i < length; i++) {
			Node anode = nodes[i];
			String orghtml = anode.toHtml();

			int index = html.indexOf(orghtml);
			returnBuf.append(html.substring(0, index));
			if (anode instanceof InputTag) {
				InputTag inputTag = (InputTag) anode;
				String fieldName = inputTag.getAttribute("name");
				// Inputs with no matching attribute, including those with no name attribute, fall
				// through to the unchanged branch.
				Attribute formattr = form.findAttributeByCode(fieldName);
				if (formattr != null) {
					String dtcode = formattr.getDataItemCode();
					DataItem dt = HandlerFactory.newInstance()
							.findDataItemByCode(dtcode);
					if (dt == null) {
						throw new RuntimeException("根据dataItemCode:" + dtcode
								+ "找不到对应的DataItem");
					}
					String lasthtml = showAttrRetHtml(sc, formcode, formattr,
							dt, inputTag);
					returnBuf.append(lasthtml);
				} else {
					returnBuf.append(orghtml);
				}
			} else {
				LabelTag label = (LabelTag) anode;
				String fieldName = label.getAttribute("id");
				// An id without the suffix, or no id, becomes null, and the null lookup finds
				// nothing, so the label is copied unchanged.
				if (fieldName != null && fieldName.endsWith(LABEL_LAST_PREFIX))
					fieldName = fieldName.substring(0, fieldName.length()
							- LABEL_LAST_PREFIX.length());
				else
					fieldName = null;
				Attribute attr = form.findAttributeByCode(fieldName);
				if (attr != null) {
					String dtcode = attr.getDataItemCode();
					DataItem dt = HandlerFactory.newInstance()
							.findDataItemByCode(dtcode);
					if (dt == null) {
						throw new RuntimeException("根据dataItemCode:" + dtcode
								+ "找不到对应的DataItem");
					}
					String name = dt.getName();
					String shortCutKey = attr.getShortcutkey();
					// A non-empty shortcut key is looked up in the shortcut dictionary for the
					// data item's sequence; e.g. name "Role" and text "R" give "Role(R)".
					if (!"".equals(shortCutKey)) {
						Map map = OperatorPool.retDtDictionary(
								Const.DT_SHORT_CUT_KEY, dt.getSequence());
						String temp = (String) map.get(shortCutKey);
						if (temp != null && !"".equals(temp)) {
							name = name + "(" + temp + ")";
						}
					}
					String laberText = label.toPlainTextString();
					// Only text that sits directly between '>' and '<' is swapped, so a label
					// whose text is split by nested tags keeps its original wording.
					String lasthtml = orghtml.replace(">" + laberText + "<", ">" + name + "<");
					returnBuf.append(lasthtml);
				} else {
					returnBuf.append(orghtml);
				}
			}
			// Drops everything up to and including the tag just handled, so the next indexOf
			// cannot match earlier text.
			html = html.substring(index + orghtml.length());
		}

		// Whatever follows the last matched tag is copied through unchanged.
		returnBuf.append(html);
		String s = returnBuf.toString();
		// Case-sensitive regex: only lowercase closing form tags get the non-breaking space before
		// them.
		s = s.replaceAll("</form>", "&nbsp;</form>");
		return s;
	}

	/**
	 * The data item's display-type setting chooses the adapter that renders the input's
	 * replacement HTML.
	 */
	private static String showAttrRetHtml(SessionContext sc, String formcode,
			Attribute formAttr, DataItem dt, InputTag inputTag)
			throws Exception {
		String disptype = dt.getDisptypecfg();
		DispTypeAdapter adapter = DispTypeAdapter.create(disptype);
		StringBuffer buf = adapter.newInstance().retHtml(sc, formcode,
				formAttr, dt, inputTag);
		return buf.toString();
	}

	/**
	 * Uses the same prefix-copy and trim splice as parse, but leaves labels alone and rewrites
	 * inputs without any form lookup.
	 */
	public static String saveParse(String html) throws Exception {
		StringBuffer returnBuf = new StringBuffer();
		NodeList nodeList = null;
		Parser myParser = Parser.createParser(html, "GBK");
		NodeFilter inputFilter = new NodeClassFilter(InputTag.class);
		OrFilter lastFilter = new OrFilter();
		lastFilter.setPredicates(new NodeFilter[] { inputFilter });

		nodeList = myParser.parse(lastFilter);
		Node[] nodes = nodeList.toNodeArray();
		int length = nodes.length;
		for (int i = 0; i < length; i++) {
			Node anode = nodes[i];
			String orghtml = anode.toHtml();

			int index = html.indexOf(orghtml);
			returnBuf.append(html.substring(0, index));

			InputTag inputTag = (InputTag) anode;
			// 清除以init:为前缀开头的值
			String value = inputTag.getAttribute("value");
			// The value attribute is removed only when it starts with "init:", so ordinary stored
			// values survive.
			if (value != null && value.startsWith("init:")) {
				inputTag.removeAttribute("value");
			}
			String lasthtml = inputTag.toHtml();
			returnBuf.append(lasthtml);
			html = html.substring(index + orghtml.length());

		}
		returnBuf.append(html);
		return returnBuf.toString();
	}

	/**
	 * Runs parse on a sample three-field form with a test session context; failures are logged by
	 * message only.
	 */
	public static void main(String[] args) {
		new FormHtmlParse();
		String text = "<table><form name='entityRolemgr2EditForm'>"
				+ "<tr>"
				+ "<td><label >role_id </label></td>"
				+ "<td><input type='text' name='role_id' id='role_id'></td>"
				+ "</tr>"
				+ "<tr>"
				+ "<td><label>role_name</label></td>"
				+ "<td><input type='text' name='role_name' id='role_name'></td>"
				+ "</tr>"
				+ "<tr>"
				+ "<td><label>role_desc</label></td>"
				+ "<td><input type='text' name='role_desc' id='role_desc'></td>"
				+ "</tr>" + "</form></table>";
		try {
			FormHtmlParse.parse(SessionContext.getTestSessionContext(),
					"entityRolemgr2EditForm", new StringBuffer(text).toString());
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
	}
}
