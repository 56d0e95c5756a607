/*
 * check looks up a package's signatures through the PackageManager, asks its CertificateSource for
 * the accepted SHA-256 fingerprints and throws unless every signature's fingerprint is among them.
 * The checks run in a fixed order: unknown package, no signatures, empty source, then each
 * signature. ResourceCertificateSource gives one fingerprint from a string resource, while
 * CallerInfo requests a client id's fingerprints from the server and falls back to none on any
 * failure. Both sources keep the application context, which getSignatures also uses.
 */
package ru.pelraro.auth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.request.OAuthClientCertificatesRequest;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.utils.Locator;

/**
 * Checks that an installed package is signed only with certificates that its source holds;
 * certificates are compared by their SHA-256 (lowercase hex). A source that holds none means the
 * client is not one of those the app knows.
 */
public class CertificateChecker {

    private final CertificateSource source;

    public CertificateChecker(CertificateSource source) {
        this.source = source;
    }

    public void check(String packageName) throws NotInternalClient, InvalidCertificate, UnknownPackage {
        // Signatures are resolved before the source is asked, so an unknown package fails without
        // CallerInfo making a server request.
        Signature[] signatures = getSignatures(packageName);
        // A package that reports no signatures counts as an invalid certificate, not as an unknown
        // client.
        if (signatures == null || signatures.length == 0) {
            throw new InvalidCertificate(packageName);
        }
        Collection<String> accepted = source.getCertificates();
        // An empty source, including a CallerInfo whose request failed, gives NotInternalClient
        // rather than InvalidCertificate.
        if (accepted.isEmpty()) {
            throw new NotInternalClient(packageName);
        }
        // Every signature must match, not just one: a package signed with certificates A and B
        // passes only when both fingerprints are accepted.
        for (Signature signature : signatures) {
            // contains compares exact strings, so accepted fingerprints must be lowercase hex
            // without separators, in the form sha256 produces.
            if (!accepted.contains(sha256(signature.toByteArray()))) {
                throw new InvalidCertificate(packageName);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private Signature[] getSignatures(String packageName) throws UnknownPackage {
        // A null name is reported as an unknown package with a null message.
        if (packageName == null) {
            throw new UnknownPackage(null);
        }
        try {
            PackageInfo info = source.context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnknownPackage(packageName);
        }
    }

    /**
     * Hex-encodes the digest two characters per byte, so 32 bytes give 64 characters; %02x formats
     * a byte as unsigned, so a byte of -1 is written ff.
     */
    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this surfaces only as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /** The certificates a check accepts. */
    public abstract static class CertificateSource {
        final Context context;

        CertificateSource(Context context) {
            // Holding the application context keeps a long-lived source from holding on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        abstract Collection<String> getCertificates();
    }

    /** The certificate kept in a string resource. */
    public static class ResourceCertificateSource extends CertificateSource {
        private final int resId;

        public ResourceCertificateSource(int resId, Context context) {
            super(context);
            this.resId = resId;
        }

        @Override
        Collection<String> getCertificates() {
            // Exactly one accepted fingerprint; the resource text must match the lowercase hex
            // that sha256 returns.
            return Collections.singletonList(context.getString(resId));
        }
    }

    /** The certificates that the SDK client of a client id registered with the OAuth server. */
    public static class CallerInfo extends CertificateSource {
        private final String clientId;

        public CallerInfo(Context context, String clientId) {
            super(context);
            this.clientId = clientId;
        }

        @Override
        @SuppressWarnings("unchecked")
        Collection<String> getCertificates() {
            try {
                CommandStatus<?> status = new OAuthClientCertificatesRequest(context, clientId)
                        .execute(Locator.locate(context, ArbiterContext.class)).get();
                if (NetworkCommand.statusOK(status)) {
                    // Any status other than OK falls through to the empty list below.
                    return (List<String>) status.getData();
                }
            } catch (Exception e) {
                // no answer: no certificates are known for the client
            }
            return Collections.emptyList();
        }
    }

    /** The source holds no certificate: the client is not one the app knows. */
    public static class NotInternalClient extends Exception {
        NotInternalClient(String packageName) {
            super(packageName);
        }
    }

    /** The package is unsigned or signed with a certificate that the source does not hold. */
    public static class InvalidCertificate extends Exception {
        InvalidCertificate(String packageName) {
            super(packageName);
        }
    }

    /** No such package is installed. */
    public static class UnknownPackage extends Exception {
        UnknownPackage(String packageName) {
            super(packageName);
        }
    }
}
