/*
 * Keeps a two-element credential array in SharedPreferences under two fixed keys, with index 0 as
 * the token and index 1 as its secret.
 */
package com.braranex.kinlocate.store;

import android.content.SharedPreferences;

public class SharedPreferencesCredentialStore implements CredentialStore {
	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";
	private SharedPreferences prefs;

	public SharedPreferencesCredentialStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public String[] read() {
		// Missing keys come back as empty strings, so the result is never null and always has two
		// entries.
		String[] tokens = { prefs.getString(TOKEN, ""), prefs.getString(TOKEN_SECRET, "") };

		return tokens;
	}

	@Override
	public void write(String[] tokens) {
		SharedPreferences.Editor editor = prefs.edit();
		// tokens must hold at least two elements; any extra entries are ignored.
		editor.putString(TOKEN, tokens[0]);
		editor.putString(TOKEN_SECRET, tokens[1]);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	@Override
	public void clearCredentials() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(TOKEN);
		editor.remove(TOKEN_SECRET);
		editor.commit();
	}
}
