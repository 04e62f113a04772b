package com.garsazo.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.garsazo.common.util.CacheManager;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.AgentStorage;
import com.garsazo.zda.agent.ZdaConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The agent's two SQLite stores: the location cache over SqliteObjectStore, and the configuration
 * store over SqliteDatabaseImpl.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoresTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPermissions.setContext(context);
        PlatformHolder.setInstance(new PlatformFactory());
    }

    @Test
    public void locationCacheStoresAndReadsBackItemsOldestFirst() {
        CacheManager cache = new CacheManager("TEST_CACHE");
        cache.initialize(false);
        int first = cache.addItem(new byte[] {1, 2, 3});
        int second = cache.addItem(new byte[] {4, 5});

        int[] ids = new int[5];
        byte[][] items = new byte[5][];
        assertEquals(2, cache.getItems(ids, items, true));
        assertEquals(first, ids[0]);
        assertEquals(second, ids[1]);
        assertArrayEquals(new byte[] {1, 2, 3}, items[0]);
        assertArrayEquals(new byte[] {4, 5}, items[1]);

        cache.removeItems(new int[] {first}, 1);
        assertEquals(1, cache.getItems(ids, items, true));
        assertArrayEquals(new byte[] {4, 5}, items[0]);
    }

    @Test
    public void configStoreKeepsRowsAndSchemaVersionAcrossReopen() throws Exception {
        ZdaConfigStore store = new ZdaConfigStore();
        store.clearAll();
        store.setInt(0, 1001, 15);
        store.setString(0, 2009, "night");
        store.load();

        ZdaConfigStore reopened = new ZdaConfigStore();
        reopened.clearAll();
        assertEquals(15, reopened.getInt(0, 1001));
        assertEquals("night", reopened.getStringFor(0, 2009));
        try {
            reopened.getInt(0, 1002);
            fail("an unset setting was read");
        } catch (AgentStorage.StorageException expected) {
        }
        reopened.load();

        SQLiteDatabase raw = context.openOrCreateDatabase("ZdaConfiguration", Context.MODE_PRIVATE, null);
        assertEquals(6, raw.getVersion());
        raw.close();
    }
}
