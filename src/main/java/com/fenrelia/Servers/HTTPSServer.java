package com.fenrelia.Servers;

import iaik.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * <p>Title: HTTPSServer.java</p>
 * <p>Description: Provides secure server socket creating. Starts thread each time when
 * client connects. Realizes Runnable interface.</p>
 */
public class HTTPSServer extends IAIKAdapter implements Runnable {
    private final static String SSL_READ_CERT_ERR = "Error HTTP200: Unable to load server sertificate";
    private final static String SSL_READ_KEY_ERR = "Error HTTP201: Unable to load server private key";
    private final static String SSL_SET_CERT_ERR = "Error HTTP202: Server certificate is not acceptable";
    private final static String SSL_SRV_SOCK_CRT_ERR = "Error HTTP203: Unable to open SSL socket on port ";

    private final static String EXPORT_RSA_ERR = "Warning: RSA exportable cipher-suites can not be used.";

    int SSLPort;
    SSLServerSocket SSLSrvSocket;
    SSLServerContext serverContext;
    MyChainVerifier chainVerifier;
    SecureRandom secRandom;
    JTNHttp HttpServer;
    boolean bCCertSupport;
    boolean bAlive;

    Thread listener;

    /**
     * Loads server's certificate, private key and
     * initializes SSL session.
     * @param SSLPort port.
     * @param parent HTTP server that owns this SSL listener.
     * @param bCCertSupport SSL mode.
     * @param prevServer previous server whose SSL socket is reused if it listens on the same port.
     */
    public HTTPSServer(int SSLPort, JTNHttp parent, boolean bCCertSupport, HTTPSServer prevServer) {
        HttpServer = parent;
        this.SSLPort = SSLPort;
        this.bCCertSupport = bCCertSupport;
        boolean bOk = true;
        StringBuffer sbErrorMsg = new StringBuffer();
        PrivateKey serverKey = null;
        X509Certificate serverCertChain[] = new X509Certificate[1];
        addIaikProvider();

        initRandom();

        serverContext = new SSLServerContext();
        sbErrorMsg.setLength(0);
        //load server certificate
        //
        serverCertChain[0] = loadCert(parent.sSrvCert, sbErrorMsg);
        if (serverCertChain[0] == null) {
            bOk = false;
        }

        //server private key
        //
        if (bOk == true) {
            sbErrorMsg.setLength(0);
            serverKey = loadKey(sbErrorMsg);
            if (serverKey == null) {
                bOk = false;
            } else {
                //add server credentials to servercontext
                serverContext.addServerCredentials(serverCertChain, serverKey);
            }

        }

        //temporary key pair
        if (bOk == true) {
            KeyPair tempKeyPair = null;

            tempKeyPair = generateKeyPair("RSA", sbErrorMsg);
            if (tempKeyPair == null) {
                HttpServer.httpLog.logNoTime(sbErrorMsg.toString());
                HttpServer.httpLog.logNoTime(EXPORT_RSA_ERR);
            } else {
                //add temporary key pair parameter to server context
                serverContext.addTemporaryParameter(tempKeyPair);

            }
        }

        // set the enabled Cipher suites.
        if (bOk == true) {
            CipherSuite cs[] = { CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA
            };

            serverContext.setEnabledCipherSuites(cs);
            serverContext.updateCipherSuites();

            //if SSL with client authentication
            if (bCCertSupport == true) {
                //cert of the Root CA
                X509Certificate CCACert = null;

                CCACert = loadCert(parent.sCCACert, sbErrorMsg);              
                if (CCACert == null) {
                    bOk = false;
                } else {
                    chainVerifier = new MyChainVerifier();
                    serverContext.setChainVerifier(chainVerifier);
                    // add trusted certificate to the servercontext
                    serverContext.addTrustedCertificate(CCACert);
                    // set parameter to request client certificate
                    serverContext.setRequestClientCertificate(true);
                }
            }
        }

        if (bOk == true) {
            if (prevServer != null && prevServer.SSLSrvSocket != null && prevServer.SSLSrvSocket.getLocalPort() == SSLPort) { //reuse SSL socket
                SSLSrvSocket = prevServer.SSLSrvSocket;
            } else { //create a new socket
                try {
                    SSLSrvSocket = new SSLServerSocket(SSLPort, serverContext);
                } catch (IOException ioe) {
                    bOk = false;
                    sbErrorMsg.append(SSL_SRV_SOCK_CRT_ERR).append(SSLPort).toString();
                    if (ioe.getMessage() != null) {
                        sbErrorMsg.append(" (").append(ioe.getMessage()).append(" )").toString();
                    }
                }
            }

            //start new thread
            if (bOk == true) {
                listener = new Thread(this);
                listener.start();
            }
        } //if
        if (bOk == false) {
            if (sbErrorMsg.length() > 0) {
                HttpServer.httpLog.logNoTime(sbErrorMsg.toString());
            }
            if (bCCertSupport == false) {
                HttpServer.httpLog.logNoTime("SSL is disabled for BOSaNOVA Web HTTP server.");
            } else {
                HttpServer.httpLog.logNoTime("SSL with client authentication is disabled for BOSaNOVA Web HTTP server.");
            }

        } //if
    } //scope

