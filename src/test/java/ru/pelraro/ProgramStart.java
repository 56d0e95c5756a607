/*
 * Starts the two local servers once for the class. The single test prints the application class
 * and its start-up log, and adds the MailApiFixture account on the shared mail server. It then
 * resolves and starts the launcher activity, prints its visible view tree and draws the window to
 * a PNG. The servers' request logs are printed when the class ends.
 */
package ru.pelraro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import config.server.ConfigServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import mailserver.MailApiServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (scripts/start.sh): the application that the manifest
 * names, then its launcher activity, whose view tree is printed and whose screen is saved as
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    private static ConfigServer configServer;
    private static MailApiServer mailServer;

    /** The configuration server stand-in, at the port of the app's setting config_host. */
    @BeforeClass
    public static void startConfigServer() throws IOException {
        // A Scanner with the \A delimiter reads the whole resource as one token, which becomes the
        // served JSON.
        try (InputStream in = ProgramStart.class.getResourceAsStream("/config/settings.json")) {
            configServer = new ConfigServer(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).start(18089);
        } catch (IOException e) {
            System.out.println("No configuration server stand-in: " + e);
        }
    }

    /** The mail API stand-in, at the address of the app's setting mail_api_url; the account of MailApiFixture signs in to it. */
    @BeforeClass
    public static void startMailServer() throws IOException {
        mailServer = new MailApiServer(18090).start();
    }

    @AfterClass
    public static void stopMailServer() {
        System.out.println("Mail API stand-in: " + mailServer.requests());
        mailServer.stop();
    }

    @AfterClass
    public static void stopConfigServer() {
        if (configServer != null) {
            System.out.println("Configuration server stand-in: " + configServer.requests());
            configServer.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // These are the lines logged while Robolectric created the application, before the test
        // itself did anything.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("SystemFonts") || item.tag.equals("OverlayConfig")) {
                continue; // the host's own
            }
            System.out.println("  " + item.tag + ": " + item.msg);
        }

        // The account and mailbox are added before the activity is built, so the activity's
        // start-up already finds them.
        new MailApiFixture(app, mailServer);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String name = info.activityInfo.name;
        Class<? extends Activity> activityClass;
        try {
            // A launcher that the manifest names but the classpath lacks ends the test early,
            // without a failure.
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Launcher activity " + name + " is not built yet: nothing to show.");
            return;
        }
        // setup() takes the activity through create, start and resume until it is visible; the
        // idle then runs whatever those steps posted.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Launcher activity: " + name);
        View root = activity.getWindow().getDecorView();
        print(root, "  ");

        // The decor view must already have a nonzero size from layout, because createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshotDir system property can move the output, and the folder is created if it
        // is missing.
        File dir = new File(System.getProperty("screenshotDir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each line shows the class, an id as #name and any text in quotes, for example Button
        // #send "Send", indented two more spaces per level.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
