/*
 * Drives the plug-in from the command line inside Robolectric and reports what it shows. After the
 * host is set up and initAccount is sent, it does at most one of two things: send a message or
 * start a page. It then calls settle() and reads the result only after that: the class of the last
 * fragment, every visible non-empty text in the window, and a PNG drawing of the window.
 */
package com.autonavi.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.map.fragmentcontainer.HostActivity;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.MsgCallback;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

import static com.autonavi.common.impl.Work.settle;

/**
 * The start: does the host's part. Starts the host activity, loads the plug-in (its Controller, message
 * initAccount), then sends the message named by -Dmsg=NAME (string arguments from -Dargs=key=value,...)
 * or opens the page named by -Dpage=CLASS, and prints the top page and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginHostExample {
    /**
     * Package name that every message here is addressed to.
     */
    static final String PLUGIN = "com.autonavi.user";

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // No callback is given because the answer to initAccount is not needed here.
        PluginManager.sendMsg(new PluginMsg(PLUGIN, "initAccount"), null);
        String msg = System.getProperty("msg", "");
        String page = System.getProperty("page", "");
        // A message wins over a page when both properties are set, and neither runs when both are
        // empty.
        if (!msg.isEmpty()) {
            PluginMsg pluginMsg = new PluginMsg(PLUGIN, msg);
            // Each comma-separated piece is split at its first '=', so values may contain '=' but
            // not ','; pieces without '=' are skipped. For example, -Dargs=city=Beijing,x,q=a=b
            // puts city=Beijing and q=a=b and drops x. All values are put as strings.
            for (String arg : System.getProperty("args", "").split(",")) {
                if (arg.contains("=")) {
                    pluginMsg.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                }
            }
            PluginManager.sendMsg(pluginMsg, new MsgCallback() {
                @Override
                public void callback(Map<String, Object> result) {
                    System.out.println("result: " + result);
                }

                @Override
                public void error(Throwable ex, boolean isCallbackError) {
                    System.out.println("error: " + ex);
                }
            });
        } else if (!page.isEmpty()) {
            // The page must be named by a fully qualified class on the test classpath; otherwise
            // Class.forName throws ClassNotFoundException.
            CC.startFragment((Class<? extends NodeFragment>) Class.forName(page), new NodeFragmentBundle());
        }
        settle();
        // Null when no fragment is on the stack, printed as none.
        NodeFragment top = CC.getLastFragment();
        System.out.println("top page: " + (top == null ? "none" : top.getClass().getName()));
        View root = CC.getTopActivity().getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap throws for a zero width or height, so the picture is taken only once
        // the decor view has a laid-out size.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. The target folder must already exist,
            // and an earlier screen.png is overwritten.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so children of hidden groups
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
