/*
 * Records the user name taken from a client certificate and the client IP of a connection, and
 * prints both on creation.
 */
package com.fenrelia.Servers;

import iaik.x509.X509Certificate;

class CCInfo {
    String sUserName;
    String sClientIP;

    public CCInfo(X509Certificate CliCert,String ip) {
         sUserName = CliCert.getSubjectDN().getName();
         // Takes the first CN value up to the next comma, so "CN=web01, O=Org" gives "web01";
         // without a CN the whole subject DN is kept.
         int i = sUserName.indexOf("CN=");
         if(i>=0) {
            sUserName = sUserName.substring(i+3);
            int j = sUserName.indexOf(',');
            if(j>=0)
               sUserName = sUserName.substring(0,j).trim();
         }

        sClientIP = ip;
        System.out.println(new StringBuffer("CCInfo: sUserName = ").append(sUserName).append(", sClientIP = ").append(sClientIP));
    }
    String getUserName(){
        return sUserName;
    }
    String getClientIP() {
        return sClientIP;
    }
}
