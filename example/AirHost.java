/*
 * Acts as the AIR runtime outside a device. Host starts the game's activity, the extension is
 * initialized, and an optional expansion file is copied into place. Then each line of the calls
 * file runs against a context that is created on first use and cached in contexts and functions.
 * After every line, the status events of all contexts made so far are printed. At the end every
 * context is disposed before the extension.
 */
import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.telvator.FairwayAndroid.Host;
import com.telvator.FairwayAndroid.extensions.FairwayNativeExtensions;
import com.telvator.FairwayAndroid.extensions.ZipFileContextGoogle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the AIR runtime's part: starts the game's activity on Robolectric, loads the extension and
 * runs the calls of the file given by -Dcalls=FILE, printing each result and the status events.
 * Run: mvn test -Dtest=AirHost -Dcalls=example/calls.txt [-Dobb=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AirHost {
    /**
     * One argument is a double-quoted string without inner quotes, a bracketed list that may hold
     * spaces, or a run of non-space characters. For example, Main SetProductIDs "gold silver"
     * [a,b] 3 yields five words, with quotes and brackets kept for argument() to strip.
     */
    private static final Pattern ARG = Pattern.compile("\"[^\"]*\"|\\[[^\\]]*\\]|\\S+");

    /**
     * Contexts are keyed by the first word of a line, so state set by one line carries over to
     * later lines with the same id.
     */
    private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();
    /**
     * Holds the function table of each context, filled by context() together with contexts and
     * under the same id.
     */
    private final Map<String, Map<String, FREFunction>> functions = new HashMap<String, Map<String, FREFunction>>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Host.start();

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

        // The path comes from the calls property and defaults to example/calls.txt.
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
            // The second word is used as the intent's action. Settling lets receivers finish
            // before the events are read.
            if (words.get(0).equals("broadcast")) {
                activity.sendBroadcast(new Intent(words.get(1)));
                Host.settle();
            } else {
                FREContext context = context(extension, words.get(0));
                // The first two words are the context id and the function name, so a line needs
                // both; with exactly two words args is empty.
                FREObject[] args = new FREObject[words.size() - 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = argument(words.get(i + 2));
                }
                FREObject result = functions.get(words.get(0)).get(words.get(1)).call(context, args);
                Host.settle();
                System.out.println("  returns " + result);
            }
            // Draining every context also prints events that a call dispatched on a context other
            // than the one it called.
            for (FREContext context : contexts.values()) {
                for (String event : Host.events(context)) {
                    System.out.println("  event " + event);
                }
            }
        }
        // as the runtime does when the game exits
        for (FREContext context : contexts.values()) {
            context.dispose();
        }
        extension.dispose();
    }

    /**
     * Creates the context through the extension only when id is new, and stores its function table
     * at the same time.
     */
    private FREContext context(FairwayNativeExtensions extension, String id) {
        if (!contexts.containsKey(id)) {
            FREContext context = extension.createContext(id);
            contexts.put(id, context);
            functions.put(id, context.getFunctions());
        }
        return contexts.get(id);
    }

    /**
     * The order of the checks picks the type. For example, true gives a Boolean, -7 an int, 2.5 or
     * .5 a double, and 1. a string, because it matches neither number pattern. null gives a null
     * string and "a b" gives a b. [x,y] gives an array of the strings x and y. Items are split on
     * commas only, so [a, b] keeps " b" and [] gives one empty string. Digits beyond the int range
     * make parseInt throw.
     */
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
}
