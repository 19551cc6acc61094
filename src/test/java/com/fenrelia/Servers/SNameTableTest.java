package com.fenrelia.Servers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class SNameTableTest {

	// the number after the last bit of a word is marked used, and later words are searched from their first bit
	@Test
	public void nextNumberIsMarkedAndSkipsNoFreeNumber() {
		SNameTable t = new SNameTable("SYS1QPAD");
		for (int i = 0; i < 16; i++) {
			assertEquals(i, t.GetNumber());
		}
		assertEquals(16, t.GetNextNumber(3));
		assertEquals(17, t.GetNextNumber(15));
		assertEquals(18, t.GetNumber());
	}

	@Test
	public void fullIndexGivesTheTableLength() {
		SNameTable t = new SNameTable("SYS1QPAD");
		for (int i = 0; i < 256; i++) {
			assertEquals(i, t.GetFirstFreeIndex());
			t.PutAtIndex(i, i);
		}
		assertEquals(256, t.GetFirstFreeIndex());
	}
}
