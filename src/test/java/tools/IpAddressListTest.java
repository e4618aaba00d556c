/*
 * Checks that IpAddressList keeps each address once with its access count and last access time,
 * and that these can be read by index or by address.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the list of client addresses. */
public class IpAddressListTest {

	@Test
	public void repeatedAddressCountsUpAndStamps() throws Exception {
		IpAddressList list = new IpAddressList();
		list.add("127.0.0.1");
		list.add("::1");
		long first = list.getLastAccessAt(0).getTime();
		// The pause makes the second time stamp strictly later at millisecond resolution.
		Thread.sleep(5);
		list.add("127.0.0.1");
		assertEquals(2, list.size());
		assertEquals(2, list.getCountAt("127.0.0.1"));
		assertEquals(1, list.getCountAt(1));
		assertTrue(list.getLastAccessAt("127.0.0.1").getTime() > first);
	}

	@Test
	public void removeAtKeepsListsInStep() {
		IpAddressList list = new IpAddressList();
		list.add("127.0.0.1");
		list.add("::1");
		list.add("::1");
		// Removing index 0 moves ::1 to index 0 together with its count 2 and its time stamp.
		list.removeAt(0);
		assertEquals("::1", list.getIpAddressAt(0));
		assertEquals(2, list.getCountAt(0));
		assertEquals(list.getLastAccessAt("::1"), list.getLastAccessAt(0));
		list.clear();
		assertEquals(0, list.size());
	}

	@Test
	public void unknownAddressReadsZeroAndNull() {
		IpAddressList list = new IpAddressList();
		list.add("127.0.0.1");
		// Incrementing an unknown address adds no entry, and reading it gives count 0 and a null
		// time.
		list.incCountAt("::1");
		assertEquals(0, list.getCountAt("::1"));
		assertNull(list.getLastAccessAt("::1"));
		assertEquals(1, list.size());
	}
}
