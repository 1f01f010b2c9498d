/*
 * Loads a CDM XML file, keeps the whole document, and builds a Castor-mapped CDMModel from a copy
 * cut down to the Entities, Relationships and DataItems children of RootObject/Children/Model. On
 * load, that copy has each leaf element whose only attribute is Ref rewritten into the "ref"
 * namespace, with the id as its text. It is then serialized and unmarshalled through the mapping
 * resource. saveToCdm reverses this: it marshals the model, turns ref elements back into Ref
 * attributes, and replaces the three sections in the kept document. It then writes the document as
 * UTF-8. The ret methods read those sections from the model and return null when a section or its
 * list is absent.
 */
package com.selnetor.pub.cdm;

import com.selnetor.pub.JDomXmlFunc;
import com.selnetor.pub.cdm.collection.CDataItems;
import com.selnetor.pub.cdm.collection.CEntities;
import com.selnetor.pub.cdm.collection.CRelationships;
import com.selnetor.pub.cdm.object.CDMModel;
import com.selnetor.pub.cdm.object.ODataItem;
import com.selnetor.pub.cdm.object.OEntity;
import com.selnetor.pub.cdm.object.ORelationship;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 * 
 * 用于在Castor生成的对象和xml格式的cdm之间进行转换，以及基本的对cdm中的Entity,Relationship,DataItem操作
 */
public class CDMHandler {
    /**
     * Class.getResource resolves this path from the classpath root because of the leading slash;
     * both load and convertToXml read it.
     */
    private static String CDM_MAPPING = "/com/selnetor/pub/cdm/cdmMapping.xml"; // Castor的Mapping

    /**
     * These prefix and URI pairs must match the CDM files and the prefixes set on the Marshaller
     * in convertToXml, or the getChild lookups and namespace checks find nothing.
     */
    private static Namespace ns_attribute = Namespace.getNamespace("a",
            "attribute");

    private static Namespace ns_collection = Namespace.getNamespace("c",
            "collection");

    private static Namespace ns_object = Namespace.getNamespace("o", "object");

    private static Namespace ns_ref = Namespace.getNamespace("ref", "ref");

    /**
     * Name of the attribute that convertElementCDM2Other moves into element text;
     * convertElementOther2CDM writes the same name back.
     */
    private static String REF_ATTR = "Ref";

    /**
     * A file name with this prefix is treated as the body of a URL using PROTOCOL instead of as a
     * plain path.
     */
    public final static String SOURCEPREFIX = "file:";

    public final static String PROTOCOL = "jar";

    /**
     * 加载CDM文件，将CDM文件中的model转换成为CDMModel对象
     * 
     * @param cdmFilename
     *            CDM文件名
     * @throws JDOMException
     * @throws IOException
     * @throws Exception
     */
    public CDMHandler(String cdmFilename) throws JDOMException, IOException,
            Exception {
        // 加载cdm文件，并抽取出Model
        if (cdmFilename.startsWith(SOURCEPREFIX)) // 通过jar协议加载
        {
            // With host null, the whole name, such as "file:/x.jar!/a.cdm", becomes the spec of a
            // jar URL, so the file can be read from inside an archive.
            cdmDocument = JDomXmlFunc.loadDocument(new URL(PROTOCOL, null,
                    cdmFilename));
        } else {
            cdmDocument = JDomXmlFunc.loadDocument(cdmFilename);
        }
        // 另存为一个DOM对象
        Document antherDoc = (Document) cdmDocument.clone();
        // 过滤得到模型层
        filterDocument(antherDoc, true);
        // 将CDM文件中的Ref属性转换成ref命名空间的元素
        convertCDM2Other(antherDoc);

        // 转换成字符流
        StringBuffer sb = JDomXmlFunc.converDoc2Str(antherDoc);
        // The Castor unmarshaller reads the filtered tree as text, so the JDOM copy is serialized
        // first.
        StringReader reader = new StringReader(sb.toString());

        // 将Model转换成CDMModel对象
        cdmModel = load(reader);
    }

    /**
     * The full original tree; saveToCdm removes its model sections and grafts new ones in place,
     * so this object changes after a save.
     */
    private Document cdmDocument = null;

    private CDMModel cdmModel = null;

    private void genCdmModel() {

    }

