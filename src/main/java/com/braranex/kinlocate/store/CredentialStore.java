/*
 * Contract for reading, writing and clearing a pair of credential strings.
 */
package com.braranex.kinlocate.store;

public interface CredentialStore {
	void clearCredentials();

	String[] read();

	void write(String[] credentials);
}
