/*
 * Decides whether a user may connect, based on per-user settings and on the properties of the
 * current connection. The settings come from the user's .jtn file, located through
 * MainFunctions.FindFile. getRequirments reads ConnType and WaitForCert into string buffers, and
 * isAllowed parses them back. For type 2 with a client certificate present, isAllowed matches the
 * certificate's common name and fingerprint against a stored copy under certscl. A missing or
 * unreadable user file yields type 0 and no waiting, which isAllowed accepts.
 */
package com.fenrelia.servlets;

import com.fenrelia.Servers.ConnectionProperties;
import com.fenrelia.servlets.jtnconfigdata.MainFunctions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CheckConnection {

	public static boolean isAllowed(String sUserName, ConnectionProperties connProp) {

		boolean bRc = false;
		boolean bWait4Cert = false;

		FileInputStream fis = null;

		int nConnType = 0;
		StringBuffer sbConnType = new StringBuffer();
		StringBuffer sbWaitForCert = new StringBuffer();

		// The buffers must be empty on entry because getRequirments appends to them; the values it
		// writes, such as "2" and "true", always parse here.
		getRequirments(sUserName, sbConnType, sbWaitForCert);
		nConnType = Integer.parseInt(sbConnType.toString());
		bWait4Cert = Boolean.valueOf(sbWaitForCert.toString()).booleanValue();

		// connection types: 0 = none, 1 = SSL, 2 = SSL with client certificate
		if ((0 == nConnType) || (bWait4Cert && (2 == nConnType))) {
			bRc = true;
		} else if ((1 == nConnType) && (connProp.bSSL)) {
			bRc = true;
		} else if ((2 == nConnType) && (connProp.certClient != null)) {
			boolean bTmp = true;

			try {
				// The user name must equal the certificate's common name, ignoring case, and the
				// stored certificate is looked up by that name; for example, CN alice reads
				// certscl/alice.cid.
				Name subject = (Name)connProp.certClient.getSubjectDN();
				String sSubjectCN = subject.getRDN(ObjectID.commonName);
				bTmp = sUserName.equalsIgnoreCase(sSubjectCN);
				fis =	new FileInputStream(new StringBuffer("certscl").append(File.separator).append(sSubjectCN).append(".cid").toString());
				X509Certificate certClientOnSrv = new X509Certificate (fis);

				byte abFingPrint1[] = certClientOnSrv.getFingerprint();
				byte abFingPrint2[] = connProp.certClient.getFingerprint();

				// Fingerprints must have equal lengths and match byte for byte. A name mismatch
				// has already set bTmp false, and the loop never sets it back to true.
				if(abFingPrint1.length == abFingPrint2.length) {
					for(int i = 0; i < abFingPrint1.length; i++) {
						if(abFingPrint1[i] != abFingPrint2[i]) {
							bTmp = false;
							break;
						}
					}
				} else {
					bTmp= false;
				}
			} catch (Exception e) {
				bTmp = false;
			} finally {
				if (fis != null) {
					try { fis.close(); } catch (IOException ignore) {}
				}
				fis = null;
			} 
			bRc = bTmp;
		}

		return bRc;
	}

	public static void getRequirments(String sUserName, StringBuffer sbConnType, StringBuffer sbWaitForCert) {

		boolean bWait4Cert = false;
		int nConnType = 0;
		String sTmp = null;

		Properties pUser = null;
		pUser = buildProperties(MainFunctions.FindFile(new StringBuffer("Users").append(File.separator).append(sUserName).append(".jtn").toString()));

		if (pUser != null) {
			sTmp = pUser.getProperty("ConnType", "");
			// A non-numeric ConnType such as "ssl" falls back to 0, which isAllowed treats as no
			// requirement.
			if(!sTmp.equals("")) {
				try {
					nConnType = Integer.parseInt(sTmp);
				} catch (Exception e) {
					nConnType = 0;
				}
			}
			sTmp = pUser.getProperty("WaitForCert", "");
			if(!sTmp.equals("")) {
				// Any non-empty value other than "0", for example "no", counts as waiting for a
				// certificate.
				if(sTmp.equals("0")) {
					bWait4Cert = false;
				} else {
					bWait4Cert = true;
				}
			}
		}

		sbConnType.append(nConnType);
		sbWaitForCert.append(bWait4Cert);
	}

	private static Properties buildProperties(String sFileName) {
		Properties pProp = null;
		FileInputStream fis = null;

		try {
			fis = new FileInputStream (sFileName);
			pProp = new Properties ();
			pProp.load(fis);
		}
		catch (Exception e) {
			// Returns null rather than an empty Properties when the file cannot be opened or
			// parsed, which getRequirments tests for.
			pProp = null;
		}
		finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException ignore) {}
			}
			fis = null;
		}
		return pProp;
	}

}
