// Stand-in for Hyphenate EaseUI's EaseUser (chat service, not rebuilt): a chat user by name.
package com.hyphenate.easeui.domain;

public class EaseUser {

	protected final String username;

	public EaseUser(String username) {
		this.username = username;
	}
}
