package app;

final class FileEntry {
    String name;
    String version;
    String updateTime;

    public FileEntry(FileListCache owner, String name, String version, String updateTime) {
        this.name = name;
        this.version = version;
        this.updateTime = updateTime;
    }
}
