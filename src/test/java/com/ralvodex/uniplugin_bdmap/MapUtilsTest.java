/*
 * Fills a temporary folder with a file and a nested subfolder, calls MapUtils.clearPath on it, and
 * checks three things: the callback gets result true, the folder itself still exists, and nothing
 * is left inside it.
 */
package com.ralvodex.uniplugin_bdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clearingAFolderEmptiesItAndKeepsIt() throws Exception {
        File dir = tmp.newFolder("snapshots");
        new File(dir, "a.png").createNewFile();
        // The nested file means clearing has to remove subfolders too, not only top-level files.
        new File(dir, "day/b.png").getParentFile().mkdirs();
        new File(dir, "day/b.png").createNewFile();
        List<Object> results = new ArrayList<>();
        // Both invoke variants record into the same list, so the check passes whichever one
        // clearPath uses.
        MapUtils.clearPath(dir.getPath(), new UniJSCallback() {
            @Override public void invoke(Object data) { results.add(data); }
            @Override public void invokeAndKeepAlive(Object data) { results.add(data); }
        });
        assertEquals(true, ((JSONObject) results.get(0)).get("result"));
        assertTrue(dir.isDirectory());
        // A count of zero means the "day" subfolder was removed as well.
        assertEquals(0, dir.list().length);
    }
}
