package app;

/** Config 在另几个文件里的名字 (KlineCanvas, StockScreen, CheckListPanel, SliderPanel)：同一组静态成员 */
public final class Globals extends Config {
}
