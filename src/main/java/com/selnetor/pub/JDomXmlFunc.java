package com.selnetor.pub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p>
 * Title: 使用JDOM来处理XML
 * </p>
 * 
 * <p>
 * Description: 使用JDOM来处理XML
 * </p>
 * 
 */
public class JDomXmlFunc {
    /**
     * Both the logger and the default encoding are shared by every static helper in this class.
     */
    private static Log log = LogFactory
            .getLog(com.selnetor.pub.JDomXmlFunc.class.getName());

    /**
     * Used as the output encoding by converDoc2Str and by saveDocument(Document, OutputStream).
     */
    private static String defaultEncoding = "GB2312";

    /**
     * 创建不解析外部实体的SAXBuilder
     * 
     * @return SAXBuilder
     */
    private static SAXBuilder createBuilder() {
        SAXBuilder builder = new SAXBuilder();
        // Every loader goes through this builder, so no document read here can pull in outside
        // files through external general or parameter entity declarations.
        builder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
        return builder;
    }

    /**
     * 将字符串转换为XML实体
     * 
     * @param xmlStr
     *            XML字符串
     * @return XML实体
     * @throws IOException
     * @throws JDOMException
     */
    public static Document loadDocumentFromStr(String xmlStr)
            throws IOException, JDOMException {
        SAXBuilder builder = createBuilder();
        // The string is read as characters, so the encoding in its XML declaration does not change
        // how the text is decoded.
        Document doc = builder.build(new StringReader(xmlStr));
        return doc;
    }

    /**
     * 从XML文件中读入XML
     * 
     * @param xmlFileName
     *            文件名
     * @return xml实体
     * @throws IOException
     * @throws JDOMException
     */
    public static Document loadDocument(String xmlFileName)
            throws IOException, JDOMException {
        // A relative name is resolved against the process working directory.
        File f = new File(xmlFileName);
        Document doc = loadDocument(f);
        return doc;

    }

    /**
     * 从XML文件中读入XML
     * 
     * @param xmlFile
     * @return xml实体
     * @throws IOException
     * @throws JDOMException
     */
    public static Document loadDocument(File xmlFile) throws IOException,
            JDOMException {
        SAXBuilder builder = createBuilder();
        Document doc = builder.build(xmlFile);
        return doc;

    }

    /**
     * 从xml 资源位置中得到xml实体
     * 
     * @param url 资源位置
     * @return xml 实体
     * @throws IOException
     * @throws JDOMException
     */
    public static Document loadDocument(URL url) throws IOException,
            JDOMException {
        SAXBuilder builder = createBuilder();
        Document doc = builder.build(url);
        return doc;
    }

    /**
     * 将XML实体转换成为XML字符串
     * 
     * @param doc
     *            要转换成字符串的XML实体
     * @return XML字符串Buffer
     * @throws IOException
     * @throws Exception
     */
    public static StringBuffer converDoc2Str(Document doc) throws IOException,
            Exception {
        StringWriter fw = new StringWriter();
        // The output goes to an in-memory writer, so no byte encoding takes place here; the
        // returned buffer belongs to that writer.
        saveDocument(doc, fw, defaultEncoding);
        return fw.getBuffer();
    }

    /**
     * 将XML实体写入到输出流中去
     * 
     * @param doc
     *            要写入输出流的XML实体
     * @param out
     *            写入到的输出流
     * @throws Exception
     */
    public static void saveDocument(Document doc, OutputStream out)
            throws Exception {
        saveDocument(doc, out, defaultEncoding);
    }

    /**
     * 将XML实体以指定编码写入到输出流中去
     * 
     * @param doc
     *            写入到输出流的XML实体
     * @param out
     *            写入到的输出流
     * @param encoding
     *            编码集
     * @throws Exception
     */
    public static void saveDocument(Document doc, OutputStream out,
            String encoding) throws Exception {
        XMLOutputter outputter = new XMLOutputter();
        Format f = Format.getPrettyFormat();
        f.setEncoding(encoding);
        outputter.setFormat(f);
        // The format's encoding sets both the bytes written and the encoding named in the XML
        // declaration; pretty format also re-indents whitespace-only text.
        outputter.output(doc, out);
    }

