package com.velvitix.util;

import com.velvitix.Csw;
import com.velvitix.loader.SgmlLoader;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Object XML 유틸리티
 * 
 */
public class XmlUtil {

  public static Logger logger = Logger.getLogger(XmlUtil.class);
  public static boolean isdebug = false;

  /**
   * @param args
   */
  public static void main(String[] args) {

    // Demo run: reads test.xml from the configuration path, appends a line for each step under
    // outxpath, then writes test.xmlutil.out.
    long strtime = System.currentTimeMillis();

    try {
      InfoSet.logger.debug("xmlutil test start");

      String outxpath = "velvitix/test/xmlutil/output/test/data/out/print";

      logger.debug("// 문서 열기");
      Document doc = read(SgmlLoader.confpath + "test.xml");

      // Makes sure the output path exists before the steps append to it.
      createElement(doc, outxpath, "execute output");

      logger.debug("// 문서 루트 얻기");
      Element root = doc.getRootElement();
      addText(doc, outxpath, "\n1. 문서 루트 얻기 " + root.getName());

      logger.debug("// /root/database/extask 첫번째 엘리먼트 가져오기");
      Element element = root.getChild("test").getChild("xmlutil").getChild("extask");
      addText(doc, outxpath, "\n2. 첫번째 테스트 엘리먼트 " + element.getName());

      logger.debug("// 엘리먼트에 내용을 추가하기");
      addText(element, "하나의 엘리먼트에 내용 추가");
      addText(doc, outxpath, "\n3. 하나의 엘리먼트에 내용 추가 " + element.getName() + " " + element.getTextTrim());

      logger.debug("// 동일한 경로의 엘리먼트에 내용을 추가하기");
      addText(doc, "/velvitix/test/xmlutil/extask", "동일 <eleme>엘리먼트 내용 추가");

      addText(doc, outxpath, "\n4. /velvitix/test/xmlutil/extask 동일 경로의 엘리먼트에 내용 추가");

      logger.debug("// 엘리먼트 텍스트를 가져오기");
      addText(doc, outxpath, "\n5. 엘리먼트 텍스트 가져오기 " + element.getName() + "=" + getText(element));

      logger.debug("// 엘리먼트들의 텍스트 내용을 리스트로 가져오기");
      addText(doc, outxpath, "\n6. 엘리먼트 텍스트 리스트 가져오기 " + getTextList(doc, "velvitix/test/xmlutil/extask/desc"));

      logger.debug("// 첫번째 엘리먼트의 텍스트 내용을 가져오기");
      addText(doc, outxpath, "\n7. 첫번째 엘리먼트 텍스트 내용 " + getText(doc, "velvitix/test/xmlutil/extask/desc"));

      logger.debug("// 루트 엘리먼트의 텍스트 내용 가져오기");
      addText(doc, outxpath, "\n8. 루트 엘리먼트 " + getText(doc, "velvitix"));

      logger.debug("// 태그가 desc 인 모든 엘리먼트 리스트 가져오기");
      addText(doc, outxpath, "\n9. desc 리스트 " + getElementListByTag(doc, "desc"));

      logger.debug("// id=\"xmlutil\" 인 첫번째 엘리먼트를 가져와 내용을 변경하기");
      setText(getElementById(doc, "xmlutil"), "아이디가 xmlutil 인 엘리먼트 내용 변경");
      addText(doc, outxpath, "\n10. id=xmlutil 인 엘리먼트 내용 변경");

      logger.debug("// id=\"xmlutil\" 인 첫번째 엘리먼트 내용을 가져오기");
      addText(doc, outxpath, "\n11. 아이디가 xmlutil 인 엘리먼트 내용 " + getElementById(doc, "xmlutil").getTextTrim());

      logger.debug("// velvitix/database 인 첫번째 엘리먼트의 내용 가져오기");
      addText(doc, outxpath, "\n12. velvitix/test/xmlutil/extask = " + getElement(doc, "/velvitix/test/xmlutil/extask").getTextTrim());

      logger.debug("// 저장하기");
      save(doc, SgmlLoader.confpath + "test.xmlutil.out");
      doc = null;

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    logger.debug("Execute Time " + (System.currentTimeMillis() - strtime) + "ms");
  }

  /**
   * 같은 경로에 해당하는 엘리먼트의 Text 들을 반환한다.
   * 
   * @param doc
   * @param xpath
   * @return
   * @throws Exception
   */
  static public List getTextList(Document doc, String xpath) throws Exception {
    // same path of elements' text value
    List listtxt = new ArrayList();
    List list = getElementList(doc, xpath);

    for (int i = 0; i < list.size(); i++) {
      // Text is trimmed, so surrounding whitespace in the source is not kept.
      listtxt.add(((Element) list.get(i)).getTextTrim());
    }

    if (isdebug) {
      logger.debug("size:" + listtxt.size() + " " + xpath);
    }

    if (list != null)
      list.clear();

    return listtxt;
  }

  /**
   * 같은 경로에 해당하는 첫번째 Element 의 Text 를 반환한다.
   * 
   * @param doc
   * @param xpath
   * @return
   * @throws Exception
   */
  static public String getText(Document doc, String xpath) throws Exception {
    // same path of first element' text value
    String str = null;
    // Returns the trimmed text of the first match, or null when the path matches nothing.
    List list = getTextList(doc, xpath);

    if (list.size() > 0) {
      str = (String) list.get(0);
    }

    list.clear();
    list = null;

    if (isdebug) {
      logger.debug(xpath + " = " + str);
    }

    return str;
  }

  /**
   * Element의 Text 를 반환한다.
   * 
   * @param element
   * @return
   * @throws Exception
   */
  static public String getText(Element element) throws Exception {
    return element.getTextTrim();
  }

  /**
   * Xpath 를 만든다.
   * 
   * @param xpath
   * @return
   * @throws Exception
   */
  static public String[] getXpath(String xpath) throws Exception {
    // Strips at most one leading and one trailing slash, so "/a/b/" and "a/b" both give ["a","b"].
    // An empty path still gives one empty segment, so callers can always read index 0.
    if (xpath.startsWith("/"))
      xpath = xpath.substring(1);

    if (xpath.endsWith("/"))
      xpath = xpath.substring(0, xpath.length() - 1);

    String[] path = xpath.split("/");

    if (isdebug) {
      logger.debug(xpath + ".length:" + path.length);
    }

    return path;
  }

  /**
   * Xpath 에 해당하는 Element 를 반환한다.
   * 
   * @param doc
   * @param xpath
   * @return
   * @throws Exception
   */
  static public List getElementList(Document doc, String xpath) throws Exception {
    Element el = doc.getRootElement();
    return getElementList(el, xpath);
  }

  static public List getElementList(Element root, String xpath) throws Exception {
    List list = new ArrayList();

    list = getElementList(root, getXpath(xpath), 0, list);

    if (isdebug) {
      dumpElementTextList(list);
    }

    return list;
  }

  static protected List getElementList(Element el, String[] xpath, int idx, List matchlist) throws Exception {
    if (matchlist == null)
      matchlist = new ArrayList();

    // Matches only when this element's name equals segment idx, so the first segment must name the
    // root. A path "velvitix/test/extask" returns every extask under every test under the root
    // velvitix, in document order, across all branches.
    if (el.getName().equals(xpath[idx])) {
      idx++;

      if (idx == xpath.length) {
        matchlist.add(el);
      }
      else {
        List list = el.getChildren(xpath[idx]);

        for (int i = 0; i < list.size(); i++) {
          matchlist = getElementList(((Element) list.get(i)), xpath, idx, matchlist);
        }
      }
    }

    return matchlist;
  }

  /**
   * Xpath 에 해당하는 첫번째 Element 를 반환한다.
   * 
   * @param doc
   * @param xpath
   * @return
   * @throws Exception
   */
  static public Element getElement(Document doc, String xpath) throws Exception {
    Element root = doc.getRootElement();
    return getElement(root, xpath);
  }

  static public Element getElement(Element root, String xpath) throws Exception {
    return getElement(root, getXpath(xpath), 0);
  }

  /**
   * Depth-first like getElementList but stops at the first full match. Returns null when nothing
   * matches, which exists() relies on.
   */
  static protected Element getElement(Element el, String[] xpath, int idx) throws Exception {
    Element element = null;

    if (el.getName().equals(xpath[idx])) {
      idx++;

      if (idx == xpath.length) {
        return el;
      }
      else {
        List list = el.getChildren(xpath[idx]);

        for (int i = 0; i < list.size(); i++) {
          element = getElement(((Element) list.get(i)), xpath, idx);

          if (element != null)
            break;
        }
      }
    }

    return element;
  }

  /**
   * 태그에 해당하는 Element 리스트 반환
   * 
   * @param doc
   * @param tag
   * @return
   * @throws Exception
   */
  static public List getElementListByTag(Document doc, String tag) throws Exception {
    List list = null;
    Element root = doc.getRootElement();

    // A null list makes the recursive call create it, so the result is never null.
    list = getElementListByTag(root, tag, list);

    if (isdebug) {
      dumpElementTextList(list);
    }

    return list;
  }

  /**
   * 태그에 해당하는 Element 리스트 반환
   * 
   * @param el
   * @param tag
   * @param list
   * @return
   * @throws Exception
   */
  static public List getElementListByTag(Element el, String tag, List list) throws Exception {
    if (list == null)
      list = new ArrayList();

    // The starting element itself is included when its name matches, and matches come in
    // pre-order.
    if (el.getName().equals(tag)) {
      list.add(el);
    }

    List children = el.getChildren();

    for (int i = 0; i < children.size(); i++) {
      list = getElementListByTag(((Element) children.get(i)), tag, list);
    }

    return list;
  }

  /**
   * id 에 해당하는 Element 반환
   * 
   * @param doc
   * @param id
   * @return
   * @throws Exception
   */
  static public Element getElementById(Document doc, String id) throws Exception {
    Element element = getElementById(doc.getRootElement(), id);

    if (isdebug) {
      logger.debug(id + "=" + element);
    }

    return element;
  }

  /**
   * id 에 해당하는 Element 반환
   * 
   * @param el
   * @param id
   * @return
   * @throws Exception
   */
  static public Element getElementById(Element el, String id) throws Exception {
    Element element = null;
    // An element matches on an id or name attribute, or on the trimmed text of a child <id> or
    // <name>. It is checked before its descendants, so the first match in pre-order wins. id must
    // not be null.
    Element ele = el.getChild("id");
    Element elename = el.getChild("name");

    if (id.equals(el.getAttributeValue("id")) || (ele != null && id.equals(ele.getTextTrim())) ||
        id.equals(el.getAttributeValue("name")) || (elename != null && id.equals(elename.getTextTrim()))) {
      element = el;
    }
    else {
      List child = el.getChildren();

      for (int i = 0; i < child.size(); i++) {
        element = getElementById((Element) child.get(i), id);

        if (element != null)
          break;
      }
    }

    return element;
  }

  /**
   * 같은 경로의 Element 의 Text 를 변경한다.
   * 
   * @param doc
   * @param xpath
   * @param text
   * @throws Exception
   */
  static public void setText(Document doc, String xpath, String text) throws Exception {
    // Every element on the path is changed, not just the first.
    List list = getElementList(doc, xpath);

    for (int i = 0; i < list.size(); i++) {
      setText(((Element) list.get(i)), text);
    }

    if (isdebug) {
      logger.debug(xpath + "=" + text + ", 적용 :" + list.size());
    }

    if (list != null)
      list.clear();
  }

  /**
   * Element에 Text 를 변경한다.
   * 
   * @param element
   * @param txt
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  static public void setText(Element element, String txt) throws Exception {
    // Every text change stamps the element with the current time in a "modifed" attribute, so
    // saved output gains this attribute.
    element.setAttribute("modifed", SysInfo.todaytime());

    Element eleclone = (Element) element.clone();
    List list = eleclone.getContent();

    // setText drops all current content, so the clone keeps the old children to move back. Only
    // elements, comments, processing instructions and entity refs return. Old Text and CDATA are
    // discarded, and the new text ends up before the old child elements.
    element.setText(txt);
    int cnt = 0;

    // Capped at 100000 passes; any content still in the clone after that is lost. Detach removes
    // the node from the clone's live list, and remove() is what steps past kinds that are not
    // moved.
    while ((list.size() > 0) && cnt++ < 100000) {
      Object obj = list.get(0);

      if (obj instanceof Element) {
        element.addContent(((Element) obj).detach());
      }
      else if (obj instanceof Comment) {
        element.addContent(((Comment) obj).detach());
      }
      else if (obj instanceof ProcessingInstruction) {
        element.addContent(((ProcessingInstruction) obj).detach());
      }
      else if (obj instanceof EntityRef) {
        element.addContent(((EntityRef) obj).detach());
      }

      list.remove(obj);
    }

    if (isdebug) {
      logger.debug(txt);
      dumpElementContentList(element);
    }

    list.clear();
    list = null;
  }

  /**
   * 같은 경로의 Element 의 Text 를 추가한다.
   * 
   * @param doc
   * @param xpath
   * @param text
   * @throws Exception
   */
  static public void addText(Document doc, String xpath, String text) throws Exception {
    // Prepends text to every element on the path. A path that matches nothing changes nothing and
    // reports no error.
    List list = getElementList(doc, xpath);

    for (int i = 0; i < list.size(); i++) {
      addText(((Element) list.get(i)), text);
    }
  }

  /**
   * Element 에 Text 를 추가한다.
   * 
   * @param element
   * @param txt
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
  static public void addText(Element element, String txt) throws Exception {
    element.setAttribute("modifed", SysInfo.todaytime());

    Element ele = (Element) element.clone();
    List list = ele.getContent();
    // Unlike setText, old Text nodes are moved back after the new text, so the text is prepended.
    // For example, <a>old<b/></a> with "new" becomes "new", "old", <b/>.
    element.setText(txt);
    int cnt = 0;

    if (isdebug) {
      logger.debug(element.getName() + "=" + txt);
    }

    while ((list.size() > 0) && cnt++ < 100000) {
      Object obj = list.get(0);

      if (obj instanceof Element) {
        element.addContent(((Element) obj).detach());
      }
      else if (obj instanceof Comment) {
        element.addContent(((Comment) obj).detach());
      }
      else if (obj instanceof Text) {
        element.addContent(((Text) obj).detach());
      }
      else if (obj instanceof ProcessingInstruction) {
        element.addContent(((ProcessingInstruction) obj).detach());
      }
      else if (obj instanceof CDATA) {
        element.addContent(((CDATA) obj).detach());
      }
      else if (obj instanceof EntityRef) {
        element.addContent(((EntityRef) obj).detach());
      }

      list.remove(obj);
    }

    if (isdebug) {
      dumpElementContentList(element);
    }

    list.clear();
    list = null;
  }

  /**
   * Element에 Attribute 추가
   * 
   * @param el
   * @param name
   * @param value
   * @throws Exception
   */
  static public Element setAttribute(Element el, String name, String value) throws Exception {
    return el.setAttribute(name, value);
  }

  /**
   * Element에 id 추가
   * 
   * @param el
   * @param id
   * @return
   * @throws Exception
   */
  static public Element setId(Element el, String id) throws Exception {
    return el.setAttribute("id", id);
  }

  /**
   * 문서 열기
   * 
   * @param path
   * @return
   * @throws Exception
   */
  static public Document read(String path) throws Exception {
    return getDocument(path);
  }

  /**
   * 문서 열기
   * 
   * @param path
   * @return
   * @throws Exception
   */
  static public Document getDocument(String path) throws Exception {
    File file = new File(path);
    SAXBuilder builder = null;
    Document doc = null;

    try {
      // The static debug flag is refreshed only here, so debug logging in the other methods
      // follows the logger level only once a document has been read.
      isdebug = logger.isDebugEnabled();

      if (isdebug) {
        logger.debug("XmlUtil.getDocument(" + path + ")");
      }

      builder = new SAXBuilder();
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      doc = builder.build(file);
    }
    catch (Exception e) {
      logger.error("XmlUtil.getDocument(" + path + ")", e);
      throw e;
    }
    finally {
      file = null;
      builder = null;
    }

    return doc;
  }

  /**
   * 저장하기
   * 
   * @param doc
   * @param path
   * @throws Exception
   */
  static public void save(Document doc, String path) throws Exception {
    FileOutputStream fos = null;

    if (isdebug){
      logger.debug("save(" + path + ")");
    }

    try{
      fos = new FileOutputStream(path);
      save(doc, fos);
    }
    catch (Exception ex) {
      throw ex;
    }
    finally {
      // The file stream is closed whether or not writing failed.
      if (fos != null)
        fos.close();

      fos = null;
    }
  }

  /**
   * 저장하기
   * 
   * @param doc
   * @param os
   * @throws Exception
   */
  static public void save(Document doc, OutputStream os) throws Exception {
    // The output encoding comes from the velvitix.util.xml.enc setting and defaults to euc-kr.
    // Output uses tab indents and "\n" line ends on every platform.
    String encoding = InfoSet.get(Csw.velvitix_util_xml_enc, "euc-kr");
    XMLOutputter out = new XMLOutputter("\t", true, encoding);
    out.setLineSeparator("\n");
    out.output(doc, os);

    if (isdebug) {
      logger.debug("encoding:" + encoding);
    }
  }

  /**
   * 엘리머트 텍스트 리스트 출력
   * 
   * @param list
   * @return
   */
  static public String dumpElementTextList(List list) {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < list.size(); i++) {
      Element el = (Element) list.get(i);
      sb.append("[DUMP] ").append(el.getName()).append("=").append(el.getTextTrim()).append("\n");
    }

    logger.debug(sb.toString());

    return sb.toString();
  }

