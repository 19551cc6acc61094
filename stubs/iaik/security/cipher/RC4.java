// Stand-in for the IAIK toolkit (not on any registry): its presence tells that RC4 (and so RSA) is
// available; RC4 itself is the JDK's.
package iaik.security.cipher;

public class RC4
{
}
