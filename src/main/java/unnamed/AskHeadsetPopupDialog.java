package unnamed;

/**
 * 提醒使用耳机的弹窗（"ask_headset"）。
 */
public class AskHeadsetPopupDialog extends BasePopupDialog {
}
