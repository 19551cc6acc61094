// Stand-in for the IAIK toolkit (not on any registry): the connection a chain is verified for
// (passed as null: no caller uses it).
package iaik.security.ssl;

public interface SSLTransport
{
}
