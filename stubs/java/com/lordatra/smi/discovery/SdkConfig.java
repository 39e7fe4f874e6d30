/* Stand-in for the sponsored-data SDK's server settings from a discovery reply. */
package com.lordatra.smi.discovery;

public final class SdkConfig {
	public final String serverPort;
	public final String trueServerPort;
	public final String serverHost;
	public final String endpoint;
	public final String eventEndpoint;
	/** Minutes to the next discovery; -1 when the reply gave none */
	public final long retryPeriod;

	SdkConfig(String serverPort, String trueServerPort, String serverHost, String endpoint, String eventEndpoint, long retryPeriod) {
		this.serverPort = serverPort;
		this.trueServerPort = trueServerPort;
		this.serverHost = serverHost;
		this.endpoint = endpoint;
		this.eventEndpoint = eventEndpoint;
		this.retryPeriod = retryPeriod;
	}
}
