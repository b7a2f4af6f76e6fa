package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;

import junit.framework.TestCase;

/**
 * JUnit Test Cases for ProcessorDiscoveryDataListTestCase
 * 
 */
public class ProcessorDiscoveryDataListTestCase extends TestCase {

	private ProcessorDiscoveryDataList testDiscoveredList;

	/**
	 * Sets up the test
	 */
	@Override
	protected void setUp() throws Exception {
		this.testDiscoveredList = new ProcessorDiscoveryDataList();
		super.setUp();
	}

	/**
	 * Test to check the Processor Data List is not null
	 */
	public void testProccessorDiscoveredDataList() {
		assertNotNull(testDiscoveredList);
	}

	/**
	 * Test to check the Processor Data List can add the values
	 */
	public void testAdditionOfProcessorDataList() {
		
		// The MAC and IP strings are only stored; nothing here checks their format.
		ProcessorDiscoveryData discoveredData1 = new ProcessorDiscoveryData();
		discoveredData1.setMacAddress("AS:DF:ER:YU");
		discoveredData1.setIpAddress("203.0.113.23");

		ProcessorDiscoveryData discoveredData2 = new ProcessorDiscoveryData();
		discoveredData2.setMacAddress("PO:SD:ER:VB");
		discoveredData2.setIpAddress("192.168.105.232");

		ProcessorDiscoveryData discoveredData3 = new ProcessorDiscoveryData();
		discoveredData3.setMacAddress("LK:IU:MN:ER");
		discoveredData3.setIpAddress("192.168.105.123");

		testDiscoveredList.add(discoveredData1);
		testDiscoveredList.add(discoveredData2);
		testDiscoveredList.add(discoveredData3);


       assertEquals(3, testDiscoveredList.size());
       assertSame(discoveredData2, testDiscoveredList.get(1));
	}
}
