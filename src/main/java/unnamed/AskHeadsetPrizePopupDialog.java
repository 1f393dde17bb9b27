package unnamed;

/**
 * 使用耳机有奖的弹窗（"ask_headset_prize"）。
 */
public class AskHeadsetPrizePopupDialog extends BasePopupDialog {
}
