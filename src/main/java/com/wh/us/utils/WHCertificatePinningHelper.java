package com.wh.us.utils;

import android.content.Context;

import com.awi.cbscore.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WHCertificatePinningHelper {


	/**
	 * Sets pinning credentials on connection.
	 * @param conn The HttpsUrlConnection on which to set the credentials
	 * @param context The current context
	 */
	public static HttpsURLConnection setSocketFactoryOnConnection(HttpsURLConnection conn, Context context){
		// Each array entry is an asset file name holding an X.509 certificate. The same name is
		// used as its keystore alias, so a duplicate name replaces the earlier entry.
		String[] certificates = context.getResources().getStringArray(R.array.certificate_array);
		InputStream caInput = null;
		try {
			// Create a KeyStore containing our trusted CAs
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with null creates an empty keystore. The keystore has to be loaded before
			// entries can be added.
			keyStore.load(null, null);

			for(String cert : certificates){
				// Load CAs from an InputStream
				caInput = new BufferedInputStream(context.getAssets().open(cert));
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate ca = cf.generateCertificate(caInput);
				keyStore.setCertificateEntry(cert, ca);
			}

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Only the certificates loaded here are trusted by this connection's socket factory.
			sslContext.init(null, tmf.getTrustManagers(), null);

			conn.setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("Certificate pinning could not be set up", e);
		} finally {
			try{
				if(caInput != null){
					caInput.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return conn;
	}
}
