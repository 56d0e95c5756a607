/*
 * Runs, on the executor named "NETWORK", a command that decides whether a calling package may see
 * the device's accounts. The package name comes from the command parameters, and it is checked
 * against two certificate sources in turn: an internal signature from resources, then the caller
 * info tied to the OAuth client id. The first source that accepts the package yields INTERNAL.
 * Otherwise the status comes from the last source's failure. Accounts are loaded through
 * AccountChecker for every status except UNKNOWN_CLIENT, which gets an empty list.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.pelraro.auth.sdk.OAuthParams;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.resources.R;
import ru.pelraro.util.log.Log;

public class GetActiveAccounts extends BaseMailCommand {

    private final Log log = Log.getLog(GetActiveAccounts.class);
    private final Context context;
    private final OAuthParams authParams;

    /**
     * Result pairs the verification status with the accounts the caller may see. The list is
     * stored exactly as it is passed in.
     */
    public static class Result {

        public enum Status {
            INTERNAL, NOT_INTERNAL, UNKNOWN_CLIENT
        }

        private final Status status;
        private final List<Account> accounts;

        public Result(Status status, List<Account> accounts) {
            this.status = status;
            this.accounts = accounts;
        }

        public Status getStatus() {
            return status;
        }

        public List<Account> getAccounts() {
            return accounts;
        }
    }

    public GetActiveAccounts(Context context, String packageName, OAuthParams oAuthParams) {
        super(packageName);
        this.context = context;
        authParams = oAuthParams;
    }

    @Nullable
    @Override
    protected Object onExecute(Command pCase) {
        return loadActiveAccounts(pCase);
    }

    @Nullable
    protected Result loadActiveAccounts(Command pCase) {
        // The package name is read back from getParams() with a cast, so the parameter must be a
        // String or this line throws ClassCastException.
        String packageName = (String) getParams();
        Result.Status status = checkCertificates(packageName, createCertificateCheckers());
        // Only UNKNOWN_CLIENT withholds accounts. A NOT_INTERNAL caller still receives the full
        // list from AccountChecker, which differs from INTERNAL only in the status it reports.
        if (status == Result.Status.UNKNOWN_CLIENT) {
            log.i("MailRuAuthSDK", "package validation FAILED for " + packageName);
            return new Result(status, Collections.<Account>emptyList());
        } else {
            log.i("MailRuAuthSDK", "package validation OK for " + packageName);
            return new Result(status, new AccountChecker(context).getAccounts());
        }
    }

    /**
     * The order is significant, because checkCertificates stops at the first source that passes.
     * The internal resource signature is therefore tried before the client-id based caller info.
     */
    private CertificateChecker.CertificateSource[] createCertificateCheckers() {
        return new CertificateChecker.CertificateSource[]{
                new CertificateChecker.ResourceCertificateSource(R.string.internal_client_signature, context),
                new CertificateChecker.CallerInfo(context, authParams.getClientId())
        };
    }

    // The first source that accepts the package makes the caller internal
    private Result.Status checkCertificates(String packageName, CertificateChecker.CertificateSource[] checkers) {
        // NOT_INTERNAL is the starting value, so an empty source array would return NOT_INTERNAL
        // without any check being made.
        Result.Status status = Result.Status.NOT_INTERNAL;
        // Each failure overwrites the status, so the last source's outcome decides the result. For
        // example, if the first source throws InvalidCertificate and the second throws
        // NotInternalClient, the result is NOT_INTERNAL. If the first throws NotInternalClient and
        // the second throws UnknownPackage, the result is UNKNOWN_CLIENT.
        for (CertificateChecker.CertificateSource checker : checkers) {
            try {
                new CertificateChecker(checker).check(packageName);
                log.i("MailRuAuthSDK", "validation success");
                return Result.Status.INTERNAL;
            } catch (CertificateChecker.NotInternalClient e) {
                log.i("MailRuAuthSDK", "validation fail: NotInternal Client");
                status = Result.Status.NOT_INTERNAL;
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.UnknownPackage e) {
                log.i("MailRuAuthSDK", "validation fail: Unknown client/package");
                status = Result.Status.UNKNOWN_CLIENT;
            }
        }
        return status;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(Command pCase) {
        // Account loading is routed to the executor registered under the "NETWORK" key that the
        // Command provides.
        return pCase.getExecutor("NETWORK");
    }
}
