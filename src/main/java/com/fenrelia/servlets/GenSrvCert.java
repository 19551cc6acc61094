package com.fenrelia.servlets;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class for server certificate generation
 */
public class GenSrvCert extends CreateCert
{
  private String countryField = null;
  private String stateField = null;
  private String localityField = null;
  private String organizationField = null;
  private String organizationalUnitField = null;
  private String nameField = null;
  private String sPassPhrase = null;
  private int nValidity = 0;
  private Date dBegin;
  private Date dUntil;
  private X509Certificate SubjectCert = null;
  private PrivateKey SubjectPrivateKey = null;
  private PrivateKey IssuerPrivateKey = null;
  private Name x500Issuer = null;
    
/**
 * Constructor
 * @param nKeyLen Key length
 * @param sAlgorithm Public key algorithm
 * @param sPassPhrase Private key encipherment password
 * @param sServerName The Server common name
 * @param sCountry The Server contry
 * @param sState The Server state or province
 * @param sLocality The Server locality
 * @param sOrganization The Server organization
 * @param sOrganizationalUnit The Server organizational unit name
 * @param nBeginDay The beginning date day number
 * @param nBeginMonth The beginning date month number
 * @param nBeginYear The beginning date year number
 * @param nUntilDay The ending date day number
 * @param nUntilMonth The ending date month number
 * @param nUntilYear The ending date year number
 */
  public GenSrvCert(int nKeyLen, String sAlgorithm, 
          String sPassPhrase,
          String sServerName, String sCountry, String sState, String sLocality,
          String sOrganization, String sOrganizationalUnit,
          int nBeginDay, int nBeginMonth, int nBeginYear,
          int nUntilDay, int nUntilMonth, int nUntilYear)
  {
    this.nKeyLen = nKeyLen;
    this.sAlgorithm = sAlgorithm;
    this.sPassPhrase = sPassPhrase;
    this.nameField = sServerName;
    this.countryField = sCountry;
    this.stateField = sState;
    this.localityField = sLocality;
    this.organizationField = sOrganization;
    this.organizationalUnitField = sOrganizationalUnit;
    GregorianCalendar gcCalendar = new GregorianCalendar(nBeginYear, nBeginMonth-1, nBeginDay);
    dBegin = gcCalendar.getTime();
    gcCalendar = new GregorianCalendar(nUntilYear, nUntilMonth-1, nUntilDay);
    dUntil = gcCalendar.getTime();
  }

/**
 * Get X.509 v.3 CA certificate and private key
 * @param sCACertFile The file path to the CA certificate
 * @param sCAPrKeyFile The file path to the CA private key
 * @return Return true if successful, or false if cannot successful
 */
  public boolean getCAParameters(String sCACertFile, String sCAPrKeyFile)
  {
    boolean bOk = true;
    X509Certificate IssuerCert = null;
    String sExcpMsg = null;

    //load CA cert
    try (InputStream fis = new FileInputStream(sCACertFile))
    {
      IssuerCert = new X509Certificate(fis);
    } //end of try catch
    catch (IOException ioe)
    {
      bOk = false;
      sExcpMsg = ioe.getMessage();
    } //end of IOException catch block
    catch (CertificateException ce)
    {
      bOk = false;
      sExcpMsg = ce.getMessage();
    } //end of CertificateException catch block
    if (!bOk)
    {
      sErrorMsg = "Unable to read the CA certificate from file \"" + sCACertFile + "\"";
      if (sExcpMsg != null) sErrorMsg = sErrorMsg.concat(" (" + sExcpMsg + ")"); else sErrorMsg = sErrorMsg.concat(".");
      sErrorMsg = sErrorMsg.replace('\\', '/');
    }

    if (bOk)
    {
      //load CA private key
      StringBuffer sbErrorMsg = new StringBuffer();
      IssuerPrivateKey = loadKey(sCAPrKeyFile, sPassPhrase, sbErrorMsg);
      if (IssuerPrivateKey == null)
      {
        bOk = false;
        sErrorMsg = sbErrorMsg.toString();
      }
    }
    if (bOk) x500Issuer = (Name)IssuerCert.getSubjectDN();
    
    return bOk;
  }

/**
 * Obtain an error message
 * @return String with the last error message
 */
  public String getErrorMsg()
  {
    return sErrorMsg;
  }

/**
 * Generate certificate
 * @return Return true if successful, or false if cannot create a certificate
 */
  public boolean genCert()
  {
    boolean bOk = true;
    PublicKey SubjectPublicKey = null;
    Name x500Subject = null;
    V3Extension[] extensions = null;

    //create a server key pair
    KeyPair keyPair = generateKeyPair();
    if (keyPair == null) bOk = false;
    if (bOk)
    {
      SubjectPublicKey = keyPair.getPublic();
      SubjectPrivateKey = keyPair.getPrivate();
    }
    
    //create subject name
    if (bOk)
    {
      x500Subject = new Name();
      x500Subject.addRDN(ObjectID.country, countryField);
      x500Subject.addRDN(ObjectID.stateOrProvince, stateField);
      x500Subject.addRDN(ObjectID.locality, localityField);
      x500Subject.addRDN(ObjectID.organization, organizationField);
      x500Subject.addRDN(ObjectID.organizationalUnit, organizationalUnitField);
      x500Subject.addRDN(ObjectID.commonName, nameField);
    }

    //create certificate
    if (bOk)
    {
      SubjectCert = createCert(sAlgorithm, x500Subject, SubjectPublicKey, x500Issuer,
                               IssuerPrivateKey, dBegin, dUntil, extensions);
      if (SubjectCert == null) bOk = false;
    }
    
    return bOk;
  }

/**
 * Save generated certificate
 * @param sFileName The file path to the certificate
 * @return Return true if successful, or false if cannot save a certificate
 */
  public boolean saveCert(String sFileName)
  {
    return saveCert(SubjectCert, sFileName);
  }

/**
 * Save generated subject's private key
 * @param sFileName The file path to the private key
 * @return Return true if successful, or false if cannot save a private key
 */
  public boolean savePrivateKey(String sFileName)
  {
    boolean bOk = true;

    EncryptedPrivateKeyInfo epki = null;

    try
    {
      //create encrypted private key object
      epki = new EncryptedPrivateKeyInfo(SubjectPrivateKey);
      //encrypt private key
      epki.encrypt(sPassPhrase, AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC, null);
      //put the encrypted key to the file
      try (FileOutputStream fos = new FileOutputStream(sFileName))
      {
        epki.writeTo(fos);
      }
    } //end of try
    catch (Exception e)
    {
      String sTmp = e.getMessage();
      bOk = false;
      sErrorMsg = "Unable to secure the private key";
      if (sTmp != null) sErrorMsg += (": " + sTmp); else sErrorMsg += ".";
    } //end of catch

    return bOk;
  }
}