    /**
     * 指定过滤或者排除模型部分
     * 
     * @param cdmDoc
     *            需要被过滤的CDM文件
     * @param deleteOther
     *            true 删除其它， false则删除模型部分
     */
    private void filterDocument(Document cdmDoc, boolean deleteOther) {
        // Each step of the path RootObject, Children, Model must exist; JDOM's getChild returns
        // null for an absent child, and the next call then fails.
        Element cdmRoot = cdmDoc.getRootElement();
        Element rootElement = cdmRoot.getChild("RootObject", ns_object);
        Element childrenElement = rootElement
                .getChild("Children", ns_collection);
        Element modelElement = childrenElement.getChild("Model", ns_object);
        List children = modelElement.getChildren();
        // Looping backward keeps the indices still to visit valid while removeContent shrinks the
        // live child list. For example, with deleteOther true and children [Entities, Foo,
        // DataItems], only Foo is removed.
        for (int i = children.size() - 1; i >= 0; i--) {
            Element childNode = (Element) children.get(i);
            // An Entities, Relationships or DataItems child is deleted only when deleteOther is
            // false; any other child only when it is true.
            boolean del = deleteOther;
            if (childNode.getName().equals("Entities")) {
                del = !deleteOther;
            }
            if (childNode.getName().equals("Relationships")) {
                del = !deleteOther;
            }
            if (childNode.getName().equals("DataItems")) {
                del = !deleteOther;
            }
            if (del) {
                modelElement.removeContent(childNode);
            }
        }
    }

