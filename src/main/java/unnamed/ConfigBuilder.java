package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 文档，子节点中的第一个元素为根元素
 */
public final class ConfigBuilder extends ElementTree
{
    /**
     * 从解析器读取整个文档
     */
    public void build(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parse(parser);
    }

    /**
     * @return 根元素，没有时为 null
     */
    public ConfigNode getRoot()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChild(i) != null)
            {
                return getChild(i);
            }
        }
        return null;
    }
}
