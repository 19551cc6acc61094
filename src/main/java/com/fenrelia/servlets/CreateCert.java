/*
 * Builds X.509 certificates with the IAIK library, generates key pairs through the IAIK provider,
 * writes certificates as DER files, and loads password-encrypted PKCS#8 private keys. The instance
 * methods report failure by returning null or false and setting readable text in sErrorMsg. The
 * static loadKey appends its text to a buffer the caller supplies. generateKeyPair reads
 * sAlgorithm and nKeyLen, so both must hold usable values before it is called.
 */
package com.fenrelia.servlets;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Random;

///////////////////////////////////////////////////////////////////////////
//  Creates, signs and saves certificates and key pairs.
///////////////////////////////////////////////////////////////////////////

public class CreateCert {

  public static final String ERR_READ_CA_CERT =
    "Unable to read the CA certificate from file \"";
  /**
   * Prefix for loadKey messages; the file name and a closing quote follow it.
   */
  public static final String ERR_READ_PR_KEY =
    "Unable to read the private key from file \"";
  /**
   * Set only on failure, so it keeps the text of the most recent failed call even after later
   * successful ones.
   */
  protected String sErrorMsg = "";
  /**
   * Algorithm name passed to KeyPairGenerator; createCert's parameter of the same name hides this
   * field.
   */
  protected String sAlgorithm;
  protected int nKeyLen;

  public String      getErrorMsg() {
    return sErrorMsg;
  }

  /**
   * Creates a certificate and signs it with the CA private key.
   */
  public X509Certificate createCert(String sAlgorithm, Name nameSubject,
                                    PublicKey pubKey, Name nameIssuer, PrivateKey prKey,
                                    Date dBegin, Date dUntil, V3Extension[] extensions) {
    boolean bOk = true;
    X509Certificate CACert = null;
    String sExceptMsg = null;

    try {
      // initialize certificate
      CACert = new X509Certificate();
      // The serial is drawn at random from 0 to 1048575 (2^20 - 1).
      CACert.setSerialNumber(new BigInteger(20, new Random()));

      // set the subject
      CACert.setSubjectDN(nameSubject);

      // set the associated public key
      CACert.setPublicKey(pubKey);
      // set the issuer
      CACert.setIssuerDN(nameIssuer);

      // set the validity period
      CACert.setValidNotBefore(dBegin);
      CACert.setValidNotAfter(dUntil);

      // now add the extensions
      int      i;
      // A null array means no extensions are added.
      if (extensions != null)
        for (i = 0; i < extensions.length; i++) {
          CACert.addExtension(extensions[i]);
        }

      // create the signature and finish the certificate
      if (sAlgorithm.equalsIgnoreCase("RSA")) {
        CACert.sign(AlgorithmID.sha256WithRSAEncryption, prKey);
      } else {
        CACert.sign(AlgorithmID.dsaWithSHA, prKey);
      }
    } catch(X509ExtensionException ex) {
      // Only these four checked exceptions become messages; unchecked ones propagate to the
      // caller.
      bOk = false;
      sExceptMsg = ex.getMessage();
    } catch(CertificateException ex) {
      bOk = false;
      sExceptMsg = ex.getMessage();
    } catch(InvalidKeyException ex) {
      bOk = false;
      sExceptMsg = ex.getMessage();
    } catch(NoSuchAlgorithmException ex) {
      bOk = false;
      sExceptMsg = ex.getMessage();
    }

    // construct Error message
    if (bOk) return CACert;
    else {
      // Example: "Error occurred during creating certificate: <exception text>", or a trailing "."
      // when the exception has no message.
      sErrorMsg = "Error occurred during creating certificate";
      if (sExceptMsg != null)
        sErrorMsg = sErrorMsg.concat(": " + sExceptMsg);
      else sErrorMsg = sErrorMsg.concat(".");
      return null;
    }
  }