    /**
     * 将XML实体以指定编码写入到writer中去
     * 
     * @param doc
     *            写入到writer的XML实体
     * @param writer
     *            写入到的writer
     * @param encoding
     *            编码集
     * @throws IOException
     */
    public static void saveDocument(Document doc, Writer writer, String encoding)
            throws IOException {
        XMLOutputter outputter = new XMLOutputter();
        Format f = Format.getPrettyFormat();
        f.setEncoding(encoding);
        outputter.setFormat(f);
        outputter.output(doc, writer);
    }

    /**
     * 获取JDOM Element 中子节点的值,注意：该值只是一个文本节点的值
     * 
     * @param parentNode
     *            父节点
     * @param childNodeName
     *            子节点名
     * @return String 子节点值
     */
    public static String getChildValue(Element parentNode, String childNodeName) {

        // Matches only the first child with no namespace; returns null when that child is absent.
        // Only the child's own text is returned, not the text of its descendants.
        String returnString = parentNode.getChildText(childNodeName);
        return returnString;
    }

    /**
     * 获取JDOM Element 中的子节点
     * 
     * @param parentNode
     *            父节点
     * @param childNodeName
     *            子节点名
     * @return Element 子节点
     */
    public static Element getChildNode(Element parentNode, String childNodeName) {
        // Returns null when no child with this name exists in the no-namespace scope.
        Element childNode = parentNode.getChild(childNodeName);
        return childNode;
    }

    /**
     * 根据父节点返回其子节点名称和文本值的映射，只处理一层子节点
     * 
     * @param parentNode
     *            父节点
     * @return HashMap 子节点名到子节点值的映射
     * 
     */
    public static HashMap getNodeMappings(Element parentNode) {

        // Covers one level only. An empty parent yields an empty map.
        List nodeList = parentNode.getChildren();

        HashMap map = new HashMap();
        for (int i = 0; i < nodeList.size(); i++) {
            Element e = (Element) nodeList.get(i);
            // When several children share a name, the last one wins; with two 书籍 children, the map
            // keeps the second one's text. getText returns only direct text, so a child that has
            // element children maps to its whitespace.
            map.put(e.getName(), e.getText());
        }
        return map;
    }

    /**
     * 在名为childName的子节点中查找第一个名为grandchildName的孙节点
     * 
     * @param node
     * @param childName
     * @param grandchildName
     * 
     * @return 找到的孙节点，找不到时返回null
     */
    public static Element getGrandchildNode(Element node, String childName,
            String grandchildName) {
        // Looks under every child named childName in document order and returns the first
        // grandchild found, so a later child is searched only when earlier ones lack the
        // grandchild.
        List nodeList = node.getChildren(childName);
        for (int i = 0; i < nodeList.size(); i++) {
            Element e = (Element) nodeList.get(i);
            if (e != null) {
                Element g = e.getChild(grandchildName);
                if (g != null && g.getName().equals(grandchildName)) {
                    return g;
                }
            }
        }

        return null;
    }

    /**
     * 获取孙节点的文本值
     * 
     * @param node
     * @param childName
     * @param grandchildName
     * 
     * @return 孙节点的文本值，找不到时返回空串
     */
    public static String getGrandchildValue(Element node, String childName,
            String grandchildName) {
        Element g = getGrandchildNode(node, childName, grandchildName);
        if (g == null) {
            // Absence and empty text both come back as "", so callers cannot tell them apart.
            return "";
        }
        return g.getText();
    }

    public static void main(String[] args) {
        String xml_str = "<?xml version=\"1.0\" encoding=\"GB2312\"?>"
                + "<推荐丛书 xmlns:test=\"test\">" + "        <书籍>"
                + "                <名称>sssssssss</名称>"
                + "                <作者>胭脂虎</作者>"
                + "                <售价 货币单位=\"新台币\">590</售价>"
                + "        </书籍>"
                + "        <书籍>"
                + "                <名称>如何在 7-11 白吃白喝</名称>"
                + "                <作者>无名氏</作者>"
                + "                <售价 货币单位=\"新台币\">120</售价>"
                + "        </书籍>"
                + "        <name>test</name>" + "</推荐丛书>";

        try {
            Document doc = loadDocumentFromStr(xml_str);
            // Written at debug level, so nothing appears unless debug logging is enabled for this
            // class.
            log.debug(converDoc2Str(doc));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
