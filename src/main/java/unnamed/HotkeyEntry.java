/*
 * Holds one hotkey entry whose value, nodeId and index all start at -1.
 */
package unnamed;

final class HotkeyEntry {
    String name;
    int value;
    int nodeId;
    String type;
    int index;

    HotkeyEntry(HotkeyConfig outer) {
        this.value = -1;
        this.nodeId = -1;
        this.index = -1;
    }
}
