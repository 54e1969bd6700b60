package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Plays the pages' part as a browser would, for the example and the tests: Robolectric's WebView
 * runs no JavaScript, so a page is started and finished through its WebViewClient, and its calls go
 * to the object registered as "external". Background work reaches the main looper, which is idled.
 */
public class PagePlayer {
    /** Waits until Unity has received a message with that id, and returns it. */
    public static String awaitUnity(String id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (String m : UnityPlayer.received) {
                if (m.contains("(" + id + ",")) {
                    UnityPlayer.received.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + id + ": " + UnityPlayer.received);
    }

    /** Waits for the page loaded from that path, lets it start and finish, and returns its view. */
    public static WebView playPage(Activity activity, String path) throws InterruptedException {
        WebView view = null;
        for (int i = 0; i < 500 && view == null; i++) {
            idle();
            view = page(activity, path);
            Thread.sleep(view == null ? 10 : 0);
        }
        if (view == null) {
            throw new AssertionError("no page loaded from " + path);
        }
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
        return view;
    }

    /** The page calls external.name(args..), as its script would. */
    public static Object call(WebView view, String name, String... args) throws Exception {
        Object external = shadowOf(view).getJavascriptInterface("external");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = external.getClass().getMethod(name, types);
        m.setAccessible(true);
        Object result = m.invoke(external, (Object[]) args);
        idle();
        return result;
    }

    /** The web view in the activity whose last loaded URL contains that path, or null. */
    public static WebView page(Activity activity, String path) {
        return find(activity.getWindow().getDecorView(), path);
    }

    static WebView find(View view, String path) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains(path) ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i), path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
