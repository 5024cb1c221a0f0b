/*
 * Runs DeviceDAO against the Robolectric application's database: device rows looked up by name and
 * by label, timer slot rows keyed by device id and slot name, and preset rows changed in place.
 * Each test writes rows through one DAO method and reads them back through others, so an insert
 * and a query that disagree on a column show up as a wrong value or count.
 */
package com.welvero.jds.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.DeviceCustom;
import com.welvero.jds.pojo.DeviceShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDAOTest {

	/**
	 * The count check in devicesAreFoundByNameAndByLabel relies on each test starting with no
	 * device rows.
	 */
	private final DeviceDAO dao = new DeviceDAO(RuntimeEnvironment.getApplication());

	private void device(String name, String rename) {
		Device d = new Device();
		d.setName(name);
		d.setRename(rename);
		dao.insertDevice(d);
	}

	@Test
	public void devicesAreFoundByNameAndByLabel() {
		device("#hisense_aircondition.ac1", "hall");
		// The label holds an apostrophe, so deviceByRenName must still match it exactly.
		device("#hisense_aircondition.ac2", "it's mine");
		assertEquals("hall", dao.deviceByName("#hisense_aircondition.ac1").getRename());
		assertEquals("#hisense_aircondition.ac2", dao.deviceByRenName("it's mine").getName());
		assertEquals(1, dao.updateDeviceByName("#hisense_aircondition.ac1", "kitchen"));
		// After the update the old label finds nothing: the label is replaced, not added.
		assertNull(dao.deviceByRenName("hall"));
		dao.deleteDeviceNameByName("#hisense_aircondition.ac2");
		// Two rows inserted and one deleted leave 1.
		assertEquals(1, dao.deviceList().size());
	}

	@Test
	public void sharesAreKeptPerDeviceAndSlot() {
		for (String slot : new String[] { "1", "2" }) {
			DeviceShare s = new DeviceShare();
			s.setDeviceId(4);
			s.setName(slot);
			s.setTime("1000");
			s.setShardpower(1);
			dao.insertShard(s);
		}
		DeviceShare s = dao.deviceShareByNameAndID(4, "2");
		s.setTime("2000");
		s.setCreatetime("5");
		// A result of 1 means the update touched only slot "2" of device 4.
		assertEquals(1, dao.updateShare(s));
		assertEquals("2000", dao.deviceShareByNameAndID(4, "2").getTime());
		assertEquals(2, dao.deviceShareByName("4").size());
		// Only slot "1" still has time "1000" once slot "2" moved to "2000".
		assertEquals(1, dao.deviceShareByTime("1000").size());
		// a timer's switch by device and slot
		dao.updateShareByNameAndId("4", "1", "0");
		assertEquals(0, dao.deviceShareByNameAndID(4, "1").getShardpower());
		// Slot "2" keeps power 1, so the switch update is limited to the given slot.
		assertEquals(1, dao.deviceShareByNameAndID(4, "2").getShardpower());
	}

	@Test
	public void customPresetsAreUpdatedInPlace() {
		DeviceCustom c = new DeviceCustom();
		c.setDeviceId(2);
		c.setName("3");
		c.setModel("1");
		c.setTemp("26");
		dao.addDeviceCustom(c);
		// The device id is passed as the text "2", and the preset is found by its name "3".
		DeviceCustom stored = dao.deviceCustomByNameAndId("2", "3");
		stored.setTemp("20");
		dao.updateCustom(stored);
		assertEquals("20", dao.deviceCustomByNameAndId("2", "3").getTemp());
		// Still one row, so updateCustom changed the stored preset and did not add another.
		assertEquals(1, dao.deviceCustomByName("2").size());
	}
}
