/*
 * Runs location sync end to end, as the system would. SyncRunner.requestSync records a manual
 * sync, and the sync helper then binds the sync adapter service found through the manifest
 * meta-data. It calls startSync until a run finishes without reporting a sync already in progress.
 * Before each test an account is added with a token from a real registration; SystemAccountManager
 * shadows blockingGetAuthToken so a missing token is fetched from the authenticator service, bound
 * the same way. Tests check the locations on the server and in the local database, the broadcasts,
 * notifications, requests served and HTTP error kinds.
 */
package com.prirotor.mobile.commons.sync;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirotor.mobile.commons.R;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.authentication.AuthApiClient;
import com.prirotor.mobile.commons.model.PrirotorLocation;
import com.prirotor.mobile.commons.providers.ProviderUris.LocationUris;
import com.prirotor.mobile.commons.storage.ApplicationDatabase;
import com.prirotor.mobile.commons.sync.mysmartroute.MsrApi;
import com.prirotor.mobile.commons.views.notify.DateFormatter;

import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location sync run as the system runs it, from SyncRunner.requestSync to the sync adapter service
 * the manifest registers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncAdapterTest.SystemAccountManager.class)
public class SyncAdapterTest {
    private static final String EMAIL = "driver@example.com";
    /**
     * Token type that tokens are stored and peeked under; the shadow asks the authenticator for
     * this same type when none is cached.
     */
    private static final String TOKEN_TYPE = "com.mysmartroute.basic";
    /**
     * Set by bind when the matched service's meta-data names a contentAuthority, and read by sync
     * for the sync status and startSync; it is static because bind is static and is also called
     * from the shadow.
     */
    private static String syncAuthority;

