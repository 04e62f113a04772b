package com.wh.us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Checks the resources against the code that names them: every R.type.name in src/main/java
 * resolves, every layout the code names inflates under AppTheme, and the values the code compares
 * or casts have the form it relies on.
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

    /** True when a class missing from the class path is a first-commit source still left out of the build. */
    private static boolean waitsInBuild(String className) {
        return Files.exists(SOURCES.resolve(className.replace('.', '/') + ".java"))
                || className.startsWith("com.google.android.gms.");
    }

    @Test
    public void everyResourceTheCodeNamesExists() throws IOException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<String> missing = new ArrayList<>();
        for (String name : namedResources()) {
            if (resources.getIdentifier(name, null, "com.awi.cbscore") == 0) {
                missing.add(name);
            }
        }
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void everyLayoutTheCodeNamesInflatesWithAppTheme() throws IOException {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final TreeSet<String> pending = new TreeSet<>();
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // Fragment tags are checked for their class and stand as empty containers (each fragment's
        // own layout is inflated on its own); views whose classes are not in the build yet stand
        // as empty containers too and are listed.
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
                    assertTrue("no class " + className, waitsInBuild(className));
                    pending.add(className);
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

        int count = 0;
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
            count++;
        }
        assertEquals(87, count);
        System.out.println("ResourcesTest: classes not in the build yet, stood in for: " + pending);
    }

    @Test
    public void valuesTheCodeComparesAndCastsHaveTheirForm() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();

        // The drawer dispatches on the label text: each label array entry is one of the titles
        // WHMainActivity compares (the nav_item_* strings, or "Settings").
        List<String> titles = new ArrayList<>();
        for (int id : new int[] {R.string.nav_item_available_sports, R.string.nav_item_parlay_cards,
                R.string.nav_item_my_odds, R.string.nav_item_quick_bet, R.string.nav_item_sportsbooks,
                R.string.nav_item_live_chat, R.string.nav_item_tutorial, R.string.nav_item_about,
                R.string.nav_item_logout}) {
            titles.add(context.getString(id));
        }
        titles.add("Settings");
        List<String> labels = new ArrayList<>();
        for (int id : new int[] {R.array.nav_drawer_labels_primary, R.array.nav_drawer_labels_features,
                R.array.nav_drawer_labels_bottom}) {
            labels.addAll(Arrays.asList(resources.getStringArray(id)));
        }
        assertTrue(labels.toString(), titles.containsAll(labels) && labels.containsAll(titles));

        // The view tags the bet slip cells and the drawer share must not stand for each other.
        int[] tags = {R.string.bet_slip_buy_half_point_tag, R.string.bet_slip_cell_header_layout_tag,
                R.string.bet_slip_cell_main_layout_tag, R.string.bet_slip_cell_susp_tag,
                R.string.bet_slip_combo_est_odds_tag, R.string.bet_slip_loading_spinner_tag,
                R.string.bet_slip_payout_tag, R.string.bet_slip_point_tag, R.string.bet_slip_pretty_line_tag,
                R.string.bet_slip_remove_button_tag, R.string.bet_slip_selection_id_tag,
                R.string.bet_slip_selection_name_tag, R.string.bet_slip_teased_selection_tag,
                R.string.bet_slip_teaser_tag, R.string.bet_slip_title_layout_tag,
                R.string.bet_slip_wager_layout_tag, R.string.inPlayPricingChangingArrowImage,
                R.string.wager_edit_text_tag, R.string.layout_type_tag};
        TreeSet<String> distinct = new TreeSet<>();
        for (int tag : tags) {
            distinct.add(context.getString(tag));
        }
        assertEquals(tags.length, distinct.size());

        // The tutorial pages past the first start their backgrounds as frame animations.
        for (int id : new int[] {R.drawable.tutorial02_animation, R.drawable.tutorial03_animation,
                R.drawable.tutorial04_animation}) {
            assertTrue(resources.getDrawable(id, null) instanceof AnimationDrawable);
        }
        assertTrue(resources.getStringArray(R.array.tutorial_description_titles).length >= 4);
        assertTrue(resources.getStringArray(R.array.tutorial_description_contents).length >= 4);
        assertTrue(resources.getStringArray(R.array.account_creation_step_list).length >= 3);

        // Exactly one state build is picked.
        int builds = 0;
        for (int id : new int[] {R.bool.isIA, R.bool.isNV, R.bool.isCZ, R.bool.isDC, R.bool.isIL}) {
            builds += resources.getBoolean(id) ? 1 : 0;
        }
        assertEquals(1, builds);

        // The configuration request goes to this machine; "configurations" is appended directly.
        String configUrl = context.getString(R.string.app_config_url);
        assertTrue(configUrl, configUrl.startsWith("http://127.0.0.1:") && configUrl.endsWith("/"));
    }
}
