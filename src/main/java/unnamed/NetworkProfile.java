/*
 * Holds one carrier profile parsed from the APN XML: name, type, proxy, entries.
 */
package unnamed;

final class NetworkProfile{

	String name;
	boolean enabled;
	String type;
	DataRecord[] entries;
	String proxy;
    NetworkProfile(ApnSelectionForm owner) {

	}
}
