/*
 * The three states of AoiConnectionBase, changed only under its stateLock.
 */
package unnamed;

public enum ConnectionState
{
  EDisconnected,
  EConnecting,
  EConnected;
}
