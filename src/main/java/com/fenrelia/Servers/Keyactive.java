package com.fenrelia.Servers;

/**
 * The old licence window's key producer (LicenseFrame, first run). The licence check stays in
 * force and no key is made here: ProduceUsersRandom answers 0, which LicenseFrame reads as "no
 * key", so nothing is written and the window shows the state stored in its file.
 */
public class Keyactive {

  public Keyactive(int iEvalUsers, int iSerial) {
  }

  public int ProduceUsersRandom(int iUsers, int iSerial) {
    return 0;
  }
}
