/*
 * Starts the backend, finds the launcher activity declared in the manifest and follows it to the
 * first screen it opens, which with no account must be RegisterActivity. That screen's view tree
 * is then painted by draw into a BufferedImage, written to target/first-screen.png, and its
 * visible texts are printed. The qualifier gives a 360 by 640 dp screen, so the decor view has a
 * real size to draw at. The backend is stopped in a finally block whatever the outcome.
 */
package ir.s95.randomchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;

/**
 * The start command (README "Start"): starts the backend stand-in, launches the manifest's
 * launcher activity, follows it to the first screen, prints that screen's visible texts and
 * draws it to target/first-screen.png. With no account the first screen is sign-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    @Test
    public void launcherOpensSignUpWithNoAccount() throws Exception {
        // Stopped in the finally block, so a failed assertion never leaves it running.
        Backend backend = Backend.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The activity class is loaded by name from the launch intent, so the test follows
            // whatever activity the manifest marks as launcher.
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

            Activity first = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
            View root = first.getWindow().getDecorView();
            // The image has the decor view's laid-out size; a zero width or height would make the
            // BufferedImage constructor throw.
            BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // The image starts white, so views without a plain background show white.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, root.getWidth(), root.getHeight());
            List<String> texts = new ArrayList<>();
            draw(root, g, texts);
            // The path is relative, so the file lands under the directory the tests run from.
            File png = new File("target/first-screen.png");
            ImageIO.write(image, "png", png);

            System.out.println("Backend stand-in: " + backend.url());
            System.out.println("First screen: " + first.getClass().getName() + ", texts:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            // The sign-up screen must show the terms and policies label among its visible texts.
            assertTrue(texts.contains(first.getString(R.string.signup_label_terms_and_policies)));
        } finally {
            backend.stop();
        }
    }

    // Paints each shown view's plain background and text at its place in the window.
    private static void draw(View view, Graphics2D g, List<String> texts) {
        int[] at = new int[2];
        // Positions are taken in window coordinates, so nested views are drawn at their real place
        // without adding up the parents' offsets.
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // A view that is not visible, or lies wholly outside the window, is skipped together with
        // all its children.
        if (view.getVisibility() != View.VISIBLE || at[0] + view.getWidth() <= 0 || at[0] >= root.getWidth()
                || at[1] + view.getHeight() <= 0 || at[1] >= root.getHeight()) {
            return;
        }
        Drawable background = view.getBackground();
        // Fill 0 means nothing is painted. Buttons default to light grey because their background
        // is usually not a plain color; a ColorDrawable, or a GradientDrawable with a solid color,
        // replaces that default.
        int fill = view instanceof Button ? 0xFFDDDDDD : 0;
        if (background instanceof ColorDrawable) {
            fill = ((ColorDrawable) background).getColor();
        } else if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null) {
            fill = ((GradientDrawable) background).getColor().getDefaultColor();
        }
        if (fill != 0) {
            // The second argument keeps the alpha of the ARGB value.
            g.setColor(new Color(fill, true));
            g.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            boolean hint = textView.getText().length() == 0;
            // An empty text shows the hint instead, and a missing hint counts as empty.
            String text = (hint ? textView.getHint() == null ? "" : textView.getHint() : textView.getText()).toString();
            if (text.length() > 0) {
                texts.add(text);
                g.setColor(new Color(hint ? textView.getCurrentHintTextColor() : textView.getCurrentTextColor()));
                g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(textView.getTextSize())));
                // The baseline is put near the vertical middle: for a view 48 px high with 42 px
                // text it is 24 + 14 = 38 px below the top. Only the left padding is taken into
                // account.
                g.drawString(text, at[0] + textView.getPaddingLeft(), at[1] + view.getHeight() / 2 + Math.round(textView.getTextSize()) / 3);
            }
        }
        if (view instanceof ViewGroup) {
            // Children are drawn in order, so a later child paints over an earlier one.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), g, texts);
            }
        }
    }
}
