package unnamed;

/**
 * One picture of a banner: the image, the page it opens, its title and id.
 */
public interface BannerItem {
    String getImageUrl();

    String getTargetUrl();

    String getTitle();

    String getId();
}
