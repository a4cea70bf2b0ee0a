/*
 * Parses a UTF-8 byte buffer into an HdInfo by plain substring search rather than a real XML
 * parser. parse first cuts out the section wrapped in a tag named "hdid" followed by the requested
 * id. It then reads the left, middle and right ids and names from child tags inside that section,
 * using extractTag for every lookup.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * 表示产品号码内容，用简单的字符串查找解析。
 */
public final class HdInfo
{
    /**产品号码ID */
    public int hdId;

    /**左大图的产品号码ID */
    public int leftId;

    /**右大图的产品号码ID */
    public int rightId;
    
    /** 左产品号码中文名 */
    public String leftName;
    
    /** 中产品号码中文名 */
    public String midName;
    
    /** 右产品号码中文名 */
    public String rightName;
    
    private static final String extractTag(String xml, String tag)
    {
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        // If the open tag is absent, indexOf gives -1, so i becomes length-1 and fails the check
        // below. For "<a>5</a>" with tag "a", i = 3 + 0 = 3 and j = 4, which yields "5". Empty
        // content such as "<a></a>" gives j == i and returns null.
        int i = openTag.length() + xml.indexOf(openTag);
        int j = xml.indexOf(closeTag);
        if ((i >= openTag.length()) && (j >= 0) && (j > i))
            return xml.substring(i, j);
        return null;
    }

    public static final HdInfo parse(byte[] data, int id)
        throws UnsupportedEncodingException
    {
        String str = new String(data, "UTF-8");
        
        // A missing section yields null, so the lookups below throw instead of returning a partly
        // filled object.
        String section = extractTag(str, "hdid" + id);
        
        HdInfo selectionInfo = new HdInfo();
        
        selectionInfo.hdId = id;
        selectionInfo.leftId = Integer.parseInt(extractTag(section, "leftid"));
        Integer.parseInt(extractTag(section, "midid"));
        selectionInfo.rightId = Integer.parseInt(extractTag(section, "rightid"));
        selectionInfo.leftName = extractTag(section, "leftname");
        selectionInfo.midName = extractTag(section, "midname");
        selectionInfo.rightName = extractTag(section, "rightname");
        return selectionInfo;
    }
}
