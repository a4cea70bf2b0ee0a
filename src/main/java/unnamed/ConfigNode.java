package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 简单的 XML 元素。XML 元素由名称、属性和节点列表组成。
 */
public final class ConfigNode extends ElementTree {
    /** 元素名称 */
    protected String tag;

    /** 元素属性 */
    private Vector attributes;
    
    /** 父节点，由其负责创建元素 */
    private ElementTree parent;

    /** 命名空间前缀声明列表 */
    private Vector children;
    
    /** 文本标签 */
    protected String label;
    
    /**
     * 创建节点
     * 
     * @param tagName1
     *            元素名称
     * @param label1
     *            文本标签
     * @return  节点对象
     */
    public final ConfigNode createElement(String tagName1, String label1) {
        if (parent == null) {
            return super.createElement(tagName1, label1);    
        }
        return parent.createElement(tagName1, label1);
    }

    public final String getAttribute(String nsp, String name1) {
        for (int i = 0; i < (attributes == null ? 0 : attributes.size()); i++) {
            if (name1.equals(((String[]) attributes.elementAt(i))[1])) {
                return ((String[]) attributes.elementAt(i))[2];
            }
        }
        return null;
    }

    public final String getName() {
        return label;
    }

    /**
     * 解析元素及其子节点。
     * 
     * @param o1
     *            解析器
     * @throws IOException
     * @throws PullParserException
     */
    public final void parse(XmlPullParser o1) throws IOException, XmlPullParserException {
        for (int j = o1.getNamespaceCount(o1.getDepth() - 1); j < o1.getNamespaceCount(o1.getDepth()); j++) {
            String s = o1.getNamespacePrefix(j);
            String s1 = o1.getNamespaceUri(j);
            String [] ss = {s, s1};
            if (children == null) {
                children = new Vector();
            }
            children.addElement(ss);
        }

        for (int i = 0; i < o1.getAttributeCount(); i++) {
            setAttribute(o1.getAttributeNamespace(i), o1.getAttributeName(i), o1.getAttributeValue(i));
        }
        
        if (!o1.isEmptyElementTag()) {
            o1.next();
            super.parse(o1);
            if (this.getChildCount() == 0) {
                append(7, "");
            }
        } else {
            o1.next();
        }
        
        String name = tag;
        String label1 = label;        
        o1.require(3, name, label1);
        o1.next();
    }

    /**
     * 设置元素属性
     * 
     * @param nsp
     *            命名空间
     * @param name
     *            属性名
     * @param value
     *            属性值
     */
    private void setAttribute(String nsp, String name, String value) {
        if (attributes == null) {
            attributes = new Vector();
        }

        if (nsp == null) {
            nsp = "";
        }

        for (int index = attributes.size() - 1; index >= 0; index--) {
            String as[] = (String[]) attributes.elementAt(index);
            if (as[0].equals(nsp) && as[1].equals(name)) {
                if (value == null) {
                    attributes.removeElementAt(index);
                } else {
                    as[2] = value;
                }
                return;
            }
        }
        String [] ss = {nsp, name, value};
        attributes.addElement(ss);
    }

    protected final void setParent(ElementTree elementTree) {
        this.parent = elementTree;
    }
}
