package com.fenrelia.Servers;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.SSLTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/*  Chain verification for certificates provided by the client. Besides the
 *  default chain check, the client certificate must match the copy stored
 *  on the server under certscl/<common name>.cid.
 */

class MyChainVerifier extends ChainVerifier {
	
	public MyChainVerifier() {
	}

	/*  In this method a client certificate is verified. The default behaviour
	 *  is to verify that the certificate chain was signed by a trusted 
	 *  certificate authority and all certificates are still valid.
	 *  After that its fingerprint is compared with the stored certificate.
	 */
	public boolean verifyChain(X509Certificate[] aCerts, SSLTransport transport)
	{
		String sSubjectCN = null;
		boolean bRc;

		iaik.x509.X509Certificate certClient = null;
		iaik.x509.X509Certificate certClientOnSrv = null;
		InputStream fis = null;
		
		bRc = super.verifyChain(aCerts, transport);

		if(bRc) {
			try {
				certClient = (iaik.x509.X509Certificate)aCerts[0];
				Name subject = (Name)certClient.getSubjectDN();
				sSubjectCN = subject.getRDN(ObjectID.commonName);

				File certDir = new File("certscl");
				File certFile = new File(certDir, sSubjectCN + ".cid");
				String sDirPath = certDir.getCanonicalPath() + File.separator;

				if (!certFile.getCanonicalPath().startsWith(sDirPath)) {
					// Certificate file must be located in the certscl folder
					bRc = false;
				}
				else {
					fis = new FileInputStream(certFile);

					certClientOnSrv = new iaik.x509.X509Certificate(fis);
				}
			}
			catch(IOException ioe) {
				// Cannot load certificate
				bRc = false;
			}
			catch (CertificateException ce) {
				// Cannot convert data from file to certificate 
				bRc = false;
			}
			finally {
				if(fis != null) {
					try {fis.close();} catch(IOException e) {}
					fis = null;
				}	
			}
		}
		
		if(bRc) {
			// Compare the fingerprints of both certificates
			try {
				byte[] abFingPrint1 = certClientOnSrv.getFingerprint();
				byte[] abFingPrint2 = certClient.getFingerprint();
				
				// At first compare the length
				if(abFingPrint1.length != abFingPrint2.length) {
					bRc = false;
				}
				else {
					// Then compare each byte
					for(int i = 0; i < abFingPrint1.length; i++) {
						if(abFingPrint1[i] != abFingPrint2[i]) {
							bRc = false;
							break;
						}
					}
				}
			} 
			catch (Exception e) {
				bRc = false;
			}
		}
		
		return bRc; 
	}
	
	/*  This method returns all certificates against which client certificates
	 *  are verified.
	 */
	public Principal[] getTrustedPrincipalsArray()
	{
		return super.getTrustedPrincipalsArray();
	}
}
