package unnamed;

final class NetworkProfile{

	String name;
	boolean enabled;
	String type;
	ApnEntry[] entries;
	String proxy;
    NetworkProfile(ApnSelectionForm owner) {

	}
}
