package com.fenrelia.Servers;

import java.util.Hashtable;

public class HebCodepage extends Codepage {

	/**
	 * Maps Byte to Character with 192 entries, one for every byte from 0x40 to 0xff. Bytes below
	 * 0x40 have no entry. The map is protected, so a subclass can change it, and ByteToChar,
	 * ByteToStr and TranslateEbc read it on every call.
	 */
	protected Hashtable ByetToChar = new Hashtable();
	/**
	 * This is the reverse map. It is filled by hand rather than derived from ByetToChar, so an
	 * edit to one table has to be repeated in the other. Many bytes share '?' or 0x001a, so this
	 * map holds fewer keys than ByetToChar holds entries.
	 */
	protected Hashtable CharToByet = new Hashtable();

	/**
	 * HasCh and HasByte hold only the result of the latest lookup. Every method writes them before
	 * reading them, so no value carries over from one call to the next.
	 */
	private Character   HasCh;
	private Byte	HasByte;

	/**
	 * Both tables are filled once per instance, before any conversion method can run. The two
	 * fills do not read each other, so their order does not matter.
	 */
	public HebCodepage () {

		InitHashByteToCharCp424();
		InitHashCharToByteCp424();
	}

	public char ByteToChar (byte[] message) {

		// Only the first byte is read, and an empty array throws ArrayIndexOutOfBoundsException. A
		// new Byte works as the key because Hashtable matches keys by equals and hashCode, which
		// compare the byte value rather than the object.
		HasCh = (Character)ByetToChar.get(new Byte(message[0]));
		// Unboxing the looked-up Character to the char return type throws NullPointerException
		// when get found no entry. That is the case for every byte from 0x00 to 0x3f.
		return HasCh;
	}

	/**
	 * This method shares its name with the field CharToByet. Java keeps fields and methods apart,
	 * so CharToByet.get below is the Hashtable.
	 */
	public byte CharToByet (char[] ch) {

		// Only ch[0] is read; an empty array throws ArrayIndexOutOfBoundsException. A character
		// with no key, such as a tab (0x0009), makes get return null.
		HasByte = (Byte)CharToByet.get(new Character(ch[0]));
		// Unboxing a null result to the byte return type throws NullPointerException.
		return HasByte;
	}

	/**
	 * Decodes the first ln bytes one at a time through ByetToChar. ln must be between 0 and
	 * message.length. A larger ln throws ArrayIndexOutOfBoundsException and a negative one throws
	 * NegativeArraySizeException; ln 0 gives an empty string.
	 */
	public String ByteToStr (byte[] message, int ln) {

		char[] ch = new char[ln];

		// The loop bound is ln, not message.length, so bytes past ln are ignored. Example: a
		// 10-byte array with ln 4 gives a 4-character string.
		for (int i=0; i<ln; i++) {

			// Example: 0xc1 is the key -63, which holds 0x0041, 'A'.
			HasCh = (Character)ByetToChar.get(new Byte(message[i]));
			// A byte with no entry makes the unboxing throw NullPointerException. The partly
			// filled array is dropped and no partial string is returned.
			ch[i] = HasCh;
		}
		// Copies exactly ln chars, which is the full length of ch, so the string has one character
		// per decoded byte.
		return new String (ch, 0, ln);
	}

	/**
	 * Encodes exactly one byte per char, so the result length is ch.length(), and "" gives an
	 * empty array. Nothing is caught here, unlike TranslateEbc, so every failure reaches the
	 * caller.
	 */
	public byte[] StrToBytes (String ch) {

		// A null argument throws NullPointerException in the String copy. toCharArray yields
		// UTF-16 units, so a character outside the Basic Multilingual Plane arrives as two
		// surrogates. Neither surrogate is a key, so such a character always fails.
		char[] c = new String(ch).toCharArray();
		byte[] message = new byte[c.length];

		for (int i=0; i<c.length; i++) {

			HasByte = (Byte)CharToByet.get(new Character(c[i]));
			// A char with no key makes the unboxing throw NullPointerException, and the partly
			// filled array is not returned.
			message[i] = HasByte;
		}
		return message;
	}
	
	private void InitHashByteToCharCp () {

		ByetToChar.clear();
	}

	private void InitHashCharToByteCp () {

		CharToByet.clear();
	}

	/**
	 * Wraps ByteToStr and turns any Exception into null, so a caller can tell a failed decode from
	 * a call with ln 0, which gives "". Failed decodes include an unmapped byte, a null array, and
	 * an ln that is too large or negative.
	 */
	public String TranslateEbc (byte[] message, int ln) {

		String ch = "";

		try {
			ch = ByteToStr (message, ln);
		}
		catch (Exception e) {
			ch = null;
		}
		return ch;
	}

