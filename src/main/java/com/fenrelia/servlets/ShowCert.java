/*
 * Loads an X.509 certificate from a file with the IAIK library and copies its version, validity
 * dates, issuer and subject name parts, signature algorithm and public key algorithm into public
 * fields. Call ReadCert first: the fields stay unset until it succeeds, and on failure
 * getErrorMessage gives the reason. Name parts the certificate lacks are set to "n/a".
 */
package com.fenrelia.servlets;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.Date;

public class ShowCert
{
   //digital certificate's error message 
  private String sErrorMsg = "";
  /**
   * Set by ReadCert and read only by ShowParameters.
   */
  private X509Certificate x509Cert = null;
  private String sCertFileName=null;

  public int nVer;
  public String sIs_CommonName;
  public String sIs_Org;
  public String sIs_Unit;
  public String sIs_Locality;
  public String sIs_State;
  public String sIs_Country;
  public String sIs_Signature;
  public String sSub_CommonName;
  public String sSub_Org;
  public String sSub_Unit;
  public String sSub_Locality;
  public String sSub_State;
  public String sSub_Country;
  public Date dStartDate;
  public Date dEndDate;
  public String sSub_PubKeyAlgorithm;

  public ShowCert(String sFileName)
  {
    super();
    sCertFileName=sFileName;
  }
 

  /**
   * Returns true only when the file is read, parsed and decoded into the fields.
   */
  public boolean ReadCert()
  {
    boolean bOk=true;
    InputStream  fis = null;
    try 
      {
        fis = new FileInputStream(sCertFileName);
       x509Cert = new X509Certificate(fis);
       fis.close();
      }
      catch (IOException ioe)
      {
        bOk=false;
      }
      catch (CertificateException ce)
      {
        bOk=false;
      }
      finally
      {
        // Also closes the stream when the X509Certificate constructor throws before the close
        // above.
        if (fis != null) try {fis.close();} catch (IOException e) {}
        fis = null;
      }

    if (!bOk)
    {
      // Backslashes become forward slashes, e.g. "C:\certs\a.cer" gives "C:/certs/a.cer".
      sErrorMsg=new StringBuffer("Unable to read the certificate: ").append(sCertFileName).toString();
      sErrorMsg=sErrorMsg.replace('\\', '/');
    }
    else
      bOk = ShowParameters();
    return bOk;
  }

  /**
   * A failure partway leaves the fields set before it in place and replaces the error text with a
   * fixed message.
   */
  private boolean ShowParameters()
  {
    boolean bOk=true;
    Name x500Name = null;
    try 
    {
      nVer = x509Cert.getVersion();
      dStartDate = x509Cert.getNotBefore();
      dEndDate = x509Cert.getNotAfter();
      // A cast failure here is a ClassCastException, caught below like any other exception.
      x500Name = (Name)x509Cert.getIssuerDN();
      // A null from getRDN becomes "n/a"; the same holds for each name part below.
      sIs_CommonName = x500Name.getRDN(ObjectID.commonName);
        if (sIs_CommonName==null) sIs_CommonName="n/a";
      sIs_Org        = x500Name.getRDN(ObjectID.organization);
        if (sIs_Org==null) sIs_Org="n/a";
      sIs_Unit       = x500Name.getRDN(ObjectID.organizationalUnit);
        if (sIs_Unit==null) sIs_Unit="n/a";
      sIs_Locality   = x500Name.getRDN(ObjectID.locality);
        if (sIs_Locality==null) sIs_Locality="n/a";
      sIs_State      = x500Name.getRDN(ObjectID.stateOrProvince);
        if (sIs_State==null) sIs_State="n/a";
      sIs_Country    = x500Name.getRDN(ObjectID.country);
        if (sIs_Country==null) sIs_Country="n/a";
      sIs_Signature = x509Cert.getSigAlgName();
        if (sIs_Signature==null) sIs_Signature="n/a";

      x500Name = (Name)x509Cert.getSubjectDN();
      sSub_CommonName = x500Name.getRDN(ObjectID.commonName);
        if (sSub_CommonName==null) sSub_CommonName="n/a";
      sSub_Org        = x500Name.getRDN(ObjectID.organization);
        if (sSub_Org==null) sSub_Org="n/a";
      sSub_Unit       = x500Name.getRDN(ObjectID.organizationalUnit);
        if (sSub_Unit==null) sSub_Unit="n/a";
      sSub_Locality   = x500Name.getRDN(ObjectID.locality);
        if (sSub_Locality==null) sSub_Locality="n/a";
      sSub_State      = x500Name.getRDN(ObjectID.stateOrProvince);
        if (sSub_State==null) sSub_State="n/a";
      sSub_Country    = x500Name.getRDN(ObjectID.country);
        if (sSub_Country==null) sSub_Country="n/a";

        sIs_Signature = x509Cert.getSigAlgName();

        // Any exception from getPublicKey or getAlgorithm is caught below and makes the method
        // return false.
        sSub_PubKeyAlgorithm = x509Cert.getPublicKey().getAlgorithm();
        if (sSub_PubKeyAlgorithm ==null) sSub_PubKeyAlgorithm ="n/a";
    }
    catch ( java.lang.Exception ce)
    {
      bOk=false;
      sErrorMsg="Error while certificate decoding.";
    }
    return bOk;
  }

  public String getErrorMessage()
  {
    return sErrorMsg;
  }
}
