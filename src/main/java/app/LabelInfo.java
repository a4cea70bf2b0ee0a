package app;

final class LabelInfo {
    String key;
    String value;
    String hint;

    public LabelInfo(FileListCache owner, String name, String valueText, String hintText) {
        this.key = name;
        this.value = valueText;
        this.hint = hintText;
    }
}
