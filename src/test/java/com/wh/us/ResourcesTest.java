package com.wh.us;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Checks the layouts against the code that names them: every layout an R.layout name in
 * src/main/java resolves to inflates under AppTheme.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static final Path SOURCES = Paths.get("src/main/java");
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The R.type.name references of the app's sources, android.R excluded. */
    private static TreeSet<String> namedResources() throws IOException {
        Pattern reference = Pattern.compile("(?<![\\w.])R\\.([a-z]+)\\.(\\w+)");
        TreeSet<String> names = new TreeSet<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher matcher = reference.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (matcher.find()) {
                    names.add(matcher.group(1) + "/" + matcher.group(2));
                }
            }
        }
        return names;
    }

    @Test
    public void everyLayoutTheCodeNamesInflatesWithAppTheme() throws IOException {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // Fragment tags are checked for their class and stand as empty containers (each fragment's
        // own layout is inflated on its own); a view or fragment class missing from the build fails.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                String className = name.equals("fragment") ? attrs.getAttributeValue(ANDROID_NS, "name") : name;
                if (!className.contains(".")) {
                    return null;
                }
                try {
                    Class<?> viewClass = Class.forName(className);
                    if (!name.equals("fragment")) {
                        return null;
                    }
                    assertTrue(className, Fragment.class.isAssignableFrom(viewClass));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("no class " + className, e);
                }
                FrameLayout stand = new FrameLayout(viewContext, attrs);
                stand.setId(attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID));
                return stand;
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                return onCreateView(null, name, viewContext, attrs);
            }
        });

        for (String name : namedResources()) {
            if (!name.startsWith("layout/")) {
                continue;
            }
            int id = context.getResources().getIdentifier(name, null, "com.awi.cbscore");
            try {
                View view = inflater.inflate(id, new FrameLayout(context), false);
                assertTrue(name, view != null);
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
