package com.fenrelia.servlets;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.netscape.NetscapeCertType;

import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class for CA certificate generation
 */
public class GenCACert extends CreateCert
{
  private String countryField = null;
  private String stateField = null;
  private String localityField = null;
  private String organizationField = null;
  private String organizationalUnitField = null;
  private String nameField = null;
  private String sPassPhrase = null;
  private Date dBegin;
  private Date dUntil;
  private Name x500Name = null;
  private X509Certificate CACert = null;
  private PrivateKey IAIK_PrivateKey = null;
    
/**
 * Constructor
 * @param nKeyLen Key length
 * @param sAlgorithm Public key algorithm
 * @param sPassPhrase Private key encipherment password
 * @param sCACommonName The Issuer common name
 * @param sCountry The Issuer contry
 * @param sState The Issuer state or province
 * @param sLocality The Issuer locality
 * @param sOrganization The Issuer organization
 * @param sOrganizationalUnit The Issuer organizational unit name
 * @param nBeginDay The beginning date day number
 * @param nBeginMonth The beginning date month number
 * @param nBeginYear The beginning date year number
 * @param nUntilDay The ending date day number
 * @param nUntilMonth The ending date month number
 * @param nUntilYear The ending date year number
 */
  public GenCACert(int nKeyLen, String sAlgorithm, 
            String sPassPhrase,
            String sCACommonName, String sCountry, String sState, String sLocality,
            String sOrganization, String sOrganizationalUnit,
            int nBeginDay, int nBeginMonth, int nBeginYear,
            int nUntilDay, int nUntilMonth, int nUntilYear)
  {
    this.nKeyLen = nKeyLen;
    this.sAlgorithm = sAlgorithm;
    this.sPassPhrase = sPassPhrase;
    this.nameField = sCACommonName;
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
 * Constructor
 * @param nKeyLen Key length
 * @param sAlgorithm Public key algorithm
 * @param sPassPhrase Private key encipherment password
 * @param nmSubject Certificate isuer name
 * @param dBegin The beginning validity date
 * @param dUntil The ending validity date
 */
  public GenCACert(int nKeyLen, String sAlgorithm, 
            String sPassPhrase,
            Name nmSubject, Date dBegin, Date dUntil)
  {
    this.nKeyLen = nKeyLen;
    this.sAlgorithm = sAlgorithm;
    this.sPassPhrase = sPassPhrase;
    this.x500Name = nmSubject;
    this.dBegin = dBegin;
    this.dUntil = dUntil;
  }

/**
 * Obtain an error message
 */
  public String getErrorMsg()
  {
    return sErrorMsg;
  }

/**
 * Generate CA certificate
 * @return Return true if successful, or false if cannot create a certificate
 */
  public boolean genCert()
  {
    boolean bOk = true;
    PublicKey IAIK_PublicKey = null;
    V3Extension[] extensions = new V3Extension[2];

    //create a CA key pair
    KeyPair keyPair = generateKeyPair();
    if (keyPair == null) bOk = false;
    if (bOk)
    {
      IAIK_PublicKey = keyPair.getPublic();
      IAIK_PrivateKey = keyPair.getPrivate();
    }

    //create Issuer name
    if (bOk && x500Name == null)
    {
      x500Name = new Name();
      x500Name.addRDN(ObjectID.country, countryField);
      x500Name.addRDN(ObjectID.stateOrProvince, stateField);
      x500Name.addRDN(ObjectID.locality, localityField);
      x500Name.addRDN(ObjectID.organization, organizationField);
      x500Name.addRDN(ObjectID.organizationalUnit, organizationalUnitField);
      x500Name.addRDN(ObjectID.commonName, nameField);
    }

    //set X509Extension (BasicConstraints and NetscapeCertType for CA)
    if (bOk)
    {
      extensions[0] = new NetscapeCertType(NetscapeCertType.SSL_CA |
                                           NetscapeCertType.S_MIME_CA);
      extensions[1] = new BasicConstraints(true, 0);
      extensions[1].setCritical(true);
    }
    //create a self signed certificate
    if (bOk)
    {
      CACert = createCert(sAlgorithm, x500Name, IAIK_PublicKey, x500Name,
                          IAIK_PrivateKey, dBegin, dUntil, extensions);
      if (CACert == null) bOk = false;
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
    return saveCert(CACert, sFileName);
  }

/**
 * Save generated CA private key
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
      epki = new EncryptedPrivateKeyInfo(IAIK_PrivateKey);
      //encrypt private key
      epki.encrypt(sPassPhrase, AlgorithmID.pbeWithSHAAnd3_KeyTripleDES_CBC, null);
      //put the encrypted key to the file
      FileOutputStream fos = new FileOutputStream(sFileName);
      try
      {
        epki.writeTo(fos);
      }
      finally
      {
        fos.close();
      }
    } //end of try
    catch (Exception e)
    {
      String sTmp = e.getMessage();
      bOk = false;
      sErrorMsg = "Unable to save the private key";
      if (sTmp != null) sErrorMsg += (": " + sTmp); else sErrorMsg += ".";
      sErrorMsg = sErrorMsg.replace('\\', '/');
    } //end of catch

    return bOk;
  }

/**
 * Get generated certificate
 * @return Generated certificate
 */
  public X509Certificate getCertificate()
  {
    return CACert;
  }
}
