/*
 * Plain holder for three algorithm names: compression, digest and security. Each field stays null
 * until it is set, and nothing here checks the values.
 */
package cn.com.lanbemex.foundation.security;

public class SecurityOption {
	private String compressAlga;

	private String digestAlga;

	private String securityAlga;

	public String getCompressAlga() {
		return compressAlga;
	}

	public String getDigestAlga() {
		return digestAlga;
	}

	public String getSecurityAlga() {
		return securityAlga;
	}

	public void setCompressAlga(String compressAlga) {
		this.compressAlga = compressAlga;
	}

	public void setDigestAlga(String digestAlga) {
		this.digestAlga = digestAlga;
	}

	public void setSecurityAlga(String securityAlga) {
		this.securityAlga = securityAlga;
	}
}