	/**
	 * The number at the start of each trailing comment is the byte in decimal: 0x40 is 64 and 0xff
	 * is 255. Every byte from 0x40 to 0xff is put here exactly once, so no entry overwrites
	 * another.
	 */
	private void InitHashByteToCharCp424 () {

		ByetToChar.put(new Byte((byte)0x40),new Character((char)0x0020)); // 64   blank
		ByetToChar.put(new Byte((byte)0x41),new Character((char)0x05d0)); // 65   hebrew aleph
		ByetToChar.put(new Byte((byte)0x42),new Character((char)0x05d1)); // 66   hebrew bet
		ByetToChar.put(new Byte((byte)0x43),new Character((char)0x05d2)); // 67   hebrew gimel
		ByetToChar.put(new Byte((byte)0x44),new Character((char)0x05d3)); // 68   hebrew dalet
		ByetToChar.put(new Byte((byte)0x45),new Character((char)0x05d4)); // 69   hebrew he
		ByetToChar.put(new Byte((byte)0x46),new Character((char)0x05d5)); // 70   hebrew vav
		ByetToChar.put(new Byte((byte)0x47),new Character((char)0x05d6)); // 71   hebrew zain
		ByetToChar.put(new Byte((byte)0x48),new Character((char)0x05d7)); // 72   hebrew chet
		ByetToChar.put(new Byte((byte)0x49),new Character((char)0x05d8)); // 73   hebrew tet
		ByetToChar.put(new Byte((byte)0x4a),new Character((char)0x00a2)); // 74   cent
		ByetToChar.put(new Byte((byte)0x4b),new Character((char)0x002e)); // 75   dot .
		ByetToChar.put(new Byte((byte)0x4c),new Character((char)0x003c)); // 76   less than
		ByetToChar.put(new Byte((byte)0x4d),new Character((char)0x0028)); // 77   brackets (
		ByetToChar.put(new Byte((byte)0x4e),new Character((char)0x002b)); // 78   plus
		ByetToChar.put(new Byte((byte)0x4f),new Character((char)0x007c)); // 79   pipe |
		ByetToChar.put(new Byte((byte)0x50),new Character((char)0x0026)); // 80   Ampersand
		ByetToChar.put(new Byte((byte)0x51),new Character((char)0x05d9)); // 81   hebrew yud
		ByetToChar.put(new Byte((byte)0x52),new Character((char)0x05da)); // 82   hebrew kaf sofit
		ByetToChar.put(new Byte((byte)0x53),new Character((char)0x05db)); // 83   hebrew kaf
		ByetToChar.put(new Byte((byte)0x54),new Character((char)0x05dc)); // 84   hebrew lamed
		ByetToChar.put(new Byte((byte)0x55),new Character((char)0x05dd)); // 85   hebrew mem sofit
		ByetToChar.put(new Byte((byte)0x56),new Character((char)0x05de)); // 86   hebrew mem
		ByetToChar.put(new Byte((byte)0x57),new Character((char)0x05df)); // 87   hebrew nun sofit
		ByetToChar.put(new Byte((byte)0x58),new Character((char)0x05e0)); // 88   hebrew nun
		ByetToChar.put(new Byte((byte)0x59),new Character((char)0x05e1)); // 89   hebrew samech
		ByetToChar.put(new Byte((byte)0x5a),new Character((char)0x0021)); // 90   exclamation !
		ByetToChar.put(new Byte((byte)0x5b),new Character((char)0x0024)); // 91   Currency Sign
		ByetToChar.put(new Byte((byte)0x5c),new Character((char)0x002a)); // 92   Asterisk
		ByetToChar.put(new Byte((byte)0x5d),new Character((char)0x0029)); // 93   Brackets )
		ByetToChar.put(new Byte((byte)0x5e),new Character((char)0x003b)); // 94   Semicolon
		ByetToChar.put(new Byte((byte)0x5f),new Character((char)0x00ac)); // 95   Not sign
		ByetToChar.put(new Byte((byte)0x60),new Character((char)0x002d)); // 96   dash -
		ByetToChar.put(new Byte((byte)0x61),new Character((char)0x002f)); // 97   forward slash
		ByetToChar.put(new Byte((byte)0x62),new Character((char)0x05e2)); // 98   hebrew ayin
		ByetToChar.put(new Byte((byte)0x63),new Character((char)0x05e3)); // 99   hebrew pe sofit
		ByetToChar.put(new Byte((byte)0x64),new Character((char)0x05e4)); // 100  hebrew pe
		ByetToChar.put(new Byte((byte)0x65),new Character((char)0x05e5)); // 101  hebrew tzadik sofit
		ByetToChar.put(new Byte((byte)0x66),new Character((char)0x05e6)); // 102  hebrew tzadik
		ByetToChar.put(new Byte((byte)0x67),new Character((char)0x05e7)); // 103  hebrew kuf
		ByetToChar.put(new Byte((byte)0x68),new Character((char)0x05e8)); // 104  hebrew resh
		ByetToChar.put(new Byte((byte)0x69),new Character((char)0x05e9)); // 105  hebrew shin
		ByetToChar.put(new Byte((byte)0x6a),new Character((char)0x00a6)); // 106  broken bar |
		ByetToChar.put(new Byte((byte)0x6b),new Character((char)0x002c)); // 107  comma ,
		ByetToChar.put(new Byte((byte)0x6c),new Character((char)0x0025)); // 108  percent
		ByetToChar.put(new Byte((byte)0x6d),new Character((char)0x005f)); // 109  underlined space
		ByetToChar.put(new Byte((byte)0x6e),new Character((char)0x003e)); // 110  greater than
		ByetToChar.put(new Byte((byte)0x6f),new Character((char)0x003f)); // 111  question ?
		ByetToChar.put(new Byte((byte)0x70),new Character((char)0x001a)); // 112  substitute
		ByetToChar.put(new Byte((byte)0x71),new Character((char)0x05ea)); // 113  hebrew taf
		ByetToChar.put(new Byte((byte)0x72),new Character((char)0x001a)); // 114  substitute
		ByetToChar.put(new Byte((byte)0x73),new Character((char)0x001a)); // 115  substitute
		ByetToChar.put(new Byte((byte)0x74),new Character((char)0x00a0)); // 116  nonbreakable space         (x"A0")
		ByetToChar.put(new Byte((byte)0x75),new Character((char)0x001a)); // 117  substitute
		ByetToChar.put(new Byte((byte)0x76),new Character((char)0x001a)); // 118  substitute
		ByetToChar.put(new Byte((byte)0x77),new Character((char)0x001a)); // 119  substitute
		ByetToChar.put(new Byte((byte)0x78),new Character((char)0x2017)); // 120  double underline
		ByetToChar.put(new Byte((byte)0x79),new Character((char)0x0060)); // 121  Grave
		ByetToChar.put(new Byte((byte)0x7a),new Character((char)0x003a)); // 122  colon
		ByetToChar.put(new Byte((byte)0x7b),new Character((char)0x0023)); // 123  Number sign
		ByetToChar.put(new Byte((byte)0x7c),new Character((char)0x0040)); // 124  At sign
		ByetToChar.put(new Byte((byte)0x7d),new Character((char)0x0027)); // 125  Apostrophe
		ByetToChar.put(new Byte((byte)0x7e),new Character((char)0x003d)); // 126  equal =
		ByetToChar.put(new Byte((byte)0x7f),new Character((char)0x0022)); // 127  Quotation Marks
		// From 0x80 on, the casts wrap to negative keys: 0x80 becomes -128 and 0xff becomes -1.
		// Lookups use the same signed bytes taken from the message, so they still match without
		// masking with 0xff.
		ByetToChar.put(new Byte((byte)0x80),new Character((char)0x003f)); // 128  question ?
		ByetToChar.put(new Byte((byte)0x81),new Character((char)0x0061)); // 129  a
		ByetToChar.put(new Byte((byte)0x82),new Character((char)0x0062)); // 130  b
		ByetToChar.put(new Byte((byte)0x83),new Character((char)0x0063)); // 131  c
		ByetToChar.put(new Byte((byte)0x84),new Character((char)0x0064)); // 132  d
		ByetToChar.put(new Byte((byte)0x85),new Character((char)0x0065)); // 133  e
		ByetToChar.put(new Byte((byte)0x86),new Character((char)0x0066)); // 134  f
		ByetToChar.put(new Byte((byte)0x87),new Character((char)0x0067)); // 135  g
		ByetToChar.put(new Byte((byte)0x88),new Character((char)0x0068)); // 136  h
		ByetToChar.put(new Byte((byte)0x89),new Character((char)0x0069)); // 137  i
		ByetToChar.put(new Byte((byte)0x8a),new Character((char)0x00ab)); // 138  Left Angle Quote << (0xab)
		ByetToChar.put(new Byte((byte)0x8b),new Character((char)0x00bb)); // 139  Right Angle Quote >> (0xbb)
		ByetToChar.put(new Byte((byte)0x8c),new Character((char)0x003f)); // 140  question ?
		ByetToChar.put(new Byte((byte)0x8d),new Character((char)0x003f)); // 141  question ?
		ByetToChar.put(new Byte((byte)0x8e),new Character((char)0x003f)); // 142  question ?
		ByetToChar.put(new Byte((byte)0x8f),new Character((char)0x00b1)); // 143  Plus or Minus +_ (0xb1)
		ByetToChar.put(new Byte((byte)0x90),new Character((char)0x00b0)); // 144  Degree (0xb0)
		ByetToChar.put(new Byte((byte)0x91),new Character((char)0x006a)); // 145  j
		ByetToChar.put(new Byte((byte)0x92),new Character((char)0x006b)); // 146  k
		ByetToChar.put(new Byte((byte)0x93),new Character((char)0x006c)); // 147  l
		ByetToChar.put(new Byte((byte)0x94),new Character((char)0x006d)); // 148  m
		ByetToChar.put(new Byte((byte)0x95),new Character((char)0x006e)); // 149  n
		ByetToChar.put(new Byte((byte)0x96),new Character((char)0x006f)); // 150  o
		ByetToChar.put(new Byte((byte)0x97),new Character((char)0x0070)); // 151  p
		ByetToChar.put(new Byte((byte)0x98),new Character((char)0x0071)); // 152  q
		ByetToChar.put(new Byte((byte)0x99),new Character((char)0x0072)); // 153  r
		ByetToChar.put(new Byte((byte)0x9a),new Character((char)0x003f)); // 154  question ?
		ByetToChar.put(new Byte((byte)0x9b),new Character((char)0x003f)); // 155  question ?
		ByetToChar.put(new Byte((byte)0x9c),new Character((char)0x003f)); // 156  question ?
		ByetToChar.put(new Byte((byte)0x9d),new Character((char)0x003f)); // 157  question ?
		ByetToChar.put(new Byte((byte)0x9e),new Character((char)0x003f)); // 158  question ?
		ByetToChar.put(new Byte((byte)0x9f),new Character((char)0x003f)); // 159  question ?
		ByetToChar.put(new Byte((byte)0xa0),new Character((char)0x00b5)); // 160  micro (0xb5)
		ByetToChar.put(new Byte((byte)0xa1),new Character((char)0x007e)); // 161  Tilde
		ByetToChar.put(new Byte((byte)0xa2),new Character((char)0x0073)); // 162  s
		ByetToChar.put(new Byte((byte)0xa3),new Character((char)0x0074)); // 163  t
		ByetToChar.put(new Byte((byte)0xa4),new Character((char)0x0075)); // 164  u
		ByetToChar.put(new Byte((byte)0xa5),new Character((char)0x0076)); // 165  v
		ByetToChar.put(new Byte((byte)0xa6),new Character((char)0x0077)); // 166  w
		ByetToChar.put(new Byte((byte)0xa7),new Character((char)0x0078)); // 167  x
		ByetToChar.put(new Byte((byte)0xa8),new Character((char)0x0079)); // 168  y
		ByetToChar.put(new Byte((byte)0xa9),new Character((char)0x007a)); // 169  z
		ByetToChar.put(new Byte((byte)0xaa),new Character((char)0x003f)); // 170  question ?
		ByetToChar.put(new Byte((byte)0xab),new Character((char)0x003f)); // 171  question ?
		ByetToChar.put(new Byte((byte)0xac),new Character((char)0x003f)); // 172  question ?
		ByetToChar.put(new Byte((byte)0xad),new Character((char)0x003f)); // 173  question ?
		ByetToChar.put(new Byte((byte)0xae),new Character((char)0x003f)); // 174  question ?
		ByetToChar.put(new Byte((byte)0xaf),new Character((char)0x00ae)); // 175  Registered (0xae)
		ByetToChar.put(new Byte((byte)0xb0),new Character((char)0x005e)); // 176  Circumflex
		ByetToChar.put(new Byte((byte)0xb1),new Character((char)0x00a3)); // 177  Pound (0xa3)
		ByetToChar.put(new Byte((byte)0xb2),new Character((char)0x00a5)); // 178  yen (0xa5)
		ByetToChar.put(new Byte((byte)0xb3),new Character((char)0x0095)); // 179  bullet
		ByetToChar.put(new Byte((byte)0xb4),new Character((char)0x00a9)); // 180  Copyright (0xa9)
		ByetToChar.put(new Byte((byte)0xb5),new Character((char)0x00a7)); // 181  Section sign
		ByetToChar.put(new Byte((byte)0xb6),new Character((char)0x00b6)); // 182  Pilcrow (Paragraph) (0xb6)
		ByetToChar.put(new Byte((byte)0xb7),new Character((char)0x00bc)); // 183  Quarter (0xbc)
		ByetToChar.put(new Byte((byte)0xb8),new Character((char)0x00bd)); // 184  half (0xbd)
		ByetToChar.put(new Byte((byte)0xb9),new Character((char)0x00be)); // 185  three quarters (0xbe)
		ByetToChar.put(new Byte((byte)0xba),new Character((char)0x005b)); // 186  Bracket [
		ByetToChar.put(new Byte((byte)0xbb),new Character((char)0x005d)); // 187  Bracket ]
		ByetToChar.put(new Byte((byte)0xbc),new Character((char)0x003f)); // 188  question ?
		ByetToChar.put(new Byte((byte)0xbd),new Character((char)0x00a8)); // 189  Umlaut                                     (x"A8")
		ByetToChar.put(new Byte((byte)0xbe),new Character((char)0x00b4)); // 190  Acute accent
		ByetToChar.put(new Byte((byte)0xbf),new Character((char)0x003f)); // 191  question ?
		ByetToChar.put(new Byte((byte)0xc0),new Character((char)0x007b)); // 192  Brackets {
		ByetToChar.put(new Byte((byte)0xc1),new Character((char)0x0041)); // 193  A
		ByetToChar.put(new Byte((byte)0xc2),new Character((char)0x0042)); // 194  B
		ByetToChar.put(new Byte((byte)0xc3),new Character((char)0x0043)); // 195  C
		ByetToChar.put(new Byte((byte)0xc4),new Character((char)0x0044)); // 196  D
		ByetToChar.put(new Byte((byte)0xc5),new Character((char)0x0045)); // 197  E
		ByetToChar.put(new Byte((byte)0xc6),new Character((char)0x0046)); // 198  F
		ByetToChar.put(new Byte((byte)0xc7),new Character((char)0x0047)); // 199  G
		ByetToChar.put(new Byte((byte)0xc8),new Character((char)0x0048)); // 200  H
		ByetToChar.put(new Byte((byte)0xc9),new Character((char)0x0049)); // 201  I
		ByetToChar.put(new Byte((byte)0xca),new Character((char)0x00ad)); // 202  unix soft hyphen
		ByetToChar.put(new Byte((byte)0xcb),new Character((char)0x003f)); // 203  question ?
		ByetToChar.put(new Byte((byte)0xcc),new Character((char)0x003f)); // 204  question ?
		ByetToChar.put(new Byte((byte)0xcd),new Character((char)0x003f)); // 205  question ?
		ByetToChar.put(new Byte((byte)0xce),new Character((char)0x003f)); // 206  question ?
		ByetToChar.put(new Byte((byte)0xcf),new Character((char)0x003f)); // 207  question ?
		ByetToChar.put(new Byte((byte)0xd0),new Character((char)0x007d)); // 208  Brackets }
		ByetToChar.put(new Byte((byte)0xd1),new Character((char)0x004a)); // 209  J
		ByetToChar.put(new Byte((byte)0xd2),new Character((char)0x004b)); // 210  K
		ByetToChar.put(new Byte((byte)0xd3),new Character((char)0x004c)); // 211  L
		ByetToChar.put(new Byte((byte)0xd4),new Character((char)0x004d)); // 212  M
		ByetToChar.put(new Byte((byte)0xd5),new Character((char)0x004e)); // 213  N
		ByetToChar.put(new Byte((byte)0xd6),new Character((char)0x004f)); // 214  O
		ByetToChar.put(new Byte((byte)0xd7),new Character((char)0x0050)); // 215  P
		ByetToChar.put(new Byte((byte)0xd8),new Character((char)0x0051)); // 216  Q
		ByetToChar.put(new Byte((byte)0xd9),new Character((char)0x0052)); // 217  R
		ByetToChar.put(new Byte((byte)0xda),new Character((char)0x00b9)); // 218  Superscript One
		ByetToChar.put(new Byte((byte)0xdb),new Character((char)0x003f)); // 219  question ?
		ByetToChar.put(new Byte((byte)0xdc),new Character((char)0x003f)); // 220  question ?
		ByetToChar.put(new Byte((byte)0xdd),new Character((char)0x003f)); // 221  question ?
		ByetToChar.put(new Byte((byte)0xde),new Character((char)0x003f)); // 222  question ?
		ByetToChar.put(new Byte((byte)0xdf),new Character((char)0x003f)); // 223  question ?
		ByetToChar.put(new Byte((byte)0xe0),new Character((char)0x005c)); // 224  Back slash
		ByetToChar.put(new Byte((byte)0xe1),new Character((char)0x003f)); // 225  question ?
		ByetToChar.put(new Byte((byte)0xe2),new Character((char)0x0053)); // 226  S
		ByetToChar.put(new Byte((byte)0xe3),new Character((char)0x0054)); // 227  T
		ByetToChar.put(new Byte((byte)0xe4),new Character((char)0x0055)); // 228  U
		ByetToChar.put(new Byte((byte)0xe5),new Character((char)0x0056)); // 229  V
		ByetToChar.put(new Byte((byte)0xe6),new Character((char)0x0057)); // 230  W
		ByetToChar.put(new Byte((byte)0xe7),new Character((char)0x0058)); // 231  X
		ByetToChar.put(new Byte((byte)0xe8),new Character((char)0x0059)); // 232  Y
		ByetToChar.put(new Byte((byte)0xe9),new Character((char)0x005a)); // 233  Z
		ByetToChar.put(new Byte((byte)0xea),new Character((char)0x00b2)); // 234  Superscript Two
		ByetToChar.put(new Byte((byte)0xeb),new Character((char)0x001a)); // 235  substitute
		ByetToChar.put(new Byte((byte)0xec),new Character((char)0x001a)); // 236  substitute
		ByetToChar.put(new Byte((byte)0xed),new Character((char)0x001a)); // 237  substitute
		ByetToChar.put(new Byte((byte)0xee),new Character((char)0x001a)); // 238  substitute
		ByetToChar.put(new Byte((byte)0xef),new Character((char)0x001a)); // 239  substitute
		ByetToChar.put(new Byte((byte)0xf0),new Character((char)0x0030)); // 240  zero 0
		ByetToChar.put(new Byte((byte)0xf1),new Character((char)0x0031)); // 241  one  1
		ByetToChar.put(new Byte((byte)0xf2),new Character((char)0x0032)); // 242  two  2
		ByetToChar.put(new Byte((byte)0xf3),new Character((char)0x0033)); // 243  three 3
		ByetToChar.put(new Byte((byte)0xf4),new Character((char)0x0034)); // 244  four 4
		ByetToChar.put(new Byte((byte)0xf5),new Character((char)0x0035)); // 245  five 5
		ByetToChar.put(new Byte((byte)0xf6),new Character((char)0x0036)); // 246  six  6
		ByetToChar.put(new Byte((byte)0xf7),new Character((char)0x0037)); // 247  seven 7
		ByetToChar.put(new Byte((byte)0xf8),new Character((char)0x0038)); // 248  eight 8
		ByetToChar.put(new Byte((byte)0xf9),new Character((char)0x0039)); // 249  nine  9
		ByetToChar.put(new Byte((byte)0xfa),new Character((char)0x00b3)); // 250  Superscript Three (0xb3)
		ByetToChar.put(new Byte((byte)0xfb),new Character((char)0x202a)); // 251  pfa Code  Formatted ASCII
		ByetToChar.put(new Byte((byte)0xfc),new Character((char)0x202b)); // 252  pfe Code  Formatted ASCII
		ByetToChar.put(new Byte((byte)0xfd),new Character((char)0x200e)); // 253  pfl Code  Formatted ASCII
		ByetToChar.put(new Byte((byte)0xfe),new Character((char)0x200f)); // 254  pfr Code  Formatted ASCII
		ByetToChar.put(new Byte((byte)0xff),new Character((char)0x009f)); // 255  control character
	}


