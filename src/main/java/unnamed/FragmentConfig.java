package unnamed;

/**
 * Type bound of the config parameter that every host fragment and activity carries.
 */
public interface FragmentConfig {
}
