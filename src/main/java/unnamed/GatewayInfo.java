/*
 * Plain holder for a gateway's IP, port strings and the device IMSI, filled by InfoProcessor.
 */
package unnamed;

public final class GatewayInfo {
    public String ip;
    public String port;
    public String sslPort;
    public String imsi;

    public GatewayInfo() {
    }

    public GatewayInfo(String ip, String port, String sslport, String imsi) {
        this.ip = ip;
        this.port = port;
        this.sslPort = sslport;
        this.imsi = imsi;
    }

    @Override
    public final String toString() {
    	return "AOIGwInfo [ip=" + this.ip + ", port=" + this.port + ", imsi=" + this.imsi + ", sslport=" + this.sslPort + "]";
    }
}
