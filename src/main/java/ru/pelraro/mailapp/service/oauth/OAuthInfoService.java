/*
 * Android bound service that hands out the IOAuthInfoService binder and answers its three calls
 * from this app's own accounts, mail data and server. Each call first runs checkCaller, which
 * resolves the calling UID to a package name and passes it, with the client-supplied id, to
 * CertificateChecker. It then reads accounts through the AccountChecker built in onCreate, and
 * profile and mail data through CommonDataManager; loginQuietly also runs a server command that
 * exchanges the token for an auth code. Exceptions raised in a call's main body are caught and
 * turned into a status-only result, and each call then sends one analytics event.
 */
package ru.pelraro.mailapp.service.oauth;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.auth.AccountChecker;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.imageloader.AvatarLoader;
import ru.pelraro.imageloader.AvatarLoaderProvider;
import ru.pelraro.logic.auth.GetAuthCodeByAccessTokenCommand;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.ServerApiUtils;
import ru.pelraro.util.MailCounterProvider;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NameUtils;

public class OAuthInfoService extends Service {

    /**
     * Built in onCreate, which the system runs before onBind can hand out the binder, so the
     * binder methods use it without a null check.
     */
    private AccountChecker accountsManager;

    /**
     * One Stub is shared by every client that binds. Calls from other processes arrive on Binder
     * threads, so several calls may run at once.
     */
    private final IOAuthInfoService.Stub binder = new IOAuthInfoService.Stub() {

        @Analytics
        @Override
        public OAuthInfo getOAuthInfo(String clientId) throws RemoteException {
            OAuthInfo info;
            try {
                // checkCaller throws one of three CertificateChecker exceptions for a caller that
                // fails verification. Here they reach the generic catch below, which maps every
                // failure to accessDenied.
                checkCaller(clientId);

                CommonDataManager manager = CommonDataManager.from(getApplicationContext());
                Configuration.AccountSelectionOptions options = ConfigurationRepository.from(getApplication())
                        .getConfiguration().getAccountSelectionOptions();
                List<Account> accounts = accountsManager.getAccounts();

                // && binds tighter than ||, so this means no accounts, or more than one account
                // when multiple accounts are not allowed. For example, two accounts with the
                // option off report noAccounts rather than picking one.
                if (accounts.isEmpty() || accounts.size() > 1 && !options.isMultipleAccountsAllowed()) {
                    info = OAuthInfo.noAccounts();
                } else {
                    String accountName = pickAccountName(manager, accounts);
                    if (accountName != null) {
                        // Only the name sent back may be swapped for the related account; the
                        // avatar is still loaded for the original accountName.
                        String resolvedName = resolveAccountName(options, accountName);
                        Bitmap avatar = loadAvatar(accountName);

                        info = OAuthInfo.ofSuccess(resolvedName, avatar);
                    } else {
                        info = OAuthInfo.noAccounts();
                    }
                }
            } catch (Exception ex) {
                info = OAuthInfo.accessDenied();
            }

            // Placed after the try/catch, so the event is sent for success and failure alike.
            reportInfoFetched();

            return info;
        }

        @Analytics
        @Override
        public Bundle getAccounts(final String clientId) throws RemoteException {
            Bundle status;
            try {
                checkCaller(clientId);

                CommonDataManager manager = CommonDataManager.from(getApplicationContext());
                List<MailboxProfile> profiles = manager.getMailboxProfiles();
                // Removes in place every profile whose login accountsManager does not hold,
                // leaving only mailboxes backed by an account it knows. An empty result then
                // reports noAccounts.
                CollectionUtils.filter(profiles, new Predicate<MailboxProfile>() {

                    @Override
                    public boolean evaluate(MailboxProfile profile) {

                        return isManagedAccount(profile);
                    }

                    private boolean isManagedAccount(MailboxProfile profile) {

                        return accountsManager.hasAccount(profile.getLogin());
                    }
                });

                if (profiles.isEmpty()) {
                    status = AccountInfo.noAccounts();
                } else {
                    ArrayList<AccountInfo> accounts = new ArrayList<>();
                    // Loaded once per call, before the loop. Any database failure throws a
                    // RuntimeException that lands in the generic catch, so the whole call returns
                    // remoteError.
                    List<UserProfileData> userProfiles = loadUserProfiles();
                    for (MailboxProfile profile : profiles) {
                        String login = profile.getLogin();
                        // Names come from the account's user data and may be null; they are passed
                        // on unchanged.
                        String firstName = getAccountProperty("account_key_first_name", login);
                        String lastName = getAccountProperty("account_key_last_name", login);
                        String userName = NameUtils.getFullName(lastName, firstName);

                        String avatarUrl = Locator.from(getApplicationContext())
                                .locate(AvatarLoader.class).getAvatarUrl(login, userName, 180);

                        MailCounterProvider counterProvider =
                                MailCounterProvider.from(getApplicationContext());
                        int unreadEmails = counterProvider.getUnreadCount(login);
                        int totalEmails = manager.getMessagesCount(login);

                        Date profileModified = null;
                        String profileId = null;
                        // Linear search for the sharing profile with this login. With no match,
                        // profileModified and profileId stay null for this account.
                        for (UserProfileData userProfileData : userProfiles) {
                            if (login.equals(userProfileData.getLogin())) {
                                profileModified = new Date(userProfileData.getModifiedTime());
                                profileId = userProfileData.getProfileId();
                                break;
                            }
                        }

                        accounts.add(new AccountInfo(login, firstName, lastName, avatarUrl,
                                unreadEmails, totalEmails, profileModified, profileId,
                                getString(R.string.action_open_inbox_folder)));
                    }

                    status = AccountInfo.ofAccounts(accounts);
                }

            } catch (CertificateChecker.InvalidCertificate
                    | CertificateChecker.UnknownPackage
                    | CertificateChecker.NotInternalClient ex) {
                // Only the three caller-check exceptions give accessDenied here. Anything else,
                // such as a failed profile read, gives remoteError, unlike getOAuthInfo, where
                // every exception gives accessDenied.
                status = AccountInfo.accessDenied();
            } catch (Exception ex) {
                status = AccountInfo.remoteError();
            }

            reportAccountListFetched();

            return status;
        }

        @Analytics
        @Override
        public OAuthLoginResult loginQuietly(String clientId, String token) throws RemoteException {
            OAuthLoginResult result;

            try {
                checkCaller(clientId);

                // The token is looked up with hasAccount, and OAuth must be enabled in
                // AuthenticatorConfig. If either check fails, the call answers noAccounts without
                // contacting the server.
                if (!accountsManager.hasAccount(token) || !AuthenticatorConfig.getInstance().isOAuthEnabled()) {
                    result = OAuthLoginResult.noAccounts();
                    reportLoginStatus(OperationStatus.NO_ACCOUNTS.name());
                } else {
                    GetAuthCodeByAccessTokenCommand.Params params =
                            new GetAuthCodeByAccessTokenCommand.Params(clientId, token);
                    ArbiterContext context = Locator.locate(getApplicationContext(), ArbiterContext.class);
                    try {
                       // The command is wrapped in AuthorizedCommandImpl with the token, run
                       // through the ArbiterContext and awaited with get(), so this Binder thread
                       // blocks until the server replies.
                       Object response = AuthorizedCommandImpl.create(getApplicationContext(), token, null,
                            new GetAuthCodeByAccessTokenCommand(getApplicationContext(), params))
                                .execute(context).get();

                        if (ServerApiUtils.statusOK(response)) {
                            // An OK response is cast to CommandStatus and its data to String.
                            // Interruption, an execution failure or a failed cast all fall into
                            // the catch below and report remoteError.
                            String authCode = (String) ((CommandStatus) response).getData();
                            result = OAuthLoginResult.ofSuccess(authCode);
                            reportLoginStatus(OperationStatus.RESULT_OK.name());
                        } else {
                            result = OAuthLoginResult.remoteError();
                            reportLoginStatus(OperationStatus.REMOTE_ERROR.name());
                        }
                    } catch (Exception ex) {
                        result = OAuthLoginResult.remoteError();
                        reportLoginStatus(OperationStatus.REMOTE_ERROR.name());
                    }
                }

            } catch (CertificateChecker.InvalidCertificate
                    | CertificateChecker.UnknownPackage
                    | CertificateChecker.NotInternalClient ex) {
                result = OAuthLoginResult.accessDenied();
                reportLoginStatus(OperationStatus.ACCESS_DENIED.name());
            } catch (Exception ex) {
                result = OAuthLoginResult.remoteError();
                reportLoginStatus(OperationStatus.REMOTE_ERROR.name());
            }

            reportLoginQuiet();

            return result;
        }

        @Nullable
        private String getAccountProperty(String key, String login) {
            // Builds an Account from the login and the fixed type string and reads one user-data
            // key; the result is null when that key is not set.
            return accountsManager.getAccountManager().getUserData(new Account(login, "com.my.mail"), key);
        }

        @Analytics
        private void reportLoginStatus(String status) {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("LoginQuietStatus", String.valueOf(status));
            // The event is sent only when the service object is not AnalyticsAware.
            if (!((Object) service instanceof AnalyticsAware)) {
                AnalyticsTracker.from(service).sendEvent("MRSDKAuth_Event", map);
            }
        }

        @Analytics
        private void reportInfoFetched() {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            if (!((Object) service instanceof AnalyticsAware)) {
                AnalyticsTracker.from(service).sendEvent("MRSDKAuth_View", map);
            }
        }

        @Analytics
        private void reportAccountListFetched() {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("getAccounts"));
            if (!((Object) service instanceof AnalyticsAware)) {
                AnalyticsTracker.from(service).sendEvent("MRSDKAuth_Event", map);
            }
        }

