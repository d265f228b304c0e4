import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.telvator.FairwayAndroid.FairwayAndroidNativeExtensionsActivity;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;
import com.telvator.FairwayAndroid.extensions.ZipFileContextGoogle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the AIR runtime's part: starts the game's activity on Robolectric, loads the extension and
 * runs the calls of the file given by -Dcalls=FILE, printing each result and the status events.
 * Run: mvn test -Dtest=AirHost -Dcalls=example/calls.txt [-Dobb=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    private static final Pattern ARG = Pattern.compile("\"[^\"]*\"|\\[[^\\]]*\\]|\\S+");

    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    private final Map<String, Map<String, FREFunction>> functions = new HashMap<String, Map<String, FREFunction>>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(FairwayAndroidNativeExtensionsActivity.class).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);

        // what a phone has and the sandbox lacks
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f7a3c9b2d4e60");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        tasks.add(task);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        FairwayNativeExtensions extension = new FairwayNativeExtensions();
        extension.initialize();

        String obb = System.getProperty("obb");
        if (obb != null) {
            // as the store does when the game is installed
            File target = new File(((ZipFileContextGoogle) context(extension, "Zip")).getOBBFileName());
            target.getParentFile().mkdirs();
            Files.copy(new File(obb).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("expansion file " + target);
        }

        for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/calls.txt")).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<String>();
            Matcher matcher = ARG.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group());
            }
            if (words.get(0).equals("broadcast")) {
                activity.sendBroadcast(new Intent(words.get(1)));
                settle();
            } else {
                FREContext context = context(extension, words.get(0));
                FREObject[] args = new FREObject[words.size() - 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = argument(words.get(i + 2));
                }
                FREObject result = functions.get(words.get(0)).get(words.get(1)).call(context, args);
                settle();
                System.out.println("  returns " + result);
            }
            for (FREContext context : contexts.values()) {
                String[] event;
                while ((event = context.statusEvents.poll()) != null) {
                    System.out.println("  event " + event[0] + " " + event[1]);
                }
            }
        }
        extension.dispose();
    }

    private FREContext context(FairwayNativeExtensions extension, String id) {
        if (!contexts.containsKey(id)) {
            FREContext context = extension.createContext(id);
            contexts.put(id, context);
            functions.put(id, context.getFunctions());
        }
        return contexts.get(id);
    }

    private static FREObject argument(String word) {
        if (word.equals("true") || word.equals("false")) {
            return FREObject.newObject(Boolean.parseBoolean(word));
        } else if (word.matches("-?\\d+")) {
            return FREObject.newObject(Integer.parseInt(word));
        } else if (word.matches("-?\\d*\\.\\d+")) {
            return FREObject.newObject(Double.parseDouble(word));
        } else if (word.equals("null")) {
            return FREObject.newObject((String) null);
        } else if (word.startsWith("\"")) {
            return FREObject.newObject(word.substring(1, word.length() - 1));
        } else if (word.startsWith("[")) {
            String[] items = word.substring(1, word.length() - 1).split(",");
            FREObject[] objects = new FREObject[items.length];
            for (int i = 0; i < items.length; i++) {
                objects[i] = FREObject.newObject(items[i]);
            }
            return new FREArray(objects);
        }
        return FREObject.newObject(word);
    }

    /** Lets the main looper and the background tasks finish. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            boolean idle = background.getActiveCount() == 0 && background.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }
}
