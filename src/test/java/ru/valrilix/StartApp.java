package ru.valrilix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

import ru.valrilix.activities.AuthActivity;
import ru.valrilix.adapters.GroupsAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test of the suite: runs the app as a user starts it, with the
 * gateway stand-in as its server. It logs in with -Dlogin, -Dpassword and -Dterminal (the
 * stand-in's observer account by default), saves a PNG of each screen it reaches under target/ and
 * prints the activity and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public AppHost host = new AppHost(true);
    private int mScreens;

    @Test
    public void start() throws IOException {
        Robolectric.setupActivity(InputFirst.class);
        Activity activity = AppHost.next();
        show(activity);
        if (activity instanceof AuthActivity) {
            SignedIn.fill(activity.getWindow().getDecorView(), System.getProperty("login", "observer"),
                    System.getProperty("password", "observer123"), System.getProperty("terminal", "10001"));
            shadowOf(activity).clickMenuItem(R.string.auth_enter_button);
            final Activity auth = activity;
            AppHost.waitUntil(() -> auth.isFinishing() || ShadowToast.getLatestToast() != null);
            if (!auth.isFinishing()) {
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
                show(auth);
                return;
            }
            AppHost.next();
            activity = AppHost.next();
        }
        // The service's next tick puts the terminals into their groups and pings the screen.
        AppHost.waitUntil(() -> !GroupsAdapter.getGroupById(R.string.groups_all_terminals).isEmpty());
        long shown = System.currentTimeMillis() + 500;
        AppHost.waitUntil(() -> System.currentTimeMillis() > shown);
        show(activity);
    }

    private void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        String file = "target/screen-" + (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png";
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