        @Analytics
        private void reportLoginQuiet() {
            OAuthInfoService service = OAuthInfoService.this;
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Action", String.valueOf("loginQuiet"));
            if (!((Object) service instanceof AnalyticsAware)) {
                AnalyticsTracker.from(service).sendEvent("MRSDKAuth_Event", map);
            }
        }

        private void checkCaller(String clientId) throws CertificateChecker.InvalidCertificate,
                CertificateChecker.UnknownPackage, CertificateChecker.NotInternalClient {
            CertificateChecker.CallerInfo callerInfo =
                    new CertificateChecker.CallerInfo(getApplicationContext(), clientId);

            PackageManager packageManager = getApplicationContext().getPackageManager();
            // Read while handling the Binder call, so it is the UID of the calling process; for a
            // call from within this process it is this app's own UID.
            int uid = Binder.getCallingUid();
            String callingPackage = packageManager.getNameForUid(uid);

            new CertificateChecker(callerInfo).check(callingPackage);
        }

        @NonNull
        private String resolveAccountName(Configuration.AccountSelectionOptions options,
                                          @NonNull String account) {
            // The related account is looked up only when the original is not to be kept, and an
            // empty or null result leaves the name unchanged.
            if (!options.isOriginalAccountKept()) {
                CommonDataManager manager = CommonDataManager.from(getApplicationContext());
                String relatedAccount = manager.getRelatedAccount(account);
                if (!TextUtils.isEmpty(relatedAccount)) {
                    account = relatedAccount;
                }
            }

            return account;
        }