    /**
     * Main thread function. Realizes Runnable interface.
     * Accept()-s client socket, creates JTNSSLHandleConnection object
     * and starts new thread that will be responsible for
     * reading/writing.
     */
    public void run() {
        SSLSocket ssl = null;
        boolean bOk = true;

        bAlive = true;
        while (isAlive()) {
            bOk = true;
            try {
                ssl = (SSLSocket) SSLSrvSocket.accept();

                if (!isAlive()) {
                    CloseClientSocket(ssl, null);
                    return;
                }
                if (HttpServer.bSSLDebug) {
                    ssl.setDebugStream(System.out);
                }
            } // try
            catch (Exception e) {
                HttpServer.httpLog.logToScreen("HTTPS server stopped listening");
                return;
            } //catch
            if (bOk == true) {
                JTNSSLHandleConnection jtnSSL = null;
                jtnSSL = new JTNSSLHandleConnection(ssl, HttpServer);
                Thread connThread = new Thread(jtnSSL);
                connThread.setPriority(4);
                connThread.start();
                //log writing
                HttpServer.httpLog.log(
                    new StringBuffer("Station ").append(ssl.getInetAddress().getHostAddress()).append(
                        " is connected via SSL.").toString());
            } //if
        } //while
    } //method


    /**
     * Checks if HTTP thread is alive
     * @return true if thread is alive
     */
    protected synchronized boolean isAlive() {
        return bAlive;
    }
    /**
     * Sets alive status of HTTP thread
     */
    protected synchronized void stop() {
        bAlive = false;
        listener.interrupt();
    }
    /**
     * Closes socket when error was occured
     * @param ssl
     * @param is
     */
    private void CloseClientSocket(SSLSocket ssl, InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception iox) {
            }
            is = null;
        }
        if (ssl != null) {
            try {
                ssl.close();
            } catch (Exception iox) {
            }
            ssl = null;
        }
    } //private

    /**
     * Closes socket
     */
    protected void closeSocket() {
        if (SSLSrvSocket != null) {
            try {
                SSLSrvSocket.close();
            } catch (Exception ex) {
            }
        }
    } //protected


    /**
     * Generates KeyPair
     * @param sAlgorithm algorithm for key pair generation
     * @param sbErrorMsg error message
     * @return KeyPair
     */
    private KeyPair generateKeyPair(String sAlgorithm, StringBuffer sbErrorMsg) {
        boolean bOk = true;
        KeyPairGenerator generator = null;
        KeyPair kp = null;
        String sExcMsg = null;

        try {
            generator = KeyPairGenerator.getInstance(sAlgorithm, "IAIK");
            generator.initialize(512);
            kp = generator.generateKeyPair();
        } catch (NoSuchProviderException e1) {
            bOk = false;
            sExcMsg = e1.getMessage();
        } catch (NoSuchAlgorithmException e2) {
            bOk = false;
            sExcMsg = e2.getMessage();
        }
        if (bOk == false) {
            sbErrorMsg.append("Error occurred during creating temporary ").append("\"").append(sAlgorithm).append(
                "\" key pair");
            if (sExcMsg != null) {
                sbErrorMsg.append(" (").append(sExcMsg).append(")").toString();
            } else {
                sbErrorMsg.append(".");
            }
        }
        return kp;
    }
    /**
     * Loads certificate file and converts it to Certificate
     * @param sFileName certificate file name
     * @param sbErrorMsg error message if any
     * @return Certificate object
     */
    private X509Certificate loadCert(String sFileName, StringBuffer sbErrorMsg) {
        iaik.x509.X509Certificate cert = null;
        String sExcpMsg = null;
        InputStream fis = null;

        try {
            fis = new FileInputStream(sFileName);
            cert = new iaik.x509.X509Certificate(fis);
        } catch (IOException ioe) {
            sbErrorMsg.append(SSL_READ_CERT_ERR);
        } catch (Exception ce) {
            if (ce instanceof CertificateException) {
                cert = null;
                sExcpMsg = ce.getMessage();
                sbErrorMsg.append(SSL_READ_CERT_ERR);
                if (sExcpMsg != null) {
                    sbErrorMsg.append("(").append(sExcpMsg).append(")").toString();
                }
            } else {
                sbErrorMsg.append(SSL_READ_CERT_ERR).append("(").append(ce.toString()).append(")");
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe1) {
                }
                fis = null;
            }
        }
        return cert;
    } //private
    /**
     * Loads private key from a file
     * @param sbErrorMsg error message if any occurred
     * @return Private Key
     */
    private PrivateKey loadKey(StringBuffer sbErrorMsg) {
        PrivateKey keyPrivateKey = null;
        EncryptedPrivateKeyInfo epki = null;
        String sExcpMsg = null;
        InputStream fis = null;
        String sPassphrase = null;

        StringBuffer sbErrorMsg1 = new StringBuffer();

        //password decoding
        sPassphrase = Pcfg.DecryptPassword(HttpServer.sPassphrase, sbErrorMsg1);
        if (sPassphrase == null) {
            sExcpMsg = "Password decoding error occurred.";
            if (sbErrorMsg1.toString().length() != 0) {
                sExcpMsg = sExcpMsg.concat(new StringBuffer("(").append(sbErrorMsg1.toString()).append(")").toString());
            }
        } else { //load private key
            try {
                fis = new FileInputStream(HttpServer.sPrKey);
                epki = new EncryptedPrivateKeyInfo(fis);
                keyPrivateKey = epki.decrypt(sPassphrase);
            } catch (IOException noa) {
            } catch (NoSuchAlgorithmException noa) {
                keyPrivateKey = null;
                sExcpMsg = new StringBuffer("Wrong algorithm( ").append(noa.getMessage()).append(")").toString();
            } catch (InvalidKeyException ik) {
                keyPrivateKey = null;
                sExcpMsg = "InvalidKeyException exception occurred";
            } catch (GeneralSecurityException gse) {
                keyPrivateKey = null;
                sExcpMsg = "Wrong password";
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe1) {
                    }
                }
            }
        }
        if (keyPrivateKey == null) {
            sbErrorMsg.append(SSL_READ_KEY_ERR);
            if (sExcpMsg != null) {
                sbErrorMsg.append(new StringBuffer("(").append(sExcpMsg).append(")").toString());
            }
        }

        return keyPrivateKey;
    } //private
} //class end
