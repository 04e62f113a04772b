/*
 * Decides whether a server chain is accepted by testing its leading, consistently linked part
 * against the static trusted list on GeoEngineClient. linkedLength counts how many certificates,
 * starting at the leaf, are properly chained to each other. checkServerTrusted then tries every
 * trusted certificate against each of those and accepts on the first match that is within its
 * validity period. A match is a chain certificate that equals the trusted one or verifies under
 * its key. The error field keeps the reason from the most recent failed attempt, and that reason
 * becomes the CertificateException message.
 */
package com.velvetec.network;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.velvetec.compat.VelveTecLog;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts a server chain when one of the certificates that the server certificate chains up to
 * is signed by a trusted certificate.
 */
class PinnedTrustManager implements X509TrustManager {

    /**
     * Error message.
     */
    private String error;
    final GeoEngineClient.TlsSocketFactory owner;

    PinnedTrustManager(GeoEngineClient.TlsSocketFactory owner) {
        this.owner = owner;
    }

    /**
     * A certificate identical to the trusted one skips the signature check. Any other certificate
     * must have been signed with the trusted key. Both cases must then pass checkValidity. A
     * signature failure logs both certificates' keys, names, serials and algorithms to help
     * diagnose a pin mismatch.
     */
    private boolean verifyCertificate(X509Certificate chainCertificate, X509Certificate trustedCert) {
        // Cleared on every call, so error only ever describes the latest failed pair.
        error = "";

        if (!chainCertificate.equals(trustedCert)) {
            try {
                chainCertificate.verify(trustedCert.getPublicKey());
            } catch (Exception e) {
                error = "Certificate not trusted. Invalid public key";
                byte[] pbk = Base64.encode(trustedCert.getPublicKey().getEncoded(), Base64.DEFAULT);
                VelveTecLog.logThrowable(e,
                        "An exception occurred while verifying a SSL-Connection. Invalid public key: {0}",
                        new String(pbk));
                VelveTecLog.logException("--- Certificate for: {0}", trustedCert.getSubjectDN().toString());
                VelveTecLog.logException("--- Certificate issued by: {0}", trustedCert.getIssuerDN().toString());
                VelveTecLog.logException("--- Certificate SN#: {0}", trustedCert.getSerialNumber().toString());
                VelveTecLog.logException("--- Certificate algorithm: {0}", trustedCert.getSigAlgName());
                pbk = Base64.encode(chainCertificate.getPublicKey().getEncoded(), Base64.DEFAULT);
                VelveTecLog.logException("--- Chain certificate public key: {0}", new String(pbk));
                VelveTecLog.logException("--- Chain Certificate subject: {0}", chainCertificate.getSubjectDN().toString());
                VelveTecLog.logException("--- Chain Certificate issued by: {0}", chainCertificate.getIssuerDN().toString());
                VelveTecLog.logException("--- Chain Certificate SN#: {0}", chainCertificate.getSerialNumber().toString());
                VelveTecLog.logException("--- Chain Certificate algorithm: {0}", chainCertificate.getSigAlgName());
                return false;
            }
        }

        try {
            chainCertificate.checkValidity();
        } catch (Exception e) {
            error = "Certificate not trusted. It has expired";
            VelveTecLog.logThrowable(e, "Certificate not trusted. Details: {0}", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Walks up from the leaf while each certificate names the next as its issuer, the next is a
     * CA, the signature verifies and the lower certificate is within its validity period. For
     * [leaf, intermediate, root] with both links good, i ends at 2 and 3 is returned. If the first
     * link breaks, 1 is returned and only the leaf is tested. A non-empty chain always gives at
     * least 1.
     */
    private int linkedLength(X509Certificate[] chain) {
        int i = 0;
        while (i + 1 < chain.length) {
            try {
                if (!chain[i].getIssuerX500Principal().equals(chain[i + 1].getSubjectX500Principal())
                        || chain[i + 1].getBasicConstraints() < 0) {
                    break;
                }
                chain[i].verify(chain[i + 1].getPublicKey());
                chain[i].checkValidity();
            } catch (Exception e) {
                VelveTecLog.logThrowable(e, "Certificate chain link not trusted. Details: {0}", e.getMessage());
                break;
            }
            i++;
        }
        return i + 1;
    }

    /**
     * Checks server trust.
     *
     * @param chain    the chain.
     * @param authType the authentication type
     * @throws CertificateException in case of errors
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Reset before the checks, so with an empty trusted list the exception message is this
        // initial value.
        error = "";
        // Bad arguments throw IllegalArgumentException rather than CertificateException.
        if (chain == null || chain.length == 0) {
            throw new IllegalArgumentException("null or zero-length certificate chain");
        }

        if (authType == null || authType.length() == 0) {
            throw new IllegalArgumentException("null or zero-length authentication type");
        }

        boolean success = false;
        // Certificates past the first broken link are never compared with the trusted list.
        int linked = linkedLength(chain);
        // go through all our trusted certificates
        for (X509Certificate trustedCert : GeoEngineClient.trustedCertificates) {

            // and match them against EACH certificate that the server certificate chains up to
            for (int i = 0; i < linked; i++) {
                // the first chain certificate that verifies is enough
                success = verifyCertificate(chain[i], trustedCert);
                // The first chain certificate that passes under any trusted certificate accepts
                // the whole chain. Trusted certificates are tried in list order.
                if (success) {
                    return;
                }
            }
        }

        // Only reached after every pair failed. The message comes from the last pair tried.
        if (!success) {
            throw new CertificateException(error);
        }
    }

    @SuppressLint("TrustAllX509TrustManager")
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
        // client certificates are not checked
    }

    /**
     * Returns no accepted issuers.
     *
     * @return always null.
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
