/*
 * Runs a script of steps against the game's activity under Robolectric and prints what each step
 * produced. runScript splits each line with split and passes the first word and the rest to
 * perform. perform either drives Android itself or, for any other word, makes a reflective static
 * call through callStatic. After each step the main looper is drained, and showWhatCameBack prints
 * only the Unity messages and notifications not printed before, using a counter and a set kept
 * across steps. A failing step prints its error, and the script goes on with the next line.
 */
package com.cymeza.zoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerNativeActivity;

import example.purchasevalidator.ValidationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Unity host example: starts the stand-in validation server and the game's activity under
 * Robolectric, then performs the steps of a script (-Dscript=path, one step a line, # for a
 * comment) as Unity and Android would, printing what comes back. The README lists the kinds of step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Lifecycle steps go through this controller, and get() supplies the Context for broadcasts,
     * services and Context parameters.
     */
    private ActivityController<UnityPlayerNativeActivity> game;
    /**
     * messages() returns the whole log each time, so printing resumes at this index and each Unity
     * message is printed once.
     */
    private int unityMessagesShown;
    /**
     * A notification that is still active at a later step is not printed again, because add
     * returns false for it.
     */
    private final Set<Notification> notificationsShown = new HashSet<>();

    @Test
    public void runScript() throws Exception {
        ValidationServer.start();
        game = UnityHost.startGame();
        // The script path defaults to example/walkthrough.txt when -Dscript is unset. The whole
        // file is read before the first step runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/walkthrough.txt")))) {
            List<String> words = split(line.trim());
            // Testing only the first word skips both "#note" and "# note". A blank line splits
            // into an empty list.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                perform(words.get(0), words.subList(1, words.size()));
            } catch (Throwable e) {
                // Method.invoke wraps what the called method threw, so its cause is printed
                // instead. A failing step never stops the loop.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("  error: " + cause);
            }
            // Work that handlers posted during the step runs now, so its messages and
            // notifications are listed under this step.
            idle();
            showWhatCameBack();
        }
    }

    private void perform(String step, List<String> args) throws Exception {
        switch (step) {
            case "broadcast":
                // The first argument is the action, and every further key=value word becomes a
                // String extra.
                game.get().sendBroadcast(withExtras(new Intent(args.get(0)), args.subList(1, args.size())));
                break;
            case "push":
                // Each argument is split at its first '=', so the value may hold more '=';
                // "title=a=b" gives key title and value "a=b". A word without '=' throws, and the
                // error is printed.
                RemoteMessage.Builder message = new RemoteMessage.Builder("example@gcm.googleapis.com");
                for (String pair : args) {
                    message.addData(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // The message goes to a newly created instance of the one service the manifest
                // declares for the messaging action.
                UnityHost.declaredService(game.get(), "com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class).onMessageReceived(message.build());
                break;
            case "playstore":
                PlayStore.install(game.get().getApplication(), args.get(0));
                break;
            case "pause":
                // The activity is paused and then stopped. The resume step undoes this by
                // restarting and then resuming it.
                game.pause().stop();
                break;
            case "resume":
                game.restart().resume();
                break;
            case "sleep":
                // Tasks on the main looper keep running during the wait, in rounds of about 10 ms;
                // "sleep 500" makes about 50 rounds.
                long until = System.currentTimeMillis() + Long.parseLong(args.get(0));
                while (System.currentTimeMillis() < until) {
                    idle();
                    Thread.sleep(10);
                }
                break;
            default:
                // Any other first word is read as a fully qualified Class.method name.
                callStatic(step, args);
        }
    }

    /** A static call by name, as Unity's AndroidJavaClass.CallStatic makes it. */
    private void callStatic(String step, List<String> args) throws Exception {
        // Splitting at the last dot keeps the package in the class name: "a.b.C.m" gives class
        // a.b.C and method m.
        int dot = step.lastIndexOf('.');
        Class<?> owner = Class.forName(step.substring(0, dot));
        // getMethods lists only public methods, inherited ones included. The first one that
        // matches by name, static modifier and argument count is called, so among overloads of
        // equal count the listing order decides.
        for (Method method : owner.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Context parameters are filled with the activity, not taken from the script, so they
            // are not counted; f(Context, String, int) matches a step with two arguments.
            int contexts = 0;
            for (Class<?> type : types) {
                contexts += type == Context.class ? 1 : 0;
            }
            if (!method.getName().equals(step.substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())
                    || types.length - contexts != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            // arg advances only for non-Context parameters, so script words fill the other
            // parameters in order.
            for (int i = 0, arg = 0; i < types.length; i++) {
                values[i] = types[i] == Context.class ? game.get() : convert(args.get(arg++), types[i]);
            }
            Object result = method.invoke(null, values);
            // An array result is printed one element per line with its index. Any other result of
            // a non-void method prints as "= value", including null.
            if (result != null && result.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(result); i++) {
                    System.out.println("  [" + i + "] " + Array.get(result, i));
                }
            } else if (method.getReturnType() != void.class) {
                System.out.println("  = " + result);
            }
            return;
        }
        throw new NoSuchMethodException(step + " with " + args.size() + " arguments");
    }

    /**
     * Only these five primitive types are parsed. Every other parameter type receives the raw
     * String, which only a String or Object parameter accepts at invoke.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == short.class) return Short.parseShort(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == double.class) return Double.parseDouble(value);
        return value;
    }

    /**
     * Each pair is split at its first '=', and every extra is put as a String.
     */
    private static Intent withExtras(Intent intent, List<String> pairs) {
        for (String pair : pairs) {
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return intent;
    }

    /**
     * Runs the tasks that are due now on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showWhatCameBack() {
        List<String> messages = UnityHost.messages();
        // The loop starts at the counter, so only messages added since the last step are printed,
        // with newlines escaped to keep one per line.
        for (; unityMessagesShown < messages.size(); unityMessagesShown++) {
            System.out.println("  unity: " + messages.get(unityMessagesShown).replace("\n", "\\n"));
        }
        NotificationManager manager = game.get().getSystemService(NotificationManager.class);
        // Only notifications still posted are listed, so one cancelled before this point is never
        // printed.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (notificationsShown.add(notification)) {
                // The layout name is added only when the notification has a custom content view.
                System.out.println("  notification " + posted.getId() + ": title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " channel=" + notification.getChannelId()
                        + (notification.contentView != null ? " layout=" + game.get().getResources().getResourceEntryName(notification.contentView.getLayoutId()) : ""));
            }
        }
    }

    /**
     * Splits a line at white space. A word that starts with a double quote, or a value right after
     * "=", may be quoted to hold spaces: it ends at a double quote followed by white space.
     */
    static List<String> split(String line) {
        // Each word is built in word, and a null word means the scan is between words.
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A double quote closes a quoted part only where the next character is white space or
            // the line ends.
            boolean endsWord = i + 1 == line.length() || Character.isWhitespace(line.charAt(i + 1));
            if (quoted) {
                // For a "b c" d the words are a, b c and d; a quote inside the quoted part that is
                // not followed by white space is kept as text.
                if (c == '"' && endsWord) {
                    quoted = false;
                } else {
                    word.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                // White space outside quotes ends the current word, and a run of white space
                // yields no empty words.
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                    // An opening quote at the start of a word is not appended.
                    quoted = c == '"';
                } else {
                    // A quote right after '=' opens a quoted value, so key="a b" yields key=a b. A
                    // quote anywhere else inside a word is kept literally.
                    quoted = c == '"' && word.charAt(word.length() - 1) == '=';
                }
                if (!quoted) {
                    word.append(c);
                }
            }
        }
        // The last word has no white space after it. An unclosed quoted part is kept with the rest
        // of the line.
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
