package com.calvetro.primers;

import java.util.List;

/**
 * Source of input sequences and of the library objects they come from. Data fields are looked up
 * by attribute name.
 */
public interface SeqLibSource {
	/**
	 * Retrieving source data
	 * @param attrName name of data field
	 * @return data field
	 */
	public Object getData(String attrName);
	/**
	 * Set source data
	 * @param attrName Name of the source data
	 * @param attrValue Data of the source
	 */
	public void setData(String attrName, Object attrValue);
	/**
	 * Re-Retrieve Libraries source list
	 * @return List of libraries
	 */
	public List<Object> getSources();
	/**
	 * Adding a library source
	 * @param lib Library object
	 */
	public void addSource(Object lib);
	/**
	 * Retrieving input sequence source data
	 * @throws SeqLibSourceNotFoundException
	 */
	public List<IInputSequenceSource> getSequencesSource() throws SeqLibSourceNotFoundException;
	
    /**
     * Checked exception that getSequencesSource declares, carrying only a message.
     */
    public static class SeqLibSourceNotFoundException extends Exception {
		public SeqLibSourceNotFoundException(String msg) {
			super(msg);
		}
	}
}