  /**
   * generates a key pair.
   */
  public KeyPair generateKeyPair() {
    boolean  bOk = true;

    KeyPairGenerator generator = null;
    KeyPair kp = null;

    String sExcMsg = null;
    try {
      // get the key pair generator from IAIK JCE
      generator = KeyPairGenerator.getInstance(sAlgorithm, "IAIK");
      // An unsupported length throws the unchecked InvalidParameterException, which is not caught
      // here.
      generator.initialize(nKeyLen);
      kp = generator.generateKeyPair();
    } catch(NoSuchProviderException e1) {
      bOk = false;
      sExcMsg = e1.getMessage();
    } catch(NoSuchAlgorithmException e2) {
      bOk = false;
      sExcMsg = e2.getMessage();
    }

    if (!bOk) {
      sErrorMsg = "Error occurred during creating \"" +
                  sAlgorithm + "\" key pair";
      if (sExcMsg != null)
        sErrorMsg = sErrorMsg.concat(" (" + sExcMsg + ")");
      else sErrorMsg = sErrorMsg.concat(".");
    }

    // null when generation failed.
    return kp;
  }

  /**
   * Saves the certificate in a file in DER encoded format.
   */
  public boolean saveCert(X509Certificate x509Cert, String sFileName) {
    boolean bOk = true;

    byte[] abCert = null;

    try {
      // Encoding happens before the file is opened, so an encoding failure creates no file.
      abCert = x509Cert.getEncoded();

      // Store the certificate in a file
      FileOutputStream fileOutputStream = new FileOutputStream(sFileName);

      fileOutputStream.write(abCert);
      fileOutputStream.flush();
      fileOutputStream.close();
    }
    catch (CertificateEncodingException ce) {
      bOk = false;
      String sTmp = ce.getMessage();

      sErrorMsg = "Unable to encode the certificate";
      if (sTmp != null)
        sErrorMsg = sErrorMsg.concat("( " + sTmp + ").");
      else sErrorMsg = sErrorMsg.concat(".");
    }
    catch (IOException e2) {
      bOk = false;
      sErrorMsg = "Unable to save certificate "+sFileName;
    }

    if (!bOk)  {
      // Backslashes in the message become forward slashes; for example, C:\certs\ca.der is shown
      // as C:/certs/ca.der.
      sErrorMsg = sErrorMsg.replace('\\', '/');
    }

    return bOk;
  }

  /**
   * Parses an encrypted PKCS#8 key from the file and decrypts it with the pass phrase. On failure
   * it returns null and appends a message to sbErrorMsg, which must not be null.
   */
  public static PrivateKey loadKey(String sFileName, String sPassPhrase,
                                   StringBuffer sbErrorMsg) {
    PrivateKey keyPrivateKey = null;
    EncryptedPrivateKeyInfo epki = null;

    String sExcpMsg = null;

    try {
      InputStream fis = new FileInputStream(sFileName);
      try {
        epki = new EncryptedPrivateKeyInfo(fis);
      }
      finally {
        fis.close();
      }
      keyPrivateKey = epki.decrypt(sPassPhrase);
    }
    catch (IOException ioe) {
      keyPrivateKey = null;
      sExcpMsg = ioe.getMessage();
    }
    catch (NoSuchAlgorithmException noa) {
      keyPrivateKey = null;
      sExcpMsg = "Wrong algorithm";
    }
    catch (InvalidKeyException ik) {
      keyPrivateKey = null;
      sExcpMsg = "Key is wrong";
    }
    catch (GeneralSecurityException gse) {
      // GeneralSecurityException is the superclass of the two exceptions caught above, so it must
      // come last; any other security failure is reported as "Wrong password".
      keyPrivateKey = null;
      sExcpMsg = "Wrong password";
    }

    if (keyPrivateKey == null) {
      // construct the error message
      String sTmp = ERR_READ_PR_KEY + sFileName+"\"";
      if (sExcpMsg != null)
        sTmp = sTmp.concat(" (" + sExcpMsg + ")");
      sTmp = sTmp.replace('\\', '/');

      sbErrorMsg.append(sTmp);
    }

    return keyPrivateKey;
  }
}
