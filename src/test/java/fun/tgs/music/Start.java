package fun.tgs.music;

import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test -Dtest=Start`. The host brings up the stand-in servers (HostRunner),
 * Robolectric creates MusicApp and the launcher activity from the manifest, the user signs in to
 * Last.fm from the Profile page as alice (password alicepass), and the screen is written to
 * target/screen.png with its texts printed, then those of the drawer, opened.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The user signs in before the first layout, so the saved screen shows the signed-in
        // state.
        Activity main = Host.launch();
        signIn(main, "alice", "alicepass");
        View screen = Host.layout(main);
        // Drawn at 480 by 800 pixels. The NATIVE graphics mode makes the draw produce real pixels
        // in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when Maven runs
        // the test.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Host.settle();
        Host.layout(main);
        System.out.println("-- drawer --");
        for (String text : Host.texts(main.findViewById(R.id.navigation_drawer))) {
            System.out.println(text);
        }
    }

    /** Taps the Profile page's Last.fm button, then Connect, and signs in in the dialog. */
    static void signIn(Activity main, String user, String password) {
        main.findViewById(R.id.btnLastFM).performClick();
        // The first dialog's positive button is Connect. Only the second dialog holds the login
        // fields.
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        AlertDialog dialog = getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edLastFMLogin)).setText(user);
        ((EditText) dialog.findViewById(R.id.edLastFMPass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }
}
