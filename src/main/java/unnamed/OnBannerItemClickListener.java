package unnamed;

/**
 * A tap on one banner picture (UIBannerLayout2).
 */
public interface OnBannerItemClickListener {
    void onItemClick(BannerItem banner);
}
