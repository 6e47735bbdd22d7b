/*
 * Registers a security provider named AndroidKeyStore whose KeyStore and AES KeyGenerator share
 * one static map from alias to key, so a key made by the generator is found by the key store under
 * the same alias. install() must run before the code under test asks for either service; it
 * empties the map and replaces any provider of that name. The generator takes its alias from a
 * KeyGenParameterSpec in init and files each new random key under it, while the store reads,
 * lists, sets and deletes entries in that same map and holds no certificates.
 */
package com.drarazo.jglh;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the device's Android key store, which Robolectric lacks: AES keys kept in memory under
 * the alias of their KeyGenParameterSpec, as the "AndroidKeyStore" KeyStore and KeyGenerator.
 */
public class MemoryKeyStore extends Provider {
	/**
	 * Static, so every Generator and Store instance and every installed provider see the same
	 * entries, which stay from one test to the next until install() clears them.
	 */
	static final Map<String, Key> keys = new HashMap<>();

	/** Puts a new, empty key store in place of any earlier one. */
	public static void install() {
		keys.clear();
		// Removing by name first matters because addProvider refuses a provider whose name is
		// already installed, which would leave the earlier one in place.
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new MemoryKeyStore());
	}

	MemoryKeyStore() {
		super("AndroidKeyStore", 1.0, "keys in memory");
		// Maps a service type and algorithm to a class name that the JCA instantiates by
		// reflection, which needs the public static nested classes below and their no-argument
		// constructors.
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static class Generator extends KeyGeneratorSpi {
		String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Only a KeyGenParameterSpec is accepted; any other spec throws ClassCastException.
			// The alias is kept until engineGenerateKey files the key under it.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			// Without a spec there is no alias to file the key under, so both plain init forms are
			// refused.
			throw new UnsupportedOperationException();
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected SecretKey engineGenerateKey() {
			// 32 random bytes make a 256-bit AES key. It is put in the shared map before it is
			// returned, so KeyStore.getKey with the same alias finds it, and generating again with
			// that alias replaces the earlier key.
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			keys.put(alias, key);
			return key;
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			// The password is ignored; the result is null for an alias that was never generated or
			// set.
			return keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Enumeration<String> engineAliases() {
			// Every alias is a key entry, so aliases, size, containsAlias and isKeyEntry all
			// answer from the one map.
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public int engineSize() {
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return keys.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			keys.remove(alias);
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			// Password and chain are ignored; the key replaces any earlier one under the alias.
			keys.put(alias, key);
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			// No certificate is ever held, so each certificate query answers null or false.
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			// Nothing exists beyond the map, so writing the store to a stream is refused.
			throw new UnsupportedOperationException();
		}
	}
}
