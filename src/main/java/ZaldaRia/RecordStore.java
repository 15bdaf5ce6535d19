/*
 * Interface to write and read CacheStore records, with a settable location.
 */
package ZaldaRia;

interface RecordStore {
	void setLocation(String location);

	void writeRecord(CacheStore record, boolean dirty) throws ConnectorException;

	Result readRecord(CacheStore record) throws ConnectorException;
}
