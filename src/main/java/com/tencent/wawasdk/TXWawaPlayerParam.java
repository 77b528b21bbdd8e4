/*
 * Immutable holder of the three values a player session is created with: an integer sdkappid, an
 * identifier and a usersig, exposed through getters only.
 */
package com.tencent.wawasdk;

public class TXWawaPlayerParam {

	private int sdkappid;
	private String identifier;
	private String usersig;

	public TXWawaPlayerParam(int sdkappid, String identifier, String usersig) {
		this.sdkappid = sdkappid;
		this.identifier = identifier;
		this.usersig = usersig;
	}

	public int getSdkappid() {
		return sdkappid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getUsersig() {
		return usersig;
	}
}