	/**
	 * Hashtable.put replaces the value of a key that is already present. So when one character is
	 * listed against several bytes, only the last put in this method counts for StrToBytes.
	 * Decoding and then encoding does not always give back the first byte: 0x80 decodes to '?'
	 * (0x003f), and '?' encodes to 0x6f.
	 */
	private void InitHashCharToByteCp424 () {

		// Each put pairs a character with the byte it is written as. The trailing decimal numbers
		// match those in InitHashByteToCharCp424, which makes it easier to check that the two
		// tables agree.
		CharToByet.put(new Character((char)0x0020),new Byte((byte)0x40)); // 64		blank
		CharToByet.put(new Character((char)0x05d0),new Byte((byte)0x41)); // 65		hebrew aleph
		CharToByet.put(new Character((char)0x05d1),new Byte((byte)0x42)); // 66		hebrew bet
		CharToByet.put(new Character((char)0x05d2),new Byte((byte)0x43)); // 67		hebrew gimel
		CharToByet.put(new Character((char)0x05d3),new Byte((byte)0x44)); // 68		hebrew dalet
		CharToByet.put(new Character((char)0x05d4),new Byte((byte)0x45)); // 69		hebrew he
		CharToByet.put(new Character((char)0x05d5),new Byte((byte)0x46)); // 70		hebrew vav
		CharToByet.put(new Character((char)0x05d6),new Byte((byte)0x47)); // 71		hebrew zain
		CharToByet.put(new Character((char)0x05d7),new Byte((byte)0x48)); // 72		hebrew chet
		CharToByet.put(new Character((char)0x05d8),new Byte((byte)0x49)); // 73		hebrew tet
		CharToByet.put(new Character((char)0x00a2),new Byte((byte)0x4a)); // 74		cent
		CharToByet.put(new Character((char)0x002e),new Byte((byte)0x4b)); // 75		dot .
		CharToByet.put(new Character((char)0x003c),new Byte((byte)0x4c)); // 76		less than
		CharToByet.put(new Character((char)0x0028),new Byte((byte)0x4d)); // 77		brackets (
		CharToByet.put(new Character((char)0x002b),new Byte((byte)0x4e)); // 78		plus
		CharToByet.put(new Character((char)0x007c),new Byte((byte)0x4f)); // 79		pipe |
		CharToByet.put(new Character((char)0x0026),new Byte((byte)0x50)); // 80		Ampersand &
		CharToByet.put(new Character((char)0x05d9),new Byte((byte)0x51)); // 81		hebrew yud
		CharToByet.put(new Character((char)0x05da),new Byte((byte)0x52)); // 82		hebrew kaf sofit
		CharToByet.put(new Character((char)0x05db),new Byte((byte)0x53)); // 83		hebrew kaf
		CharToByet.put(new Character((char)0x05dc),new Byte((byte)0x54)); // 84		hebrew lamed
		CharToByet.put(new Character((char)0x05dd),new Byte((byte)0x55)); // 85		hebrew mem sofit
		CharToByet.put(new Character((char)0x05de),new Byte((byte)0x56)); // 86		hebrew mem
		CharToByet.put(new Character((char)0x05df),new Byte((byte)0x57)); // 87		hebrew nun sofit
		CharToByet.put(new Character((char)0x05e0),new Byte((byte)0x58)); // 88		hebrew nun
		CharToByet.put(new Character((char)0x05e1),new Byte((byte)0x59)); // 89		hebrew samech
		CharToByet.put(new Character((char)0x0021),new Byte((byte)0x5a)); // 90		exclamation !
		CharToByet.put(new Character((char)0x0024),new Byte((byte)0x5b)); // 91		Currency Sign
		CharToByet.put(new Character((char)0x002a),new Byte((byte)0x5c)); // 92		Asterisk *
		CharToByet.put(new Character((char)0x0029),new Byte((byte)0x5d)); // 93		Brackets )
		CharToByet.put(new Character((char)0x003b),new Byte((byte)0x5e)); // 94		Semicolon ;
		CharToByet.put(new Character((char)0x00ac),new Byte((byte)0x5f)); // 95		Not sign
		CharToByet.put(new Character((char)0x002d),new Byte((byte)0x60)); // 96		dash -
		CharToByet.put(new Character((char)0x002f),new Byte((byte)0x61)); // 97		forward slash
		CharToByet.put(new Character((char)0x05e2),new Byte((byte)0x62)); // 98		hebrew ayin
		CharToByet.put(new Character((char)0x05e3),new Byte((byte)0x63)); // 99		hebrew pe sofit
		CharToByet.put(new Character((char)0x05e4),new Byte((byte)0x64)); // 100	hebrew pe
		CharToByet.put(new Character((char)0x05e5),new Byte((byte)0x65)); // 101	hebrew tzadik sofit
		CharToByet.put(new Character((char)0x05e6),new Byte((byte)0x66)); // 102	hebrew tzadik
		CharToByet.put(new Character((char)0x05e7),new Byte((byte)0x67)); // 103	hebrew kuf
		CharToByet.put(new Character((char)0x05e8),new Byte((byte)0x68)); // 104	hebrew resh
		CharToByet.put(new Character((char)0x05e9),new Byte((byte)0x69)); // 105	hebrew shin
		CharToByet.put(new Character((char)0x00a6),new Byte((byte)0x6a)); // 106	broken bar |
		CharToByet.put(new Character((char)0x002c),new Byte((byte)0x6b)); // 107	comma ,
		CharToByet.put(new Character((char)0x0025),new Byte((byte)0x6c)); // 108	percent %
		CharToByet.put(new Character((char)0x005f),new Byte((byte)0x6d)); // 109	underlined space
		CharToByet.put(new Character((char)0x003e),new Byte((byte)0x6e)); // 110	greater than >
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x6f)); // 111	question ?
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x70)); // 112	substitute
		CharToByet.put(new Character((char)0x05ea),new Byte((byte)0x71)); // 113	hebrew taf
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x72)); // 114	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x73)); // 115	substitute
		CharToByet.put(new Character((char)0x00a0),new Byte((byte)0x74)); // 116	nonbreakable space	(x"A0")
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x75)); // 117	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x76)); // 118	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0x77)); // 119	substitute
		CharToByet.put(new Character((char)0x2017),new Byte((byte)0x78)); // 120	double underline
		CharToByet.put(new Character((char)0x0060),new Byte((byte)0x79)); // 121	Grave `
		CharToByet.put(new Character((char)0x003a),new Byte((byte)0x7a)); // 122	colon :
		CharToByet.put(new Character((char)0x0023),new Byte((byte)0x7b)); // 123	Number sign
		CharToByet.put(new Character((char)0x0040),new Byte((byte)0x7c)); // 124	At sign	@
		CharToByet.put(new Character((char)0x0027),new Byte((byte)0x7d)); // 125	Apostrophe '
		CharToByet.put(new Character((char)0x003d),new Byte((byte)0x7e)); // 126	equals =
		CharToByet.put(new Character((char)0x0022),new Byte((byte)0x7f)); // 127	Quotation Marks "
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x80)); // 128	question ?
		CharToByet.put(new Character((char)0x0061),new Byte((byte)0x81)); // 129	a
		CharToByet.put(new Character((char)0x0062),new Byte((byte)0x82)); // 130	b
		CharToByet.put(new Character((char)0x0063),new Byte((byte)0x83)); // 131	c
		CharToByet.put(new Character((char)0x0064),new Byte((byte)0x84)); // 132	d
		CharToByet.put(new Character((char)0x0065),new Byte((byte)0x85)); // 133	e
		CharToByet.put(new Character((char)0x0066),new Byte((byte)0x86)); // 134	f
		CharToByet.put(new Character((char)0x0067),new Byte((byte)0x87)); // 135	g
		CharToByet.put(new Character((char)0x0068),new Byte((byte)0x88)); // 136	h
		CharToByet.put(new Character((char)0x0069),new Byte((byte)0x89)); // 137	i
		CharToByet.put(new Character((char)0x00ab),new Byte((byte)0x8a)); // 138	Left Angle Quote << (0xab)
		CharToByet.put(new Character((char)0x00bb),new Byte((byte)0x8b)); // 139	Right Angle Quote >> (0xbb)
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x8c)); // 140	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x8d)); // 141	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x8e)); // 142	question ?
		CharToByet.put(new Character((char)0x00b1),new Byte((byte)0x8f)); // 143	Plus or Minus +_ (0xb1)
		CharToByet.put(new Character((char)0x00b0),new Byte((byte)0x90)); // 144	Degree (0xb0)
		CharToByet.put(new Character((char)0x006a),new Byte((byte)0x91)); // 145	j
		CharToByet.put(new Character((char)0x006b),new Byte((byte)0x92)); // 146	k
		CharToByet.put(new Character((char)0x006c),new Byte((byte)0x93)); // 147	l
		CharToByet.put(new Character((char)0x006d),new Byte((byte)0x94)); // 148	m
		CharToByet.put(new Character((char)0x006e),new Byte((byte)0x95)); // 149	n
		CharToByet.put(new Character((char)0x006f),new Byte((byte)0x96)); // 150	o
		CharToByet.put(new Character((char)0x0070),new Byte((byte)0x97)); // 151	p
		CharToByet.put(new Character((char)0x0071),new Byte((byte)0x98)); // 152	q
		CharToByet.put(new Character((char)0x0072),new Byte((byte)0x99)); // 153	r
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9a)); // 154	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9b)); // 155	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9c)); // 156	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9d)); // 157	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9e)); // 158	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x9f)); // 159	question ?
		CharToByet.put(new Character((char)0x00b5),new Byte((byte)0xa0)); // 160	micro (0xb5)
		CharToByet.put(new Character((char)0x007e),new Byte((byte)0xa1)); // 161	Tilde ~
		CharToByet.put(new Character((char)0x0073),new Byte((byte)0xa2)); // 162	s
		CharToByet.put(new Character((char)0x0074),new Byte((byte)0xa3)); // 163	t
		CharToByet.put(new Character((char)0x0075),new Byte((byte)0xa4)); // 164	u
		CharToByet.put(new Character((char)0x0076),new Byte((byte)0xa5)); // 165	v
		CharToByet.put(new Character((char)0x0077),new Byte((byte)0xa6)); // 166	w
		CharToByet.put(new Character((char)0x0078),new Byte((byte)0xa7)); // 167	x
		CharToByet.put(new Character((char)0x0079),new Byte((byte)0xa8)); // 168	y
		CharToByet.put(new Character((char)0x007a),new Byte((byte)0xa9)); // 169	z
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xaa)); // 170	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xab)); // 171	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xac)); // 172	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xad)); // 173	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xae)); // 174	question ?
		CharToByet.put(new Character((char)0x00ae),new Byte((byte)0xaf)); // 175	Registered (0xae)
		CharToByet.put(new Character((char)0x005e),new Byte((byte)0xb0)); // 176	Circumflex ^
		CharToByet.put(new Character((char)0x00a3),new Byte((byte)0xb1)); // 177	Pound (0xa3)
		CharToByet.put(new Character((char)0x00a5),new Byte((byte)0xb2)); // 178	yen (0xa5)
		CharToByet.put(new Character((char)0x0095),new Byte((byte)0xb3)); // 179	bullet
		CharToByet.put(new Character((char)0x00a9),new Byte((byte)0xb4)); // 180	Copyright (0xa9)
		CharToByet.put(new Character((char)0x00a7),new Byte((byte)0xb5)); // 181	Section sign
		CharToByet.put(new Character((char)0x00b6),new Byte((byte)0xb6)); // 182	Pilcrow (Paragraph) (0xb6)
		CharToByet.put(new Character((char)0x00bc),new Byte((byte)0xb7)); // 183	Quarter (0xbc)
		CharToByet.put(new Character((char)0x00bd),new Byte((byte)0xb8)); // 184	half (0xbd)
		CharToByet.put(new Character((char)0x00be),new Byte((byte)0xb9)); // 185	three quarters (0xbe)
		CharToByet.put(new Character((char)0x005b),new Byte((byte)0xba)); // 186	Bracket [
		CharToByet.put(new Character((char)0x005d),new Byte((byte)0xbb)); // 187	Bracket ]
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xbc)); // 188	question ?
		CharToByet.put(new Character((char)0x00a8),new Byte((byte)0xbd)); // 189	Umlaut (x"A8")
		CharToByet.put(new Character((char)0x00b4),new Byte((byte)0xbe)); // 190	Acute accent
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xbf)); // 191	question ?
		CharToByet.put(new Character((char)0x007b),new Byte((byte)0xc0)); // 192	Brackets {
		CharToByet.put(new Character((char)0x0041),new Byte((byte)0xc1)); // 193	A
		CharToByet.put(new Character((char)0x0042),new Byte((byte)0xc2)); // 194	B
		CharToByet.put(new Character((char)0x0043),new Byte((byte)0xc3)); // 195	C
		CharToByet.put(new Character((char)0x0044),new Byte((byte)0xc4)); // 196	D
		CharToByet.put(new Character((char)0x0045),new Byte((byte)0xc5)); // 197	E
		CharToByet.put(new Character((char)0x0046),new Byte((byte)0xc6)); // 198	F
		CharToByet.put(new Character((char)0x0047),new Byte((byte)0xc7)); // 199	G
		CharToByet.put(new Character((char)0x0048),new Byte((byte)0xc8)); // 200	H
		CharToByet.put(new Character((char)0x0049),new Byte((byte)0xc9)); // 201	I
		CharToByet.put(new Character((char)0x00ad),new Byte((byte)0xca)); // 202	unix soft hyphen
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xcb)); // 203	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xcc)); // 204	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xcd)); // 205	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xce)); // 206	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xcf)); // 207	question ?
		CharToByet.put(new Character((char)0x007d),new Byte((byte)0xd0)); // 208	Brackets }
		CharToByet.put(new Character((char)0x004a),new Byte((byte)0xd1)); // 209	J
		CharToByet.put(new Character((char)0x004b),new Byte((byte)0xd2)); // 210	K
		CharToByet.put(new Character((char)0x004c),new Byte((byte)0xd3)); // 211	L
		CharToByet.put(new Character((char)0x004d),new Byte((byte)0xd4)); // 212	M
		CharToByet.put(new Character((char)0x004e),new Byte((byte)0xd5)); // 213	N
		CharToByet.put(new Character((char)0x004f),new Byte((byte)0xd6)); // 214	O
		CharToByet.put(new Character((char)0x0050),new Byte((byte)0xd7)); // 215	P
		CharToByet.put(new Character((char)0x0051),new Byte((byte)0xd8)); // 216	Q
		CharToByet.put(new Character((char)0x0052),new Byte((byte)0xd9)); // 217	R
		CharToByet.put(new Character((char)0x00b9),new Byte((byte)0xda)); // 218	Superscript One
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xdb)); // 219	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xdc)); // 220	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xdd)); // 221	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xde)); // 222	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xdf)); // 223	question ?
		CharToByet.put(new Character((char)0x005c),new Byte((byte)0xe0)); // 224	Back slash
		// The put after the 0xe1 line is the last put for '?' (0x003f), so StrToBytes writes 0x6f
		// for every '?'. The earlier puts for '?' (0x80, 0x8c and so on) are overwritten. Adding or
		// moving a '?' line below these changes the byte every '?' is written as.
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0xe1)); // 225	question ?
		CharToByet.put(new Character((char)0x003f),new Byte((byte)0x6f)); // 111	question ?
		CharToByet.put(new Character((char)0x0053),new Byte((byte)0xe2)); // 226	S
		CharToByet.put(new Character((char)0x0054),new Byte((byte)0xe3)); // 227	T
		CharToByet.put(new Character((char)0x0055),new Byte((byte)0xe4)); // 228	U
		CharToByet.put(new Character((char)0x0056),new Byte((byte)0xe5)); // 229	V
		CharToByet.put(new Character((char)0x0057),new Byte((byte)0xe6)); // 230	W
		CharToByet.put(new Character((char)0x0058),new Byte((byte)0xe7)); // 231	X
		CharToByet.put(new Character((char)0x0059),new Byte((byte)0xe8)); // 232	Y
		CharToByet.put(new Character((char)0x005a),new Byte((byte)0xe9)); // 233	Z
		CharToByet.put(new Character((char)0x00b2),new Byte((byte)0xea)); // 234	Superscript Two
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0xeb)); // 235	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0xec)); // 236	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0xed)); // 237	substitute
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0xee)); // 238	substitute
		// This is the last put for 0x001a, so StrToBytes writes 0xef for that character. The
		// earlier entries 0x70, 0x72, 0x73, 0x75 to 0x77 and 0xeb to 0xee are overwritten and are
		// never produced.
		CharToByet.put(new Character((char)0x001a),new Byte((byte)0xef)); // 239	substitute
		CharToByet.put(new Character((char)0x0030),new Byte((byte)0xf0)); // 240	zero 0
		CharToByet.put(new Character((char)0x0031),new Byte((byte)0xf1)); // 241	one  1
		CharToByet.put(new Character((char)0x0032),new Byte((byte)0xf2)); // 242	two  2
		CharToByet.put(new Character((char)0x0033),new Byte((byte)0xf3)); // 243	three 3
		CharToByet.put(new Character((char)0x0034),new Byte((byte)0xf4)); // 244	four 4
		CharToByet.put(new Character((char)0x0035),new Byte((byte)0xf5)); // 245	five 5
		CharToByet.put(new Character((char)0x0036),new Byte((byte)0xf6)); // 246	six  6
		CharToByet.put(new Character((char)0x0037),new Byte((byte)0xf7)); // 247	seven 7
		CharToByet.put(new Character((char)0x0038),new Byte((byte)0xf8)); // 248	eight 8
		CharToByet.put(new Character((char)0x0039),new Byte((byte)0xf9)); // 249	nine  9
		CharToByet.put(new Character((char)0x00b3),new Byte((byte)0xfa)); // 250	Superscript Three (0xb3)
		CharToByet.put(new Character((char)0x202a),new Byte((byte)0xfb)); // 251	pfa Code  Formatted ASCII
		CharToByet.put(new Character((char)0x202b),new Byte((byte)0xfc)); // 252	pfe Code  Formatted ASCII
		CharToByet.put(new Character((char)0x200e),new Byte((byte)0xfd)); // 253	pfl Code  Formatted ASCII
		CharToByet.put(new Character((char)0x200f),new Byte((byte)0xfe)); // 254	pfr Code  Formatted ASCII
		CharToByet.put(new Character((char)0x009f),new Byte((byte)0xff)); // 255	control character
	}
}
