package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class LicuserlstTest {

	// two Display users: a user who leaves frees a seat without taking the counts of the one who stays
	@Test
	public void removedUserLeavesTheOthersCounts() {
		Licuserlst ul = new Licuserlst(new int[] {0, 2, 0});
		assertEquals(Licuserlst.OK, ul.handleUser(0, "1.1", 20, "alice", 1));
		assertEquals(Licuserlst.OK, ul.handleUser(0, "2.2", 20, "bob", 1));
		assertEquals(Licuserlst.OK, ul.handleUser(1, "1.1", 0, "", 1));
		assertEquals(Licuserlst.OK, ul.handleUser(0, "3.3", 20, "carol", 1));
		assertEquals(Licuserlst.NO_MORE_USERS, ul.handleUser(0, "4.4", 20, "dave", 1));
		assertEquals(2, ul.getUserNum());
		assertEquals(Licuserlst.OK, ul.handleUser(1, "2.2", 0, "", 1));
		assertEquals(Licuserlst.FAIL, ul.handleUser(1, "2.2", 0, "", 1));
	}
}
