/*
 * Mutable holder with public type, size and text fields; unset fields stay 0, 0 and null.
 */
package app;

final class ResponseHeader
{
    public int type;
    /**
     * Nothing ties size to text's length; each is set separately.
     */
    public int size;
    public String text;
}
