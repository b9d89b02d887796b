package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A user account: its id and the refresh token that logs its device in.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Data extends ResourceId {
	private String refreshToken = null;

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
