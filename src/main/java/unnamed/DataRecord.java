package unnamed;

/**
 * apn.xml 中运营商下的一种接入方式
 */
final class DataRecord {

	boolean enabled;
	String name;
	String type;
    /**
     * The owner argument is not stored; all three fields keep their defaults.
     */
    DataRecord(ApnSelectionForm owner) {

	}
}