    /**
     * CDM中的Ref转化Other中的ref:ref
     * 
     * @param cdmElement
     *            需要处理的xml节点
     */
    private static void convertElementCDM2Other(Element cdmElement) {
        // Only a leaf with exactly one attribute qualifies, so <o:Entity Ref="x"/> becomes
        // <ref:Entity>x</ref:Entity>; the element then has text, so the method returns without
        // recursing.
        if (cdmElement.getChildren().size() == 0
                && cdmElement.getAttributes().size() == 1) {
            Attribute attr = cdmElement.getAttribute(REF_ATTR);
            if (attr != null) {
                cdmElement.setNamespace(ns_ref);
                String refid = cdmElement.getAttributeValue(REF_ATTR);

                cdmElement.removeAttribute(REF_ATTR);

                cdmElement.addContent(refid);
                return;
            }// end if
        }
        // Elements that are not such a Ref leaf are descended into, so references at any depth are
        // converted.
        List children = cdmElement.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            convertElementCDM2Other(child);
        }
    }

    /**
     * Declaring the ref namespace on the root lets the serializer write its prefix once there
     * instead of on each converted element.
     */
    private void convertCDM2Other(Document cdm) {
        Element anotherRoot = cdm.getRootElement();
        // 为Ref引用声明命名空间
        anotherRoot.addNamespaceDeclaration(ns_ref);

        convertElementCDM2Other(anotherRoot);
    }

    /**
     * 加载读入的Model到CDModel对象中去
     * 
     * @param reader
     *            数据输入
     * @return CDMModel 加载好的CDMModel对象
     * @throws MappingException
     * @throws IOException
     * @throws ValidationException
     * @throws MarshalException
     */
    private CDMModel load(Reader reader) throws MappingException, IOException,
            ValidationException, MarshalException {
        CDMModel model = null;
        // The mapping is reloaded from the resource on every call; nothing is cached between load
        // and convertToXml.
        Mapping map = new Mapping();
        URL mappingUrl = com.selnetor.pub.cdm.CDMHandler.class
                .getResource(CDM_MAPPING);
        map.loadMapping(mappingUrl);
        Unmarshaller unmarshaller = new Unmarshaller(map);
        model = (CDMModel) unmarshaller.unmarshal(reader);
        return model;
    }

    /**
     * 将CDM模型转换成xml的字符缓冲
     * 
     * @param m
     *            CDMModel文件
     * @return CDM Model XML文件缓冲
     * @throws Exception
     */
    private StringBuffer convertToXml(CDMModel m) throws Exception {
        Mapping map = new Mapping();
        URL mappingUrl = com.selnetor.pub.cdm.CDMHandler.class
                .getResource(CDM_MAPPING);
        map.loadMapping(mappingUrl);
        StringWriter fw = new StringWriter();
        Marshaller marshaller = new Marshaller(fw);

        // Without these mappings the marshalled output would not use the prefixes that saveToCdm's
        // getChild lookups expect.
        marshaller.setNamespaceMapping("o", "object"); // 为XML文件中使用到的前缀加上命名空间

        marshaller.setNamespaceMapping("a", "attribute");
        marshaller.setNamespaceMapping("c", "collection");
        marshaller.setNamespaceMapping("ref", "ref");

        marshaller.setMapping(map);
        marshaller.marshal(m);

        return fw.getBuffer();
    }

    /**
     * 其它的元素转化CDM中的
     * 
     * @param element
     *            待处理的节点
     */
    private static void convertElementOther2CDM(Element element) {
        // Any element in the ref namespace is taken as a reference: its text becomes the Ref
        // attribute, its text is cleared, and it always moves to the object namespace, whatever
        // namespace it had in the source file.
        if (element.getNamespace().equals(ns_ref)) {
            String refid = element.getText();

            element.setAttribute("Ref", refid);

            element.setText(null);
            element.setNamespace(ns_object);
            return;
        }
        // Non-reference elements are searched recursively, mirroring convertElementCDM2Other.
        List children = element.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            convertElementOther2CDM(child);
        }
    }

    /**
     * 将Other Model的xml文档转换成为CDM的文档（将ref:ref转换成为Ref属性）
     * 
     * @param other
     */
    private static void convertOther2CDM(Document other) {
        Element anotherRoot = other.getRootElement();
        // 为Ref引用声明命名空间
        anotherRoot.addNamespaceDeclaration(ns_ref);

        convertElementOther2CDM(anotherRoot);
    }

    /**
     * 将CDM另存到另外的文件中
     * 
     * @param file
     *            输出的CDM文件名
     * @throws Exception
     */
    public void saveToCdm(File file) throws Exception {
        // Marshalling produces a full document, but only the three model sections are taken from
        // it below.
        StringBuffer sb = convertToXml(cdmModel);

        Document antherDoc = JDomXmlFunc.loadDocumentFromStr(sb.toString());

        convertOther2CDM(antherDoc);

        // 将模型部分全部删除
        filterDocument(cdmDocument, false);

        // 将得到的新的文档树合并到原CDM文档树
        Element cdmRoot = cdmDocument.getRootElement();
        Element rootElement = cdmRoot.getChild("RootObject", ns_object);
        Element childrenElement = rootElement
                .getChild("Children", ns_collection);
        Element modelElement = childrenElement.getChild("Model", ns_object);

        Element cdmRoot2 = antherDoc.getRootElement();
        Element rootElement2 = cdmRoot2.getChild("RootObject", ns_object);
        Element childrenElement2 = rootElement2.getChild("Children",
                ns_collection);
        Element modelElement2 = childrenElement2.getChild("Model", ns_object);

        // Each child is cloned because a JDOM element attached to one parent cannot be added to
        // another.
        for (int i = 0; i < modelElement2.getChildren().size(); i++) {
            Element childnode = (Element) modelElement2.getChildren().get(i);
            modelElement.addContent((Element) childnode.clone());
        }

        // 保存CDM文件
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed in finally even if writing throws; this method always writes UTF-8,
        // while JDomXmlFunc otherwise defaults to GB2312.
        try {
            JDomXmlFunc.saveDocument(cdmDocument, out, "UTF-8");
        } finally {
            out.close();
        }
    }

    public CDMModel getCdmModel() {
        return this.cdmModel;
    }

    /**
     * 获取所有的Entity
     * 
     * @return OEntity[] 所有的Entity
     */
    public OEntity[] retEntities() {
        // Assumes the model has RootObject, Children and Model, which holds after a successful
        // constructor run.
        CEntities e = cdmModel.getRootObject().getChildren().getModel()
                .getEntities();
        if (e == null) {
            return null;
        }
        ArrayList arr = e.getEntities();
        if (arr != null) {
            // The sized array makes toArray fill and return an OEntity array rather than an Object
            // array.
            OEntity[] entities = new OEntity[arr.size()];
            return (OEntity[]) arr.toArray(entities);
        } else {
            return null;
        }
    }

    /**
     * 获取所有的Relationship
     * 
     * @return ORelationship[] 所有的Relationship
     */
    public ORelationship[] retRelationships() {
        // Same null rules as retEntities: null for a missing section or a missing list.
        CRelationships rels = cdmModel.getRootObject().getChildren().getModel()
                .getRelationships();
        if (rels == null) {
            return null;
        }
        ArrayList arr = rels.getRelationships();
        if (arr != null) {
            ORelationship[] res = new ORelationship[arr.size()];
            return (ORelationship[]) arr.toArray(res);
        } else {
            return null;
        }

    }

    /**
     * 获取所有的DataItem
     * 
     * @return ODataItem[]DataItems信息
     */
    public ODataItem[] retDataItems() {
        // Returns null rather than an empty array when the DataItems section or its list is
        // missing.
        CDataItems dataItems = cdmModel.getRootObject().getChildren()
                .getModel().getDataItems();
        if (dataItems == null) {
            return null;
        }
        ArrayList arr = dataItems.getDataItems();

        if (arr != null) {
            ODataItem[] ds = new ODataItem[arr.size()];
            return (ODataItem[]) arr.toArray(ds);
        } else {
            return null;
        }
    }

}
