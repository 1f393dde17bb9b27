package unnamed;

/**
 * The config the app gives every page (YLApplication.createComponent); it holds no state of its own.
 */
public class BaseFragmentPresenter implements FragmentConfig {
}
