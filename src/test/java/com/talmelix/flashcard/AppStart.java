package com.talmelix.flashcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import server.FlashcardsServer;

/**
 * Starts the app under Robolectric as its host (README: mvn -B test -Dtest=AppStart). It takes the launch intent that
 * the manifest declares and starts that activity as a launcher would, then does what the system does for the app:
 * starts each activity the app starts (on top of its caller), runs the services it starts, hands a finished
 * activity's result back to the activity that asked for it, and answers permission requests as the platform does.
 * What a user does is not made up: the answers come from -Dappstart.choose="answer,answer,...", used in order, each
 * a row or button of the dialog shown or a button of the screen. When the app waits for the user and no answer is
 * left, it prints the choices and stops. Each start prints the visible texts of the screen it reaches and writes it to
 * target/app-start-N.png (drawn with native graphics where this machine has them). -Dappstart.starts=N (default 2)
 * starts the app N times in one process, the task closed in between as when the user leaves it. The stand-in server of
 * stubs/server runs meanwhile, as the app's server would.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
    /** Native graphics where nativeruntime ships a library for this machine, else Robolectric's default. */
    public static class Runner extends RobolectricTestRunner {
        static {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64");
            String dir = "native/" + (os.contains("mac") ? "mac" : os.contains("win") ? "windows" : "linux") + "/" + arch + "/";
            if (Runner.class.getClassLoader().getResource(dir) != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    /** An activity that runs, with the activity that asked for its result (if any). */
    private static final class Running {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        boolean resumed;

        Running(ActivityController<? extends Activity> controller, Activity caller, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Running> tasks = new ArrayDeque<>();
    private final Deque<String> answers = new ArrayDeque<>();
    private final List<Object> answeredRequests = new ArrayList<>();

    @Test
    public void start() throws Exception {
        for (String answer : System.getProperty("appstart.choose", "").split(",")) {
            if (!answer.trim().isEmpty()) {
                answers.add(answer.trim());
            }
        }
        // the outside world: the stand-in of the app's server (stubs/server), reached as surefire's argLine says
        FlashcardsServer server = FlashcardsServer.start();
        try {
            startTimes(Integer.getInteger("appstart.starts", 2));
        } finally {
            server.stop();
        }
    }

    private void startTimes(int starts) throws Exception {
        for (int n = 1; n <= starts; n++) {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("AppStart: start " + n + ": " + launch);
            startActivity(launch, null);
            boolean waiting = run();
            report(n);
            if (waiting) {
                break;
            }
            while (!tasks.isEmpty()) {
                Running running = tasks.pop();
                close(running, running.controller.get().isFinishing());
            }
        }
    }

    /** Runs until nothing moves; true when the app waits for an answer that was not given. */
    private boolean run() {
        while (true) {
            idle();
            if (runStartedServices() || startStartedActivities() || finishTop() || answerPermissions()) {
                continue;
            }
            Dialog dialog = showingDialog();
            List<View> choices = new ArrayList<>();
            collectChoices(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), choices);
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
                choices.add(0, ((AlertDialog) dialog).getListView());
            }
            if (answers.isEmpty()) {
                System.out.println("AppStart: " + (dialog != null ? "the dialog waits for a choice" : "choices on this screen")
                        + "; give one with -Dappstart.choose=...: " + describe(choices));
                return dialog != null;
            }
            String answer = answers.poll();
            if (!choose(choices, answer)) {
                System.out.println("AppStart: no choice \"" + answer + "\" here; choices: " + describe(choices));
                return true;
            }
            System.out.println("AppStart: chose \"" + answer + "\"");
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity top() {
        return tasks.peek().controller.get();
    }

    private boolean startStartedActivities() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(app).getNextStartedActivityForResult();
            started.add(0, forResult != null ? forResult : new ShadowActivity.IntentForResult(intent, -1));
        }
        Activity caller = tasks.isEmpty() ? null : top();
        for (ShadowActivity.IntentForResult forResult : started) {
            if (forResult.intent.getComponent() == null
                    || !app.getPackageName().equals(forResult.intent.getComponent().getPackageName())) {
                System.out.println("AppStart: " + forResult.intent + " goes to another app");
                continue;
            }
            startActivity(forResult.intent, forResult.requestCode >= 0 ? caller : null);
        }
        return !started.isEmpty();
    }

    private void startActivity(Intent intent, Activity caller) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("AppStart: starting " + type.getName());
            if (!tasks.isEmpty() && tasks.peek().resumed) {
                tasks.peek().controller.pause();
                tasks.peek().resumed = false;
            }
            Running running = new Running(Robolectric.buildActivity(type, intent), caller, intent);
            if (caller != null) {
                shadowOf(running.controller.get()).setCallingActivity(caller.getComponentName());
            }
            tasks.push(running);
            running.controller.setup();
            running.resumed = true;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The top activity has finished: it goes, its result goes to its caller, the one below comes back. */
    private boolean finishTop() {
        if (tasks.isEmpty() || !top().isFinishing()) {
            // activities below the top that finished themselves go too
            for (Running running : new ArrayList<>(tasks)) {
                if (running != tasks.peek() && running.controller.get().isFinishing() && !running.controller.get().isDestroyed()) {
                    tasks.remove(running);
                    close(running, true);
                    return true;
                }
            }
            return false;
        }
        Running finished = tasks.pop();
        close(finished, true);
        if (finished.caller != null && !finished.caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(finished.controller.get());
            shadowOf(finished.caller).receiveResult(finished.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (!tasks.isEmpty() && !tasks.peek().resumed && !top().isFinishing()) {
            tasks.peek().controller.restart().resume();
            tasks.peek().resumed = true;
        }
        return true;
    }

    private void close(Running running, boolean destroy) {
        if (running.resumed) {
            running.controller.pause();
            running.resumed = false;
        }
        running.controller.stop();
        if (destroy) {
            running.controller.destroy();
        }
    }

    /**
     * A permission request: Android 13 and later answer a request for the storage permissions of an app that targets
     * them at once with a denial; any other request shows the system's dialog, whose choices are Allow and Deny.
     */
    private boolean answerPermissions() {
        if (tasks.isEmpty()) {
            return false;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || answeredRequests.contains(request)) {
            return false;
        }
        boolean storageOnly = Build.VERSION.SDK_INT >= 33 && app.getApplicationInfo().targetSdkVersion >= 33
                && Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .containsAll(Arrays.asList(request.requestedPermissions));
        boolean grant;
        if (storageOnly) {
            grant = false;
        } else if ("Allow".equalsIgnoreCase(answers.peek()) || "Deny".equalsIgnoreCase(answers.peek())) {
            grant = "Allow".equalsIgnoreCase(answers.poll());
        } else {
            return false;
        }
        answeredRequests.add(request);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        System.out.println("AppStart: permission " + Arrays.toString(request.requestedPermissions) + (grant ? " granted" : " denied"));
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private boolean runStartedServices() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("AppStart: running service " + type.getSimpleName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        } catch (Exception | LinkageError e) {
            System.out.println("AppStart: service " + intent.getComponent().getShortClassName() + " failed: " + e);
        }
        return true;
    }

    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The dialog's list, then the visible buttons and clickable texts. */
    private static void collectChoices(View view, List<View> choices) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button || view instanceof TextView && view.isClickable() && ((TextView) view).length() > 0) {
            choices.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectChoices(((ViewGroup) view).getChildAt(i), choices);
            }
        }
    }

    private static List<String> texts(View choice) {
        List<String> texts = new ArrayList<>();
        if (choice instanceof ListView) {
            ListAdapter adapter = ((ListView) choice).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                texts.add(String.valueOf(adapter.getItem(i)));
            }
        } else {
            texts.add(String.valueOf(((TextView) choice).getText()));
        }
        return texts;
    }

    private static String describe(List<View> choices) {
        List<String> all = new ArrayList<>();
        for (View choice : choices) {
            for (String text : texts(choice)) {
                all.add("\"" + text.replace('\n', ' ') + "\"");
            }
        }
        return String.join(", ", all);
    }

    /** Taps the choice whose text is the answer (else the first that starts with it, else contains it). */
    private static boolean choose(List<View> choices, String answer) {
        String wanted = answer.toLowerCase(Locale.ROOT);
        for (int pass = 0; pass < 3; pass++) {
            for (View choice : choices) {
                List<String> texts = texts(choice);
                for (int i = 0; i < texts.size(); i++) {
                    String text = texts.get(i).toLowerCase(Locale.ROOT);
                    if (pass == 0 ? text.equals(wanted) : pass == 1 ? text.startsWith(wanted) : text.contains(wanted)) {
                        if (choice instanceof ListView) {
                            ListView list = (ListView) choice;
                            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                        } else {
                            choice.performClick();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void report(int n) throws Exception {
        Dialog dialog = showingDialog();
        View screen = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("AppStart: screen of " + top().getClass().getName() + (dialog != null ? " (dialog)" : "") + ":\n" + texts);
        File png = new File("target/app-start-" + n + ".png");
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("AppStart: wrote " + png.getAbsolutePath()
                    + ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) ? "" : " (no native graphics here: blank)"));
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.append("  ").append(((TextView) view).getText().toString().replace("\n", "\n  ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
