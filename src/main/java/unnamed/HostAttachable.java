package unnamed;

/**
 * A list adapter that needs the page showing it. UICategoryRecyclerView hands the page over right
 * after it creates the adapter from the class given to setContentAdapterClass.
 */
public interface HostAttachable {
    void attachHost(HostFragment host);
}
