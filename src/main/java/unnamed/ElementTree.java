package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 节点，保存子节点和文本
 */
public class ElementTree
{
    private StringBuffer tags;
    private Vector elements;

    /** 插入子节点
     * @see #append(int, Object)
     */
    public void insert(int pos, int tag, Object value)
    {
        if (value == null)
        {
            throw new NullPointerException();
        }
        if (this.elements == null)
        {
            this.elements = new Vector();
            this.tags = new StringBuffer();
        }
        switch (tag)
        {
        case 2:
        {
            if (!(value instanceof ConfigNode))
            {
                throw new RuntimeException("Element obj expected)");
            }
            ((ConfigNode) value).setParent(this);
            break;
        }
        default:
        {
            if (!(value instanceof String))
            {
                throw new RuntimeException("String expected");
            }
        }
        }
        this.elements.insertElementAt(value, pos); // 插入
        this.tags.insert(pos, (char) tag);
    }

    public final void append(int tag, Object value)
    {
        this.insert(this.getChildCount(), tag, value);
    }

    public ConfigNode createElement(String elementName, String name)
    {
        final ConfigNode node = new ConfigNode();
        node.tag = elementName == null ? "" : elementName;
        node.label = name;
        return node;
    }

    public final Object getElement(int index)
    {
        return this.elements.elementAt(index);
    }
    public final int getChildCount()
    {
        if (null == this.elements)
        {
            return 0;
        }
        return elements.size();
    }

    /**
     * @return ConfigNode if the i-th child is a element node
     */
    public final ConfigNode getChild(int i)
    {
        Object o = this.getElement(i);
        ConfigNode node;
        if (o instanceof ConfigNode)
        {
            node = (ConfigNode) o;
        }
        else
        {
            node = null;
        }
        return node;
    }

    /**
     * 解析文档
     */
    public void parse(XmlPullParser b) throws IOException, XmlPullParserException
    {
        ConfigNode node;
        boolean t = false;
        do
        {
            int tag = b.getEventType();
            switch (tag)
            {
            case 1:
            case 3: // 文档或节点结束
            {
                t = true;
                break;
            }
            case 2: // 子节点
            {
                node = this.createElement(b.getNamespace(), b.getName());
                this.append(2, node);
                node.parse(b); // 读取子节点
                break;
            }
            default:
            {
                // 其他
                if (b.getText() != null)
                {
                    this.append(tag == 6 ? 4 : tag, b.getText());
                }
                else if (tag == 6 && b.getName() != null)
                {
                    this.append(6, b.getName());
                }
                b.nextToken();
            }
            }
        }
        while (!t);
    }
}
