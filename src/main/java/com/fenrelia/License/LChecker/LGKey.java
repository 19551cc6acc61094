/*
 * Derives license keys from a machine hash and a user count with seeded java.util.Random
 * sequences, and inverts that derivation by search. getLKey seeds a generator with the hash and
 * takes its NOF-th value, then for session limits above 2 chains a second generator. getNOF
 * repeats those steps for each candidate count until the result equals a given key.
 */
package com.fenrelia.License.LChecker;

import java.util.Random;

public class LGKey {
    /**
     * Used as a draw count that stands in for a NOF of 0, not as a number of days.
     */
    public static final int EVALUATION_PERIOD = 789;
    public static final int MAX_NOF = 100001;
    public static final int UNLIMITED_NOF = 9999;

    public static final int NUMBER_USERS_FIELD_LENGTH = 4;

    public static final String STR_NO_LIC = "X";
    public LGKey() {

    }

    /**
     * With iNOF 5 the key starts as the fifth value from Random(iID). For limits of 2 or less that
     * value is returned unchanged and may be negative. Above 2 it seeds a second generator, which
     * advances iSessionLimit + 1 draws, plus iSessionIndex + 1 more when the limit is 6 or more.
     * The result is then made positive.
     */
    public int getLKey(int iID, int iNOF, int iSessionLimit, int iSessionIndex) {
        Random rdm = new Random(iID);

        int iKey = 0;
        Random rdm1 = null;

        if (iNOF == 0) {
            iNOF = EVALUATION_PERIOD;
        }

        for (int i = 0; i < iNOF; i++) {
            iKey = rdm.nextInt();
        }
        if (iSessionLimit > 2) {
            rdm1 = new Random(iKey);
        } else {
            return iKey;
        }
        for (int i = 0; i < iSessionLimit + 1; i++) {
            iKey = rdm1.nextInt();
        }
        if (iSessionLimit >= 6) {
            for (int i = 0; i < iSessionIndex + 1; i++) {
                iKey = rdm1.nextInt();
            }
        }

        if (iKey < 0) {
            iKey = -iKey;
        }
        return iKey;
    }

    /**
     * Tries counts 1 to MAX_NOF in order and stops at the first whose derived key equals
     * iCheckKET. A match at i = 4 returns 5; a match at i = 788 returns 0, because getLKey uses
     * 789 draws for a NOF of 0. No match returns -1. Each call can run up to MAX_NOF iterations.
     */
    public int getNOF(int iID, int iSessionLimit, int iCheckKET, int iSessionIndex) {

        Random rdm = new Random(iID);

        int iResult = 0;
        Random rdm1 = null;

        int i;
        for (i = 0; i < MAX_NOF; ++i) {
            iResult = rdm.nextInt();

            int iCheckIntermediateKey = iResult;

            if (iSessionLimit > 2) {
                rdm1 = new Random(iCheckIntermediateKey);
                for (int j = 0; j < iSessionLimit + 1; j++) {
                    iCheckIntermediateKey = rdm1.nextInt();
                }

                if (iSessionLimit >= 6) {
                    for (int j = 0; j < iSessionIndex + 1; j++) {
                        iCheckIntermediateKey = rdm1.nextInt();
                    }
                }

                if (iCheckIntermediateKey < 0) {
                    iCheckIntermediateKey = -iCheckIntermediateKey;
                }
            }

            if (iCheckIntermediateKey == iCheckKET) {
                break;
            }
        }
        int iNOF = 0;

        if (i < MAX_NOF) {
            if (i != (EVALUATION_PERIOD - 1)) {
                iNOF = i + 1;
            } else {
                iNOF = 0;
            }
        } else {
            iNOF = -1;
        }
        return iNOF;
    }

}
