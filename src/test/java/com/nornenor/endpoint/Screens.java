/*
 * Renders a window's decor view off screen and writes it as a PNG. It measures the view against
 * the display size, lays it out at the measured size, paints a grey background into an ARGB_8888
 * bitmap, draws the view over it and returns the written file.
 */
package com.nornenor.endpoint;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws a window's decor view into target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
public final class Screens {
  private Screens() {}

  public static File save(Activity activity, String name) throws IOException {
    // EXACTLY forces the activity's window to the full display size, e.g. 720x1280 px for
    // w360dp-h640dp at xhdpi.
    return save(activity.getWindow().getDecorView(), View.MeasureSpec.EXACTLY, name);
  }

  public static File save(Dialog dialog, String name) throws IOException {
    // AT_MOST lets a dialog shrink to its content, so the image is only as large as the dialog.
    return save(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST, name);
  }

  private static File save(View root, int mode, String name) throws IOException {
    DisplayMetrics dm = root.getResources().getDisplayMetrics();
    root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
    // Layout uses the measured size, which also sets the bitmap's dimensions, so the view and the
    // image match.
    root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Grey shows through wherever the view leaves pixels transparent, which makes a dialog's edges
    // visible.
    canvas.drawColor(Color.GRAY);
    root.draw(canvas);
    File out = new File("target/screens/" + name + ".png");
    // Creates target/screens on first use; an existing directory is left as it is.
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    return out;
  }
}
