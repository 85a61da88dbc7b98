// The start, the host's part only: boots the app under Robolectric with the calendar provider
// stand-in loaded from a SQL file, takes the given calendar id and the calendar permissions as the
// user's choices, starts MainActivity, prints what its screen shows and saves a picture of it.
// Usage: StartScreen <sql file> <calendar id>
package com.selvatix.android.floatingevents.stubs;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvatix.android.floatingevents.MainActivity;
import com.selvatix.android.floatingevents.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    public static void main(String[] args) {
        System.setProperty("flev.sql", args[0]);
        System.setProperty("flev.calendar", args[1]);
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarProviderStub.AUTHORITY)
                .execSQL(new String(Files.readAllBytes(Paths.get(System.getProperty("flev.sql"))), "UTF-8"));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_kalendarze", System.getProperty("flev.calendar")).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View decor = activity.getWindow().getDecorView();

        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TextView empty = activity.findViewById(R.id.empty_text);
        if (activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(rowText(list.getChildAt(i)).trim());
        }

        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static String rowText(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " " : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(rowText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
