/*
 * Stores ints in an array that starts with 17 slots and grows by 5 when full. get reads values by
 * position counted from the bottom.
 */
package app;

public final class IntStack {

    private int   topIndex;
    private int   growSize      = 5;
    private int   capacity      = 17;
    private int[] stack         = new int[capacity];

    public IntStack() {
        topIndex = -1;
    }

    public final void push(int value) {
        final int pushSize = 1;

        // This grows the array only when every slot is used. With capacity 17, the 18th push sees
        // topIndex 16, so 1 >= 17 - 16 and the array becomes 22 slots.
        if (topIndex >= capacity || pushSize >= (capacity - topIndex)) {
            int[] tmp = new int[capacity + growSize];
            for (int i = 0; i <= topIndex; i++)
                tmp[i] = stack[i];
            stack = tmp;
            capacity += growSize;
        }

        topIndex++;
        stack[topIndex] = value;
    }

    public final int get(int i) {
        if (topIndex < i) return -1;
        return stack[i];
    }

    public final int size() {
        return topIndex + 1;
    }
}
