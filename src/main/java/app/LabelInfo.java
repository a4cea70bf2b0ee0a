/*
 * Holds one label's name, version and update time as plain strings; the owner cache argument is
 * not stored.
 */
package app;

final class LabelInfo {
    String name;
    String version;
    String updateTime;

    public LabelInfo(FileListCache owner, String name, String version, String updateTime) {
        this.name = name;
        this.version = version;
        this.updateTime = updateTime;
    }
}
