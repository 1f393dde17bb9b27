package unnamed;

/**
 * 默认弹窗（"__default__"）。
 */
public class DefaultPopupDialog extends BasePopupDialog {
}
