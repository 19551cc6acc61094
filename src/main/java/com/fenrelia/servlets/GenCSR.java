package com.fenrelia.servlets;

import iaik.asn1.ASN1Object;
import iaik.asn1.IA5String;
import iaik.asn1.ObjectID;
import iaik.asn1.PrintableString;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.utils.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class GenCSR
{
  private String sErrorMsg = null; //error message

  private int nKeyLen; //key length
  private String sPassPhrase; //private key password
  private String sServerName; //subject common name
  private String sCountry; //subject country
  private String sState; //subject state or province
  private String sLocality; //subject locality
  private String sOrganization; //subject organization
  private String sOrganizationalUnit; //subject organizational unit
  private String sEmail; //subject Email address
  private String sChallengePassword; //challenge password for the server certificate
  private String sAlgorithm; //public key algorithm
  private PrivateKey SubjectPrivateKey = null; //private key of the server
  private String sCSR = null; //certificate signing request

/**
 * Constructor for generation CSR with customized fields
 * @param sAlgorithm Public key algorithm
 * @param nKeyLen Key length
 * @param sPassPhrase Private key encipherment password
 * @param sServerName Server name (certificate subject common name)
 * @param sCountry Server country
 * @param sState Server state or province
 * @param sLocality Server locality
 * @param sOrganization Server organization
 * @param sOrganizationalUnit Server organizational unit
 * @param sEmail Server Email address
 * @param sChallengePassword Server challenge password
 */
  public GenCSR(String sAlgorithm, int nKeyLen, String sPassPhrase, String sServerName,
         String sCountry, String sState, String sLocality,
         String sOrganization, String sOrganizationalUnit,
         String sEmail, String sChallengePassword)
  {
    this.sAlgorithm = sAlgorithm;
    this.nKeyLen = nKeyLen;
    this.sPassPhrase = sPassPhrase;
    this.sServerName = sServerName;
    this.sCountry = sCountry;
    this.sState = sState;
    this.sLocality = sLocality;
    this.sOrganization = sOrganization;
    this.sOrganizationalUnit = sOrganizationalUnit;
    this.sEmail = sEmail;
    this.sChallengePassword = sChallengePassword;
  }

/**
 * Generate certificate signing request
 * @return Return true if successful, or false if cannot create a certificate signing request
 */
  public boolean generate()
  {
    boolean bOk = true;
    PublicKey SubjectPublicKey = null;
    Name x500Name = null;
    CertificateRequest certificateRequest = null;
    String sEcxpMsg = null;

    //create a server key pair
    KeyPair keyPair = generateKeyPair();
    if (keyPair == null) bOk = false;
    if (bOk)
    {
      SubjectPublicKey = keyPair.getPublic();
      SubjectPrivateKey = keyPair.getPrivate();
    }

    if (bOk)
    {
      //create X500 name
      x500Name = new Name();
      x500Name.addRDN(ObjectID.country, sCountry);
      x500Name.addRDN(ObjectID.stateOrProvince, sState);
      x500Name.addRDN(ObjectID.locality, sLocality);
      x500Name.addRDN(ObjectID.organization, sOrganization);
      x500Name.addRDN(ObjectID.organizationalUnit, sOrganizationalUnit);
      x500Name.addRDN(ObjectID.commonName, sServerName);
      try
      {
        //create certificate request template
        certificateRequest = new CertificateRequest(SubjectPublicKey, x500Name);
        Attribute[] attributes = new Attribute[2];
        ASN1Object[] clngPsw = {new PrintableString(sChallengePassword)};
        attributes[0] = new Attribute(ObjectID.challengePassword, clngPsw);
        ASN1Object[] email = {new IA5String(sEmail)};
        attributes[1] = new Attribute(ObjectID.emailAddress, email);
        certificateRequest.setAttributes(attributes);
        if (sAlgorithm.equalsIgnoreCase("RSA")) 
          certificateRequest.sign(AlgorithmID.sha256WithRSAEncryption, SubjectPrivateKey);
        else certificateRequest.sign(AlgorithmID.dsaWithSHA1, SubjectPrivateKey);
        //{---BEGIN CERTIFICATE REQUEST-----}{new_line}
        byte[] abNewLine = {0x0D, 0x0A};
        String sNewLine = new String(abNewLine);
        sCSR = "-----BEGIN CERTIFICATE REQUEST-----" + sNewLine;
        //encode certificate request in base64 format
        String sTmp = null;
        try
        {
          sTmp = new String(Util.Base64Encode(certificateRequest.toByteArray()),
                            "UTF8");
        } catch (Exception e)
        {
          sTmp = new String(Util.Base64Encode(certificateRequest.toByteArray()));
        }
        sCSR += sTmp;
        sCSR += (sNewLine + "-----END CERTIFICATE REQUEST-----");
      } //end of try
      catch (NoSuchAlgorithmException e)
      {
        bOk = false;
        sEcxpMsg = "Wrong algorithm";
      } //end of NoSuchAlgorithmException catch block
      catch (InvalidKeyException ike)
      {
        bOk = false;
        sEcxpMsg = "Invalid key";
      } //end of InvalidKeyException catch block
      catch (SignatureException se)
      {
        bOk = false;
        sEcxpMsg = se.getMessage();
      } //end of SignatureException catch block
      if (!bOk)
      {
        sErrorMsg = "Error occurred during CSR creating";
        if (sEcxpMsg != null) sErrorMsg += (": " + sEcxpMsg); else sErrorMsg += ".";
      }
    } //end of if (bOk)

    return bOk;
  }

/**
 * Generate certificate subject key pair
 * @return Return KeyPair object if successful, or null if cannot create a key pair
 */
  public KeyPair generateKeyPair()
  {
    boolean bOk = true;
    KeyPairGenerator generator = null;
    KeyPair kp = null;
    String sExcMsg = null;

    try
    {
      generator = KeyPairGenerator.getInstance(sAlgorithm, "IAIK");
      generator.initialize(nKeyLen);
      kp = generator.generateKeyPair();
    } //end of try
    catch (NoSuchProviderException e1)
    {
      bOk = false;
      sExcMsg = e1.getMessage();
    } //end of NoSuchProviderException catch block
    catch (NoSuchAlgorithmException e2)
    {
      bOk = false;
      sExcMsg = e2.getMessage();
    } //end of NoSuchAlgorithmException catch block
    if (!bOk)
    {
      sErrorMsg = "Error occurred during creating \"" + sAlgorithm + "\" key pair";
      if (sExcMsg != null) sErrorMsg += (": " + sExcMsg); else sErrorMsg += ".";
    }
    
    return kp;
  }

/**
 * Get generated certificate signing request
 * @return Certificate signing request
 */
  public String getCSR()
  {
    return sCSR;
  }

/**
 * Save generated certificate signing request
 * @param sFileName The file path to certificate signing request
 * @return Return true if successful, or false if cannot save a certificate signing request
 */
  public boolean saveCSR(String sFileName)
  {
    boolean bOk = true;
    FileOutputStream fos = null;
    byte[] abBuff = null;

    try
    {
      abBuff = sCSR.getBytes("8859_1");
      fos = new FileOutputStream(sFileName);
      fos.write(abBuff);
      fos.flush();
      fos.close();
    } //end of try
    catch (UnsupportedEncodingException uee)
    {
      bOk = false;
      sErrorMsg = "The \"8859_1\" character-encoding type is not supported by the JVM.";
      sErrorMsg += "Unable to convert CSR to a string.";
    }
    catch (IOException e2)
    {
      bOk = false;
      sErrorMsg = "Unable to open file " + sFileName;
      sErrorMsg = sErrorMsg.replace('\\', '/');
    }

    return bOk;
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
      FileOutputStream fosKey = new FileOutputStream(sFileName);
      try
      {
        epki.writeTo(fosKey);
      }
      finally
      {
        fosKey.close();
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

/**
 * Obtain an error message
 * @return Error message
 */
  public String getErrorMsg()
  {
    return sErrorMsg;
  }
}