        @Nullable
        private String pickAccountName(CommonDataManager manager, List<Account> accounts) {
            // Prefers the active login and falls back to the first account when accountsManager
            // does not hold it. getOAuthInfo only calls this with a non-empty list, so get(0)
            // always has an element.
            String accountName = manager.getActiveLogin();

            if (!accountsManager.hasAccount(accountName)) {
                accountName = accounts.get(0).name;
            }
            return accountName;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        accountsManager = new AccountChecker(getApplicationContext());
    }

    @Nullable
    private Bitmap loadAvatar(String account) {
        Bitmap bitmap = null;
        // Asks the loader for this account's drawable directly. A null drawable gives a null
        // avatar, which ofSuccess receives as is.
        BitmapDrawable accountDrawable = Locator.from(getApplicationContext())
                .locate(AvatarLoaderProvider.class).getLoader(account)
                .getDrawable(account, getApplicationContext());

        if (accountDrawable != null) {
            bitmap = scaleBitmap(accountDrawable.getBitmap());
        }

        return bitmap;
    }

    private Bitmap scaleBitmap(@Nullable Bitmap bitmap) {
        if (bitmap != null) {
            // Doubles the ratio until the estimate drops below 1043456 bytes. For example,
            // 1000x1000 at ratio 1 gives 4,000,000 and at ratio 2 gives 1,000,000, so the bitmap
            // becomes 500x500. A bitmap already under the limit is returned unscaled as the same
            // object.
            int ratio = 1;
            while (estimateBitmapSize(bitmap.getWidth(), bitmap.getHeight(), ratio)
                    >= 1043456L) {
                ratio *= 2;
            }

            if (ratio != 1) {
                // Sides are rounded, so 333 / 2 = 166.5 becomes 167; filter true smooths the
                // downscale.
                bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        Math.round(bitmap.getWidth() / (float) ratio),
                        Math.round(bitmap.getHeight() / (float) ratio),
                        true);
            }
        }

        return bitmap;
    }

    private long estimateBitmapSize(int width, int height, int ratio) {
        // Integer arithmetic: the division by ratio squared truncates before the multiply, so 3x3
        // at ratio 2 gives 9 / 4 = 2, times 4 = 8.
        return width * height / (ratio * ratio) * 4; // 4 bytes per pixel for ARGB32 bitmap
    }

    private List<UserProfileData> loadUserProfiles() {
        List<UserProfileData> profileDataList = null;
        GetUserProfileDataCommand getUserProfileDataCommand =
                new GetUserProfileDataCommand(getApplicationContext());
        ArbiterContext arbiterContext = Locator.locate(getApplicationContext(), ArbiterContext.class);

        AsyncDbHandler.CommonResponse<UserProfileData, String> commonResponse = null;
        Object result;
        try {
            // get() blocks until the command finishes. An interrupt leaves result null, which the
            // null check below turns into a RuntimeException; an ExecutionException is rethrown
            // wrapped.
            result = getUserProfileDataCommand.execute(arbiterContext).get();
        } catch (InterruptedException e) {
            result = null;
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        commonResponse = (AsyncDbHandler.CommonResponse<UserProfileData, String>) result;

        if (commonResponse == null) {
            throw new RuntimeException("Database command result is null");
        }

        // Every unsuccessful path throws, so callers get either a non-null list or an exception,
        // never null.
        if (DatabaseCommand.isSuccessful(commonResponse)) {
            profileDataList = commonResponse.getItems();
            if (profileDataList == null) {
                throw new RuntimeException("List of profiles is null");
            }
        } else {
            throw new RuntimeException("Database command is failed");
        }
        return profileDataList;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every intent gets the same binder; the intent's action is not checked here.
        return binder;
    }
}
