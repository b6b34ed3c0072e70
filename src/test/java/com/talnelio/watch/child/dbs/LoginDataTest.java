/*
 * Runs two logins' worth of writes through ChildDAOImpl and SetDAOImpl on a Robolectric
 * application, keyed by one phone and by watch IMEI. The first round stores two children and one
 * locMode parameter per watch. The second lists only child 1, under a new name. The checks then
 * read back that child 2's watch parameter is gone while child 1 and its parameter were changed in
 * place.
 */
package com.talnelio.watch.child.dbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginDataTest {
	private static final String PHONE = "13800000000";

	private static Child child(long id, String name, String imei) {
		// Only the ID, name and IMEI vary; every other constructor argument is left at zero or
		// null.
		Child c = new Child(id, name, 0, 0, 0, null, 0, 0, 0, null, null, null, imei);
		c.settLoginID(PHONE);
		return c;
	}

	/**
	 * What a login writes: the account's children and the watches' parameters. A second login
	 * that no longer lists a child removes it with its parameters and updates the rest in place.
	 */
	@Test
	public void secondLoginReplacesChildrenAndSets() {
		Application app = RuntimeEnvironment.getApplication();
		Util.setPhone(app, PHONE);
		ChildDAOImpl children = new ChildDAOImpl(app);
		SetDAOImpl sets = new SetDAOImpl(app);

		children.updateChilds(PHONE, Arrays.asList(child(2, "Ann", "860000000000001"),
				child(1, "Bob", "860000000000002")));
		sets.updateSets(Arrays.asList(new Set("860000000000001", "locMode", "1", 1),
				new Set("860000000000002", "locMode", "2", 1)));
		List<Child> first = children.getChildren(PHONE);
		assertEquals(2, first.size());
		// Bob has ID 1 but was written second, so the list does not come back in the order of
		// writing.
		assertEquals("Bob", first.get(0).getChildrenName());

		children.updateChilds(PHONE, Arrays.asList(child(1, "Bobby", "860000000000002")));
		sets.updateSets(Arrays.asList(new Set("860000000000002", "locMode", "3", 0)));

		List<Child> second = children.getChildren(PHONE);
		assertEquals(1, second.size());
		assertEquals("Bobby", second.get(0).getChildrenName());
		assertNull(sets.getSet("860000000000001", "locMode"));
		// One row, not two, shows the second write replaced the parameter rather than adding one
		// beside it.
		assertEquals(1, sets.getSets("860000000000002").size());
		Set set = sets.getSet("860000000000002", "locMode");
		assertEquals("3", set.getParaValue());
		assertEquals(0, set.getEnabled());
	}
}