    /**
     * A new server object is made for each test instance, and the tests both seed and inspect its
     * auth and sync parts.
     */
    @Rule
    public final StandInServer server = new StandInServer();
    private Application app;
    private Account account;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The services' binders are called by the system, which holds ACCOUNT_MANAGER.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The permission is granted to the same uid that setCallingUid reports, together with the
        // current pid.
        shadowOf(app).grantPermissions(Process.myPid(), Process.SYSTEM_UID, Manifest.permission.ACCOUNT_MANAGER);
        account = new Account(EMAIL, app.getString(R.string.config_account_type));
        // The account is added with the password the registration below uses, and the token
        // returned by registering is stored, so a sync starts with a token the server knows.
        AccountManager.get(app).addAccountExplicitly(account, "secret1", null);
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, new AuthApiClient().register(EMAIL, "secret1").authToken);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the database from getInstance after each test, so the next test does not keep
        // using its open connection.
        ApplicationDatabase.getInstance(app).close();
    }

    @Test
    public void syncSendsLocalLocationsAndTakesServerChangesAndDeletions() throws Exception {
        // Two locations exist only on the server and one only on the device, so the first sync has
        // to both upload and download.
        server.sync.save(EMAIL, json("{uuid:'a1', name:'Depot', street:'1 Dock Rd', loc:[13.4, 52.5]}"));
        server.sync.save(EMAIL, json("{uuid:'b2', name:'Bakery', street:'2 Mill Ln', loc:[13.5, 52.6]}"));
        String made = makeLocation("Florist");

        sync();
        // After the first sync the device's location is on the server, and all three are stored
        // locally with l_dirty=0.
        assertEquals("Florist", server.sync.location(EMAIL, made).get("name").getAsString());
        assertEquals("[Bakery, Depot, Florist]", localNames("l_dirty=0").toString());

        // A new name and street for a1 and a deleted timestamp for b2 are saved on the server
        // only, so the second sync has to pull an update and a deletion.
        JsonObject changed = server.sync.location(EMAIL, "a1");
        changed.addProperty("name", "Main depot");
        changed.addProperty("street", "3 Quay St");
        server.sync.save(EMAIL, changed);
        JsonObject deleted = server.sync.location(EMAIL, "b2");
        deleted.addProperty("deleted", new DateTime().toString());
        server.sync.save(EMAIL, deleted);
        sync();
        // Bakery is gone locally, Depot now appears as Main depot, and the address column holds
        // the new street.
        assertEquals("[Florist, Main depot]", localNames("l_dirty=0").toString());
        assertEquals("[Main depot]", localNames("address='3 Quay St'").toString());

        // Broadcast actions must arrive in order as one start and finish pair per sync, no
        // notification may be posted, and the last-updated text must differ from the never string.
        List<String> broadcasts = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcasts.add(intent.getAction());
        }
        assertEquals(Arrays.asList("sync_started", "sync_finished", "sync_started", "sync_finished"), broadcasts);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNotEquals(app.getString(R.string.never), DateFormatter.formatLastUpdated(app));
    }

    @Test
    public void expiredTokenIsRenewedThroughTheAuthenticator() throws Exception {
        // The token is expired on the server but still cached on the device. Because the shadow
        // returns any token it still holds, a renewed token can only appear if the cached one is
        // cleared before blockingGetAuthToken is reached.
        String expired = AccountManager.get(app).peekAuthToken(account, TOKEN_TYPE);
        server.auth.expire(expired);
        String made = makeLocation("Florist");

        sync();
        String renewed = AccountManager.get(app).peekAuthToken(account, TOKEN_TYPE);
        assertNotEquals(expired, renewed);
        // The new token must be one the server issued for the same user, and the location sent
        // with it must have arrived.
        assertEquals(EMAIL, server.auth.userFor(renewed));
        assertNotNull(server.sync.location(EMAIL, made));
    }

    @Test
    public void quotaErrorIsNotifiedAndTheLocationStaysDirty() throws Exception {
        // With a limit of zero locations the upload is refused; the quota text is expected in
        // notification 2, and the location keeps l_dirty=1.
        server.sync.maxLocations = 0;
        makeLocation("Florist");

        sync();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.sync_error_locations_quota_reached),
                shadowOf(shadowOf(manager).getNotification(2)).getContentText());
        assertEquals("[Florist]", localNames("l_dirty=1").toString());
    }

    @Test
    public void nothingToSyncAsksOnlyTheSyncState() throws Exception {
        // The first sync settles the state; after the served list is cleared, a second sync with
        // nothing changed on either side must make a single getSyncState request.
        sync();
        server.sync.served.clear();

        sync();
        assertEquals(Arrays.asList("/api/v1/locations/getSyncState"), server.sync.served);
    }

    @Test
    public void serverErrorsWithoutAMessageReachTheCallerAsHttpErrors() throws Exception {
        // Local server on a free loopback port answering every path with 500; for an empty body
        // the length -1 tells HttpServer to send no body at all.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String[] body = new String[1];
        failing.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(500, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        failing.start();
        // Points the sync host property at this server before the API object is built.
        System.setProperty("prirotor.sync.host", "http://127.0.0.1:" + failing.getAddress().getPort());
        // Both an empty body and a JSON body with success false must come out as a RetrofitError
        // of kind HTTP with status 500; the reply text is the assertion message.
        for (String reply : new String[] { "", "{\"success\":false}" }) {
            body[0] = reply;
            try {
                new MsrApi(new AccountHelper(app)).getSyncState();
                // Reached only if getSyncState returns normally; the AssertionError from fail is
                // not a RetrofitError, so it is not caught below.
                fail();
            } catch (RetrofitError e) {
                assertEquals(reply, RetrofitError.Kind.HTTP, e.getKind());
                assertEquals(500, e.getResponse().getStatus());
            }
        }
        failing.stop(0);
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** A location saved on the device as the location editor saves it; returns its uuid. */
    private String makeLocation(String name) {
        // Inserted through the content provider using the location's own content values; the uuid
        // is read from the object, and the server is later looked up by it.
        PrirotorLocation location = new PrirotorLocation(name, "3 Rose St");
        app.getContentResolver().insert(LocationUris.CONTENT_URI, location.toContentValues());
        return location.getUuid();
    }

    private List<String> localNames(String selection) {
        List<String> names = new ArrayList<String>();
        // The selection is a raw where clause and rows are ordered by name, so tests can compare
        // the sorted list's string form.
        Cursor cursor = app.getContentResolver().query(LocationUris.CONTENT_URI, new String[] { "name" }, selection, null, "name");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    /**
     * What the system does on SyncRunner.requestSync: binds the sync adapter service and starts the
     * sync of the account with the request's extras, here waited for to its end.
     */
    private void sync() throws Exception {
        // requestSync only records the request in the shadow content resolver; no sync runs until
        // the adapter is bound and started below.
        SyncRunner.requestSync(account);
        IBinder binder = bind("android.content.SyncAdapter", account.type);
        // Reads the extras requestSync stored for this account and authority and requires the
        // manual flag to be among them.
        Bundle extras = ShadowContentResolver.getStatus(account, syncAuthority).syncExtras;
        assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        AtomicReference<SyncResult> finished = new AtomicReference<SyncResult>();
        // Heartbeats are ignored; onFinished stores the result, which the loop below polls for.
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(result);
            }
        };
        do { // the system starts it again while the last run's thread ends
            finished.set(null);
            ISyncAdapter.Stub.asInterface(binder).startSync(context, syncAuthority, account, extras);
            // Waits up to 2000 steps of 10 ms, about 20 seconds, idling the main looper each step
            // so work posted there can run, such as the authenticator binding in
            // SystemAccountManager.
            for (int i = 0; i < 2000 && finished.get() == null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        } while (finished.get().syncAlreadyInProgress);
    }

    /**
     * The service the manifest registers for the action and the account type, bound as the system
     * binds it; a sync adapter's authority is kept in syncAuthority.
     */
    @SuppressWarnings("unchecked")
    static IBinder bind(String action, String accountType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // Only this package's services handling the action are considered, with their meta-data
        // loaded so each one's XML can be read.
        for (ResolveInfo info : packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(packageManager, action);
            // Skips to the first start tag, the root element whose attributes give the account
            // type and, for a sync adapter, the authority.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // Indexes 0 and 1 follow the order of the attribute array passed here.
            TypedArray attributes = app.getResources().obtainAttributes(xml, new int[] { android.R.attr.accountType, android.R.attr.contentAuthority });
            if (accountType.equals(attributes.getString(0))) {
                // When the root element has no contentAuthority, syncAuthority keeps whatever
                // value it had before.
                if (attributes.hasValue(1)) {
                    syncAuthority = attributes.getString(1);
                }
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                // The service class is loaded by the name in its manifest entry and created
                // through Robolectric, and the binder from onBind is returned to the caller.
                return Robolectric.buildService(service, intent).create().get().onBind(intent);
            }
        }
        // Reached when no service for the action declares the given account type.
        throw new AssertionError("No service for " + action);
    }

    /**
     * The system's account manager: a token it doesn't hold is asked of the authenticator service
     * registered for the account type (bound on the main thread, called on the caller's), and kept.
     */
    @Implements(AccountManager.class)
    public static class SystemAccountManager extends ShadowAccountManager {
        @Implementation
        protected String blockingGetAuthToken(Account account, String type, boolean notify) {
            // A cached token is returned as it is; only a missing one goes to the authenticator.
            String token = peekAuthToken(account, type);
            if (token == null) try {
                // Services are created on the main thread, so the binding is a FutureTask posted
                // to the main looper while getAuthToken is then called on the calling thread; the
                // 20-second wait only ends if something idles the main looper, as sync's loop
                // does.
                FutureTask<IBinder> binding = new FutureTask<IBinder>(() -> bind("android.accounts.AccountAuthenticator", account.type));
                new Handler(Looper.getMainLooper()).post(binding);
                Bundle[] result = new Bundle[1];
                // Only onResult is kept. Reading result right after the call needs the
                // authenticator to have answered by then; otherwise reading the token fails, and
                // the exception is rethrown as IllegalStateException.
                IAccountAuthenticator.Stub.asInterface(binding.get(20, TimeUnit.SECONDS)).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle bundle) {
                        result[0] = bundle;
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                }, account, type, new Bundle());
                token = result[0].getString(AccountManager.KEY_AUTHTOKEN);
                // Storing the fetched token is what lets the expiry test read the renewed token
                // back with peekAuthToken.
                setAuthToken(account, type, token);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return token;
        }
    }
}