  /**
   * Element Content Dump
   * 
   * @param element
   * @return
   */
  static public String dumpElementContentList(Element element) {
    List list = element.getContent();
    String str = dumpElementContentList(list);

    return str;
  }

  /**
   * Element Content List Dump
   * 
   * @param list
   * @return
   */
  static public String dumpElementContentList(List list) {
    StringBuffer sb = new StringBuffer();
    int cnt = 0;

    if (isdebug) {
      logger.debug("list size:" + list.size());
    }

    for (cnt = 0; cnt < list.size(); cnt++) {
      Object obj = list.get(cnt);
      // The returned string lists only class names; the per-node details go to the debug log.
      sb.append(obj.getClass().getName()).append("\n");

      if (obj instanceof Element) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") " + ((Element) obj).getName() + " =" + ((Element) obj).getTextTrim());
      }
      else if (obj instanceof Comment) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") =" + ((Comment) obj).getText());
      }
      else if (obj instanceof Text) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") =" + ((Text) obj).getTextTrim());
      }
      else if (obj instanceof ProcessingInstruction) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") =" + ((ProcessingInstruction) obj).getData());
      }
      else if (obj instanceof CDATA) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") =" + ((CDATA) obj).getTextTrim());
      }
      else if (obj instanceof EntityRef) {
        logger.debug(cnt + " (" + obj.getClass().getName() + ") =" + ((EntityRef) obj).getName());
      }
    }

    return sb.toString();
  }

  /**
   * 엘리먼트 추가
   * 
   * @param parent
   * @param name
   * @param text
   * @return
   * @throws Exception
   */
  static public Element addElement(Element parent, String name, String text) throws Exception {
    Element element = new Element(name);
    element.setText(text);
    parent.addContent(element);

    if (isdebug) {
      logger.debug(parent.getName() + "." + name + "=" + text);
    }

    return element;
  }

  /**
   * Xpath 에 해당하는 Element 가 존재하는지 체크
   * 
   * @param doc
   * @param xpath
   * @return
   * @throws Exception
   */
  static public boolean exists(Document doc, String xpath) throws Exception {
    if (getElement(doc, xpath) != null)
      return true;

    return false;
  }

  /**
   * xpath 로 Element 를 생성한다.
   * 
   * @param doc
   * @param xpath
   * @param text
   * @return
   * @throws Exception
   */
  static public Element createElement(Document doc, String xpath, String text) throws Exception {
    String[] path = getXpath(xpath);
    Element element = doc.getRootElement();
    Element tmp = null;

    // The first segment must equal the root name, otherwise this throws. Each later segment reuses
    // the first existing child of that name or appends a new one. The text is set only when the
    // last element is newly created; an existing one keeps its content.
    if (element.getName().equals(path[0])) {
      for (int i=1; i<path.length; i++) {
        tmp = element.getChild(path[i]);

        if (tmp != null) {
          element = tmp;
        } else {
          if (i == path.length - 1) {
            tmp = new Element(path[i]);
            tmp.setText(text);
          } else {
            tmp = new Element(path[i]);
          }
          element.addContent(tmp);
          element = tmp;
        }
      }
    } else {
      throw new Exception("root not matched " + path[0]);
    }

    return element;
  }
}
