// Stand-in for the IAIK toolkit (not on any registry): a private key kept as DER PKCS#8
// EncryptedPrivateKeyInfo under a password-based cipher, by the JDK (SunJCE PBE) and BouncyCastle.
package iaik.pkcs.pkcs8;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class EncryptedPrivateKeyInfo
{
	private PrivateKey key;
	private javax.crypto.EncryptedPrivateKeyInfo epki;

	public EncryptedPrivateKeyInfo(PrivateKey key)
	{
		this.key = key;
	}

	public EncryptedPrivateKeyInfo(InputStream is) throws IOException
	{
		epki = new javax.crypto.EncryptedPrivateKeyInfo(is.readAllBytes());
	}

	public void encrypt(String sPassword, AlgorithmID algorithm, SecureRandom random) throws GeneralSecurityException
	{
		if (random == null)
			random = new SecureRandom();
		// The salt is always 8 bytes and the iteration count always 2048. The algorithm name must
		// suit both Cipher and SecretKeyFactory, because passwordKey asks the factory for the same
		// name.
		byte[] abSalt = new byte[8];
		random.nextBytes(abSalt);
		Cipher cipher = Cipher.getInstance(algorithm.getName());
		cipher.init(Cipher.ENCRYPT_MODE, passwordKey(algorithm.getName(), sPassword),
			new PBEParameterSpec(abSalt, 2048), random);
		epki = new javax.crypto.EncryptedPrivateKeyInfo(cipher.getParameters(), cipher.doFinal(key.getEncoded()));
	}

	public PrivateKey decrypt(String sPassword) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(epki.getAlgName());
		cipher.init(Cipher.DECRYPT_MODE, passwordKey(epki.getAlgName(), sPassword), epki.getAlgParameters());
		PKCS8EncodedKeySpec spec = epki.getKeySpec(cipher);
		try
		{
			return new JcaPEMKeyConverter().getPrivateKey(PrivateKeyInfo.getInstance(spec.getEncoded()));
		}
		catch (Exception e)
		{
			throw new InvalidKeyException(e.getMessage());
		}
	}

	public void writeTo(OutputStream os) throws IOException
	{
		os.write(epki.getEncoded());
	}

	private static javax.crypto.SecretKey passwordKey(String sAlgorithm, String sPassword)
		throws GeneralSecurityException
	{
		return SecretKeyFactory.getInstance(sAlgorithm).generateSecret(new PBEKeySpec(sPassword.toCharArray()));
	}
}
