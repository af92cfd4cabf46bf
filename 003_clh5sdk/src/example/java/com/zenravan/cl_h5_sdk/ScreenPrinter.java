/*
 * Walks a view tree depth first and prints one line per view, indented two more spaces per level.
 * Each line holds the simple class name, the resource entry name for large ids, the text of a
 * TextView, and a hidden mark for any view that is not VISIBLE. save draws a view into an
 * ARGB_8888 bitmap of its own size and writes it out as PNG.
 */
package com.zenravan.cl_h5_sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Run helper: prints a view tree, as the screen holds it, and saves it as a PNG. */
public class ScreenPrinter {

    public static void print(View view, String indent) {
        // Only ids above this bound are looked up; smaller ones, including NO_ID (-1), print
        // nothing.
        String id = view.getId() > 0x00FFFFFF ? idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry throws Resources.NotFoundException, a RuntimeException,
            // so it prints nothing.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void save(View view, String path) throws Exception {
        // A view not yet laid out has size 0, and createBitmap rejects zero sizes, so each side is
        // at least 1 pixel.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
