package com.fenrelia.jtn5250.jtnlocales;

/**
 * The English locale, loaded by name: the texts of JTNLocales as they are.
 */
public class EnglishLOC extends JTNLocales {
	public EnglishLOC() {
	}
}
